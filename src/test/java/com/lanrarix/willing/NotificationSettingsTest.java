/*
 * Drives the notification settings opened from the navigation drawer in a Robolectric
 * MainActivity. For the master switch and each of the four row screens, it checks both what the
 * screens show and what the backend keeps. Each test starts from the settings list opened in
 * start(), enters a row with openRow, changes widgets, and returns with leave(), which waits for
 * the list to load again before descriptions() reads each row's summary. Saved state is read two
 * ways: lastPosted parses the latest body the app logged under the sendNotificationJson tag, and
 * backend() fetches the stored settings over HTTP. The default time zone and the
 * location-permission flag are shared static state, so restore() puts both back after every test.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Utils.UtilPermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.BackendServer;

/** The drawer's notification settings and their four screens (jobs 27-31), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealFilter.class)
public class NotificationSettingsTest {

    /**
     * Adapter positions of the four rows in the settings list; descriptions() reads rows 0 to 3 in
     * this order and openRow takes one of them.
     */
    private static final int LOCATION = 0, CATEGORIES = 1, QUIET_HOURS = 2, KEYWORDS = 3;
    /**
     * Used both to assert the duplicate-city toast and in pickCity as the condition that ends its
     * wait when no chip is added.
     */
    private static final String CITY_REPEATED = "This city is already in the list";
    /**
     * Captured when the test instance is created, before any test changes the default, so
     * restore() can put the device zone back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The servers and registered user are set up before the activity is built, so the settings
        // it loads belong to that user's account on the backend.
        AppRun.servers();
        AppRun.registered("+972501234567", "Dana");
        AppRun.at(32.08, 34.78);
        // Granted up front; the refusal path is driven instead through the app's UtilPermissions
        // flag, which restore() resets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() takes the activity through create, start and resume, so its views exist before
        // openSettings uses the drawer.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings();
    }

    @After
    public void restore() {
        // The quiet-hours test changes the JVM-wide default zone, which would otherwise leak into
        // later tests.
        TimeZone.setDefault(deviceZone);
        // The denied flag is static app state, so it is cleared here even when a test fails before
        // resetting it itself.
        UtilPermissions.setLocationPermissionDenied(false);
    }

    @Test
    public void masterSwitchIsSavedWithTheWholeSettings() throws Exception {
        // Snapshot of the stored settings before the toggle, later compared field by field with
        // what the app posts.
        JsonObject loaded = backend();
        SwitchCompat master = main.findViewById(R.id.notification_switch);
        assertTrue(master.isChecked());
        // Row summaries for the default settings, in row order LOCATION to KEYWORDS.
        assertEquals(Arrays.asList("Within 5 km", "All categories",
                "No notifications during the hours you choose",
                "Get notified only about requests with these words"), descriptions());

        // Turning the master switch off posts at once, without leaving the screen, and hides the
        // row list.
        master.performClick();
        assertEquals(View.GONE, list().getVisibility());
        // The post must be the whole settings object with only this flag flipped, so equality with
        // the snapshot shows no other field was dropped or changed.
        loaded.addProperty("isNotificationActive", false);
        assertEquals(loaded, lastPosted());

        // Reopening reloads from the backend, so the switch and the hidden list must come from
        // saved state, not from the views just touched.
        openSettings();
        assertFalse(((SwitchCompat) main.findViewById(R.id.notification_switch)).isChecked());
        assertEquals(View.GONE, list().getVisibility());
        assertFalse(backend().get("isNotificationActive").getAsBoolean());
        ((SwitchCompat) main.findViewById(R.id.notification_switch)).performClick();
        // Switching back on shows the list again, and the backend holds true with no leave() in
        // between.
        assertEquals(View.VISIBLE, list().getVisibility());
        assertTrue(backend().get("isNotificationActive").getAsBoolean());
    }

    @Test
    public void locationDistanceAndCitiesAreSaved() throws Exception {
        openRow(LOCATION);
        // On the location screen the notification_switch id is the all-locations switch: off while
        // a distance or city filter is ticked, as the next test shows when it clears both.
        assertFalse(((SwitchCompat) main.findViewById(R.id.notification_switch)).isChecked());
        assertTrue(box(R.id.settingsNotification_locationDistanceCB).isChecked());
        SeekBar radius = main.findViewById(R.id.settingsNotification_locationDistanceSB);
        // Progress 18 is expected to show as 10 km, to be saved as 10000, and to come back as 18
        // on reopening.
        radius.setProgress(18);
        assertEquals("10 km", text(R.id.settingsNotification_locationDistanceTV));
        // The city filter is ticked before cities are picked and is saved as isCityChecked.
        box(R.id.settingsNotification_locationCityCB).performClick();
        pickCity("Hai", "Haifa, Israel");
        pickCity("Ram", "Ramat Gan, Israel");
        pickCity("Jer", "Jerusalem, Israel");
        // A second Haifa adds no chip; pickCity ends its wait on the repeat toast instead.
        pickCity("Hai", "Haifa, Israel");
        assertEquals(CITY_REPEATED, ShadowToast.getTextOfLatestToast());
        // Chips added on this visit show their labels padded with a space on each side, unlike
        // chips rebuilt from saved data on reopening.
        assertEquals(Arrays.asList(" Haifa ", " Ramat Gan ", " Jerusalem "), chips(R.id.settingsNotification_locationCityChips));
        // Index 1 removes Ramat Gan, leaving Haifa and Jerusalem in pick order.
        removeChip(R.id.settingsNotification_locationCityChips, 1);

        leave();
        // The summary joins the distance and the remaining cities in list order.
        assertEquals("Within 10 km and also from Haifa, Jerusalem", descriptions().get(LOCATION));
        JsonObject saved = backend();
        // The 10 km shown is stored as 10000, ten kilometres in metres.
        assertEquals(10000, saved.get("distance").getAsInt());
        assertTrue(saved.get("isDistanceChecked").getAsBoolean() && saved.get("isCityChecked").getAsBoolean());
        JsonArray cities = saved.getAsJsonArray("citiesWithNames");
        assertEquals(2, cities.size());
        // Cities are saved with the place ids of their autocomplete predictions, in chip order.
        assertEquals("ChIJstub-haifa", cities.get(0).getAsJsonObject().get("placeId").getAsString());
        assertEquals("ChIJstub-jerusalem", cities.get(1).getAsJsonObject().get("placeId").getAsString());

        // Reopening rebuilds the screen from saved state, so the ticks, the radius and the chips
        // must all round-trip.
        openRow(LOCATION);
        assertTrue(box(R.id.settingsNotification_locationDistanceCB).isChecked());
        assertTrue(box(R.id.settingsNotification_locationCityCB).isChecked());
        assertEquals(18, ((SeekBar) main.findViewById(R.id.settingsNotification_locationDistanceSB)).getProgress());
        assertEquals(Arrays.asList("Haifa", "Jerusalem"), chips(R.id.settingsNotification_locationCityChips));
    }

    @Test
    public void locationRefusesWhatTheScreenCannotSave() throws Exception {
        openRow(LOCATION);
        SwitchCompat all = main.findViewById(R.id.notification_switch);
        CheckBox distance = box(R.id.settingsNotification_locationDistanceCB);
        TextView pickError = main.findViewById(R.id.settingsNotification_pickCityError);
        ((EditText) main.findViewById(R.id.settingsNotification_locationCityET)).setText("Haifa");
        // Typing a city and pressing add without choosing a prediction is refused: the error shows
        // and no chip appears.
        main.findViewById(R.id.settingsNotification_locationAddToList).performClick();
        assertEquals(View.VISIBLE, pickError.getVisibility());
        assertTrue(chips(R.id.settingsNotification_locationCityChips).isEmpty());

        // Unticking distance leaves neither filter ticked, because the city box is still off.
        distance.performClick();
        // Post count taken before pressing back; it must not grow while the screen refuses to
        // leave.
        int posts = ShadowLog.getLogsForTag("sendNotificationJson").size();
        // The top-bar back button normally saves and leaves; with no filter chosen it must show
        // the at-least-one dialog instead.
        main.findViewById(R.id.topBar_startButton).performClick();
        assertEquals("Please choose at least one option", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okButton).performClick();
        assertEquals(posts, ShadowLog.getLogsForTag("sendNotificationJson").size());
        // The location layout is still found, so the screen stayed open after the dialog was
        // dismissed.
        assertNotNull(main.findViewById(R.id.settingsNotification_locationLL));

        // With the permission flag denied, ticking either filter is refused, with one toast per
        // attempt.
        UtilPermissions.setLocationPermissionDenied(true);
        distance.performClick();
        assertFalse(distance.isChecked());
        assertEquals("Location permission is needed to filter by distance", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        box(R.id.settingsNotification_locationCityCB).performClick();
        assertFalse(box(R.id.settingsNotification_locationCityCB).isChecked());
        // Exactly one more toast for the city box, and its chips stay hidden.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, main.findViewById(R.id.settingsNotification_locationCityChips).getVisibility());
        // Reset before the next step so the boxes can be ticked again; restore() covers a failure
        // before this line.
        UtilPermissions.setLocationPermissionDenied(false);

        distance.performClick();
        box(R.id.settingsNotification_locationCityCB).performClick();
        // Turning on the all-locations switch unticks both filters and hides their layout.
        all.performClick();
        assertFalse(distance.isChecked() || box(R.id.settingsNotification_locationCityCB).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.settingsNotification_locationLL).getVisibility());
        leave();
        // With no filter, the summary and both saved flags report all locations, and the switch
        // comes back on when the screen is reopened.
        assertEquals("All locations", descriptions().get(LOCATION));
        assertFalse(backend().get("isDistanceChecked").getAsBoolean() || backend().get("isCityChecked").getAsBoolean());
        openRow(LOCATION);
        assertTrue(((SwitchCompat) main.findViewById(R.id.notification_switch)).isChecked());
    }

    @Test
    public void categoriesAreSaved() throws Exception {
        openRow(CATEGORIES);
        RecyclerView grid = main.findViewById(R.id.settingsNotification_categoryRecyclerView);
        // All nine categories start marked.
        assertEquals(9, marked(grid).size());
        cell(grid, 0).performClick();
        // Position 0 cannot be unmarked; tapping it only shows this toast.
        assertEquals("This category is always included", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{2, 3, 4, 5, 6, 8}) cell(grid, id).performClick();
        grid.getAdapter().notifyDataSetChanged(); // every cell binds again, as on a scroll
        // Unmarking 2 to 6 and 8 leaves 0, 1 and 7, and the marks survive a full rebind, so the
        // choice lives in the adapter's data, not only in the bound views.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 7)), marked(grid));

        leave();
        // Compared as sets, because only membership is checked, not the order in which the summary
        // lists the categories.
        assertEquals(new HashSet<>(Arrays.asList("Emergency", "Medical", "Social")),
                new HashSet<>(Arrays.asList(descriptions().get(CATEGORIES).split(", "))));
        // The backend stores the upper-case names of the same three categories.
        assertEquals(new HashSet<>(Arrays.asList("EMERGENCY", "MEDICAL", "SOCIAL")), new HashSet<>(strings(backend().getAsJsonArray("categories"))));

        openRow(CATEGORIES);
        grid = main.findViewById(R.id.settingsNotification_categoryRecyclerView);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 7)), marked(grid));
        // Unmarking 7 and marking 8 swaps SOCIAL for GENERAL, which ties position 7 to SOCIAL and
        // position 8 to GENERAL.
        cell(grid, 7).performClick();
        cell(grid, 8).performClick();
        leave();
        assertEquals(new HashSet<>(Arrays.asList("EMERGENCY", "MEDICAL", "GENERAL")), new HashSet<>(strings(backend().getAsJsonArray("categories"))));
    }

    @Test
    @Config(qualifiers = "+land")
    public void categoryGridFitsItsThreeRows() throws Exception {
        openRow(CATEGORIES);
        RecyclerView grid = main.findViewById(R.id.settingsNotification_categoryRecyclerView);
        // Waits for the grid to bind its cells after the screen opens.
        AppRun.until(() -> grid.getChildCount() > 0);
        // In landscape all nine cells must be laid out as children at once, and the ninth must end
        // within the grid's height, so none needs scrolling.
        assertEquals(9, grid.getChildCount());
        assertTrue(grid.getChildAt(8).getBottom() <= grid.getHeight());
    }

    @Test
    public void quietHoursAreSavedWithTheDeviceTimeZone() throws Exception {
        // A zone other than the device default, so a saved timeZone of America/New_York can only
        // come from the current default; restore() puts the original back.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        openRow(QUIET_HOURS);
        SwitchCompat quiet = main.findViewById(R.id.notification_switch);
        // Here the shared switch id is the quiet-hours switch, which is off by default with its
        // times hidden.
        assertFalse(quiet.isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.settingsNotification_quitHoursLL).getVisibility());
        quiet.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingsNotification_quitHoursLL).getVisibility());
        // Default span shown once the switch is on: 22:00 to 07:00.
        assertEquals("22:00", time(R.id.settingsNotification_quitHoursTimeFrom));
        assertEquals("07:00", time(R.id.settingsNotification_quitHoursTimeTill));
        setTime(R.id.settingsNotification_quitHoursTimeFrom, 23, 30);
        // A span over midnight, 23:30 to 06:05, is saved as given.
        setTime(R.id.settingsNotification_quitHoursTimeTill, 6, 5);

        leave();
        // The summary joins the start and end times with a dash, in the same HH:mm form that is
        // saved.
        assertEquals("23:30 - 06:05", descriptions().get(QUIET_HOURS));
        JsonObject saved = backend();
        assertTrue(saved.get("isQuietHoursActive").getAsBoolean());
        assertEquals("23:30", saved.getAsJsonObject("quietHours").get("startTime").getAsString());
        assertEquals("06:05", saved.getAsJsonObject("quietHours").get("endTime").getAsString());
        assertEquals("America/New_York", saved.get("timeZone").getAsString());

        openRow(QUIET_HOURS);
        assertTrue(((SwitchCompat) main.findViewById(R.id.notification_switch)).isChecked());
        // The reopened pickers use the 24-hour view.
        assertTrue(((TimePicker) main.findViewById(R.id.settingsNotification_quitHoursTimeFrom)).is24HourView());
        assertEquals("23:30", time(R.id.settingsNotification_quitHoursTimeFrom));
        assertEquals("06:05", time(R.id.settingsNotification_quitHoursTimeTill));
    }

    @Test
    public void keywordsAreSaved() throws Exception {
        openRow(KEYWORDS);
        // Passing false adds through the add button and passing true through the keyboard's done
        // action, so both routes are covered.
        addKeyword("dog", false);
        addKeyword("ride", true);
        addKeyword("dog", false);
        assertEquals("This word is already in the list", ShadowToast.getTextOfLatestToast());
        // An empty word sent by the done key gives a toast and adds nothing.
        addKeyword("", true);
        assertEquals("Please type a word first", ShadowToast.getTextOfLatestToast());
        addKeyword("shop", false);
        addKeyword("cat", true);
        addKeyword("tools", false);
        // Index 2 is shop, the third accepted word, so dog, ride, cat and tools remain.
        removeChip(R.id.settingsNotification_keywordsChips, 2);
        assertEquals(Arrays.asList(" dog ", " ride ", " cat ", " tools "), chips(R.id.settingsNotification_keywordsChips));

        leave();
        // The summary lists the first three words and counts the rest: four words give three names
        // plus 1.
        assertEquals("dog, ride, cat +1", descriptions().get(KEYWORDS));
        // Keywords keep their chip order in the backend, so this list is compared in order.
        assertEquals(Arrays.asList("dog", "ride", "cat", "tools"), strings(backend().getAsJsonArray("keywords")));

        openRow(KEYWORDS);
        // Reopened chips show no padding spaces.
        assertEquals(Arrays.asList("dog", "ride", "cat", "tools"), chips(R.id.settingsNotification_keywordsChips));
    }

    @Test
    public void aFailedFirstLoadShowsEmptySettings() throws Exception {
        // Clearing the cached singleton forces the next open to load from the backend again
        // instead of reusing what start() loaded.
        ReflectionHelpers.setStaticField(NotificationSettingsData.class, "ourInstance", null);
        // With the backend down that load fails, yet the screen must still finish loading and show
        // empty settings.
        BackendServer.setDown(true);
        openSettings();
        assertFalse(((SwitchCompat) main.findViewById(R.id.notification_switch)).isChecked());
        assertEquals("", descriptions().get(CATEGORIES));
    }

    /* Driving the screens */

    private void openSettings() throws InterruptedException {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opens the settings through the drawer's menu item, as a tap on it would.
        nav.getMenu().performIdentifierAction(R.id.nav_Notifications, 0);
        loaded();
    }

    /** Waits for the main screen to show the settings it loaded. */
    private void loaded() throws InterruptedException {
        AppRun.until(() -> {
            View title = main.findViewById(R.id.settingsNotification_mainActionTitle);
            // The title is shown and the latest dialog exists but is no longer showing, so the
            // loading dialog has come and gone; this also holds after a failed load.
            return title != null && title.getVisibility() == View.VISIBLE && ShadowDialog.getLatestDialog() != null
                    && !ShadowDialog.getLatestDialog().isShowing();
        });
    }

    private void openRow(int row) throws InterruptedException {
        // Taps the row, then waits until the settings list is gone, which means the row's screen
        // has replaced it.
        layOut(list()).findViewHolderForAdapterPosition(row).itemView.performClick();
        AppRun.until(() -> main.findViewById(R.id.settingsNotification_mainRecyclerView) == null);
    }

    /** Leaves a screen by its top-bar back button and waits for the main screen to load again. */
    private void leave() throws InterruptedException {
        // The same button saves the screen's changes, so leave() is how each test commits what it
        // changed.
        main.findViewById(R.id.topBar_startButton).performClick();
        loaded();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.settingsNotification_mainRecyclerView);
    }

    private static <V extends View> V layOut(V list) {
        // 720 by 1280 px is the 360 by 640 dp of the class qualifiers at the xhdpi factor of two;
        // an exact pass lets findViewHolderForAdapterPosition find bound holders for the rows
        // asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private List<String> descriptions() {
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < 4; row++) {
            View item = layOut(list()).findViewHolderForAdapterPosition(row).itemView;
            texts.add(((TextView) item.findViewById(R.id.notification_desc)).getText().toString());
        }
        return texts;
    }

    private CheckBox box(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Types into the city search, waits for the predictions and taps the first row. */
    private void pickCity(String typed, String row) throws InterruptedException {
        AutoCompleteTextView search = main.findViewById(R.id.settingsNotification_locationCityET);
        // Chip count taken before the pick, so the wait below can detect one more.
        int chips = chips(R.id.settingsNotification_locationCityChips).size();
        search.requestFocus();
        search.setText(typed);
        // Waits until the predictions for the typed text put the expected row first, because
        // position 0 is the one that gets tapped.
        AppRun.until(() -> search.getAdapter().getCount() > 0 && row.equals(search.getAdapter().getItem(0)));
        // Robolectric keeps windows hidden: the drop-down is shown and laid out as a device does by itself.
        search.showDropDown();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // The popup's list needs a layout pass before its item 0 can be clicked.
        layOut(popup.getListView());
        popup.performItemClick(0);
        // Ends when a chip has been added or when the pick was refused as a repeat.
        AppRun.until(() -> chips(R.id.settingsNotification_locationCityChips).size() > chips
                || CITY_REPEATED.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void addKeyword(String word, boolean byDoneKey) {
        EditText field = main.findViewById(R.id.settingsNotification_keywordsET);
        field.setText(word);
        // onEditorAction with IME_ACTION_DONE runs the field's editor-action handling, the same
        // path as the keyboard's done key.
        if (byDoneKey) field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        else main.findViewById(R.id.settingsNotification_keywordsAddToList).performClick();
    }

    private List<String> chips(int flexbox) {
        ViewGroup chips = main.findViewById(flexbox);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++)
            labels.add(((TextView) ((ViewGroup) chips.getChildAt(i)).getChildAt(0)).getText().toString());
        return labels;
    }

    private void removeChip(int flexbox, int index) {
        ViewGroup chip = (ViewGroup) ((ViewGroup) main.findViewById(flexbox)).getChildAt(index);
        // The chip's last child is its remove control.
        chip.getChildAt(chip.getChildCount() - 1).performClick();
    }

    private static View cell(RecyclerView grid, int position) {
        return layOut(grid).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The positions whose background shows them chosen. */
    private static HashSet<Integer> marked(RecyclerView grid) {
        HashSet<Integer> marked = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            ImageView background = cell(grid, i).findViewById(R.id.imageTitle_Background);
            // A cell counts as chosen when its background drawable was created from
            // R.drawable.shadow12_round10_bluberry.
            if (shadowOf(background.getDrawable()).getCreatedFromResId() == R.drawable.shadow12_round10_bluberry)
                marked.add(i);
        }
        return marked;
    }

    private String time(int id) {
        TimePicker picker = main.findViewById(id);
        // Zero-padded, so hour 6 and minute 5 read 06:05, matching the saved format.
        return String.format("%02d:%02d", picker.getHour(), picker.getMinute());
    }

    private void setTime(int id, int hour, int minute) {
        TimePicker picker = main.findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    /* What the app posted and what the backend keeps */

    private static JsonObject lastPosted() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sendNotificationJson");
        // The newest log message under the tag is the last body posted, parsed as one JSON object.
        return JsonParser.parseString(logs.get(logs.size() - 1).msg).getAsJsonObject();
    }

    private static JsonObject backend() {
        // Reads what the server stores for the current user's token, independently of the app's
        // cached copy.
        Request request = new Request.Builder().url("http://server.example:8080/user-notification-settings?token="
                + UserData.getInstance().getToken() + "&locale=en").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            // Rethrown as an AssertionError, so a failed fetch fails the test and callers need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        // Keeps the array order, which the keyword checks depend on.
        array.forEach(value -> values.add(value.getAsString()));
        return values;
    }
}
