/*
 * Shows the loading screen for about two seconds, then decides where the app starts. It first
 * applies the saved language and stores the tab titles in static fields that other classes read
 * through the getters. A saved token marks a registered user: the user's id, name and phone are
 * loaded into UserData, and the app opens the request named by a notification or app link, or
 * otherwise the main screen. Without a token it opens the intro. Each route that navigates ends
 * with finish, so this screen is left off the back stack.
 */
package com.lanrarix.willing.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.LanguageHandler;

import java.util.concurrent.TimeUnit;

public class LoadingActivity extends AppCompatActivity
{
    // Static properties - Tabs name
    private static String myRequests;
    private static String requestsByLocation;
    private static String requestsByRecent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The language is applied before the tab titles are read, so they come from resources
        // after the saved locale is set; an empty saved value leaves the default.
        initApplicationLanguage();
        initTabsNames(this);
        checkPhoneRegistered();
    }

    private void initApplicationLanguage(){
        String language = new LanguageHandler(this).getApplicationLanguage();
        if (!language.equals("")) {
            new LanguageHandler(this).setApplicationLocale(language);
        }
    }

    public void initTabsNames(Activity activity)
    {
        //init tabs names
        LoadingActivity.setMyRequests(activity.getResources().getString(R.string.tabBar_myRequests));
        LoadingActivity.setRequestsByLocation(activity.getResources().getString(R.string.tabBar_requestsByLocation));
        LoadingActivity.setRequestsByRecent(activity.getResources().getString(R.string.tabBar_requestsByRecent));
    }

    private void checkPhoneRegistered()
    {
        // The delay runs on a worker thread so the UI is not blocked, and all navigation is posted
        // back with runOnUiThread. A screen destroyed meanwhile (e.g. recreated on rotation)
        // leaves the navigation to its new instance.
        new Thread(() -> {
           delayThreadBySeconds(2);
           if (isDestroyed()) return;
           if(isPhoneRegistered()){
               initUserDataFromSharedPreferences();

               runOnUiThread(() -> {

                   Bundle extras = getIntent().getExtras();
                   Uri url = getIntent().getData();

                   // A notification extra with a non-empty requestId wins over an app link; for a
                   // link the last path segment is the request id, so a path ending in
                   // /requests/42 opens request 42.
                   if(isConnectFromNotification(extras)) getRequestDataById(extras.getString("requestId",""));
                   else if(isConnectFromAppLink(url))    getRequestDataById(url.getLastPathSegment());
                   else                                  goToActivity(MainActivity.class);

               });


           }
           else runOnUiThread(() -> goToActivity(IntroActivity.class));
        }).start();
    }

    private boolean isConnectFromNotification(Bundle extras)
    {
        if(extras != null) return !extras.getString("requestId","").equals("");
        return false;
    }

    private void goToActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
    }

    public boolean isPhoneRegistered() {
        // The token is copied into UserData even when empty; an empty or missing token means not
        // registered.
        SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
        String token = prefs.getString("token", "");
        UserData.getInstance().setToken(token);
        return !token.equals("");
    }

    private void initUserDataFromSharedPreferences() {
        SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);

        // Missing values fall back to 0 and empty strings.
        int id = prefs.getInt("userID", 0);
        String name = prefs.getString("userName", "");
        String phone = prefs.getString("phoneWithoutCountryISO", "");

        UserData.getInstance().setUserId(id);
        UserData.getInstance().setName(name);
        UserData.getInstance().setPhoneToShow(phone);
    }

    private void getRequestDataById(String id) {
        Request selectedRequest = RequestsData.getInstance().getRequestByID(this, id);
        // The request counts as the user's own when its owner id equals the stored user id; the
        // details screen receives this as isOwnRequest.
        boolean isOwnRequest = selectedRequest.getUserId() == UserData.getInstance().getUserId();
        Intent requestDetailsIntent = new Intent(this, RequestDetailsActivity.class);
        requestDetailsIntent.putExtra("isOwnRequest", isOwnRequest);
        requestDetailsIntent.putExtra("selectedRequest", selectedRequest);
        startActivity(requestDetailsIntent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the routing above reads the newest notification or link
        // instead of the one that first started the screen.
        setIntent(intent);
    }

    private boolean isConnectFromAppLink(Uri uri)
    {
        // Any data Uri at all is treated as an app link.
        return uri != null;
    }

    private void delayThreadBySeconds(int seconds)
    {
        // If the thread is interrupted the wait ends early and routing goes on.
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //Getters & Setters
    public static String getMyRequests() {
        return myRequests;
    }

    public static String getRequestsByLocation() {
        return requestsByLocation;
    }

    public static String getRequestsByRecent() {
        return requestsByRecent;
    }

    public static void setMyRequests(String myRequests) {
        LoadingActivity.myRequests = myRequests;
    }

    public static void setRequestsByRecent(String requestsByRecent) {
        LoadingActivity.requestsByRecent = requestsByRecent;
    }

    public static void setRequestsByLocation(String requestsByLocation) {
        LoadingActivity.requestsByLocation = requestsByLocation;
    }
}
