/*
 * Reads typed values by key from JSON given either as text or as an org.json JSONObject. The
 * constructor records which form was given, and every getter switches on it. Text input is parsed
 * again on each getter call. A missing key or an unconvertible value is logged and replaced by a
 * default: 0, an empty string, false, or, for getDate, a fixed fallback date.
 */
package com.lanrarix.willing.Utils.Json;

import android.util.Log;

import com.lanrarix.willing.Utils.FormatDate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
   private final int STRING = 1;
   private final int JSON_OBJECT = 2;
   /**
    * Only the field matching the chosen constructor is set; the other stays null.
    */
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

   public int getInt(String key) {
      try {
         switch (parserMethod) {
            case STRING:
               // Parses the whole text on every call, so reading n keys from a string parses it n
               // times.
               return new JSONObject(jsonString).getInt(key);
            case JSON_OBJECT:
               // org.json coerces here: a string "5" gives 5, and 3.9 is truncated to 3.
               return jsonObject.getInt(key);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + key, e.getMessage());
      }
      // A real 0 in the JSON and a failed read both return 0, so callers cannot tell them apart.
      return 0;
   }

   public long getLong(String key) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getLong(key);
            case JSON_OBJECT:
               return jsonObject.getLong(key);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + key, e.getMessage());
      }
      return 0;
   }

   public double getDouble(String key) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getDouble(key);
            case JSON_OBJECT:
               return jsonObject.getDouble(key);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + key, e.getMessage());
      }
      return 0;
   }

   public String getString(String key) {
      try {
         switch (parserMethod) {
            case STRING:
               return new JSONObject(jsonString).getString(key);
            case JSON_OBJECT:
               // Non-string values come back as their text, for example 5 becomes "5".
               return jsonObject.getString(key);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + key, e.getMessage());
      }
      return "";
   }

   public boolean getBoolean(String key) {
      try {
         switch (parserMethod) {
            case STRING:
               // Accepts JSON true and false, and also the strings "true" and "false" in any case.
               return new JSONObject(jsonString).getBoolean(key);
            case JSON_OBJECT:
               return jsonObject.getBoolean(key);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + key, e.getMessage());
      }
      return false;
   }

   public Date getDate(String key, String format) {
      try {
         switch (parserMethod) {
            case STRING:
               JSONObject object = new JSONObject(jsonString);
               // Only a JSONException, from a missing key or unreadable text, falls through to the
               // default date below.
               return new FormatDate().getDate(object.getString(key), format);
            case JSON_OBJECT:
               return new FormatDate().getDate(jsonObject.getString(key), format);
         }
      } catch (JSONException e) {
         Log.i("jsonParserValue: " + key, e.getMessage());
      }

      FormatDate formatDate = new FormatDate();
      // Round trip: parse the default with the time-and-date pattern, format it with the caller's
      // pattern, then parse it again with that pattern. The returned Date keeps only the fields
      // that pattern holds.
      return formatDate.getDate(formatDate.getString(formatDate.getDate(defaultDate, FormatDate.datePattern_TimeAndDate), format), format);
   }

}
