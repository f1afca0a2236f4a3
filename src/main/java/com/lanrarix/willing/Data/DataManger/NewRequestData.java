/*
 * Holds the request being composed and the images marked for deletion, then packages them into an
 * intent for NewRequestService, which does the upload. It also sends a changed user name to the
 * server on its own background thread. The intent extras are all read from newRequest, so
 * setNewRequest must be called before newRequestGetRequest.
 */
package com.lanrarix.willing.Data.DataManger;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Data.Services.NewRequestService;
import com.lanrarix.willing.Utils.Json.JsonCreator;

import java.util.ArrayList;
import java.util.List;

public class NewRequestData extends ParserJsonKeys {
    private static NewRequestData ourInstance;

    /**
     * Shared state set by callers before submission; newRequestGetRequest reads both fields but
     * never clears them.
     */
    private Request newRequest;
    private List<String> imageToDelete;

    public static NewRequestData getInstance() {
        if (ourInstance == null) {
            ourInstance = new NewRequestData();
        }

        return ourInstance;
    }

    private NewRequestData() {}

    public Request getNewRequest() {
        return newRequest;
    }

    public void setNewRequest(Request newRequest) {
        this.newRequest = newRequest;
    }

    public List<String> getImageToDelete() {
        return imageToDelete;
    }

    public void setImageToDelete(List<String> imageToDelete) {
        this.imageToDelete = imageToDelete;
    }

    /**
     * Needs newRequest set with a telephone, category, expire date, city and location, since each
     * is read without a null check. The mode and requestId are passed to the service as they are.
     */
    public void newRequestGetRequest(Activity activity, String mode, String requestId){
        Intent newRequestIntent = new Intent(activity, NewRequestService.class);
        newRequestIntent.putExtra("mode", mode);
        newRequestIntent.putExtra("requestId", requestId);
        newRequestIntent.putExtra("newRequestJson", newRequestJSON(getNewRequest()));
        newRequestIntent.putExtra("imagesToDelete", convertListToJsonArray(getImageToDelete()));
        newRequestIntent.putExtra("images", hasImages(getNewRequest().getImages()));
        // True when the request's phone differs from the user's shown phone, e.g. posting on
        // behalf of someone else.
        newRequestIntent.putExtra("postedForOther", isPostedForOther(getNewRequest().getTelephone()));
        newRequestIntent.putExtra("postedMessage", getNewRequest().getDescription());
        newRequestIntent.putExtra("postedPhone", getNewRequest().getTelephone());

        // The attachments are added only when present and non-empty; copying them into an
        // ArrayList lets putExtra store them as a Serializable.
        if (getNewRequest().getAttachments() != null)
            if (!getNewRequest().getAttachments().isEmpty())
                newRequestIntent.putExtra("attachments", new ArrayList<>(getNewRequest().getAttachments()));

        activity.startService(newRequestIntent);
    }

    private boolean hasImages(List<String> list){
        if (list != null) {
            if (list.size() > 0)
                return true;
        }

        return false;
    }

    private boolean isPostedForOther(String phone){
        if (!phone.equals(UserData.getInstance().getPhoneToShow()))
            return true;
        else
            return false;
    }

    /**
     * Builds the JSON body sent to the service, with the category given by its numeric id and the
     * city by its place id.
     */
    private String newRequestJSON(Request newRequest){
        JsonCreator jc = new JsonCreator();
        jc.add("categoryType", newRequest.getCategory().getId());
        jc.add("urgencyType", newRequest.getUrgencyType());
        jc.add("userName", newRequest.getPosterName());
        jc.add("phone", newRequest.getTelephone());
        jc.add("content", newRequest.getDescription());
        jc.add("expireDate", newRequest.getExpireDate().getTime());
        jc.add("cityId", newRequest.getCity().getPlaceId());
        jc.add("lat", newRequest.getLocation().getLatitude());
        jc.add("lng", newRequest.getLocation().getLongitude());
        jc.add("radius", newRequest.getRadius());

        return jc.getJson();
    }

    /**
     * Gson turns a null list into the text null and an empty list into [], so the service always
     * gets a string.
     */
    private String convertListToJsonArray(List<String> list){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(list);
    }

    /**
     * The JSON is built on the caller's thread and the POST runs on a new thread because Android
     * forbids network calls on the main thread; the server's reply is not read.
     */
    public void setNameToServer(String name) {
        JsonCreator jc = new JsonCreator();
        jc.add("name", name);
        String json = jc.getJson();

        Thread setName = new Thread(() -> {
            HttpGetRequestExecute client = new HttpGetRequestExecute();
            client.Post(json, HttpRequests.UPDATE_USER);

        });
        setName.start();
    }
}
