/*
 * Holds the JSON field names shared by the classes that parse or build server payloads. Subclasses
 * use the protected keys directly through inheritance.
 */
package com.lanrarix.willing.Data.DataManger;

public class ParserJsonKeys {

        /* Request Keys */
        public static final String KEY_ATTACHMENTS = "attachments";
        /**
         * These are instance fields, reached through the subclass instance; only KEY_ATTACHMENTS
         * is public static.
         */
        protected final String KEY_CATEGORY_TYPE = "categoryType";
        protected final String KEY_URGENCY_TYPE = "urgencyType";
        protected final String KEY_USERNAME = "userName";
        protected final String KEY_USER_ID = "userId";
        protected final String KEY_CONTENT = "content";
        protected final String KEY_CREATE_DATE = "createDate";
        protected final String KEY_EXPIRE_DATE = "expireDate";
        protected final String KEY_CITY_ID = "cityId";
        /**
         * The same "lat" and "lng" names are used when reading requests and when sending the
         * device location.
         */
        protected final String KEY_LATITUDE = "lat";
        protected final String KEY_LONGITUDE = "lng";
        protected final String KEY_RADIUS = "radius";
        protected final String KEY_STATUS = "status";
        protected final String KEY_DISTANCE = "distance";
        protected final String KEY_REPORT_DESCRIPTION = "reportDescription";


        /* Registry */
        protected final String KEY_TOKEN = "token";
        /**
         * "id" serves both as a request's id and as the user id returned at registration.
         */
        protected final String KEY_ID = "id";
        protected final String KEY_PHONE = "phone";
        protected final String KEY_NAME = "name";
        protected final String KEY_SIGNATURE = "signature";
        protected final String KEY_CODE = "code";


}
