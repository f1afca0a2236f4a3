/*
 * Fetches help requests from the server, turns each JSON object into a Request model, and keeps
 * the last results and the current filter choices in one shared instance. Every fetch first posts
 * the device's last known location and then sends the GET. A list reply is parsed as a JSON array
 * by requestsJsonParser, with each element built by getRequestFromJson. A single request fetched
 * by id goes straight to getRequestFromJson. Closing a request posts directly, while a report is
 * passed to ReportRequestService to send.
 */
package com.lanrarix.willing.Data.DataManger;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Enums.StatusRequest;
import com.lanrarix.willing.Data.Models.Enums.UrgencyType;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Data.Services.ReportRequestService;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.FormatDate;
import com.lanrarix.willing.Utils.Json.JsonCreator;
import com.lanrarix.willing.Utils.Json.JsonParser;
import com.lanrarix.willing.Utils.Location.MyLocation;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsData extends ParserJsonKeys{

    /**
     * Created when the class loads; the private constructor makes getInstance the only way to
     * reach it.
     */
    private static RequestsData ourInstance = new RequestsData();

    /* Filter Parameters*/
    private boolean isFiltered = false;
    /**
     * The filter fields are only stored and returned here; no fetch in this class reads them.
     */
    private String filterOptions;
    private CategoryType filter_selectedCategory;
    private List<String> filter_keywords;
    private City filter_selectedCity;

    /**
     * Set by getRequestsByParams: true when the last fetch returned at least one request.
     */
    private boolean hasNewData = false;

    /* Requests Types*/
    private List<Request> myRequests;
    /**
     * Holds the last non-empty result of getRequestsByParams; it is null until one arrives.
     */
    private List<Request> requestsByParams;

    /* String Status */
    private String statusOpen;
    private String statusClose;
    private String statusNull;

    private RequestsData() {}

    public static RequestsData getInstance() {
        if(ourInstance == null){
            ourInstance = new RequestsData();
        }
        return ourInstance;
    }

    /** Initialize the status **/
    private void initStatusValues(Activity activity){
        this.statusOpen = activity.getResources().getString(R.string.status_open);
        this.statusClose = activity.getResources().getString(R.string.status_close);
        this.statusNull = activity.getResources().getString(R.string.status_null);

    }

    /** Get DATA **/
    /**
     * Get request list from server
     * @param requestName
     * @param params
     * @return requests list
     */
    public List<Request> getRequestsByParams(Activity activity, HttpRequests requestName, String params) {

        List<Request> returnedRequests = getApiRequest(activity, requestName, params);

        // An empty reply keeps the previous list and returns it with hasNewData false. For
        // example, if a fetch returns 3 requests and the next returns none, the caller gets the
        // same 3 again.
        if(returnedRequests.size() != 0) {
                requestsByParams = new ArrayList<>();
                requestsByParams = returnedRequests;
                setHasNewData(true);
        }
        else
            setHasNewData(false);

        return requestsByParams;
    }

    /**
     * Get the local user requests list
     * @param activity
     * @param requestName
     * @return requests list
     */
    public List<Request> getMyRequests(Activity activity, HttpRequests requestName) {

        // With an English locale this builds "&my=true&sortBy=TIME_DESC&locale=en".
        String params = "&my=true";

            /* Sort requests by Date */
        params += "&sortBy=TIME_DESC";
        params += "&locale=" + new MyLocation(activity).getCurrentLocale().getLanguage();

        List<Request> returnedRequests = getApiRequest(activity, requestName, params);

        // Unlike requestsByParams, this list is replaced on every call, even by an empty result.
        myRequests = new ArrayList<>();
        myRequests = returnedRequests;

        return returnedRequests;

    }

    /**
     * Send Request to The Server & get responds
     * @param activity
     * @param requestName
     * @param params
     * @return List of Requests
     */
    private List<Request> getApiRequest(Activity activity, HttpRequests requestName, String params) {

        HttpGetRequestExecute connector = new HttpGetRequestExecute();
        // The location post comes first, and its response is ignored.
        connector.Post(myLocationJson(activity), HttpRequests.SEND_LOCATION);

        connector = new HttpGetRequestExecute();
        String returned = connector.Get(params, requestName);

        // A null or empty reply gives an empty list instead of a parse attempt.
        if(returned != null && !returned.isEmpty()){
            return requestsJsonParser(activity, returned);
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     *  Get Single request from the Server
     * @param activity
     * @param requestID populated string
     * @return Request object
     */
    public Request getRequestByID(Activity activity, String requestID){

        HttpGetRequestExecute connector = new HttpGetRequestExecute();

        /* Sending Location to the server*/
        connector.Post(myLocationJson(activity), HttpRequests.SEND_LOCATION);

        MyLocation myLocation = new MyLocation(activity);
        String locale = myLocation.getCurrentLocale().getLanguage();

        // The locale and the request id travel as a two-element array, locale first.
        String[] params = new String[2];
        params[0] = locale;
        params[1] = requestID;

        /* Getting the Request from the server*/
        connector = new HttpGetRequestExecute();
        String request = connector.Get(params, HttpRequests.REQUEST_BY_ID);
        JsonParser parser = new JsonParser(request);
        return getRequestFromJson(activity, parser);
    }

    /***** DATA PARSING *****/
    /**
     * Parsing all the data to list
     * @param activity
     * @param jsonStr
     * @return request list
     */
    private List<Request> requestsJsonParser(Activity activity, String jsonStr) {
        List<Request> requestList = new ArrayList<>();

        try {

            // If an element is malformed, the JSONException stops the loop, and the list keeps the
            // requests parsed before it.
            JSONArray jArray = new JSONArray(jsonStr);

            for (int index = 0; index < jArray.length(); index++) {

                JSONObject jObject = jArray.getJSONObject(index);
                JsonParser parser = new JsonParser(jObject);
                Request request = getRequestFromJson(activity, parser);
                requestList.add(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  requestList;
    }

    /* Build Request */
    public Request getRequestFromJson(Activity activity, JsonParser parser) {

        // Reloaded on every call so that getStatus never sees unset labels, whichever public path
        // reached this method.
        initStatusValues(activity);

        Request request = new Request();
        request.setId(parser.getInt(KEY_ID));
        request.setUserId(parser.getInt(KEY_USER_ID));
        request.setStatus(getStatus(parser.getString(KEY_STATUS)));
        request.setCategory(getCategoryByType(activity, parser.getString(KEY_CATEGORY_TYPE)));
        request.setDescription(parser.getString(KEY_CONTENT));
        request.setLocation(getLocationByLatLng(parser.getDouble(KEY_LATITUDE), parser.getDouble(KEY_LONGITUDE)));
        // The "city" value is itself JSON text, which Gson parses into a City.
        request.setCity(getCity(parser.getString("city")));
        request.setUrgencyType(getUrgencyType(parser.getString(KEY_URGENCY_TYPE)));
        // The server distance is converted and rounded by formatDistance.
        request.setDistance(formatDistance(parser.getDouble(KEY_DISTANCE)));
        request.setCreateDate(new FormatDate().getDateByMillSecond(parser.getLong(KEY_CREATE_DATE)));
        request.setExpireDate(new FormatDate().getDateByMillSecond(parser.getLong(KEY_EXPIRE_DATE)));
        request.setPosterName(parser.getString(KEY_USERNAME));
        request.setTelephone(parser.getString("phone"));
        request.setRadius(parser.getInt(KEY_RADIUS));
        request.setAttachments(convertStringToList(parser.getString(KEY_ATTACHMENTS)));

        return request;
    }

    /* City */
    private City getCity(String cityStr) {
        Type type = new TypeToken<City>(){}.getType();
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(cityStr, type);
    }

    /* UrgencyType */
    private UrgencyType getUrgencyType(String urgencyName) {
        // Upper-casing lets "high" match a constant named HIGH; a name with no matching constant
        // makes valueOf throw.
        return UrgencyType.valueOf(urgencyName.toUpperCase());
    }

    /* Attachments  */
    private List<String> convertStringToList(String attachmentsStr){

        Type type = new TypeToken<List<String>>(){}.getType();
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(attachmentsStr, type);
    }

    /* Location */
    private Location getLocationByLatLng(double latValue, double lngValue) {
        // The provider string is only a label; only the coordinates set below are used.
        Location newLocation = new Location("dummylocation");
        newLocation.setLongitude(lngValue);
        newLocation.setLatitude(latValue);
        return newLocation;
    }

    /* Category */
    private Category getCategoryByType(Activity activity, String categoryString) {
        // An empty string maps to GENERAL. Any other value must match a constant exactly, because
        // it is not case-folded as urgency is.
        CategoryType categoryType = categoryString.equals("") ? CategoryType.GENERAL : CategoryType.valueOf(categoryString);

        return CategoriesData.getInstance().getCategories(activity).get(categoryType);
    }

    /* Distance */
    private double formatDistance(double distance) {
        // Values over 1,000,000 become -1. Otherwise the value is divided by 1000 and rounded to
        // at most two decimals, so 1234.5 becomes 1.2345, then "1.23", then 1.23. The US symbols
        // keep the decimal point a '.', since a locale using a comma would give "1,23", which
        // parseDouble rejects.
        if (distance > 1000000)
            distance = -1;
        else {
            DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("#.##", decimalFormatSymbol);
            distance /= 1000;
            String myDistance = df.format(distance);
            distance = Double.parseDouble(myDistance);
        }
        return distance;
    }

    /* Status */
    private String getStatus(String status){

        // valueOf throws for an unknown name. OPEN and CLOSE map to their labels, and any other
        // constant maps to statusNull.
        StatusRequest requestStatus = StatusRequest.valueOf(status);

        switch (requestStatus){
            case OPEN:
                return statusOpen;
            case CLOSE:
                return statusClose;
            default:
                return statusNull;
        }
    }

    private String myLocationJson(Activity activity){
        MyLocation myLocation = new MyLocation(activity);

        Location location = myLocation.getLastKnownLocation();

        JsonCreator creator = new JsonCreator();

        // Builds a body such as {"lat":..,"lng":..} from the last known position, for the
        // SEND_LOCATION post.
        creator.add(KEY_LATITUDE, location.getLatitude());
        creator.add(KEY_LONGITUDE, location.getLongitude());

        return creator.getJson();
    }

    public void getClosePostRequest(String idRequest){

        HttpGetRequestExecute connector = new HttpGetRequestExecute();

        String[] params = new String[2];
        // The close call sends an empty JSON object as the body and the request id second; only
        // the response code is logged.
        params[0] = "{}";
        params[1] = idRequest;

        Log.d("getClosePostRequest", "getClosePostRequest: " + connector.Post(params, HttpRequests.CLOSE_REQUEST).getCode());

    }

    public void getReportPostRequest(Activity activity, String idRequest, String description){
        /* Send Report */
        JsonCreator creator = new JsonCreator();

        // The report carries the current time in milliseconds and the description.
        creator.add(KEY_CREATE_DATE, System.currentTimeMillis());
        creator.add(KEY_REPORT_DESCRIPTION, description);

        String jsonString = creator.getJson();

        String[] param_Report = new String[2];
        param_Report[0] = jsonString;
        param_Report[1] = idRequest;


        // The payload and the id go to ReportRequestService as a two-element array under
        // "reportKey". This method returns without waiting for the send.
        Intent intent = new Intent(activity, ReportRequestService.class);
        intent.putExtra("reportKey", param_Report);
        activity.startService(intent);

    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setFiltered(boolean filtered) {
        this.isFiltered = filtered;
    }

    public String getFilterOptions() {
        return filterOptions;
    }

    public void setFilterOptions(String filterOptions) {
        this.filterOptions = filterOptions;
    }

    public CategoryType getFilter_selectedCategory() {
        return filter_selectedCategory;
    }

    public void setFilter_selectedCategory(CategoryType filter_selectedCategory) {
        this.filter_selectedCategory = filter_selectedCategory;
    }

    public boolean hasNewData() {
        return hasNewData;
    }

    public void setHasNewData(boolean hasNewData) {
        this.hasNewData = hasNewData;
    }

    public List<String> getFilter_keywords() {
        return filter_keywords;
    }

    public void setFilter_keywords(List<String> filter_keywords) {
        this.filter_keywords = filter_keywords;
    }

    public City getFilter_selectedCity() {
        return filter_selectedCity;
    }

    public void setFilter_selectedCity(City filter_selectedCity) {
        this.filter_selectedCity = filter_selectedCity;
    }
}
