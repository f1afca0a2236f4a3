/*
 * Drives the home screen, its three request lists and the request details screen under Robolectric
 * at a fixed 360x640dp screen, against BackendServer and GoogleServer. Most tests start from seed,
 * which resets the servers, posts three requests as a first user and then switches to a second
 * registered user with a saved location and location permission. The backend numbers them 1 to 3
 * in that order, and tests open later posts as 4, 5 and 6. Services the app starts are only
 * recorded, so run executes the next one by hand. find, tap, text, icon and shown read a view of
 * an activity, dialog or view.
 */
package com.lanrarix.willing;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.lanrarix.willing.Data.Models.Enums.CategoryType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lanrarix.willing.Activities.*;
import com.lanrarix.willing.Adapters.PagerView.RequestsPagerAdapter;
import com.lanrarix.willing.Adapters.RecyclerView.RequestsAdapter;
import com.lanrarix.willing.Data.DataManger.*;
import com.lanrarix.willing.Data.Models.*;
import com.lanrarix.willing.Data.Models.Enums.*;
import com.lanrarix.willing.Data.Services.*;
import com.lanrarix.willing.Fragments.Registry.FormatPhoneNumber;
import com.lanrarix.willing.Utils.SQL.DBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;
import stubserver.GoogleServer;

/**
 * Browsing requests and acting on one (jobs 9-20): the home screen's gate and lists, a request's
 * details, and the message bar that shows a post's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseRequestsTest {

    /**
     * Image data held as a string. seed stores it twice in the local DBManager and sets it once on
     * the request, and the details test expects two images in the slider.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * Coordinates for each place key; post also appends the key to "ChIJstub-" to form the city's
     * place id.
     */
    private static final Map<String, double[]> PLACES = Map.of("haifa", new double[]{32.794, 34.9896},
            "london", new double[]{51.5074, -0.1278}, "tel-aviv-yafo", new double[]{32.0853, 34.7818},
            "ramat-gan", new double[]{32.0684, 34.8248}, "eilat", new double[]{29.5577, 34.9519});

    @After
    public void tearDown() {
        // RequestsData is a process singleton, so a filter left on here would change the next
        // test's lists; the backend is also emptied.
        RequestsData.getInstance().setFiltered(false);
        BackendServer.reset();
    }

    /**
     * Dana posts 1 a ride in Haifa, 2 a parcel in London (GENERAL), 3 an insulin pen in Tel Aviv
     * with two images; then Noa, near Tel Aviv and with location allowed, is the user.
     */
    private static Activity seed() {
        // The servers go first: they empty the backend and drop receivers left by earlier screens
        // before anything is posted.
        AppRun.servers();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        AppRun.registered("+972501111111", "Dana");
        // These three posts become requests 1, 2 and 3, all by the first user.
        post(a, RIDE_DELIVER, "haifa", "0501111111", "Ride to Rambam", false);
        post(a, GENERAL, "london", "0501111111", "Parcel for London", false);
        post(a, MEDICAL, "tel-aviv-yafo", "0501111111", "Need an insulin pen", true);
        // From here on the second user is the current user, so seeded requests are not their own.
        AppRun.registered("+972502222222", "Noa");
        // The saved fix is a few hundred metres from the Tel Aviv request, which is why its
        // distance prints as three digits and metres.
        AppRun.at(32.08, 34.78);
        // The location permission is granted up front, so the home screen reads the saved fix
        // instead of asking for it.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return a;
    }

    /** Posts as the editor's last step does: NewRequestData starts NewRequestService (run here). */
    private static void post(Activity a, CategoryType type, String place, String phone, String text, boolean images) {
        Request r = new Request();
        r.setCategory(CategoriesData.getInstance().getCategories(a).get(type));
        r.setUrgencyType(UrgencyType.SERIOUS);
        r.setPosterName(UserData.getInstance().getName());
        r.setTelephone(phone);
        r.setDescription(text);
        // Three days of milliseconds ahead, which the details screen shows as "3 days".
        r.setExpireDate(new Date(System.currentTimeMillis() + 3 * 86400000L));
        City city = new City();
        city.setPlaceId("ChIJstub-" + place);
        r.setCity(city);
        Location l = new Location("picked");
        l.setLatitude(PLACES.get(place)[0]);
        l.setLongitude(PLACES.get(place)[1]);
        r.setLocation(l);
        r.setRadius(5000);
        // For requests with images, the local database gets two entries and the request lists one
        // image.
        if (images) {
            DBManager db = new DBManager(a).open();
            db.insert(PNG);
            db.insert(PNG);
            db.close();
            r.setImages(List.of(PNG));
        }
        NewRequestData.getInstance().setNewRequest(r);
        NewRequestData.getInstance().newRequestGetRequest(a, "newRequestMode", "");
        // newRequestGetRequest only starts NewRequestService, so the post is not sent until run
        // handles that start.
        run(NewRequestService.class);
    }

    private static void run(Class<? extends IntentService> service) {
        // The application's shadow hands back the oldest recorded service start. handleIntent runs
        // it on the test thread, and idling then delivers the broadcasts it sent.
        Robolectric.buildIntentService(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        idle();
    }

    private static ActivityController<MainActivity> home(Intent intent) throws InterruptedException {
        // setup takes the screen through create, start and resume. The requests container shows
        // only after the home gate passes, so the wait ends once the lists are up.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppRun.until(() -> shown(home.get(), R.id.homeScreen_requestsLists) == VISIBLE);
        return home;
    }

    /** Opens a request as LoadingActivity does for a push or a link. */
    private static RequestDetailsActivity open(int id) {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        // The request is read from the backend at once, because the intent below needs the full
        // object.
        Request request = RequestsData.getInstance().getRequestByID(a, "" + id);
        Intent intent = new Intent(a, RequestDetailsActivity.class).putExtra("selectedRequest", request)
                .putExtra("isOwnRequest", request.getUserId() == UserData.getInstance().getUserId());
        return Robolectric.buildActivity(RequestDetailsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity main, int tab) {
        ViewPager pager = main.findViewById(R.id.requests_viewPager);
        // The pager's fragments are tabs 0 recent, 1 by location and 2 mine, in the order of the
        // titles checked in listsShowEachTabsRequests.
        return ((RequestsPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerViewFullScreen);
    }

    private static int rows(Activity main, int tab) {
        // Counts laid-out children, so only rows on screen. It is 0 while the list has no adapter
        // or shows another adapter, such as the empty-data message.
        return list(main, tab).getAdapter() instanceof RequestsAdapter ? list(main, tab).getChildCount() : 0;
    }

    private static View row(Activity main, int tab, int row) {
        return list(main, tab).getChildAt(row);
    }

    /** Pulls a list down: the refresh listener the gesture ends in. */
    private static void pull(Activity main, int tab) throws InterruptedException {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(main, tab).getParent();
        // The listener is a private field of SwipeRefreshLayout. Calling onRefresh runs the app's
        // refresh work without a gesture, and the wait ends when the app clears the refreshing
        // state.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppRun.until(() -> !swipe.isRefreshing());
    }

    /** The view with this id in an activity, a dialog or a view. */
    private static <T extends View> T find(Object in, int id) {
        // Activity, Dialog and View each have their own findViewById, so the container's type
        // picks the call; anything else is cast to View.
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static void tap(Object in, int id) {
        find(in, id).performClick();
        idle();
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static int icon(Object in, int id) {
        // The shadow remembers which resource a drawable was made from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) find(in, id)).getDrawable()).getCreatedFromResId();
    }

    private static int shown(Object in, int id) {
        return find(in, id).getVisibility();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations run, drawing the screen as its frames would. */
    private static void settle(Activity activity) {
        // Twenty steps of 100 ms move the main looper clock on by two seconds, and the decor view
        // is drawn at each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private static Dialog dialog() {
        // Idling first lets a dialog that a posted task shows exist before the lookup. The latest
        // dialog may already be dismissed, so tests check isShowing when it matters.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertBar(Object in, int message, int image) {
        assertEquals(str(message), text(in, R.id.requestsMessageCallback_text));
        assertEquals(image, icon(in, R.id.requestsMessageCallback_image));
        String tip = text(in, R.id.requestsMessageCallback_tip);
        // The tip line is checked only against the messageBarTips array, so any entry of it
        // passes.
        assertTrue(tip, List.of(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.messageBarTips)).contains(tip));
    }

    @Test
    public void homeGateShowsTheErrorAndTriesAgain() throws Exception {
        seed();
        // With the ping down the gate reports no network, though the backend itself is up.
        GoogleServer.setPingDown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.until(() -> shown(main, R.id.homeScreen_networkError) == VISIBLE);
        assertEquals(str(R.string.networkErrorMessage), text(main, R.id.noConnection_desc));
        assertEquals(str(R.string.tryAgain), text(main, R.id.greenButton));

        GoogleServer.setPingDown(false);
        BackendServer.setDown(true);
        tap(main, R.id.greenButton);
        // With the network back but the backend down, the same screen switches to the server error
        // text after a retry.
        AppRun.until(() -> text(main, R.id.noConnection_desc).equals(str(R.string.serverConnectionErrorMessage)));

        BackendServer.setDown(false);
        tap(main, R.id.greenButton);
        AppRun.until(() -> shown(main, R.id.homeScreen_requestsLists) == VISIBLE);
        // Tab 1 lists by location, and all three seeded requests are open.
        AppRun.until(() -> rows(main, 1) == 3);
        assertEquals(GONE, shown(main, R.id.homeScreen_networkError));
    }

    @Test
    public void versionBelowTheServerMinimumOpensTheStoreOrItsWebPage() throws Exception {
        seed();
        // A minimum above the app's version makes the home screen show the update dialog.
        // AppVersionData keeps its answer per process, so refetchVersion makes it read the new
        // minimum.
        BackendServer.setMinVersion(9);
        refetchVersion();
        try {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanrarix.willing"));
            // The first round expects the store app's URI. checkActivities(true) then makes a
            // start fail unless some activity resolves it, and only the web intent gets a
            // resolver, so the second round expects the web page.
            for (String store : new String[]{"market://details?id=com.lanrarix.willing", web.getDataString()}) {
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                AppRun.until(() -> dialog() != null && dialog().isShowing());
                assertEquals(str(R.string.appVerErrorMessage), text(dialog(), R.id.dialog_text));
                tap(dialog(), R.id.dialog_okButton);
                assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
                // the second round has no store app, only a browser
                shadowOf(main.getApplication()).checkActivities(true);
                shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
            }
        } finally {
            // The finally block restores the minimum and reads it again, so the cached version
            // cannot block later tests in this process even when an assertion fails.
            BackendServer.setMinVersion(1);
            refetchVersion();
        }
    }

    /** AppVersionData asks the server once a process; this asks again, as a new start would. */
    private static void refetchVersion() {
        // A fresh instance runs the constructor's server query again, and its answer is copied
        // into the singleton that the screens read.
        AppVersionData fresh = ReflectionHelpers.callConstructor(AppVersionData.class);
        ReflectionHelpers.setField(AppVersionData.getInstance(), "serverResponse", ReflectionHelpers.getField(fresh, "serverResponse"));
    }

    @Test
    public void listsShowEachTabsRequests() throws Exception {
        Activity a = seed();
        // The second user posts requests 4 and 5, and request 5 is then closed.
        post(a, SOCIAL, "ramat-gan", "0502222222", "Board games evening", false);
        post(a, GIVE_AWAY_ITEM, "tel-aviv-yafo", "0502222222", "Free sofa", false);
        RequestsData.getInstance().getClosePostRequest("5");
        // The home screen gets the intent LoadingActivity started, with whatever extras it
        // carries.
        MainActivity main = home(AppRun.nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get())).get();
        // Tabs 0 and 1 show the four open requests of the five. Tab 2 shows the current user's two
        // requests, closed one included.
        AppRun.until(() -> rows(main, 0) == 4 && rows(main, 1) == 4 && rows(main, 2) == 2);
        // The by-location tab is the one shown first.
        assertEquals(1, ((ViewPager) find(main, R.id.requests_viewPager)).getCurrentItem());
        TabLayout tabs = find(main, R.id.requests_tabs);
        int[] titles = {R.string.tabBar_requestsByRecent, R.string.tabBar_requestsByLocation, R.string.tabBar_myRequests};
        for (int i = 0; i < 3; i++)
            assertEquals(str(titles[i]), tabs.getTabAt(i).getText());

        // Row 0 of the by-location tab is the Tel Aviv request, nearest to the saved fix.
        View pen = row(main, 1, 0);
        Object[][] fields = {{R.id.itemRequests_categoryTitle, "Medical"}, {R.id.itemRequests_description, "Need an insulin pen"},
                {R.id.itemRequests_location, "Tel Aviv-Yafo"}, {R.id.itemRequests_createDate, "a minute ago"}};
        for (Object[] field : fields)
            assertEquals(field[1], text(pen, (int) field[0]));
        assertEquals(R.drawable.ic_medical, icon(pen, R.id.itemRequests_categoryImage));
        assertTrue(text(pen, R.id.itemRequests_distance).matches("\\d{3} m"));
        // The image marker shows because this request has images; the tag is hidden because the
        // request is not the current user's.
        assertEquals(VISIBLE, shown(pen, R.id.itemRequests_image));
        assertEquals(GONE, shown(pen, R.id.itemRequests_rectangle));
        View games = row(main, 1, 1);
        // The Ramat Gan request is over a kilometre away, so its distance prints in km with a
        // decimal point.
        assertTrue(text(games, R.id.itemRequests_distance).matches("\\d\\.\\d+ km"));
        assertEquals(GONE, shown(games, R.id.itemRequests_image));
        // In the shared lists the current user's own request is tagged as mine.
        assertEquals(str(R.string.mineTag), text(games, R.id.itemRequests_rectangle));
        // The fourth row by location shows the noString text where the distance would be.
        assertEquals(str(R.string.noString), text(row(main, 1, 3), R.id.itemRequests_distance));
        assertEquals("Board games evening", text(row(main, 0, 0), R.id.itemRequests_description));
        assertEquals("Ride to Rambam", text(row(main, 0, 3), R.id.itemRequests_description));
        assertEquals("Free sofa", text(row(main, 2, 0), R.id.itemRequests_description));
        assertEquals(VISIBLE, shown(row(main, 2, 0), R.id.itemRequests_rectangle));
        // In the mine tab the tag shows a closed request's status instead.
        assertEquals(str(R.string.status_close), text(row(main, 2, 0), R.id.itemRequests_rectangle));
        assertEquals(GONE, shown(row(main, 2, 1), R.id.itemRequests_rectangle));

        pen.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default is true, so a false result shows the extra was set to false.
        assertFalse(details.getBooleanExtra("isOwnRequest", true));
        assertEquals(3, details.<Request>getParcelableExtra("selectedRequest").getId());
    }

    @Test
    public void listsRefreshUseTheSavedFilterAndKeepOrExplainAnEmptyResult() throws Exception {
        seed();
        ActivityController<MainActivity> home = home(null);
        MainActivity main = home.get();
        // The current user has no requests yet, so tab 2 gets an adapter that shows the empty
        // message as its only row.
        AppRun.until(() -> rows(main, 0) == 3 && rows(main, 1) == 3 && list(main, 2).getAdapter() != null);
        assertEquals(str(R.string.noDataMessage_mine), text(row(main, 2, 0), R.id.emptyDataMessage));
        assertEquals(R.drawable.ic_filter, icon(main, R.id.topBar_endButton));

        // No SOCIAL request exists yet. After pause and resume the screen reloads with the filter,
        // shows the filter_missingData toast, and keeps the three rows it had instead of emptying.
        RequestsData.getInstance().setFiltered(true);
        RequestsData.getInstance().setFilterOptions("&categoryType=SOCIAL");
        home.pause().resume();
        AppRun.until(() -> str(R.string.filter_missingData).equals(ShadowToast.getTextOfLatestToast()));
        settle(main);
        assertEquals(R.drawable.ic_filtered, icon(main, R.id.topBar_endButton));
        assertEquals(3, rows(main, 0));
        assertEquals(3, rows(main, 1));

        // Pulling to refresh reads the saved filter again, so only the one MEDICAL request
        // remains.
        RequestsData.getInstance().setFilterOptions("&categoryType=MEDICAL");
        pull(main, 1);
        assertEquals(1, rows(main, 1));
        assertEquals("Medical", text(row(main, 1, 0), R.id.itemRequests_categoryTitle));

        // With the filter off, the new Eilat request brings the by-location tab to four rows and
        // heads the mine tab.
        RequestsData.getInstance().setFiltered(false);
        post(main, LOST_AND_FOUND, "eilat", "0502222222", "Lost keys", false);
        pull(main, 1);
        pull(main, 2);
        assertEquals(4, rows(main, 1));
        assertEquals("Lost keys", text(row(main, 2, 0), R.id.itemRequests_description));
    }

    @Test
    public void topBarPlusAndTabReselect() throws Exception {
        Activity a = seed();
        // Eight more requests make 11 in the by-location tab, more than fit on the 640dp screen,
        // so the list can scroll.
        for (int i = 0; i < 8; i++)
            post(a, GENERAL, "eilat", "0502222222", "Help " + i, false);
        MainActivity main = home(null).get();
        // getItemCount is used because rows counts only the children on screen.
        AppRun.until(() -> list(main, 1).getAdapter() != null && list(main, 1).getAdapter().getItemCount() == 11);
        tap(main, R.id.topBar_startButton);
        settle(main);
        assertTrue(((DrawerLayout) find(main, R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        tap(main, R.id.topBar_endButton);
        assertEquals(FilterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.requests_newRequest);
        assertEquals(NewRequestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LinearLayoutManager nearby = (LinearLayoutManager) list(main, 1).getLayoutManager();
        list(main, 1).scrollToPosition(10);
        settle(main);
        assertTrue(nearby.findFirstVisibleItemPosition() > 0);
        ((TabLayout) find(main, R.id.requests_tabs)).getTabAt(1).select();
        settle(main);
        assertEquals(0, nearby.findFirstVisibleItemPosition());
    }

    @Test
    public void aRequestsScreenLeftForAnotherTakesNoResult() throws Exception {
        Activity a = seed();
        MainActivity main = home(null).get();
        ((NavigationView) find(main, R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Requests, 0);
        AppRun.until(() -> shown(main, R.id.homeScreen_requestsLists) == VISIBLE);
        post(a, GENERAL, "ramat-gan", "0503333333", "Groceries for my neighbour", false);
        assertBar(main, R.string.newRequest_successMessage, R.drawable.shape_checkmark_seafoam);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void othersRequestShowsEveryFieldAndItsImages() throws Exception {
        seed();
        // Request 3 belongs to the first user, so the second user sees it as someone else's.
        RequestDetailsActivity details = open(3);
        Object[][] fields = {{R.id.detailsRequest_statusTV, str(R.string.status_open)}, {R.id.detailsRequest_typeTV, "Medical"},
                {R.id.detailsRequest_timeTV, "a minute ago"}, {R.id.detailsRequest_descriptionTV, "Need an insulin pen"},
                {R.id.detailsRequest_locationTV, "Tel Aviv-Yafo"}, {R.id.detailsRequest_dueDateTV, "3 days"},
                {R.id.detailsRequest_urgencyLevelTV, "Serious"}, {R.id.detailsRequest_posterNameTV, "Dana"},
                {R.id.detailsRequest_telephoneTV, "0501111111"}};
        for (Object[] field : fields)
            assertEquals(field[1], text(details, (int) field[0]));
        assertEquals(R.drawable.ic_medical, icon(details, R.id.detailsRequest_typeIV));
        assertTrue(text(details, R.id.detailsRequest_distanceTV).matches("\\d{3} m"));

        // The more-info button toggles the poster's details; while they show, its label is hidden.
        assertEquals(GONE, shown(details, R.id.detailsRequest_posterDetails));
        tap(details, R.id.detailsRequest_showMoreInfoIB);
        assertEquals(VISIBLE, shown(details, R.id.detailsRequest_posterDetails));
        assertEquals(GONE, shown(details, R.id.detailsRequest_showMoreInfoTV));
        tap(details, R.id.detailsRequest_showMoreInfoIB);
        assertEquals(GONE, shown(details, R.id.detailsRequest_posterDetails));

        assertEquals(VISIBLE, shown(details, R.id.detailsRequest_imageSection));
        ViewPager slider = find(details, R.id.detailsRequest_imagePager);
        assertEquals(2, slider.getAdapter().getCount());
        // The indicator keeps one dot per image in a private list.
        assertEquals(2, ReflectionHelpers.<List<?>>getField(find(details, R.id.detailsRequest_imageIndicator), "dots").size());
        ImageView image = find(slider.getChildAt(0), R.id.imageSlider_image);
        // Picasso hands its results to the screen after a delay on its own looper's clock
        AppRun.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() != null;
        });
        // Tapping an image opens a full-screen dialog with the same two images; its dismiss button
        // closes it.
        image.performClick();
        Dialog full = dialog();
        assertEquals(2, ((ViewPager) find(full, R.id.fullScreenImage_imagePager)).getAdapter().getCount());
        tap(full, R.id.fullScreenImage_dismiss);
        assertFalse(full.isShowing());
    }

    @Test
    public void contactingThePosterByCallSmsAndWhatsApp() throws Exception {
        Activity a = seed();
        RequestDetailsActivity details = open(3);
        tap(details, R.id.detailsRequest_call);
        // Without CALL_PHONE the call button asks for it first, and the request shows up as a
        // started activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(details).getNextStartedActivity().getAction());
        // 3000 is passed as the request code. Empty arrays are an interrupted request, and the
        // screen answers it with the same noPermission toast as a denial.
        details.onRequestPermissionsResult(3000, new String[0], new int[0]); // the request was interrupted
        assertEquals(str(R.string.noPermission), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        details.onRequestPermissionsResult(3000, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.noPermission), ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(details, R.id.detailsRequest_call);
        // With the permission granted, a confirm dialog shows the number, and OK starts
        // ACTION_CALL with a tel: URI.
        assertEquals(str(R.string.requestDetails_CallTo) + " 0501111111", text(dialog(), R.id.dialog_text));
        tap(dialog(), R.id.dialog_okButton);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0501111111", call.getDataString());

        // Both the SMS and WhatsApp texts carry the request's description in this message.
        String message = "Hi, I saw your request on Willing (Need an insulin pen) and I would like to help.";
        tap(details, R.id.detailsRequest_sms);
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals("sms:0501111111", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));
        tap(details, R.id.detailsRequest_whatapp);
        String whatsApp = shadowOf(details).getNextStartedActivity().getDataString();
        assertTrue(whatsApp, whatsApp.startsWith("http://api.whatsapp.com/send?phone=+972501111111 &text=") && whatsApp.endsWith(message));
        // The national digits without the leading 0 get the +972 prefix for WhatsApp.
        assertEquals("+972501111111", new FormatPhoneNumber().whatsAppFormat(details, "501111111"));

        // The first user becomes current again and posts requests 4, 5 and 6 with the phones "0",
        // "null" and ""; then the second user returns.
        AppRun.registered("+972501111111", "Dana");
        for (String phone : new String[]{"0", "null", ""})
            post(a, SOCIAL, "haifa", phone, "No phone", false);
        AppRun.registered("+972502222222", "Noa");
        int[][] buttonAndError = {{R.id.detailsRequest_call, R.string.requestDetails_CallToError},
                {R.id.detailsRequest_sms, R.string.requestDetails_SMSError}, {R.id.detailsRequest_whatapp, R.string.requestDetails_SMSError}};
        for (int id = 4; id <= 6; id++) { // "0" tries a call, "null" an SMS, "" WhatsApp
            RequestDetailsActivity noPhone = open(id);
            tap(noPhone, buttonAndError[id - 4][0]);
            assertEquals(str(buttonAndError[id - 4][1]), text(dialog(), R.id.dialog_text));
            // On each of these errors no call, SMS or WhatsApp screen is started.
            assertNull(shadowOf(noPhone).getNextStartedActivity());
        }
    }

    @Test
    public void sharingBuildsTheTextWithTitleDetailsAndLinks() throws Exception {
        seed();
        RequestDetailsActivity details = open(3);
        // On this screen the top bar's end button shares the request through a chooser.
        tap(details, R.id.topBar_endButton);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Help wanted - Medical", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The image link in the text is the request's first attachment, read from the screen's own
        // request.
        String image = ReflectionHelpers.<Request>getField(details, "selectedRequest").getAttachments().get(0);
        // The text is a bold title, the description, the image link, then location, name, phone,
        // the request's web link and a WhatsApp link with the international number.
        assertTrue(text, text.startsWith("*Help wanted - Medical*\nNeed an insulin pen\n\n*Image Link*: :\n" + image + "\n\n"
                + "*Location*: Tel Aviv-Yafo\n*Name*: Dana\n*Telephone*: 0501111111\n"
                + "*Request Link*: http://www.sample-app.example/requests/3\n*WhatsApp*: http://wa.me/+"));
        assertTrue(text.endsWith("http://wa.me/+972501111111"));

        // Request 2 is GENERAL, so its title reads "New request", and it has no images, so the
        // image link part is left out.
        RequestDetailsActivity general = open(2);
        tap(general, R.id.topBar_endButton);
        text = shadowOf(general).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("*Help wanted - New request*\nParcel for London\n\n*Location*: London\n"));
    }

    @Test
    public void reportNeedsTwoCharactersAndShowsTheResultInTheBar() throws Exception {
        seed();
        RequestDetailsActivity details = open(1);
        tap(details, R.id.detailsRequest_reportBTN);
        Dialog report = dialog();
        ((EditText) find(report, R.id.dialog_edittext)).setText("x");
        // A one-character reason keeps the dialog open and shows its error line.
        tap(report, R.id.dialog_okButton);
        assertTrue(report.isShowing());
        assertEquals(VISIBLE, shown(report, R.id.dialog_error));

        ((EditText) find(report, R.id.dialog_edittext)).setText("Looks like spam");
        tap(report, R.id.dialog_okButton);
        assertFalse(report.isShowing());
        // The report goes through ReportRequestService, and its result shows in the details
        // screen's message bar.
        run(ReportRequestService.class);
        assertBar(details, R.string.reportSuccess, R.drawable.shape_checkmark_seafoam);
        assertEquals(1, BackendServer.reports().size());
        // The body names request 1 and user id 2, the second user to register.
        assertTrue(BackendServer.reports().get(0).matches("\\{\"requestId\":1,\"userId\":2,.*\"reportDescription\":\"Looks like spam\"}"));

        // With the backend down the same path ends in the sendFailure bar.
        BackendServer.setDown(true);
        tap(details, R.id.detailsRequest_reportBTN);
        ((EditText) find(dialog(), R.id.dialog_edittext)).setText("Again");
        tap(dialog(), R.id.dialog_okButton);
        run(ReportRequestService.class);
        assertBar(details, R.string.sendFailure, R.drawable.shape_faliure_darkcoral);
    }

    @Test
    public void reportResultIsHeardOnceWhileShownAndNotAfterClosing() throws Exception {
        seed();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        Intent intent = new Intent(a, RequestDetailsActivity.class).putExtra("selectedRequest", RequestsData.getInstance().getRequestByID(a, "1"));
        ActivityController<RequestDetailsActivity> details = Robolectric.buildActivity(RequestDetailsActivity.class, intent).setup();
        // A pause and resume leaves exactly one report receiver, so resuming does not add a second
        // one; after destroy none is left.
        details.pause().resume();
        assertEquals(1, reportReceivers());
        details.pause().stop().destroy();
        assertEquals(0, reportReceivers());
    }

    private static int reportReceivers() {
        // LocalBroadcastManager keeps a private map from each action to its receiver records.
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mActions");
        return actions.containsKey("reportCallback") ? actions.get("reportCallback").size() : 0;
    }

    @Test
    public void ownRequestOpensTheEditorAndClosesThenShowsItClosed() throws Exception {
        // After seed the second user is current, so request 4 is their own.
        post(seed(), ITEM_NEEDED, "ramat-gan", "0502222222", "Need a ladder", false);
        RequestDetailsActivity own = open(4);
        tap(own, R.id.detailsRequest_editBTN);
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(NewRequestActivity.class.getName(), edit.getComponent().getClassName());
        // Editing opens NewRequestActivity in "editMode" with the request itself as an extra.
        assertEquals("editMode", edit.getStringExtra("mode"));
        assertEquals(4, edit.<Request>getParcelableExtra("editMode_Request").getId());

        tap(own, R.id.detailsRequest_closeBTN);
        assertEquals(str(R.string.closeNote), text(dialog(), R.id.dialog_text));
        // Confirming the close finishes the screen.
        tap(dialog(), R.id.dialog_okButton);
        assertTrue(own.isFinishing());

        RequestDetailsActivity closed = open(4);
        assertEquals(str(R.string.status_close), text(closed, R.id.detailsRequest_statusTV));
        // Once reopened, a closed request shows its status, and close and edit are disabled with
        // grey icons.
        for (int id : new int[]{R.id.detailsRequest_closeBTN, R.id.detailsRequest_closeIMG, R.id.detailsRequest_editBTN, R.id.detailsRequest_editIMG})
            assertFalse(find(closed, id).isEnabled());
        assertEquals(R.drawable.ic_lock_close_coolgrey, icon(closed, R.id.detailsRequest_closeIMG));
        assertEquals(R.drawable.ic_edit_coolgrey, icon(closed, R.id.detailsRequest_editIMG));
    }

    @Test
    public void deleteWaitsFourSecondsForAnUndo() throws Exception {
        Activity a = seed();
        post(a, ITEM_NEEDED, "ramat-gan", "0502222222", "Need a ladder", false);
        RequestDetailsActivity own = open(4);
        tap(own, R.id.detailsRequest_deleteIMG);
        assertEquals(str(R.string.deleteNote), text(dialog(), R.id.dialog_text));
        // The cancel button's text has the SlateGrey color.
        assertEquals(a.getColor(R.color.SlateGrey), ((TextView) find(dialog(), R.id.dialog_cancelButton)).getCurrentTextColor());
        // Confirming does not delete at once: a second dialog shows deletedMessage and an undo
        // button with a countdown.
        tap(dialog(), R.id.dialog_okButton);
        assertEquals(str(R.string.deletedMessage), text(dialog(), R.id.dialog_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 s the label reads undo with a digit from 0 to 3 in brackets.
        assertTrue(text(dialog(), R.id.dialog_okButton).matches(str(R.string.undo) + "\\([0-3]\\)"));
        tap(dialog(), R.id.dialog_okButton);
        // After undo, five more seconds pass without the screen finishing, and the request is
        // still listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(own.isFinishing());
        assertEquals(1, RequestsData.getInstance().getMyRequests(a, HttpRequests.FILTERED_REQUESTS).size());

        tap(own, R.id.detailsRequest_deleteBTN);
        tap(dialog(), R.id.dialog_okButton);
        // Without undo, four seconds end the countdown, the screen finishes, and the list call is
        // repeated until the backend no longer returns the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(own.isFinishing());
        AppRun.until(() -> RequestsData.getInstance().getMyRequests(a, HttpRequests.FILTERED_REQUESTS).isEmpty());
    }

    @Test
    public void messageBarShowsTheResultOfNewEditAndContact() throws Exception {
        seed();
        ActivityController<MainActivity> home = home(null);
        MainActivity main = home.get();
        post(main, ITEM_NEEDED, "ramat-gan", "0502222222", "Need a ladder", false);
        assertBar(main, R.string.newRequest_successMessage, R.drawable.shape_checkmark_seafoam);

        RequestDetailsActivity own = open(4);
        // The details screen was set up after the home screen, so pause and resume put the home
        // screen back in front to take the edit's result.
        home.pause().resume();
        Request edited = ReflectionHelpers.getField(own, "selectedRequest");
        edited.setDescription("Need a tall ladder");
        NewRequestData.getInstance().setNewRequest(edited);
        // "editMode" with id "4" updates request 4 instead of creating one; the bar shows
        // successUpdate and the details screen finishes.
        NewRequestData.getInstance().newRequestGetRequest(own, "editMode", "4");
        run(NewRequestService.class);
        assertBar(main, R.string.newRequest_successUpdate, R.drawable.shape_checkmark_seafoam);
        assertTrue(own.isFinishing());

        home.pause().resume();
        ContactUs message = new ContactUs();
        message.setName("Noa");
        message.setPhone("0502222222");
        // The email is left empty.
        message.setEmail("");
        message.setMessage("Thanks for the app");
        ContactUsData.getInstance().sendMessage(main, message);
        run(ContactUsService.class);
        assertBar(main, R.string.contactUsSuccess, R.drawable.shape_checkmark_seafoam);

        home.pause().resume();
        // With the backend down, a new post shows the sendFailure bar on the home screen.
        BackendServer.setDown(true);
        post(main, GENERAL, "ramat-gan", "0503333333", "Groceries for my neighbour", false);
        assertBar(main, R.string.sendFailure, R.drawable.shape_faliure_darkcoral);
    }
}
