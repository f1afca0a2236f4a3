/*
 * Sends an HTTP POST with a JSON body to the app server on a background thread. It returns the
 * status code and body as a ServerResponse, or null after an IOException. The request type chooses
 * the path. Most types post the string given to the single-string constructor. The close, edit and
 * report types instead take a two-element array of body and request id. Registration is the only
 * path sent without the session token, which is read once at construction.
 */
package com.lanrarix.willing.Data.Requests;

import android.os.AsyncTask;
import android.util.Log;

import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.ServerResponse;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpGetRequestPost extends AsyncTask<HttpRequests, Void, ServerResponse> {

    private final MediaType JSON_Type = MediaType.parse("application/json; charset=utf-8");
    private final String TOKEN = "?token=" + UserData.getInstance().getToken();
    private String json;
    private String[] jsonArray;

    public HttpGetRequestPost(String json) {
        this.json = json;
    }

    public HttpGetRequestPost(String[] jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    protected ServerResponse doInBackground(HttpRequests... httpRequests) {
        String url = Domain.getMainDomain();
        switch (httpRequests[0]) {
            case SEND_PHONE:
                url = url + "users/register";
                break;
            case SEND_VERIFY_CODE:
                url = url + "users/verify" + TOKEN;
                break;
            case NEW_REQUEST:
                url = url + "requests" + TOKEN;
                break;
            case SEND_LOCATION:
                url = url + "users/location" + TOKEN;
                break;
            case UPDATE_USER:
                url = url + "users/details" + TOKEN;
                break;
            case CLOSE_REQUEST:
                // jsonArray[0] is the body and jsonArray[1] is the request id placed in the path.
                // For example, {"{}", "7"} posts {} to requests/close/7?token=...
                json = jsonArray[0];
                url = url + "requests/close/" + jsonArray[1] + TOKEN;
                break;
            case EDIT_REQUEST:
                json = jsonArray[0];
                url = url + "requests/" + jsonArray[1] + TOKEN;
                break;
            case REPORT_REQUEST:
                json = jsonArray[0];
                url = url + "requests/" + jsonArray[1] + "/reports" + TOKEN;
                break;
            case SEND_NOTIFICATION_SETTINGS:
                url = url + "user-notification-settings" + TOKEN;
                break;
            case CONTACT_US:
                url = url + "contactUs" + TOKEN;
                break;
            // Images are posted as JSON text like any other body, to the same images path that
            // HttpGetRequestDelete targets for removal.
            case UPLOAD_IMAGES:
                url = url + "images" + TOKEN;
                break;
        }
        // Each call builds its own client with 30-second connect, read and write timeouts.
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // With the array constructor, json is set only by the close, edit and report cases.
            // Other request types must therefore be built with the string constructor.
            RequestBody body = RequestBody.create(JSON_Type, json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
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
