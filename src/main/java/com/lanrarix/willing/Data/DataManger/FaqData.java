/*
 * Fetches the FAQ list from the server once and turns the cached JSON text into Faq objects with a
 * question and an answer each. getFaqList runs a blocking GET the first time, so it should not be
 * called on the main thread, and every call parses the same stored response.
 */
package com.lanrarix.willing.Data.DataManger;

import android.util.Log;

import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Faq;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.Json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqData {

    private static FaqData ourInstance = new FaqData();
    private String serverResponse;
    private final String KEY_ID = "id";
    private final String KEY_QUESTION = "question";
    private final String KEY_ANSWER = "answer";


    public static FaqData getInstance() {
        if (ourInstance == null) {
            ourInstance = new FaqData();
        }

        return ourInstance;
    }

    private FaqData() {
    }

    /**
     * Only the first call fetches. The response is cached, and later calls ignore language,
     * re-parse the cache and return a new list each time.
     */
    public List<Faq> getFaqList(String language){
        if (serverResponse == null) {
            HttpGetRequestExecute client = new HttpGetRequestExecute();

            // The language only goes out with this first request; the cached response decides
            // every later result.
            serverResponse = client.Get(language, HttpRequests.GET_FAQ);
            Log.i("FaqData", serverResponse);
        }
        return jsonParser(serverResponse);
    }

    /**
     * Returns an empty list when the text is not a JSON array; if one element fails partway, the
     * entries parsed before it are still returned.
     */
    private List<Faq> jsonParser(String result){
        List<Faq> faqList = new ArrayList<>();

        try {
            // Get the list of FAQ entries.
            JSONArray jarray = new JSONArray(result);

            for (int i = 0; i < jarray.length(); i++) {
                // Get one single member.
                JSONObject jobject = jarray.getJSONObject(i);

                JsonParser parser = new JsonParser(jobject);

                Faq faq = new Faq();
                faq.setQuestion(parser.getString(KEY_QUESTION));
                faq.setAnswer(parser.getString(KEY_ANSWER));

                faqList.add(faq);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return faqList;
    }
}
