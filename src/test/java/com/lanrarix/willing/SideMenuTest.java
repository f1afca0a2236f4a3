/*
 * Exercises the main screen's navigation drawer for a registered user on a fixed 360x640dp xhdpi
 * screen. home() routes LoadingActivity to MainActivity and waits for the request lists. choose()
 * opens the drawer from the top bar, finds an item by its visible title and clicks the item's
 * parent row. Robolectric draws no frames, so settle() steps time and the drawer's scroll until
 * slides finish; every open and close goes through it. Tests read the fragment in content_frame
 * and the top bar title. They cover the FAQ from the server in Hebrew, the contact form and its
 * service, share, rate, and the terms page per language.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.TermsActivity;
import com.lanrarix.willing.Data.DataManger.FaqData;
import com.lanrarix.willing.Data.Services.ContactUsService;
import com.lanrarix.willing.Fragments.Requests.FragmentRequests;
import com.lanrarix.willing.Fragments.SideMenu.FragmentAbout;
import com.lanrarix.willing.Fragments.SideMenu.FragmentContactUs;
import com.lanrarix.willing.Fragments.SideMenu.FragmentFaq;
import com.lanrarix.willing.Fragments.SideMenu.FragmentNotifications;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.BackendServer;

/** The side menu of the main screen and what each of its items opens (jobs 8, 24-26, 32-34). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SideMenuTest {

    /**
     * Set in home() before every test; choose(), screen() and the text helpers read it.
     */
    private MainActivity main;
    /**
     * Checked after each drawer action, and stepped in settle() so its slide completes.
     */
    private DrawerLayout drawer;

    @Before
    public void home() throws Exception {
        AppRun.servers();
        // A registered user, so LoadingActivity routes to the main screen instead of registration.
        AppRun.registered("+972501234567", "Noa");
        // Granted, so the home screen leaves no permission dialog open (LocationPermissionTest asks).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = AppRun.nextStarted(loading);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        drawer = main.findViewById(R.id.drawer_layout);
        // The home screen counts as ready once the request lists container is visible.
        AppRun.until(() -> main.findViewById(R.id.homeScreen_requestsLists).getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerShowsVersionOpensEachScreenAndBackClosesItFirst() throws Exception {
        // The drawer header shows the version label, a space and 1.6.
        assertEquals(main.getString(R.string.version) + " 1.6", text(main, R.id.navHead_version));
        openDrawer();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open closes only the drawer; the activity keeps running.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // Items are looked up by title text. Requests shows the app name as its title, not its own
        // item title.
        int[] items = {R.string.settingsNotification, R.string.aboutTitleUpperCase, R.string.nav_faq,
                R.string.nav_feedback, R.string.nav_requests};
        int[] titles = {R.string.settingsNotification, R.string.aboutTitleUpperCase, R.string.nav_faq,
                R.string.nav_feedback, R.string.app_name_uppercase};
        Class<?>[] screens = {FragmentNotifications.class, FragmentAbout.class, FragmentFaq.class,
                FragmentContactUs.class, FragmentRequests.class};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals(screens[i], screen().getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            String title = main.getString(titles[i]);
            AppRun.until(() -> title.equals(text(main, R.id.topBar_title)));
        }
        // Back from Requests returns to Contact us, the screen opened before it.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FragmentContactUs.class, screen().getClass());
    }

    @Test
    @Config(qualifiers = "+iw")
    public void faqShowsTheServersQuestionsInTheCurrentLanguage() throws Exception {
        // FaqData keeps the first answer for the whole process: start as a fresh process does.
        Field cache = FaqData.class.getDeclaredField("serverResponse");
        cache.setAccessible(true);
        // The cached answer is set to null through reflection, so the screen has to fetch the FAQ
        // from the server.
        cache.set(FaqData.getInstance(), null);
        choose(R.string.nav_faq);
        SwipeRefreshLayout spinner = main.findViewById(R.id.faqSwipeContainer);
        RecyclerView list = main.findViewById(R.id.faqRecyclerView);
        // The list shows the server's four entries once loaded.
        AppRun.until(() -> list.getAdapter() != null && list.getChildCount() == 4);
        // Once the list is filled, the refresh indicator is no longer spinning.
        assertFalse(spinner.isRefreshing());
        assertEquals(main.getString(R.string.nav_faq), text(main, R.id.topBar_title));
        // The first question and the start of the fourth answer must match the server's Hebrew
        // content, chosen by the +iw qualifier.
        assertEquals("איך מבקשים עזרה?", text(list.getChildAt(0), R.id.titleText_title));
        assertTrue(text(list.getChildAt(3), R.id.titleText_text).startsWith("בוחרים מקומות, קטגוריות"));
    }

    @Test
    public void aboutShowsItsTextUnderItsTopBar() throws Exception {
        choose(R.string.aboutTitleUpperCase);
        View about = screen().getView();
        // The screen's first child holds the about text; the top bar's end button is hidden on
        // this screen.
        assertTrue(((TextView) ((ViewGroup) about).getChildAt(0)).getText().toString().startsWith("Post a request"));
        assertEquals(main.getString(R.string.aboutTitleUpperCase), text(main, R.id.topBar_title));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.topBar_endButton).getVisibility());
        openDrawer();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void contactUsSendsTheFormAndTheRequestsScreenShowsTheResult() throws Exception {
        openContactUs();
        type(R.id.contactUs_fullNameET, "Noa Levi");
        type(R.id.contactUs_PhoneET, "054-1234567");
        type(R.id.contactUs_MessageET, "The map does not load");
        main.findViewById(R.id.greenButton).performClick();
        // Sending starts ContactUsService, and the form returns to the Requests screen.
        Intent sent = shadowOf(main).getNextStartedService();
        assertEquals(ContactUsService.class.getName(), sent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FragmentRequests.class, screen().getClass());
        AppRun.until(() -> main.findViewById(R.id.homeScreen_requestsLists).getVisibility() == View.VISIBLE);

        // The recorded intent is run by hand through an intent-service controller; the Requests
        // screen then shows the success message.
        Robolectric.buildIntentService(ContactUsService.class, sent).create().handleIntent();
        String done = main.getString(R.string.contactUsSuccess);
        AppRun.until(() -> done.equals(text(main, R.id.requestsMessageCallback_text)));
        List<String> received = BackendServer.contactMessages();
        // The stub server got exactly one message. Email is sent as "" because only a phone was
        // given.
        assertEquals(1, received.size());
        JSONObject message = new JSONObject(received.get(0));
        assertEquals("Noa Levi", message.getString("name"));
        assertEquals("054-1234567", message.getString("phone"));
        assertEquals("", message.getString("email"));
        assertEquals("The map does not load", message.getString("message"));
    }

    @Test
    public void contactUsNeedsNameMessageAndAPhoneOrEmail() throws Exception {
        openContactUs();
        // On an empty form, the name and message errors show at once.
        main.findViewById(R.id.greenButton).performClick();
        assertError(R.id.contactUs_nameValidation, R.string.contactUs_error_name);
        assertError(R.id.contactUs_messageValidation, R.string.contactUs_error_message);

        type(R.id.contactUs_fullNameET, "Noa Levi");
        type(R.id.contactUs_MessageET, "The map does not load");
        // "noa@" is an incomplete email. The phone error and the email error both show, no service
        // starts and the form stays open.
        type(R.id.contactUs_EmailET, "noa@");
        main.findViewById(R.id.greenButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertError(R.id.contactUs_phoneValidation, R.string.verifyPhone_errorMessage);
        assertError(R.id.contactUs_emailValidation, R.string.contactUs_error_email);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.contactUs_nameValidation).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.contactUs_messageValidation).getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedService());
        assertEquals(FragmentContactUs.class, screen().getClass());

        // A valid email is enough without a phone: the phone error hides and the service starts.
        type(R.id.contactUs_EmailET, "noa@example.com");
        main.findViewById(R.id.greenButton).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.contactUs_phoneValidation).getVisibility());
        assertNotNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void shareOffersTheAppsSubjectAndText() throws Exception {
        choose(R.string.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share starts a chooser titled with the share popup title, wrapping an ACTION_SEND
        // text/plain intent with the app's subject and text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.sharePopupTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.shareAppSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.shareAppContent), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void rateUsThanksOnceTheReviewFlowCompletes() throws Exception {
        choose(R.string.nav_rateUs);
        // The thank-you toast shows once the review flow completes, and the drawer is closed.
        assertEquals(main.getString(R.string.rateUs_thankReview), ShadowToast.getTextOfLatestToast());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void termsLoadTheHebrewPageForHebrewAndTheEnglishOneOtherwise() throws Exception {
        choose(R.string.nav_terms_n_conditions);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        // In the default locale the terms page loads the English URL; the top bar's start button
        // finishes the activity.
        assertEquals("https://terms.example/en", shadowOf((WebView) terms.findViewById(R.id.termsWebView)).getLastLoadedUrl());
        assertEquals(terms.getString(R.string.nav_terms_n_conditions), text(terms, R.id.topBar_title));
        terms.findViewById(R.id.topBar_startButton).performClick();
        assertTrue(terms.isFinishing());

        // With the Hebrew qualifier added, the same intent builds a page that loads the Hebrew
        // URL.
        RuntimeEnvironment.setQualifiers("+iw");
        terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        assertEquals("https://terms.example/he", shadowOf((WebView) terms.findViewById(R.id.termsWebView)).getLastLoadedUrl());
    }

    private void openContactUs() throws InterruptedException {
        choose(R.string.nav_feedback);
        String send = main.getString(R.string.send);
        // The contact page is in place once the green button reads the send string.
        AppRun.until(() -> send.contentEquals(((TextView) main.findViewById(R.id.greenButton)).getText()));
    }

    /** Opens the drawer from the top bar's menu button, then taps the item with that title. */
    private void choose(int title) throws InterruptedException {
        openDrawer();
        String name = main.getString(title);
        // The item is found by its exact visible text anywhere under nav_view; its parent row
        // takes the click.
        TextView item = find(main.findViewById(R.id.nav_view), name);
        ((View) item.getParent()).performClick();
        settle();
    }

    private void openDrawer() throws InterruptedException {
        main.findViewById(R.id.topBar_startButton).performClick();
        settle();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as frames would. */
    private void settle() {
        // 60 steps of 16 ms, about 960 ms, advancing the looper and then the drawer's scroll each
        // step, as frames would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private Fragment screen() {
        // content_frame holds the fragment of the screen currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void assertError(int id, int message) {
        TextView error = main.findViewById(id);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(main.getString(message), error.getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static TextView find(View view, String text) {
        // A depth-first walk in child order that returns the first TextView whose text equals the
        // given string, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
