/*
 * Fetches the app's minimum supported version from the server and picks out the Android entry. The
 * single instance is created eagerly, so its constructor runs the one GET when the class is first
 * initialized and keeps the raw response, which getMinimumVersion parses again on each call.
 */
package com.lanrarix.willing.Data.DataManger;

import android.util.Log;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.Json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionData {
    private static final AppVersionData ourInstance = new AppVersionData();
    private String serverResponse;
    private final String KEY_MIN_VER = "minVersion";

    public static AppVersionData getInstance() {
        return ourInstance;
    }

    private AppVersionData() {
        HttpGetRequestExecute client = new HttpGetRequestExecute();
        serverResponse = client.Get(HttpRequests.APP_VERSION);
        Log.i("AppVersionData", serverResponse);
    }

    /**
     * Returns 0 when no element has os equal to android or the text is not a JSON array; with
     * several android entries the last one wins, e.g. [{os: ios, minVersion: 3}, {os: android,
     * minVersion: 5}] gives 5.
     */
    private int jsonParser(String result){
        int minimumVersion = 0;

        try {
            // Get the list of per-platform version entries.
            JSONArray jarray = new JSONArray(result);

            for (int i = 0; i < jarray.length(); i++) {
                // Get one single member.
                JSONObject jobject = jarray.getJSONObject(i);
                JsonParser jp = new JsonParser(jobject);

                String OS = jp.getString("os");
                if (OS.equals("android")){
                    minimumVersion = jp.getInt(KEY_MIN_VER);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return minimumVersion;
    }

    public int getMinimumVersion(){
        return jsonParser(serverResponse);
    }
}
