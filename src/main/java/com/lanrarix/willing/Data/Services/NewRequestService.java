/*
 * Posts a new or edited request to the server in the background, then broadcasts the outcome on
 * the local "newRequestCallback" action. onHandleIntent copies the intent extras into fields.
 * Then, by mode, it either uploads pending images and posts a new request, or deletes removed
 * images, uploads new ones and posts the edit. Images are read as base64 from the local SQLite
 * store, with each row deleted as it is read, and uploaded to get server file names. Those names
 * are merged into the request JSON under "attachments". The fields carry state from
 * initDataFromIntent through the posting steps to sendMessage, so that order is required.
 */
package com.lanrarix.willing.Data.Services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.ServerResponse;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.Json.JsonCreator;
import com.lanrarix.willing.Utils.SQL.DBManager;

import java.util.ArrayList;
import java.util.List;

public class NewRequestService extends IntentService {

    public static final String KEY_POSTED_PHONE = "postedPhone";
    public static final String KEY_POSTED_MESSAGE = "postedMessage";
    public static final String KEY_POSTED_FOR_OTHER = "postedForOther";
    public static final String KEY_HAS_IMAGES = "images";
    /**
     * Set only by postNewRequest, and onHandleIntent then copies it into requestId.
     */
    String serverResponseBody;
    /**
     * Starts at 0, and nothing changes it when extras are missing or mode matches no case.
     */
    int serverResponseCode = 0;
    private String myJson;
    private String imageToDelete;
    private String requestId;
    private String mode;
    private boolean isPostedForOther;
    private boolean hasImages;
    private String postedPhone;
    private String postedMessage;
    /**
     * Starts with the server file names already uploaded, passed in the intent, and gets newly
     * uploaded names appended before they are written into the JSON.
     */
    private List<String> imagesAttachments;

