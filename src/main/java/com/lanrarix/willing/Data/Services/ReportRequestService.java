package com.lanrarix.willing.Data.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.ServerResponse;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;

/**
 * Send report request services POST request to the server
 */

public class ReportRequestService extends IntentService {

    public ReportRequestService() {
        super("IntentServiceThread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays 0 when no extras arrive, so the "reportCallback" receiver sees 0 instead of a
        // status code.
        int serverResponseCode = 0;
        // Gets data from the incoming Intent
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Null when the "reportKey" extra is absent. Otherwise the array is posted as given.
            String[] reportObject = extras.getStringArray("reportKey");

            //post
            ServerResponse postResponse = new HttpGetRequestExecute().Post(reportObject, HttpRequests.REPORT_REQUEST);
            serverResponseCode = postResponse.getCode();
            Log.d("getReportPostRequest", "getReportPostRequest: " + serverResponseCode);
        }

        // Sends a message to the Broadcast
        sendMessage(serverResponseCode);
        //close the service
        this.stopSelf();
    }

    private void sendMessage(int serverResponseCode) {
        // Uses its own "reportCallback" action, separate from the "newRequestCallback" of the
        // other services.
        Intent intent = new Intent("reportCallback");
        // Puts the status into the Intent
        intent.putExtra("serverResponseCode", serverResponseCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
