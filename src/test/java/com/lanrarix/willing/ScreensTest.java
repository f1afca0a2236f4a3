/*
 * Opens every screen the way the app reaches it. Each activity is built from the intent the
 * previous screen started, taken through AppRun.nextStarted, rather than being launched directly.
 * setUp starts the stub servers, puts the device at 32.0853, 34.7818 and grants fine location, so
 * location-dependent screens show "Tel Aviv-Yafo". main() goes from LoadingActivity to
 * MainActivity, and lists() waits until the three request lists have adapters. titled() waits for
 * the top bar title and is the sign each test uses that a screen has opened. page() and open()
 * find pager fragments and list rows.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.lanrarix.willing.Activities.FilterActivity;
import com.lanrarix.willing.Activities.IntroActivity;
import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Activities.RegistryActivity;
import com.lanrarix.willing.Activities.RequestDetailsActivity;
import com.lanrarix.willing.Activities.TermsActivity;
import com.lanrarix.willing.Activities.locationPickerActivity;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_category;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_contact;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_details;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_signUp;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verified;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verifyDigits;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verifyPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens, reached the way the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        AppRun.servers();
        // This location drives the "Tel Aviv-Yafo" text expected on the new-request details page
        // and in the location picker's result.
        AppRun.at(32.0853, 34.7818);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void introAndTheFourRegistrationPagesOpen() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro pager holds three pages; Skip starts RegistryActivity, which is then built
        // from that very intent.
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.SwipeableViewPager)).getAdapter().getCount());
        intro.findViewById(R.id.intro_SkipBTN).performClick();
        RegistryActivity registry = Robolectric.buildActivity(RegistryActivity.class, AppRun.nextStarted(intro)).setup().get();
        ViewPager pager = registry.findViewById(R.id.NonSwipeableViewPager);

        // A right-to-left drag leaves the registration pager on page 0, so swiping does not move
        // it.
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        // Only the first step is taken through the UI; pages 2 and 3 are set directly, without
        // verifying a number.
        page(registry, FragmentRegistry_signUp.class).findViewById(R.id.greenButton).performClick();
        page(registry, FragmentRegistry_verifyPhone.class);
        pager.setCurrentItem(2);
        page(registry, FragmentRegistry_verifyDigits.class);
        pager.setCurrentItem(3);
        page(registry, FragmentRegistry_verified.class);
    }

    @Test
    public void mainOpensEachDrawerScreen() throws Exception {
        // The test registers this number and name, so LoadingActivity sends the app on to the main
        // screen.
        AppRun.registered("+972501111111", "Dana");
        MainActivity main = main();
        // Each pair is a drawer item id and the string the top bar must show once that screen
        // opens.
        int[][] screens = {{R.id.nav_About, R.string.aboutTitleUpperCase}, {R.id.nav_FAQ, R.string.nav_faq},
                {R.id.nav_Feedback, R.string.nav_feedback}, {R.id.nav_Notifications, R.string.settingsNotification}};
        for (int[] screen : screens)
            drawer(main, screen[0], screen[1]);

        // Notification settings rows in adapter order 0 to 3; each row opens its own titled
        // screen, and back returns to the settings title.
        int[] settings = {R.string.settingsNotification_location, R.string.settingsNotification_category,
                R.string.settingsNotification_quietHours, R.string.settingsNotification_keywords};
        for (int i = 0; i < settings.length; i++) {
            RecyclerView rows = main.findViewById(R.id.settingsNotification_mainRecyclerView);
            // A copy of the loop index, because the lambda below can only capture an effectively
            // final local.
            int row = i;
            rows.scrollToPosition(row);
            // scrollToPosition only asks for a layout, so the row's holder may not exist yet; the
            // test waits for it before clicking.
            AppRun.until(() -> rows.findViewHolderForAdapterPosition(row) != null);
            rows.findViewHolderForAdapterPosition(row).itemView.performClick();
            titled(main, settings[i]);
            main.onBackPressed();
            titled(main, R.string.settingsNotification);
        }
        // Going back to Requests rebuilds the home lists, so lists() waits for all three adapters
        // again.
        drawer(main, R.id.nav_Requests, R.string.app_name_uppercase);
        lists(main);

        // Terms starts TermsActivity rather than swapping a fragment, so the main screen's title
        // stays the app name.
        drawer(main, R.id.nav_termsAndConditions, R.string.app_name_uppercase);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, AppRun.nextStarted(main)).setup().get();
        titled(terms, R.string.nav_terms_n_conditions);
    }

    @Test
    public void filterNewRequestPagesAndLocationPickerOpen() throws Exception {
        AppRun.registered("+972501111111", "Dana");
        MainActivity main = main();
        // The top bar's end button on the main screen starts FilterActivity.
        main.findViewById(R.id.topBar_endButton).performClick();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, AppRun.nextStarted(main)).setup().get();
        titled(filter, R.string.filter_title);

        main.findViewById(R.id.requests_newRequest).performClick();
        NewRequestActivity editor = Robolectric.buildActivity(NewRequestActivity.class, AppRun.nextStarted(main)).setup().get();
        titled(editor, R.string.newRequest_title);
        RecyclerView categories = page(editor, FragmentNewRequest_category.class).findViewById(R.id.newRequest_CategoriesRecyclerView);
        // Row 1 of the category grid is the one tapped. The next page's location field is then
        // checked.
        AppRun.until(() -> categories.findViewHolderForAdapterPosition(1) != null);
        View medical = categories.findViewHolderForAdapterPosition(1).itemView;
        // The row is tapped with a down and up touch pair at x=5, delivered as touch input rather
        // than through performClick.
        medical.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        medical.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        shadowOf(Looper.getMainLooper()).idle();

        View details = page(editor, FragmentNewRequest_details.class);
        TextView place = details.findViewById(R.id.newRequest_locationPicker);
        // The details page fills the place from the device location set in setUp.
        assertEquals("Tel Aviv-Yafo", place.getText().toString());
        place.performClick();
        locationPickerActivity picker = Robolectric.buildActivity(locationPickerActivity.class, AppRun.nextStarted(editor)).setup().get();
        picker.findViewById(R.id.locationPicker_doneButton).performClick();
        // Done sets the result code NewRequestActivity expects, along with the chosen city as the
        // "city" extra.
        assertEquals(NewRequestActivity.LOCATION_PICKER_CODE, shadowOf(picker).getResultCode());
        assertEquals("Tel Aviv-Yafo", shadowOf(picker).getResultIntent().getStringExtra("city"));

        ((EditText) details.findViewById(R.id.newRequest_description)).setText("Two boxes to carry up to the third floor");
        // With a description entered, the green button moves to the contact page.
        details.findViewById(R.id.greenButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page(editor, FragmentNewRequest_contact.class);
    }

    @Test
    public void requestDetailsOpenForOwnAndOthersRequests() throws Exception {
        // A bare activity serves only as the context BackendTest.post needs.
        Activity poster = Robolectric.buildActivity(Activity.class).setup().get();
        AppRun.registered("+972502222222", "Avi");
        // The first user posts at 32.0684, 34.8248; the server must answer 200.
        assertEquals(200, BackendTest.post(poster, CategoryType.RIDE_DELIVER, "A ride to the station at six", 32.0684, 34.8248));
        // The second registration becomes the current user, so only the second request is this
        // user's own.
        AppRun.registered("+972501111111", "Dana");
        assertEquals(200, BackendTest.post(poster, CategoryType.ITEM_NEEDED, "Two chairs for a family dinner", 32.0853, 34.7818));
        MainActivity main = main();

        Intent own = open(main, "Two chairs for a family dinner");
        assertTrue(own.getBooleanExtra("isOwnRequest", false));
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, own).setup().get();
        titled(details, R.string.requestDetails_title);
        // An own request offers a delete button; the other user's request offers a report button.
        assertNotNull(details.findViewById(R.id.detailsRequest_deleteBTN));

        Intent others = open(main, "A ride to the station at six");
        assertFalse(others.getBooleanExtra("isOwnRequest", true));
        details = Robolectric.buildActivity(RequestDetailsActivity.class, others).setup().get();
        titled(details, R.string.requestDetails_title);
        assertNotNull(details.findViewById(R.id.detailsRequest_reportBTN));
        // The location shown is the place name for the coordinates that request was posted at.
        assertEquals("Ramat Gan", ((TextView) details.findViewById(R.id.detailsRequest_locationTV)).getText().toString());
    }

    /** The registered user's start: the splash routes to the main screen, whose three lists load. */
    private static MainActivity main() throws InterruptedException {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A registered user's splash screen starts MainActivity, and the main screen is built from
        // that intent.
        Intent next = AppRun.nextStarted(loading);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        lists(main);
        return main;
    }

    private static void lists(MainActivity main) throws InterruptedException {
        titled(main, R.string.app_name_uppercase);
        // Holds until the request pager exists with exactly three pages and each page's
        // full-screen list has an adapter.
        AppRun.until(() -> {
            ViewPager tabs = main.findViewById(R.id.requests_viewPager);
            if (tabs == null || tabs.getAdapter() == null || tabs.getAdapter().getCount() != 3)
                return false;
            for (int i = 0; i < 3; i++) {
                View page = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(i).getView();
                if (page == null || ((RecyclerView) page.findViewById(R.id.recyclerViewFullScreen)).getAdapter() == null)
                    return false;
            }
            return true;
        });
    }

    /** Chooses a drawer item and waits for its screen's title in the top bar. */
    private static void drawer(MainActivity main, int item, int title) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        titled(main, title);
    }

    private static void titled(Activity activity, int title) throws InterruptedException {
        // Compares the string resource with the top bar text on each poll until they match.
        AppRun.until(() -> activity.getString(title).equals(((TextView) activity.findViewById(R.id.topBar_title)).getText().toString()));
    }

    /** The view of the pager page of that type, which must be the page shown. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Idling first runs pending fragment transactions, so the fragment list and the visible
        // hint are current.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The fragment must both have a view and be the page the pager marks visible.
                assertTrue(type.getSimpleName() + " is not shown", fragment.getUserVisibleHint() && fragment.getView() != null);
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not found");
    }

    /** Taps the row of the nearby list with that description and returns the intent it starts. */
    private static Intent open(MainActivity main, String description) throws InterruptedException {
        ViewPager tabs = main.findViewById(R.id.requests_viewPager);
        // The list on the tab currently shown. The request details test expects exactly two rows
        // there, its two posted requests.
        RecyclerView list = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem())
                .getView().findViewById(R.id.recyclerViewFullScreen);
        AppRun.until(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (description.equals(((TextView) row.findViewById(R.id.itemRequests_description)).getText().toString())) {
                row.performClick();
                // A row click starts RequestDetailsActivity; the intent is returned so the test
                // can check its extras.
                return AppRun.nextStarted(main);
            }
        }
        fail("no row " + description);
        // Never reached, since fail throws; the return satisfies the compiler.
        return null;
    }

    private static void swipe(ViewPager pager) {
        // Down at x=300, moves from 280 to 20 in steps of 20 (14 moves), then up at 0: a leftward
        // drag that would turn a swipeable pager to its next page.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        for (int x = 280; x > 0; x -= 20)
            pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is fixed at 100 and meta state is 0.
        return MotionEvent.obtain(now, now, action, x, 100, 0);
    }
}
