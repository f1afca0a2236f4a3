package com.lanrarix.willing.Data.DataManger;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.Json.JsonCreator;
import com.lanrarix.willing.Utils.Json.JsonParser;
import com.lanrarix.willing.Utils.Sms_Verification.AppSignatureHelper;

/**
 * Singleton for the phone-verification flow; values taken from server replies are stored in
 * UserData.
 */
public class RegistryData extends ParserJsonKeys{

    private static RegistryData ourInstance = new RegistryData();

    public static RegistryData getInstance() {
        if(ourInstance == null){
            ourInstance = new RegistryData();
        }
        return ourInstance;
    }

    private RegistryData() {

    }

    /**
     * The phone number is sent together with the app's hashed signature; a token in the reply is
     * stored.
     */
    public void sendPhoneNumberRequest(String phone) {
        JsonCreator creator = new JsonCreator();
        creator.add(KEY_PHONE, phone);
        creator.add(KEY_SIGNATURE, AppSignatureHelper.getHashedCode());

        String json = creator.getJson();

        String response = new HttpGetRequestExecute().Post( json, HttpRequests.SEND_PHONE).getBody();
        parseServerResponse(HttpRequests.SEND_PHONE, response);
    }

    public void sendDigitCodeRequest(String code) {
        JsonCreator creator = new JsonCreator();
        creator.add(KEY_CODE, code);

        String json = creator.getJson();

        String response = new HttpGetRequestExecute().Post( json, HttpRequests.SEND_VERIFY_CODE).getBody();
        parseServerResponse(HttpRequests.SEND_VERIFY_CODE, response);

    }

    /**
     * Key presence is tested on the raw response text, not the parsed object; the id and name keys
     * are looked for in quotes, so the letters inside a message do not count. The token is taken
     * only for SEND_PHONE, the id and name only for SEND_VERIFY_CODE.
     */
    private void parseServerResponse(HttpRequests type, String response) {

        JsonParser parser = new JsonParser(response);

        if(response.contains(KEY_TOKEN) && type == HttpRequests.SEND_PHONE)
            UserData.getInstance().setToken(parser.getString(KEY_TOKEN));

        if(response.contains("\"" + KEY_ID + "\"") && type == HttpRequests.SEND_VERIFY_CODE)
                UserData.getInstance().setUserId(parser.getInt(KEY_ID));

        if(response.contains("\"" + KEY_NAME + "\"") && type == HttpRequests.SEND_VERIFY_CODE){
            String name_Value = parser.getString(KEY_NAME);
            // A name value containing "No value" is stored as an empty string.
            if(name_Value.contains("No value"))
                name_Value = "";

            UserData.getInstance().setName(name_Value);
        }


    }
}
