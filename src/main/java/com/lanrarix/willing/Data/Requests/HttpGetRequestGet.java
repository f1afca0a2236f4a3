/*
 * Performs HTTP GETs on a background thread against either the app server or the geocoding web
 * service. It returns the status code and body, or null after an IOException. The request type
 * picks the URL. The constructor decides what extra input is available: a single string for locale
 * or filter text, or an array for coordinates, addresses and ids. Server URLs carry the session
 * token captured when the task is built.
 */
package com.lanrarix.willing.Data.Requests;

import android.os.AsyncTask;
import android.util.Log;

import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.ServerResponse;
import com.lanrarix.willing.OnCreateApplication;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpGetRequestGet extends AsyncTask<HttpRequests, Void, ServerResponse> {

    private final String TOKEN = "?token=" + UserData.getInstance().getToken();
    /**
     * A case extends LOCALE in place when it runs; this works because an AsyncTask instance
     * executes only once.
     */
    private String LOCALE = "&locale=";
    private String data;
    private String[] dataArray;

    public HttpGetRequestGet() {
    }

    public HttpGetRequestGet(String data) {
        this.data = data;
    }

    public HttpGetRequestGet(String[] data) {
        this.dataArray = data;
    }

    @Override
    protected ServerResponse doInBackground(HttpRequests... httpRequests) {
        String url = Domain.getMainDomain();
        switch (httpRequests[0]) {
            case GET_NOTIFICATION_SETTINGS:
                LOCALE = LOCALE + data;
                url = url + "user-notification-settings" + TOKEN + LOCALE;
                break;
            case FILTERED_REQUESTS:
                // data is appended straight after the token, so it must begin with '&' to form
                // further query parameters.
                url = url + "requests/filters" + TOKEN + data;
                break;
            case GET_FAQ:
                LOCALE = LOCALE + data;
                url = url + "faq" + TOKEN + LOCALE;
                break;
            case APP_VERSION:
                url = url + "version";
                break;
            case LOCATION_DETAILS_BY_LATLNG:
                // dataArray holds the language at index 0, the latitude at 1 and the longitude at
                // 2. For example, {"en","32.1","34.8"} gives latlng=32.1,34.8&language=en.
                url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + dataArray[1] + "," + dataArray[2] + "&language=" + dataArray[0] + "&key=" + OnCreateApplication.getGoogleMapsKey();
                break;
            case LOCATION_DETAILS_BY_ADDRESS:
                url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + dataArray[1] + "&language=" + dataArray[0] + "&key=" + OnCreateApplication.getGoogleMapsKey();
                break;
            case REQUEST_BY_ID:
                // Index 0 holds the locale and index 1 the request id, matching the geocoding
                // cases, where index 0 is the language.
                String id = dataArray[1];
                LOCALE = LOCALE + dataArray[0];
                url = url + "requests/" + id + TOKEN + LOCALE;
                break;
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            ServerResponse serverResponse = new ServerResponse();
            serverResponse.setBody(Objects.requireNonNull(response.body()).string());
            serverResponse.setCode(response.code());
            return serverResponse;
        } catch (IOException e) {
            Log.d("HttpGetRequest " + httpRequests[0].toString(), "doInBackground:" + e.getMessage());
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        super.onPostExecute(response);
    }
}
