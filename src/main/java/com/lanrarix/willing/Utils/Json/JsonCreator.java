package com.lanrarix.willing.Utils.Json;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Builds JSON text by appending. Every add ends with a comma, which getJson replaces with "}".
 */
public class JsonCreator {
   private String json;

   /**
    * Expects a complete object. Its last character is dropped and a comma added, e.g. {"a":1}
    * becomes {"a":1, so more fields can follow; an empty object keeps only its "{", as a new one.
    */
   public JsonCreator(String json) {
      this.json = json;
      removeJsonEndAndAddComma();
   }

   public JsonCreator() {
      start();
   }

   private void start() {
      json = "{";
   }

   /**
    * The value's toString is quoted as it stands, with no escaping.
    */
   public void add(String key, Object value) {
      json += "\"" + key + "\":\"" + value + "\",";
   }

   public void add(String key, boolean value) {
      json += "\"" + key + "\":" + value + ",";
   }

   public void add(String key, int value) {
      json += "\"" + key + "\":" + value + ",";
   }

   public void add(String key, String value) {

      // Escaped so quotes and backslashes in the value keep the text valid. Keys are never
      // escaped.
      value = StringEscapeUtils.escapeJava(value);
      json += "\"" + key + "\":\"" + value + "\",";
   }

   /**
    * json is inserted verbatim and must already be valid JSON.
    */
   public void addArray(String key, String json) {
      this.json += "\"" + key + "\":" + json + ",";
   }

   private void end() {
      json = removeLastChar(json);
      json += "}";
   }

   /**
    * Call this once, after all adds: each call strips one more character. With no fields, the "{"
    * itself is removed and "}" returned.
    */
   public String getJson() {
      end();
      return json;
   }

   private void removeJsonEndAndAddComma() {
      json = removeLastChar(json);
      if (!json.trim().equals("{")) json += ",";
   }

   /**
    * An empty string throws StringIndexOutOfBoundsException.
    */
   private String removeLastChar(String s) {
      return s.substring(0, s.length() - 1);
   }
}
