package com.lanrarix.willing.Utils.Json;

import android.util.Log;

import com.lanrarix.willing.Utils.FormatDate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads fields from a JSON string or a JSONObject. A missing or mistyped field is logged, and the
 * getter returns 0, "", false or the default date.
 */
public class JsonParser {
   private final int STRING = 1;
   private final int JSON_OBJECT = 2;
   private String jsonString = null;
   private JSONObject jsonObject = null;
   private int parserMethod;

   /**
    * Fallback for getDate, read as time and date and then cut to the format the caller passes.
    */
   private String defaultDate = "10:00 1/1/2017";

   public JsonParser(String jsonString) {
      this.jsonString = jsonString;
      parserMethod = STRING;

   }

   public JsonParser(JSONObject jsonObject) {
      this.jsonObject = jsonObject;
      parserMethod = JSON_OBJECT;
   }

   /**
    * getInt coerces numeric strings and truncates decimals, e.g. "5.9" gives 5.
    */
   public int getInt(String value) {
      try {
         switch (parserMethod) {
            case STRING:
               // STRING mode parses the whole string again on every call. Invalid text is also
               // caught and yields the default.
               return new JSONObject(jsonString).getInt(value);
            case JSON_OBJECT:
               return jsonObject.getInt(value);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + value, e.getMessage());
      }
      return 0;
   }

   public long getLong(String value) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getLong(value);
            case JSON_OBJECT:
               return jsonObject.getLong(value);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + value, e.getMessage());
      }
      return 0;
   }

   public double getDouble(String value) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getDouble(value);
            case JSON_OBJECT:
               return jsonObject.getDouble(value);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + value, e.getMessage());
      }
      return 0;
   }

   /**
    * Non-string values come back as their text form, e.g. 12 gives "12".
    */
   public String getString(String value) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getString(value);
            case JSON_OBJECT:
               return jsonObject.getString(value);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + value, e.getMessage());
      }
      return "";
   }

   public boolean getBoolean(String value) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getBoolean(value);
            case JSON_OBJECT:
               return jsonObject.getBoolean(value);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + value, e.getMessage());
      }
      return false;
   }

   /**
    * Only JSONException is caught here; when the field is missing, defaultDate is returned in the
    * requested format.
    */
   public Date getDate(String value, String format) {
      try {
         switch (parserMethod) {
            case STRING:
               JSONObject object = new JSONObject(jsonString);
               return new FormatDate().getDate(object.getString(value), format);
            case JSON_OBJECT:
               return new FormatDate().getDate(jsonObject.getString(value), format);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + value, e.getMessage());
      }

      FormatDate formatDate = new FormatDate();
      return formatDate.getDate(formatDate.getString(formatDate.getDate(defaultDate, FormatDate.datePattern_TimeAndDate), format), format);
   }

}
