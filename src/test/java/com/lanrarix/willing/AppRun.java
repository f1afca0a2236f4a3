package com.lanrarix.willing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import stubserver.StubServers;

/** Test helpers: the stub servers, and waiting for what the app does on its own threads. */
public class AppRun {

    public static void servers() {
        StubServers.start();
    }

    /** Runs the main looper until the activity has started another one (10 s at most). */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        fail("no activity started");
        return null;
    }
}
