/*
 * Keeps one shared copy of the user's notification settings and moves it between a
 * NotificationSettings model and the server. Loading fetches the settings, and setDataFromJson
 * fills the plain fields and the JSON_* strings. jsonConvectionForJson(FROM_JSON) then turns those
 * strings into lists, the saved categories are marked as selected in CategoriesData, and
 * createObject copies every field into the model. Saving runs the other way: getDataFromObject and
 * TO_JSON copy the model into the same fields, and createJsonString builds the body that is
 * posted. The fields are staging shared by both directions, so each step relies on the previous
 * one having run.
 */
package com.lanrarix.willing.Data.DataManger;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.Json.JsonCreator;
import com.lanrarix.willing.Utils.Json.JsonParser;
import com.lanrarix.willing.Utils.Location.MyLocation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsData {

    /**
     * Created when the class loads, so getInstance returns this object; the constructor is public,
     * so separate instances can still be created.
     */
    private static NotificationSettingsData ourInstance = new NotificationSettingsData();

    /**
     * Created lazily by getNotificationSettings or createObject when still null.
     */
    private NotificationSettings notificationSettings;

    private List<CategoryType> categories;
    private List<City> cities;
    private List<String> keywords;
    private NotificationSettings.QuietHours quietHours;

    private int distance;
    private boolean isNotificationActive;
    private boolean isQuietHoursActive;
    private boolean isDistanceChecked;
    private boolean isCityChecked;
    private String timeZone;

    /**
     * Raw JSON text of the four collections: setDataFromJson or TO_JSON write it, and FROM_JSON
     * and createJsonString read it.
     */
    private String JSON_categories;
    private String JSON_cities;
    private String JSON_keywords;
    private String JSON_quietHours;

    /**
     * Set by initTypesForGson, which only FROM_JSON calls, so these stay null until the first
     * load.
     */
    private Type categoriesType;
    private Type citiesType;
    private Type stringType;
    private Type quietHoursType;

    private final String KEY_CATEGORIES = "categories";
    /**
     * The cities are read and written under this key, which differs from the field name.
     */
    private final String KEY_CITIES = "citiesWithNames";
    private final String KEY_KEYWORDS = "keywords";
    private final String KEY_QUIET_HOUR = "quietHours";

    private final String KEY_DISTANCE = "distance";
    private final String KEY_IS_NOTIFICATION_ACTIVE = "isNotificationActive";
    private final String KEY_IS_QUIET_HOURS_ACTIVE = "isQuietHoursActive";
    private final String KEY_IS_DISTANCE_CHECKED = "isDistanceChecked";
    private final String KEY_IS_CITY_CHECKED = "isCityChecked";
    private final String KEY_TIME_ZONE = "timeZone";

    private String serverResponse;

    public NotificationSettingsData() { }

    public static NotificationSettingsData getInstance() {
        if(ourInstance == null){
            ourInstance = new NotificationSettingsData();
        }
        return ourInstance;
    }

    /**
     * Selects the direction of jsonConvectionForJson: FROM_JSON turns the strings into fields, and
     * TO_JSON turns the model's collections into strings.
     */
    enum DataObject{
        FROM_JSON,
        TO_JSON
    }

    public NotificationSettings getNotificationSettings() {
        if(notificationSettings == null){
            notificationSettings = new NotificationSettings();
        }
        return notificationSettings;
    }

    /**
     * The order matters: getDataFromObject and TO_JSON must fill the fields before
     * createJsonString reads them. A null argument fails in getDataFromObject.
     */
    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;

        getDataFromObject();
        jsonConvectionForJson(DataObject.TO_JSON);
        sendNotificationSettingsToServer();
    }

    public void initNotificationSettings(Activity activity){
        // The fetch has to fill the JSON_* strings before FROM_JSON parses them, and the call
        // waits for the fetch's result.
        getNotificationSettingsFromServer(activity);
        jsonConvectionForJson(DataObject.FROM_JSON);

        HashMap<CategoryType, Category> hashCategory = CategoriesData.getInstance().getCategories(activity);
        // categories cannot be null here, because FROM_JSON replaces a null with an empty list.
        for(CategoryType categoryType : categories){
            Category c =  hashCategory.get(categoryType);
            c.setSelected(true);
        }

        createObject(activity);
    }

    /**
     * Only the response code is kept, as text in serverResponse; the body is ignored.
     */
    private void sendNotificationSettingsToServer() {
        String json = createJsonString();
        Log.i("sendNotificationJson", json);
        getRequest(json, HttpRequests.SEND_NOTIFICATION_SETTINGS );
    }

    /**
     * Update the NotificationSettings Data from the server
     */
    private void getNotificationSettingsFromServer(Activity activity) {

        MyLocation myLocation = new MyLocation(activity);
        Locale local = myLocation.getCurrentLocale();
        // The two-letter language of the current locale, for example "en", is the only parameter
        // of the GET.
        String language = local.getLanguage();

        setDataFromJson(getRequest(language, HttpRequests.GET_NOTIFICATION_SETTINGS));

    }

    /**
     * Looks up the shared category map for each entry and returns the same list, so the call can
     * be chained into setCategories.
     */
    private List<CategoryType> setSelectedCategories(Activity activity, List<CategoryType> categories) {
        for (CategoryType category : categories){
            Category cat = CategoriesData.getInstance().getCategories(activity).get(category);
            cat.setSelected(true);
        }
        return categories;
    }

    /**
     * Send & Get Same Methods
     * @param params
     * @param requestName
     */
    private String getRequest(String params, HttpRequests requestName){
        // For SEND, the code is appended to an empty string, so a code of 200 comes back as "200".
        // Any other request type leaves serverResponse as the previous call left it.
        switch (requestName){
            case SEND_NOTIFICATION_SETTINGS:
                serverResponse = "";
                HttpGetRequestExecute connector = new HttpGetRequestExecute();
                serverResponse += connector.Post(params, HttpRequests.SEND_NOTIFICATION_SETTINGS).getCode();
                break;
            case GET_NOTIFICATION_SETTINGS:
                connector = new HttpGetRequestExecute();
                serverResponse = connector.Get(params, HttpRequests.GET_NOTIFICATION_SETTINGS);
                break;
        }
        Log.i("notificationSettings", serverResponse);

        return serverResponse;

    }

    /**
     * Pre-Gson Methods
     */
    private void initTypesForGson() {
        // The anonymous TypeToken subclasses keep the generic arguments, so Gson builds
        // List<CategoryType> and List<City> rather than lists of generic maps.
        categoriesType = new TypeToken<List<CategoryType>>() {}.getType();
        stringType = new TypeToken<List<String>>() {}.getType();
        quietHoursType = new TypeToken<NotificationSettings.QuietHours>(){}.getType();
        citiesType = new TypeToken<List<City>>(){}.getType();
    }

    /**
     * Copies only the plain fields; the collections reach the server through TO_JSON instead.
     */
    private void getDataFromObject(){
        distance = notificationSettings.getDistance();
        isNotificationActive = notificationSettings.isNotificationActive();
        isQuietHoursActive = notificationSettings.isQuietHoursActive();
        isDistanceChecked = notificationSettings.isDistanceChecked();
        isCityChecked = notificationSettings.isCityChecked();
        timeZone = notificationSettings.getTimeZone();
    }

    /**
     * FROM_JSON parses the JSON_* strings into typed fields. Gson yields null for a null or empty
     * string, which a failed or incomplete fetch leaves; the three lists then start empty. TO_JSON
     * serializes the model's collections into those strings.
     */
    private void jsonConvectionForJson(DataObject from) {
        Gson gson = new GsonBuilder().create();

        switch (from){
            case FROM_JSON:
                initTypesForGson();
                categories = gson.fromJson(JSON_categories, categoriesType);
                cities = gson.fromJson(JSON_cities, citiesType);
                keywords = gson.fromJson(JSON_keywords, stringType);
                // quietHours gets no default and stays null when its string is null or empty.
                quietHours = gson.fromJson(JSON_quietHours, quietHoursType);
                if (categories == null) categories = new ArrayList<>();
                if (cities == null) cities = new ArrayList<>();
                if (keywords == null) keywords = new ArrayList<>();
                break;
            case TO_JSON:
                JSON_categories = gson.toJson(notificationSettings.getCategories());
                JSON_cities = gson.toJson(notificationSettings.getCities());
                JSON_keywords = gson.toJson(notificationSettings.getKeyWords());
                JSON_quietHours = gson.toJson(notificationSettings.getQuietHours());
                break;
        }

    }

    /**
     * Every staged field is copied into the model, including lists that FROM_JSON left empty.
     */
    private void createObject(Activity activity){
        if(notificationSettings == null){
            notificationSettings = new NotificationSettings();
        }

        notificationSettings.setDistance(distance);
        notificationSettings.setQuietHoursActive(isQuietHoursActive);
        // The categories pass through setSelectedCategories, which marks them as selected again in
        // CategoriesData.
        notificationSettings.setCategories(setSelectedCategories(activity, categories));
        notificationSettings.setDistanceChecked(isDistanceChecked);
        notificationSettings.setCityChecked(isCityChecked);
        notificationSettings.setCities(cities);
        notificationSettings.setKeyWords(keywords);
        notificationSettings.setQuietHours(quietHours);
        notificationSettings.setNotificationActive(isNotificationActive);
        notificationSettings.setTimeZone(timeZone);

    }

    /**
     * Builds the JSON sent to the server
     */
    private String createJsonString(){

        JsonCreator creator = new JsonCreator();

        // The collections go in through addArray as the JSON text produced by TO_JSON, and the
        // plain values through add.
        creator.addArray(KEY_CATEGORIES, JSON_categories);
        creator.addArray(KEY_CITIES, JSON_cities);
        creator.addArray(KEY_KEYWORDS, JSON_keywords);
        creator.addArray(KEY_QUIET_HOUR, JSON_quietHours);

        creator.add(KEY_DISTANCE, distance);
        creator.add(KEY_IS_NOTIFICATION_ACTIVE,isNotificationActive);
        creator.add(KEY_IS_QUIET_HOURS_ACTIVE, isQuietHoursActive);
        creator.add(KEY_IS_DISTANCE_CHECKED, isDistanceChecked);
        creator.add(KEY_IS_CITY_CHECKED, isCityChecked);
        creator.add(KEY_TIME_ZONE, timeZone);

        return creator.getJson();
    }

    private void setDataFromJson(String json){
        try {
            // If the response is not valid JSON, the catch below only logs the error, so every
            // field keeps its previous value, and FROM_JSON then parses those old strings.
            JSONObject obj = new JSONObject(json);

            JsonParser parser = new JsonParser(obj);

            // The collection values are kept as text here and parsed into typed lists only later,
            // by Gson.
            JSON_categories = parser.getString(KEY_CATEGORIES);
            JSON_cities = parser.getString(KEY_CITIES);
            JSON_keywords = parser.getString(KEY_KEYWORDS);
            JSON_quietHours = parser.getString(KEY_QUIET_HOUR);

            distance = parser.getInt(KEY_DISTANCE);
            isNotificationActive = parser.getBoolean(KEY_IS_NOTIFICATION_ACTIVE);
            isQuietHoursActive = parser.getBoolean(KEY_IS_QUIET_HOURS_ACTIVE);
            isDistanceChecked = parser.getBoolean(KEY_IS_DISTANCE_CHECKED);
            isCityChecked = parser.getBoolean(KEY_IS_CITY_CHECKED);
            timeZone = parser.getString(KEY_TIME_ZONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
