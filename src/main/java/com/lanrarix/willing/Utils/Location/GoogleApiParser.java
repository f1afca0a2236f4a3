/*
 * Turns a location into address text and a place id. It parses a JSON reply that the constructor
 * fetches once through HttpGetRequestExecute, using the locale's language and the coordinates.
 * Each public getter searches the cached results array in order, results first and the address
 * components inside each, and the first match wins. Every public getter turns a JSONException into
 * an empty string. Only the place-id path may send a second request, this time by city name, when
 * no result is itself typed as a locality.
 */
package com.lanrarix.willing.Utils.Location;

import android.location.Location;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApiParser
{

    /**
     * Field names read from each result and its address components; the types value is read as its
     * JSON text, such as ["route"], and searched as a substring.
     */
    private final String KEY_RESULTS = "results";
    private final String KEY_ADDRESS_COMPONENTS = "address_components";
    private final String KEY_TYPES = "types";
    private final String KEY_ROUTE = "route";
    private final String KEY_LONG_NAME = "long_name";
    private final String KEY_STREET_NUMBER = "street_number";
    private final String KEY_LOCALITY = "locality";
    private final String KEY_LEVEL_AREA_4 = "administrative_area_level_4";
    private final String KEY_PLACE_ID = "place_id";

    /**
     * Removed from the joined address, so an unnamed street leaves only the number and the
     * locality.
     */
    private final String UnnamedRoad = "Unnamed Road";

    /**
     * Read by every lookup below; when it is empty, each component search returns an empty string
     * without throwing.
     */
    private JSONArray results;
    private String googleApiJson;
    /**
     * Kept for the language of the second, address-based request.
     */
    private Locale locale;



    public GoogleApiParser(Location location, Locale locale)
    {
        this.locale = locale;
        // Argument order is language, latitude, longitude; the coordinates become strings by
        // concatenation, so 52.5 gives "52.5".
        String[] args = new String[]{locale.getLanguage(),
                                     location.getLatitude()+"",
                                     location.getLongitude()+""};

        googleApiJson = new HttpGetRequestExecute().Get(args, HttpRequests.LOCATION_DETAILS_BY_LATLNG);

        try
        {
            JSONObject jobj = new JSONObject(googleApiJson);
            // On malformed JSON the exception is only printed and results stays empty.
            results = jobj.getJSONArray(KEY_RESULTS);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            results = new JSONArray();
        }
    }

    public String getFullAddress()
    {
        try
        {
            // Parts join with single spaces, e.g. "Main St", "5" and "Springfield" give "Main St 5
            // Springfield"; a missing part leaves a doubled space.
            String fa = getRoute() + " " + getStreetNumber() + " " + getLocality();
            // Replaces every occurrence, so "Unnamed Road 5 Springfield" becomes " 5 Springfield"
            // with its leading space kept.
            fa = fa.replace(UnnamedRoad, "");

            return fa;
        }
        catch (JSONException e)
        {
        }

        // Reached when a field the searches read is missing or of the wrong kind.
        return "";
    }


    /**
     * Place id of the city: taken from a result typed as locality, else from a lookup of the city
     * name.
     */
    public String getCityId()
    {
        try
        {
            return getPlaceId();
        }
        catch (JSONException e)
        {
        }

        return "";
    }

    /**
     * Same lookup as the city part of the full address, including its fallback to
     * administrative_area_level_4.
     */
    public String getCityName()
    {
        try
        {
            return getLocality();
        }
        catch (JSONException e)
        {
        }

        return "";
    }

    /**
     * Long name of the first component, across all results in order, whose types text contains
     * "route".
     */
    private String getRoute() throws JSONException
    {
        for (int i = 0; i < results.length(); i++)
        {
            JSONObject result = results.getJSONObject(i);
            JSONArray address_components = result.getJSONArray(KEY_ADDRESS_COMPONENTS);

            for (int j = 0; j < address_components.length(); j++)
            {
                JSONObject component = address_components.getJSONObject(j);

                // Plain substring match on the types text, unlike the quoted locality match below.
                if(component.getString(KEY_TYPES).contains(KEY_ROUTE))
                {
                    return component.getString(KEY_LONG_NAME);
                }
            }
        }

        // Empty when no component matched or the results are empty.
        return "";
    }

    /**
     * Same search as getRoute, for the street_number type.
     */
    private String getStreetNumber() throws JSONException
    {
        for (int i = 0; i < results.length(); i++)
        {
            JSONObject result = results.getJSONObject(i);
            JSONArray address_components = result.getJSONArray(KEY_ADDRESS_COMPONENTS);

            for (int j = 0; j < address_components.length(); j++)
            {
                JSONObject component = address_components.getJSONObject(j);

                if(component.getString(KEY_TYPES).contains(KEY_STREET_NUMBER))
                {
                    return component.getString(KEY_LONG_NAME);
                }
            }
        }

        return "";
    }

    /**
     * Falls back to administrative_area_level_4 when no component carries a locality type. The type
     * is matched in its quotes, so "sublocality" does not count.
     */
    private String getLocality() throws JSONException
    {
        for (int i = 0; i < results.length(); i++)
        {
            JSONObject result = results.getJSONObject(i);
            JSONArray address_components = result.getJSONArray(KEY_ADDRESS_COMPONENTS);

            for (int j = 0; j < address_components.length(); j++)
            {
                JSONObject component = address_components.getJSONObject(j);

                if(component.getString(KEY_TYPES).contains("\"" + KEY_LOCALITY + "\""))
                {
                    return component.getString(KEY_LONG_NAME);
                }
            }
        }
        return getLevelArea4();
    }

    /**
     * Called only by getLocality after no locality was found; it matches by unquoted substring, as
     * getRoute does.
     */
    private String getLevelArea4() throws JSONException
    {
        for (int i = 0; i < results.length(); i++)
        {
            JSONObject result = results.getJSONObject(i);
            JSONArray address_components = result.getJSONArray(KEY_ADDRESS_COMPONENTS);

            for (int j = 0; j < address_components.length(); j++)
            {
                JSONObject component = address_components.getJSONObject(j);
                if(component.getString(KEY_TYPES).contains(KEY_LEVEL_AREA_4))
                {
                    return component.getString(KEY_LONG_NAME);
                }
            }
        }

        return "";
    }

    /**
     * Checks the types of each whole result, not of its components, so a result describing the
     * city itself supplies the id.
     */
    private String getPlaceId() throws JSONException
    {
        for (int i = 0; i < results.length(); i++)
        {
            JSONObject result = results.getJSONObject(i);

            if(result.getString(KEY_TYPES).contains("\"" + KEY_LOCALITY + "\""))
            {
                return result.getString(KEY_PLACE_ID);
            }
        }

        // Goes through getCityName, so a failure there gives an empty name instead of an
        // exception; that name drives a second request.
        return getLocalityPlaceIdByAddress(getCityName());
    }

    private String getLocalityPlaceIdByAddress(String address) throws JSONException
    {
        String[] args = new String[]{locale.getLanguage(), address};
        // Second network round trip, with the language and the city name as arguments.
        String JsonResponse = new HttpGetRequestExecute().Get(args, HttpRequests.LOCATION_DETAILS_BY_ADDRESS);

        // A malformed reply throws here, and getCityId then returns an empty string.
        JSONObject jsonObject = new JSONObject(JsonResponse);
        JSONArray resultsArray = jsonObject.getJSONArray(KEY_RESULTS);

        for (int i = 0; i < resultsArray.length(); i++)
        {
            JSONObject result = resultsArray.getJSONObject(i);

            if(result.getString(KEY_TYPES).contains("\"" + KEY_LOCALITY + "\""))
            {
                return result.getString(KEY_PLACE_ID);
            }
        }

        // Empty when no result of the address search is typed as locality.
        return "";
    }
}
