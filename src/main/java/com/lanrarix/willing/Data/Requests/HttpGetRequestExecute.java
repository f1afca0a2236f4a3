/*
 * Gives callers a blocking front end to the GET, POST and DELETE tasks. Each method builds the
 * matching task, runs it on the shared thread pool executor and waits on get() for its
 * ServerResponse. Interruption or a task exception is logged and turned into an empty string or a
 * fresh ServerResponse. A null result from the task is replaced by initResponseIfNeeded, so the
 * POST and DELETE methods return a non-null object. The GET methods hand back only the body text,
 * so callers never see the status code.
 */
package com.lanrarix.willing.Data.Requests;

import android.os.AsyncTask;
import android.util.Log;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.ServerResponse;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class HttpGetRequestExecute {
    private String TAG = "HttpRequest ";
    private String ERROR_MESSAGE = "ServerResponse is null";

    public String Get(HttpRequests request) {
        ServerResponse response = null;
        try {
            // get() blocks the calling thread until the background request finishes. Using
            // THREAD_POOL_EXECUTOR rather than execute() lets the task run alongside other
            // AsyncTasks instead of queuing behind them.
            response = new HttpGetRequestGet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            // An empty string stands for any interruption or task failure.
            return "";
        }
        response = initResponseIfNeeded(request, response);
        return response.getBody();
    }

    public String Get(String data, HttpRequests request) {
        ServerResponse response = null;
        try {
            // The task uses the data string as its locale or as a query suffix, depending on the
            // request type.
            response = new HttpGetRequestGet(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            return "";
        }
        response = initResponseIfNeeded(request, response);
        return response.getBody();
    }

    public String Get(String[] dataArray, HttpRequests request) {
        ServerResponse response = null;
        try {
            // The order of the array's elements depends on the request type; see the cases in
            // HttpGetRequestGet.
            response = new HttpGetRequestGet(dataArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            return "";
        }
        response = initResponseIfNeeded(request, response);
        return response.getBody();
    }

    public ServerResponse Post(String[] jsonArray, HttpRequests request) {
        ServerResponse response = null;
        try {
            response = new HttpGetRequestPost(jsonArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            // A fresh ServerResponse is returned so callers can read its fields without a null
            // check.
            return new ServerResponse();
        }
        response = initResponseIfNeeded(request, response);
        return response;
    }

    public ServerResponse Post(String jsonObject, HttpRequests request) {
        ServerResponse response = null;
        try {
            response = new HttpGetRequestPost(jsonObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            return new ServerResponse();
        }
        response = initResponseIfNeeded(request, response);
        return response;
    }

    public ServerResponse Delete(int id, HttpRequests request) {
        ServerResponse response = null;
        try {
            response = new HttpGetRequestDelete(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            return new ServerResponse();
        }
        response = initResponseIfNeeded(request, response);
        return response;
    }

    public ServerResponse Delete(String jsonObject, HttpRequests request) {
        ServerResponse response = null;
        try {
            response = new HttpGetRequestDelete(jsonObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG + request.toString(), Objects.requireNonNull(e.getMessage()));
            return new ServerResponse();
        }
        response = initResponseIfNeeded(request, response);
        return response;
    }

    /**
     * Returns the task's response unchanged after logging its body. When the background call
     * returned null, which the tasks do after an IOException, it returns a new ServerResponse
     * instead.
     */
    private ServerResponse initResponseIfNeeded(HttpRequests request, ServerResponse response) {
        if (response != null)
            Log.d(TAG + request.toString(), response.getBody());
        else {
            Log.d(TAG + request.toString(), ERROR_MESSAGE);
            response = new ServerResponse();
        }
        return response;
    }
}
