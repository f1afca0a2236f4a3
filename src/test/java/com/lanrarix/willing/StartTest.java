/*
 * Drives the app's splash and intro screens under Robolectric. The first test saves a language and
 * checks that the splash applies it and sends a user who is not yet registered to the intro. It
 * then registers two users, posts one request as each, and checks where the splash forwards
 * launcher, custom-action and browsable-link intents, and what request it passes along. The second
 * test pages through the intro with Next, or skips it, and expects the registry screen next. The
 * start and post helpers serve only the first test, and AppRun calls prepare each flow.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanrarix.willing.Activities.IntroActivity;
import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.RegistryActivity;
import com.lanrarix.willing.Activities.RequestDetailsActivity;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

/** Jobs 2 and 3: the splash routes by saved language, user and link; the intro leads to registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void routesByLanguageUserAndLink() throws Exception {
        AppRun.servers();
        AppRun.at(32.08, 34.78);
        // The language is saved before the splash is built, because the assertions below expect
        // the splash to have applied it to its own resources and to the JVM default locale.
        RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE).edit()
                .putString("selected_language", "iw").commit();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // This compares against new Locale("iw").getLanguage() rather than a literal, because Java
        // may normalise this language code to a different string.
        assertEquals(new Locale("iw").getLanguage(), loading.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(new Locale("iw"), Locale.getDefault());
        // No user is registered at this point, so the splash is expected to lead to the intro.
        assertEquals(IntroActivity.class.getName(), AppRun.nextStarted(loading).getComponent().getClassName());

        // Order matters: post sends its request as whoever is registered last. Dana's request
        // therefore belongs to someone else, and Avi's request is the current user's own.
        AppRun.registered("+972501111111", "Dana");
        int others = post("Dana");
        AppRun.registered("+972502222222", "Avi");
        int own = post("Avi");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(MainActivity.class.getName(), start(launcher).getComponent().getClassName());
        // The request id travels as a String extra, not an int.
        Intent details = start(new Intent("com.lanrarix.willing.OPEN_REQUEST").putExtra("requestId", String.valueOf(own)));
        assertEquals(RequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default is false, so a missing extra fails the assertion rather than passing.
        assertTrue(details.getBooleanExtra("isOwnRequest", false));
        assertEquals(own, ((Request) details.getParcelableExtra("selectedRequest")).getId());
        // The last path segment of the link is the id of Dana's request, so the splash must mark
        // it as not the user's own. The default of true makes a missing extra fail.
        details = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-app.example/requests/" + others))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertFalse(details.getBooleanExtra("isOwnRequest", true));
        assertEquals(others, ((Request) details.getParcelableExtra("selectedRequest")).getId());
    }

    @Test
    public void introPagesThroughOrSkipsToRegistry() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.SwipeableViewPager);
        String[] titles = intro.getResources().getStringArray(R.array.introTitles);
        assertEquals(3, pager.getAdapter().getCount());
        // For each of the three pages: page i is current, its title is on screen, and nothing has
        // been started yet. Only the third Next click should start the registry.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            ArrayList<View> shown = new ArrayList<>();
            pager.findViewsWithText(shown, titles[i], View.FIND_VIEWS_WITH_TEXT);
            assertFalse(shown.isEmpty());
            assertNull(shadowOf(intro).getNextStartedActivity());
            intro.findViewById(R.id.intro_NextBTN).performClick();
            // Idling the main looper runs the click's posted work, such as the page change or the
            // activity start, before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RegistryActivity.class.getName(), AppRun.nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A fresh intro is built so that Skip is tested from the first page.
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_SkipBTN).performClick();
        assertEquals(RegistryActivity.class.getName(), AppRun.nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Starts the splash, which the intent must reach, and returns the intent it starts next. */
    private static Intent start(Intent intent) throws InterruptedException {
        // Resolving through the package manager proves the manifest routes this intent to the
        // splash. Building LoadingActivity directly with the intent would not test that routing.
        assertEquals(LoadingActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        Intent next = AppRun.nextStarted(loading);
        // The splash must finish itself after forwarding.
        assertTrue(loading.isFinishing());
        return next;
    }

    /** Posts an open request as the current user and returns its id. */
    private static int post(String name) {
        // expireDate lies 86,400,000 ms (24 hours) ahead, so the request is still open. The name
        // goes into both userName and content.
        String json = "{\"categoryType\":\"GENERAL\",\"urgencyType\":\"MODERATE\",\"userName\":\"" + name
                + "\",\"phone\":\"0501234567\",\"content\":\"Help " + name + "\",\"expireDate\":"
                + (System.currentTimeMillis() + 86400000L) + ",\"cityId\":\"\",\"lat\":32.08,\"lng\":34.78,\"radius\":5000}";
        // The response body is taken as the new request's id. A non-numeric body throws
        // NumberFormatException and fails the test.
        return Integer.parseInt(new HttpGetRequestExecute().Post(json, HttpRequests.NEW_REQUEST).getBody());
    }
}
