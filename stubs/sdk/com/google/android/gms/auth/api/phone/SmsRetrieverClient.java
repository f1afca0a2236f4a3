// Stand-in for the Google Play services SMS Retriever API: the client that starts listening for
// one verification SMS.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    /**
     * Succeeds at once: there is no Play services process to arm. The SMS_RETRIEVED broadcast,
     * if any, is sent by whoever holds the message.
     */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
