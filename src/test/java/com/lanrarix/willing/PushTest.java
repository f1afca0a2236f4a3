/*
 * Feeds push messages straight into the app's FirebaseCloudMessaging service and checks the
 * notifications it posts, where a tap on one leads, and that a new token is stored on the server.
 * setUp builds the service, and each test calls onMessageReceived or onNewToken on it and then
 * inspects the shadow NotificationManager. A tap is reproduced by sending the notification's
 * content intent and building the activity it starts. Users and requests are created on the
 * servers that AppRun.servers starts.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.RequestDetailsActivity;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.FirebaseCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.BackendServer;

/** Push messages become notifications that open their request; the token reaches the server (job 35). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    /**
     * Phone number of the receiving user; BackendServer.fcmToken looks up the stored token by it.
     */
    private static final String ME = "+972501234567";

    private Application app;
    private NotificationManager notifications;
    private FirebaseCloudMessaging fcm;

    @Before
    public void setUp() {
        AppRun.servers();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built and created through Robolectric so the service has a context and its handlers can
        // be called directly.
        fcm = Robolectric.buildService(FirebaseCloudMessaging.class).create().get();
    }

    @Test
    public void tappingAPushOpensItsRequest() throws Exception {
        // The request is posted by a different user from the one who later receives the push.
        AppRun.registered("+972509876543", "Dana");
        // The body of the NEW_REQUEST response is the new request's id; expireDate is set 86400000
        // ms, one day, in the future.
        String id = new HttpGetRequestExecute().Post("{\"categoryType\":\"1\",\"urgencyType\":\"SERIOUS\","
                + "\"userName\":\"Dana\",\"phone\":\"0509876543\",\"content\":\"Need a ride to the clinic\","
                + "\"expireDate\":" + (System.currentTimeMillis() + 86400000L) + ",\"cityId\":\"\","
                + "\"lat\":32.08,\"lng\":34.78,\"radius\":0}", HttpRequests.NEW_REQUEST).getBody();
        AppRun.registered(ME, "Noa");

        // A message carrying both a notification payload and data; the requestId in its data is
        // what the tap must carry.
        fcm.onMessageReceived(new RemoteMessage.Builder("device")
                .setNotification("Help near you", "Need a ride to the clinic", "com.lanrarix.willing.OPEN_REQUEST")
                .addData("requestId", id).addData("title", "Help near you")
                .addData("message", "Need a ride to the clinic").build());
        assertEquals(1, shadowOf(notifications).size());
        // Posted under id 999 on channel lanraRix, which must also be registered with the manager.
        Notification shown = shadowOf(notifications).getNotification(999);
        assertEquals("lanraRix", shown.getChannelId());
        assertNotNull(notifications.getNotificationChannel("lanraRix"));
        assertEquals("Help near you", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Need a ride to the clinic", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent is what a tap does; the intent it starts must resolve to
        // LoadingActivity.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // Started with the tap's intent, the loading screen goes on to RequestDetailsActivity with
        // the request whose id and description match the one posted.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, tap).setup().get();
        Intent details = AppRun.nextStarted(loading);
        assertEquals(RequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        Request request = details.getParcelableExtra("selectedRequest");
        assertEquals(Integer.parseInt(id), request.getId());
        assertEquals("Need a ride to the clinic", request.getDescription());
    }

    @Test
    public void aDataOnlyPushShowsAndALaterPushOpensItsOwnRequest() throws Exception {
        // Data-only messages, with no notification payload, still produce a notification.
        fcm.onMessageReceived(new RemoteMessage.Builder("device").addData("requestId", "1")
                .addData("title", "Help near you").addData("message", "Lost dog").build());
        fcm.onMessageReceived(new RemoteMessage.Builder("device").addData("requestId", "2")
                .addData("title", "Help near you").addData("message", "Need a charger").build());
        // Both messages use id 999, so the second replaces the first, and its tap must carry
        // requestId 2 rather than the first message's extras.
        Notification shown = shadowOf(notifications).getNotification(999);
        assertEquals("Need a charger", shown.extras.getString(Notification.EXTRA_TEXT));
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertEquals("2", tap.getStringExtra("requestId"));
    }

    @Test
    public void theNewTokenIsSentFromHomeAndTheListsClearNotifications() throws Exception {
        AppRun.registered(ME, "Noa");
        // The token arrives before any screen opens.
        fcm.onNewToken("token-1");
        fcm.onMessageReceived(new RemoteMessage.Builder("device")
                .setNotification("Help near you", "Lost dog", "com.lanrarix.willing.OPEN_REQUEST")
                .addData("requestId", "1").build());
        assertEquals(1, shadowOf(notifications).size());

        // The loading screen goes on to MainActivity, and the test waits until the home lists
        // show.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.nextStarted(loading)).setup().get();
        AppRun.until(() -> main.findViewById(R.id.homeScreen_requestsLists).getVisibility() == View.VISIBLE);
        // By then the server holds the token for this user, and the earlier notification has been
        // cleared.
        assertEquals("token-1", BackendServer.fcmToken(ME));
        assertEquals(0, shadowOf(notifications).size());
    }
}
