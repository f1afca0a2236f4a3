/*
 * Holds shared constants: the HTTP success code, key names for intent extras, preferences and JSON
 * fields, and short separator strings.
 */
package com.lanrarix.willing.Utils;

public class GlobalStrings {
    /**
     * This is HTTP 200, and CallBackMessageBar.show treats only this code as success.
     */
    public static final int OK_CODE = 200;

    public static final String KEY_REPORT_CALLBACK = "reportCallback";
    public static final String KEY_REPORT = "reportKey";
    public static final String KEY_CONTACT_US_CALLBACK = "contactUsCallback";
    public static final String KEY_MODE = "mode";
    public static final String KEY_CATEGORY_TYPE = "categoryType";
    public static final String KEY_CITY = "city";
    public static final String KEY_IS_OWN_REQUEST = "isOwnRequest";
    /**
     * Same text as FirebaseCloudMessaging.KEY_NOTIFICATION_DATA, so both name the same extra.
     */
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_IMAGES_TO_DELETE = "imagesToDelete";
    public static final String KEY_CONTENTS = "contents";
    public static final String KEY_CITY_ID = "cityId";
    public static final String KEY_LATITUDE = "lat";
    public static final String KEY_LONGITUDE = "lng";
    public static final String KEY_EDIT_MODE = "editMode";
    public static final String KEY_NOTIFICATION_MODE = "notificationSettingsMode";
    public static final String KEY_RESPONSE_CODE = "serverResponseCode";
    public static final String KEY_CONTACT_US_JSON = "newContactUs";
    public static final String KEY_NEW_REQUEST_JSON = "newRequestJson";
    public static final String KEY_NEW_REQUEST_CALLBACK = "newRequestCallback";
    public static final String KEY_NEW_REQUEST_MODE = "newRequestMode";
    public static final String KEY_EDIT_MODE_REQUEST = "editMode_Request";
    public static final String KEY_SELECTED_REQUEST = "selectedRequest";
    public static final String KEY_OS = "os";
    /**
     * Used both as the preferences key for the stored push token and as the JSON field sent to the
     * server.
     */
    public static final String KEY_FCM_TOKEN = "fcmToken";

    public static final String COMMA = ",";
    public static final String COLON = ":";
    /**
     * CallBackMessageBar uses it to put the request link on its own line.
     */
    public static final String NEW_LINE = "\n";
    public static final String SPACE = " ";
}
