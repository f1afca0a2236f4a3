// Stand-in for the Google Play services SMS Retriever API (com.google.android.gms.auth.api.phone):
// the entry point and the names of the broadcast that carries a retrieved SMS.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * On a device, Play services broadcasts SMS_RETRIEVED_ACTION with EXTRA_STATUS (a Status) and,
 * on success, EXTRA_SMS_MESSAGE (the SMS text). Here nothing listens to SMS: whoever has the
 * message (a test) sends that broadcast itself.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    /** Takes an application context or an activity. */
    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
