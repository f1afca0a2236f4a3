/*
 * Receives push messages, turns each into a system notification that opens a request screen, and
 * keeps the device's push token. The token arrives in onNewToken, is stored in private
 * preferences, is read back by getFcmToken and is sent to the server as JSON by sendTokenToServer.
 * Every notification is posted under one fixed id, so a new one replaces the previous one, and
 * removeNotification clears them all.
 */
package com.lanrarix.willing.Utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Json.JsonCreator;

import java.util.Objects;

public class FirebaseCloudMessaging extends FirebaseMessagingService {
    private final String TAG = "FirebaseCloudMessaging";

    /**
     * Extra key for the request id; it has the same value as GlobalStrings.KEY_REQUEST_ID.
     */
    public static final String KEY_NOTIFICATION_DATA = "requestId";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message can carry both a data map and a notification payload; then both branches run,
        // and the second post replaces the first under the same id.
        if (remoteMessage.getData().size() > 0)
            showNotification(remoteMessage, remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
        if (remoteMessage.getNotification() != null)
            showNotification(remoteMessage, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    public void showNotification(RemoteMessage remoteMessage, String title, String messageBody) {
        // A notification payload must carry a click action. A data-only message has no payload and
        // opens its request by the OPEN_REQUEST action that LoadingActivity declares.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String clickAction = notification == null ? "com.lanrarix.willing.OPEN_REQUEST" : Objects.requireNonNull(notification.getClickAction());
        int notificationID = 999;
        Intent intent = new Intent(clickAction);
        // Null when the data map has no requestId, and the extra is then put as null.
        String requestId = remoteMessage.getData().get(KEY_NOTIFICATION_DATA);
        intent.putExtra(KEY_NOTIFICATION_DATA, requestId);
        // If the target activity is already open, the stack above it is cleared; if it is on top,
        // it gets the intent through onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once. FLAG_UPDATE_CURRENT gives it this
        // message's request id, since an untapped earlier one with request code 0 is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern alternates wait and vibrate times in milliseconds, starting with a
        // one-second wait. The title and text may be null when the message lacks them.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "lanraRix")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(messageBody);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Channels exist only from Android O. The channel id must equal the "lanraRix" id given to
    // the builder, or the notification is not shown there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // High importance lets the notification pop up on screen. Creating a channel that already
        // exists keeps the user's settings for it.
        NotificationChannel notificationChannel = new NotificationChannel("lanraRix", "Willing", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setSound(defaultSoundUri, null);
        notificationManager.createNotificationChannel(notificationChannel);
    }
        notificationManager.notify(notificationID, mBuilder.build());
}

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        // getFcmToken reads the same file and key.
        SharedPreferences preferences = getSharedPreferences("UserDetails",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GlobalStrings.KEY_FCM_TOKEN, token);
        editor.apply();

    }


    public String getFcmToken(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserDetails",MODE_PRIVATE);
         // Returns an empty string until onNewToken has stored a token.
         return sharedPreferences.getString(GlobalStrings.KEY_FCM_TOKEN,"");
    }

    public void sendTokenToServer(String fcmToken){
        JsonCreator jsonCreator = new JsonCreator();
        jsonCreator.add(GlobalStrings.KEY_FCM_TOKEN, fcmToken);
        // Sends a one-field JSON object keyed by fcmToken as an UPDATE_USER request.
        new HttpGetRequestExecute().Post(jsonCreator.getJson(), HttpRequests.UPDATE_USER);
    }


    public void removeNotification(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only the one with the fixed id.
        manager.cancelAll();
    }
}
