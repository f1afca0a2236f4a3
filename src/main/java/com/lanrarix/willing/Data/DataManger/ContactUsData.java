/*
 * Sends a contact-us message by turning the ContactUs model into a JSON string and handing it to
 * ContactUsService in an intent extra. The service, not this class, does the sending, so
 * sendMessage returns as soon as the service is started.
 */
package com.lanrarix.willing.Data.DataManger;

import android.app.Activity;
import android.content.Intent;

import com.lanrarix.willing.Data.Models.ContactUs;
import com.lanrarix.willing.Data.Services.ContactUsService;
import com.lanrarix.willing.Utils.Json.JsonCreator;

public class ContactUsData {

    private static ContactUsData ourInstance = new ContactUsData();
    private final String KEY_CONTACT_US_MESSAGE = "message";
    private final String KEY_CONTACT_US_EMAIL = "email";
    private final String KEY_CONTACT_US_PHONE = "phone";
    private final String KEY_CONTACT_US_NAME = "name";


    public static ContactUsData getInstance() {
        if (ourInstance == null) {
            ourInstance = new ContactUsData();
        }
        return ourInstance;
    }

    private ContactUsData() {
    }

    public void sendMessage(Activity activity, ContactUs contactUs){
        Intent intent = new Intent(activity, ContactUsService.class);
        // The service reads the payload under the extra name newContactUs, so the two names must
        // stay in step.
        intent.putExtra("newContactUs", buildJson(contactUs));
        activity.startService(intent);
    }

    /**
     * Produces one JSON object with the fields name, phone, email and message, taken from the
     * model in that order.
     */
    private String buildJson(ContactUs contactUs) {
        JsonCreator jc = new JsonCreator();
        jc.add(KEY_CONTACT_US_NAME, contactUs.getName());
        jc.add(KEY_CONTACT_US_PHONE, contactUs.getPhone());
        jc.add(KEY_CONTACT_US_EMAIL, contactUs.getEmail());
        jc.add(KEY_CONTACT_US_MESSAGE, contactUs.getMessage());
        jc.getJson();

        return jc.getJson();
    }
}
