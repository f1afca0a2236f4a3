/*
 * Checks reachability on a background thread. It returns true only when the device reports an
 * active, connected network and a plain GET to the chosen site answers with GlobalStrings.OK_CODE.
 * The request type picks between a public web page and the server's version path. Any other
 * request type, or any IOException, yields false.
 */
package com.lanrarix.willing.Data.Requests;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Utils.GlobalStrings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class isSitePinging extends AsyncTask<HttpRequests, Void, Boolean> {

    private Activity mActivity;
    private final String googleURL = "http://www.google.com/";
    private final String willingURL = Domain.getMainDomain() + "version";

    public isSitePinging(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(HttpRequests... httpRequests) {
        int code = 404;
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // Without a connected network, no request is tried and the method falls through to false.
        if (netInfo != null && netInfo.isConnected()) {
            try {
                // An unmatched request type leaves url empty. new URL("") then throws
                // MalformedURLException, an IOException caught below, so the result is false.
                String url = "";
                switch (httpRequests[0]) {
                    case GOOGLE:
                        url = googleURL;
                        break;
                    case WILLING:
                        url = willingURL;
                        break;
                }
                HttpURLConnection urlc = (HttpURLConnection) (new URL(url).openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000); // milliseconds
                urlc.setReadTimeout(30000); // milliseconds, as the app's other requests
                urlc.connect();
                code = urlc.getResponseCode();
                return code == GlobalStrings.OK_CODE;
            } catch (IOException e) {
                Log.i("isSitePinging", e.getMessage());
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean pingSuccess) {
        super.onPostExecute(pingSuccess);
    }
}