    public NewRequestService() {
        super("IntentService Thread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Gets data from the incoming Intent
        Bundle extras = intent.getExtras();

        if (extras != null) {

            initDataFromIntent(extras);

            // A missing "mode" extra becomes "", which matches neither case, so nothing is posted
            // but a broadcast is still sent.
            switch (mode) {

                case "newRequestMode":
                    postNewRequest();
                    // The new request's response body is taken as its id, so sendMessage can
                    // report it when the request was posted for someone else.
                    requestId = serverResponseBody;
                    break;

                case "editMode":
                    postEditedRequest();
                    break;
            }
        }

        // Runs even when nothing was posted, so a listener still gets a reply for every intent
        // handled.
        sendMessage(serverResponseCode, mode);
        this.stopSelf();
    }

    private void initDataFromIntent(Bundle extras) {
        myJson = extras.getString("newRequestJson", "");
        imageToDelete = extras.getString("imagesToDelete", "");
        requestId = extras.getString("requestId", "");
        mode = extras.getString("mode", "");
        isPostedForOther = extras.getBoolean(KEY_POSTED_FOR_OTHER, false);
        hasImages = extras.getBoolean(KEY_HAS_IMAGES, false);
        postedPhone = extras.getString(KEY_POSTED_PHONE, "");
        postedMessage = extras.getString(KEY_POSTED_MESSAGE, "");

        //get the already uploaded attachments
        imagesAttachments = (List<String>) extras.getSerializable("attachments");
        // getSerializable returns null when the extra is absent, so an empty list replaces it and
        // the later addAll calls can run.
        if (imagesAttachments == null) {
            imagesAttachments = new ArrayList<>();
        }
    }

    private void postNewRequest() {
        //get list of items base64
        imagesAttachments.addAll(getImagesAttachments(getImagesBased64()));
        String json = addAttachmentsToJson(myJson, imagesAttachments);
        //post request
        ServerResponse postResponse = new HttpGetRequestExecute().Post(json, HttpRequests.NEW_REQUEST);
        serverResponseCode = postResponse.getCode();
        serverResponseBody = postResponse.getBody();
    }

    private void postEditedRequest() {
        //delete old image from server
        deleteImagesFromServerStorage(imageToDelete);
        imagesAttachments.addAll(getImagesAttachments(getImagesBased64()));
        // The edit is sent as a two-element array: the JSON with attachments, then the id of the
        // request being edited.
        String[] editRequest = {addAttachmentsToJson(myJson, imagesAttachments), requestId};
        //post edit request
        ServerResponse postResponse = new HttpGetRequestExecute().Post(editRequest, HttpRequests.EDIT_REQUEST);
        serverResponseCode = postResponse.getCode();
    }

    private String addAttachmentsToJson(String myJson, List<String> attList) {
        // With no attachments the JSON is returned unchanged; otherwise the names are serialized
        // as a JSON array string, e.g. ["a.jpg","b.jpg"], and added under "attachments".
        if (attList != null && !attList.isEmpty()) {
            JsonCreator jsonCreator = new JsonCreator(myJson);
            jsonCreator.addArray("attachments", new GsonBuilder().create().toJson(attList));
            myJson = jsonCreator.getJson();
        }
        return myJson;
    }

    private List<String> getImagesBased64() {

        List<String> attBase64 = new ArrayList<>();
        DBManager dbManager = new DBManager(this);
        // When hasImages is false the database is never opened and an empty list is returned.
        if (hasImages) {
            //open the sqlite and get the images base64 code
            dbManager.open();
            Cursor cursor = dbManager.fetch();
            // Every row's "image" column is collected and the row is deleted by its "_id", so the
            // local store is emptied of the images it hands over.
            if (cursor.moveToFirst()) {
                do {
                    int attIndex = cursor.getColumnIndex("image");
                    int idIndex = cursor.getColumnIndex("_id");
                    attBase64.add(cursor.getString(attIndex));
                    dbManager.delete(cursor.getInt(idIndex));
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbManager.close();

        }

        return attBase64;
    }

    private List<String> getImagesAttachments(List<String> attBase64) {

        String jsonResponse = "";

        try {
            Gson gson = new GsonBuilder().create();

            // An empty list is still sent, serialized as "[]".
            String jsonImages = gson.toJson(attBase64);

            //post images and get the file name in server storage
            ServerResponse postResponse = new HttpGetRequestExecute().Post(jsonImages, HttpRequests.UPLOAD_IMAGES);
            // The body is read as a JSON array of stored file names; a body that is not valid JSON
            // throws JsonSyntaxException, which is logged below and yields no names.
            jsonResponse = postResponse.getBody();
            //return the file name in server storage
            List<String> fileNames = gson.fromJson(jsonResponse, new TypeToken<List<String>>() {
            }.getType());
            // A failed call leaves the body empty, which Gson reads as null.
            return fileNames != null ? fileNames : new ArrayList<>();

        } catch (JsonSyntaxException e) {

            Log.i("JsonSyntaxException", "JSON:" + jsonResponse);
            return new ArrayList<>();

        }
    }

    private void deleteImagesFromServerStorage(String imagesToRemove) {
        //ask the server to delete the removed images
        new HttpGetRequestExecute().Delete(imagesToRemove, HttpRequests.DELETE_IMAGES);

    }

    private void sendMessage(int serverResponseCode, String modeFromIntent) {
        Intent intent = new Intent("newRequestCallback");
        // Puts the status into the Intent
        intent.putExtra("serverResponseCode", serverResponseCode);
        intent.putExtra("mode", modeFromIntent);

        // Phone, message and request id are added only for requests posted for someone else;
        // requestId is the response body for a new request and the intent's id for an edit.
        if (isPostedForOther) {
            intent.putExtra(KEY_POSTED_FOR_OTHER, true);
            intent.putExtra(KEY_POSTED_PHONE, postedPhone);
            intent.putExtra(KEY_POSTED_MESSAGE, postedMessage);
            intent.putExtra("requestId", requestId);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
