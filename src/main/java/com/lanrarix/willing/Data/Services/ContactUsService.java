package com.lanrarix.willing.Data.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.ServerResponse;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;

/**
 * Send the form "Contact us" to the server by POST request
 */
public class ContactUsService extends IntentService {

    public ContactUsService() {
        super("IntentService ContactUs Thread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Stays 0 when no extras arrive, so the receiver gets 0 instead of a server status code.
        int serverResponseCode = 0;
        // Gets data from the incoming Intent
        Bundle extras = intent.getExtras();

        if (extras != null) {
            String contactUsJson = extras.getString("newContactUs", "");
            //post the contact us form
            ServerResponse postResponse = new HttpGetRequestExecute().Post(contactUsJson, HttpRequests.CONTACT_US);

            serverResponseCode = postResponse.getCode();
        }
        // Sends a message to the Broadcast
        sendMessage(serverResponseCode);
        //close the service
        this.stopSelf();
    }

    private void sendMessage(int serverResponseCode) {
        // Shares the "newRequestCallback" action with NewRequestService, so receivers must use the
        // "mode" value "contactUsCallback" to tell the two apart.
        Intent intent = new Intent("newRequestCallback");

        intent.putExtra("mode", "contactUsCallback");
        intent.putExtra("serverResponseCode", serverResponseCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
