/*
 * Reports whether the device can reach the internet and then the app's server, as one of three int
 * codes. The constructor also loads the two error messages into static fields shared by all
 * instances.
 */
package com.lanrarix.willing.Utils;

import android.app.Activity;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.isSitePinging;
import com.lanrarix.willing.R;

import java.util.concurrent.ExecutionException;

public class networkConnectionCheck {
    private Activity mActivity;
    public static final int NO_ERRORS = 0, NETWORK_CONNECTION_ERROR = 1, SERVER_CONNECTION_ERROR = 2;
    public static String networkConnectionError, serverConnectionError;

    public networkConnectionCheck(Activity activity){
        mActivity = activity;
        initStrings();
    }

    private void initStrings(){
        networkConnectionError = mActivity.getResources().getString(R.string.networkErrorMessage);
        serverConnectionError = mActivity.getResources().getString(R.string.serverConnectionErrorMessage);
    }

    public int getResult(){
        // Google is tried first; if it fails, the server is not checked and a network error is
        // returned.
        if(!isSitePinging(HttpRequests.GOOGLE)){
            return NETWORK_CONNECTION_ERROR;
        }
        else if(!isSitePinging(HttpRequests.WILLING)) {
            return SERVER_CONNECTION_ERROR;
        }
        return NO_ERRORS;
    }

    private boolean isSitePinging(HttpRequests httpReq) {
        try {
            // get waits on the calling thread until the ping task finishes; an interrupt or a task
            // failure counts as not reachable.
            return new isSitePinging(mActivity).execute(httpReq).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
    }
}
