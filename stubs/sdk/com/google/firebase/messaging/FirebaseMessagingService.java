// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService):
// the service the app extends to receive messages and tokens. No FCM connection exists here, so
// the hooks run only when called (e.g. by a test on a service built with Robolectric).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives while the app is running. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when this installation gets a new registration token. */
    public void onNewToken(String token) {
    }

    /** Not a bound service. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
