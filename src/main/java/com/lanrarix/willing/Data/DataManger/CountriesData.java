/*
 * Loads countries, each with a name, a code and an ISO code, from a JSON asset bundled with the
 * app and offers them as string lists for display and lookup. initCountries must run before any
 * getter, since every list is built from the countries field it fills. All the lists walk the same
 * list in the same order, so an index from getCountryByDeviceLocation lines up with
 * getCountriesName and getCountriesCode.
 */
package com.lanrarix.willing.Data.DataManger;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanrarix.willing.Data.Models.Country;
import com.lanrarix.willing.Utils.Json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesData {
    /**
     * Null until parseJson runs; once set it is never rebuilt.
     */
    private List<Country> countries;
    private static CountriesData ourInstance = new CountriesData();

    public static CountriesData getInstance() {
        if (ourInstance == null) {
            ourInstance = new CountriesData();
        }
        return ourInstance;
    }

    private CountriesData() {
    }

    public void initCountries(Context context){
            parseJson(context);
    }

    /**
     * The null check makes later initCountries calls do nothing. If parsing fails partway, the
     * entries read so far stay in the list and, because the field is no longer null, no retry
     * happens.
     */
    private void parseJson(Context context){
        // Parsing json
        if (countries == null) {
            countries = new ArrayList<Country>();
            try {
                JSONObject jsonObject = new JSONObject(getJSONFromAsset(context));
                JSONArray jArray = jsonObject.getJSONArray(KEY_COUNTRIES);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    JsonParser jp = new JsonParser(jObject);

                    Country country = new Country();
                    country.setName(jp.getString(KEY_NAME));
                    country.setCode(jp.getString(KEY_CODE));
                    country.setCountryISO(jp.getString(KEY_COUNTRY_ISO));

                    countries.add(country);
                }
            } catch (JSONException e) {
                Log.i("CountriesData/parseJson", e.getMessage());
            }
        }
    }

    /**
     * Reads the whole asset into a byte array sized by available() and decodes it as UTF-8;
     * returns null when the file cannot be opened or read.
     */
    private String getJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(localCountriesFileName);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, charSet);
        }
        catch (IOException ex) {
            Log.i("CountriesData/getJSON", ex.getMessage());
            return null;
        }
        return json;
    }

    /**
     * Pairs each name with its code for display, e.g. name Name and code 123 give "Name (123)".
     */
    public List<String> getCountriesName(){
        List<String> data = new ArrayList<>();

        for (int i = 0; i < countries.size(); i++) {
            data.add(countries.get(i).getName() + " (" + countries.get(i).getCode()+")");
        }

        return data;
    }

    public List<String> getCountriesCode(){
        List<String> data = new ArrayList<>();

        for (int i = 0; i < countries.size(); i++) {
            data.add(countries.get(i).getCode());
        }

        return data;
    }

    private List<String> getCountriesISO(){
        List<String> data = new ArrayList<>();

        for (int i = 0; i < countries.size(); i++) {
            data.add(countries.get(i).getCountryISO());
        }

        return data;
    }

    /**
     * Exact, case-sensitive match on the ISO code; with no match it returns 0, so the first
     * country in the file is the fallback.
     */
    private int search(List<String> data, String countryISO){
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).equals(countryISO))
                return i;
        }
        return 0;
    }

    /**
     * Uses the country of the mobile network the device is registered on, not GPS location.
     */
    public int getCountryByDeviceLocation(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryISO = tm.getNetworkCountryIso();
        return search(getCountriesISO(), countryISO);
    }

    private final String KEY_COUNTRIES = "countries";
    private final String KEY_NAME = "name";
    private final String KEY_CODE = "code";
    private final String KEY_COUNTRY_ISO = "countryISO";
    private final String localCountriesFileName = "countries.json";
    private final String charSet = "UTF-8";
}
