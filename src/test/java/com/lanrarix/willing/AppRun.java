package com.lanrarix.willing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrarix.willing.Data.DataManger.RegistryData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;
import stubserver.StubServers;

/** Test helpers: the stub servers, a registered user, and waiting for the app's own threads. */
public class AppRun {

    /**
     * Starts the stub servers once and empties the backend. LocalBroadcastManager is a process-wide
     * singleton: its receivers from earlier tests (screens never paused) are dropped. Robolectric
     * does not create the manifest's content providers, so Picasso's is created here.
     */
    public static void servers() {
        StubServers.start();
        BackendServer.reset();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanrarix.willing.com.squareup.picasso");
    }

    /**
     * Registers a phone ("+972" and the digits) through the app's RegistryData against the backend
     * and keeps the details as the code page does, so the next start goes to the main screen.
     */
    public static void registered(String phone, String name) {
        RegistryData.getInstance().sendPhoneNumberRequest(phone);
        RegistryData.getInstance().sendDigitCodeRequest(BackendServer.lastSmsCode(phone));
        UserData user = UserData.getInstance();
        user.setName(name);
        user.setPhone(phone);
        user.setPhoneToShow("0" + phone.substring(4));
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit()
                .putString("token", user.getToken())
                .putInt("userID", user.getUserId())
                .putString("userName", name)
                .putString("phoneWithoutCountryISO", user.getPhoneToShow())
                .putString("phone", user.getPhone())
                .apply();
    }

    /** The last location fix, as MyLocation keeps it. */
    public static void at(double latitude, double longitude) {
        RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putFloat("latitude", (float) latitude)
                .putFloat("longitude", (float) longitude)
                .apply();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Runs the main looper until the activity has started another one, and returns its intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
