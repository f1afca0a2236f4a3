/*
 * Robolectric tests that post five requests from the main screen, open the filter screen, set a
 * city, category chips or keywords, and check which request descriptions the recent and nearby
 * lists show afterwards. Data flows from startWithPostedRequests through openFilter and the pick,
 * chip and keyword helpers to next or back, which close the filter screen, resume main and read
 * both lists. The filter state lives in the RequestsData singleton and so carries across screens
 * and tests. The main and filterScreen fields hold the two controllers: openFilter pauses main and
 * back resumes it.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrarix.willing.Activities.FilterActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.Enums.UrgencyType;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Services.NewRequestService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Job 14: the filter screen, and the recent and nearby lists it narrows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealFilter.class)
public class FilterTest {

    /**
     * Each description is unique, so a set of descriptions names exactly which requests passed.
     * They are posted as Tel Aviv MEDICAL, Haifa MEDICAL, Haifa GIVE_AWAY_ITEM, Jerusalem
     * RIDE_DELIVER and Haifa MEDICAL.
     */
    private static final String INSULIN = "need insulin", WHEELCHAIR = "wheelchair for grandma",
            SOFA = "old sofa free", AIRPORT = "ride to the airport", BANDAGES = "bandages please";

    /**
     * Set by startWithPostedRequests and read by every helper that touches the main screen, so
     * those helpers need a test that posted first.
     */
    private ActivityController<MainActivity> main;
    /**
     * Replaced by each show call and torn down by back.
     */
    private ActivityController<FilterActivity> filterScreen;

    /**
     * RequestsData is a singleton, so without this reset a saved filter would still narrow the
     * lists in the next test.
     */
    @After
    public void forgetFilter() {
        RequestsData.getInstance().setFiltered(false);
        RequestsData.getInstance().setFilterOptions(null);
        RequestsData.getInstance().setFilter_selectedCity(null);
        RequestsData.getInstance().setFilter_selectedCategory(null);
        RequestsData.getInstance().setFilter_keywords(null);
    }

    /**
     * Haifa keeps WHEELCHAIR, SOFA and BANDAGES, MEDICAL drops SOFA, and the keyword leaves only
     * WHEELCHAIR. A chip added on screen is labelled with surrounding spaces, but a chip restored
     * on reopening is not.
     */
    @Test
    public void filterByCityCategoryAndKeywordThenClear() throws Exception {
        startWithPostedRequests();
        assertEquals(set(INSULIN, WHEELCHAIR, SOFA, AIRPORT, BANDAGES), lists());
        assertEquals(R.drawable.ic_filter, filterIcon());

        FilterActivity filter = openFilter();
        pickCity(filter, "Hai", "Haifa, Israel");
        chip(filter, CategoryType.MEDICAL).performClick();
        addKeyword(filter, "wheelchair", false);
        assertEquals(Arrays.asList(" wheelchair "), keywordChips(filter));
        assertEquals(set(WHEELCHAIR), next(filter));
        assertEquals(R.drawable.ic_filtered, filterIcon());

        filter = openFilter();
        // The reopened field shows only the city name, not the whole prediction row that was
        // picked.
        assertEquals("Haifa", ((TextView) filter.findViewById(R.id.filter_location)).getText().toString());
        assertTrue(chip(filter, CategoryType.MEDICAL).isSelected());
        assertEquals(Arrays.asList("wheelchair"), keywordChips(filter));
        // Clearing and then applying removes the filter, and the icon returns to ic_filter.
        filter.findViewById(R.id.topBar_endText).performClick();
        assertEquals(set(INSULIN, WHEELCHAIR, SOFA, AIRPORT, BANDAGES), next(filter));
        assertEquals(R.drawable.ic_filter, filterIcon());

        filter = openFilter(); // a keyword with "%", "&" or "=" reaches the server whole
        addKeyword(filter, "sofa", false);
        addKeyword(filter, "50% off & more", false);
        // Only SOFA matches "sofa" and nothing matches the second keyword, so the expected set
        // means a match on either keyword is enough.
        assertEquals(set(SOFA), next(filter));
    }

    @Test
    public void eachFilterAloneKeywordRulesClearAndBack() throws Exception {
        startWithPostedRequests();
        // Waits for the first load only. The unfiltered result is checked in the other test.
        lists();

        FilterActivity filter = openFilter();
        pickCity(filter, "Hai", "Haifa, Israel");
        assertEquals(set(WHEELCHAIR, SOFA, BANDAGES), next(filter));

        filter = openFilter();
        filter.findViewById(R.id.topBar_endText).performClick();
        chip(filter, CategoryType.GIVE_AWAY_ITEM).performClick();
        chip(filter, CategoryType.MEDICAL).performClick();
        // Tapping MEDICAL after GIVE_AWAY_ITEM leaves one chip selected, so the chips pick a
        // single category.
        assertEquals(1, selectedChips(filter));
        // The city was cleared, so this is MEDICAL alone: INSULIN, WHEELCHAIR and BANDAGES.
        assertEquals(set(INSULIN, WHEELCHAIR, BANDAGES), next(filter));

        filter = openFilter();
        chip(filter, CategoryType.MEDICAL).performClick();
        // Tapping the selected chip again deselects it.
        assertEquals(0, selectedChips(filter));
        addKeyword(filter, "", false);
        assertEquals(filter.getString(R.string.settingsNotification_emptyAppendError), ShadowToast.getTextOfLatestToast());
        addKeyword(filter, "sofa", false);
        addKeyword(filter, "bandages", true);
        addKeyword(filter, "the airport", true);
        // A second "sofa" is refused with the duplicate toast, so the chips stay "sofa",
        // "bandages" and "the airport".
        addKeyword(filter, "sofa", false);
        assertEquals(filter.getString(R.string.settingsNotification_keywordsAppendError), ShadowToast.getTextOfLatestToast());
        ViewGroup keywords = filter.findViewById(R.id.filter_keywordsChips);
        ((ViewGroup) keywords.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Arrays.asList(" sofa ", " the airport "), keywordChips(filter));
        assertEquals(set(SOFA, AIRPORT), next(filter));

        filter = openFilter();
        addKeyword(filter, "grandma", false);
        // Leaving by the start button drops the unsaved "grandma", and the lists keep the last
        // applied filter.
        filter.findViewById(R.id.topBar_startButton).performClick();
        assertEquals(set(SOFA, AIRPORT), back(filter));

        filter = openFilter();
        assertEquals(Arrays.asList("sofa", "the airport"), keywordChips(filter));
        // The reopened screen shows the saved keywords. Clearing empties every field, but leaving
        // without the green button keeps the old filter, and the icon stays ic_filtered.
        filter.findViewById(R.id.topBar_endText).performClick();
        assertEquals("", ((TextView) filter.findViewById(R.id.filter_location)).getText().toString());
        assertEquals(0, selectedChips(filter));
        assertEquals(0, keywordChips(filter).size());
        filter.findViewById(R.id.topBar_startButton).performClick();
        assertEquals(set(SOFA, AIRPORT), back(filter));
        assertEquals(R.drawable.ic_filtered, filterIcon());
    }

    /**
     * Under the Hebrew locale the layout is right to left, so chip 0, the one with id 0, must sit
     * against the right inner edge.
     */
    @Test
    @Config(qualifiers = "iw-w360dp-h640dp-xhdpi")
    public void categoryChipsInIdOrderStartOnTheRightInHebrew() {
        // A null intent opens the filter screen on its own, without the main screen or any posted
        // requests.
        FilterActivity filter = show(null);
        ViewGroup chips = filter.findViewById(R.id.filter_categoryChipList);
        assertEquals(9, chips.getChildCount());
        for (int i = 0; i < 9; i++) {
            CategoryType type = CategoriesData.getInstance().getCategoryKeyById(i);
            String title = CategoriesData.getInstance().getCategories(filter).get(type).getTitle();
            // Chip i carries the title of the category whose id is i, padded with one space on
            // each side.
            assertEquals(" " + title + " ", ((TextView) chips.getChildAt(i)).getText().toString());
        }
        assertEquals(chips.getWidth() - chips.getPaddingRight(), chips.getChildAt(0).getRight());
    }

    /** A registered user posts five requests through NewRequestData and its service, then opens the main screen. */
    private void startWithPostedRequests() throws InterruptedException {
        AppRun.servers();
        AppRun.registered("+972501112233", "Dana");
        AppRun.at(32.0853, 34.7818);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until both list pages exist, have stopped refreshing and have an adapter.
        AppRun.until(() -> loaded(0) && loaded(1));
        // A one-element array, so the anonymous receiver can bump a count held by this method.
        int[] posted = new int[1];
        LocalBroadcastManager.getInstance(main.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only code 200 counts. A broadcast without the extra reads as 0 and is ignored.
                if (intent.getIntExtra("serverResponseCode", 0) == 200) posted[0]++;
            }
        }, new IntentFilter("newRequestCallback"));
        post("ChIJstub-tel-aviv-yafo", CategoryType.MEDICAL, INSULIN);
        post("ChIJstub-haifa", CategoryType.MEDICAL, WHEELCHAIR);
        post("ChIJstub-haifa", CategoryType.GIVE_AWAY_ITEM, SOFA);
        post("ChIJstub-jerusalem", CategoryType.RIDE_DELIVER, AIRPORT);
        post("ChIJstub-haifa", CategoryType.MEDICAL, BANDAGES);
        // Returns only after all five posts have come back with 200.
        AppRun.until(() -> posted[0] == 5);
        main.pause().resume();
    }

    /**
     * Every request shares the same location and radius, and expires 86400000 ms (one day) after
     * now, so only the place id, the category and the text set requests apart.
     */
    private void post(String placeId, CategoryType type, String text) {
        Activity activity = main.get();
        Request request = new Request();
        request.setCategory(CategoriesData.getInstance().getCategories(activity).get(type));
        request.setUrgencyType(UrgencyType.MODERATE);
        request.setPosterName("Dana");
        request.setTelephone(UserData.getInstance().getPhoneToShow());
        request.setDescription(text);
        request.setExpireDate(new Date(System.currentTimeMillis() + 86400000L));
        City city = new City();
        city.setPlaceId(placeId);
        request.setCity(city);
        Location location = new Location("test");
        location.setLatitude(32.0);
        location.setLongitude(34.8);
        request.setLocation(location);
        request.setRadius(5000);
        NewRequestData.getInstance().setNewRequest(request);
        NewRequestData.getInstance().newRequestGetRequest(activity, "newRequestMode", "");
        // Robolectric records a started service without running it, so the service is built from
        // the recorded intent and started here by hand.
        Robolectric.buildService(NewRequestService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Tapping the main screen's end button starts the filter screen. Its intent is taken and main
     * is paused, as it would be while the filter screen covers it.
     */
    private FilterActivity openFilter() throws InterruptedException {
        main.get().findViewById(R.id.topBar_endButton).performClick();
        Intent intent = AppRun.nextStarted(main.get());
        main.pause();
        return show(intent);
    }

    /** A visible, focused window lets the city field show its drop-down and the chips be laid out. */
    private FilterActivity show(Intent intent) {
        // The property is set only while the activity is built, and cleared after, so later
        // activities are built without it.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        filterScreen = Robolectric.buildActivity(FilterActivity.class, intent).setup().windowFocusChanged(true);
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        return filterScreen.get();
    }

    private Set<String> next(FilterActivity filter) throws InterruptedException {
        // The green button applies the filter and should finish the screen, which back asserts.
        filter.findViewById(R.id.greenButton).performClick();
        return back(filter);
    }

    private Set<String> back(FilterActivity filter) throws InterruptedException {
        // Fails if the button just used did not close the filter screen.
        assertTrue(filter.isFinishing());
        filterScreen.pause().stop().destroy();
        main.resume();
        return lists();
    }

    /** The descriptions the recent list shows once both lists have loaded; the nearby list shows the same. */
    private Set<String> lists() throws InterruptedException {
        AppRun.until(() -> loaded(0) && loaded(1));
        Set<String> recent = shown(0);
        // All requests share one location, so the nearby list must show the same set as the recent
        // list.
        assertEquals(recent, shown(1));
        return recent;
    }

    /**
     * Finds the pager page by the "android:switcher:<pagerId>:<index>" tag. Index 0 is the recent
     * list and index 1 the nearby list.
     */
    private Fragment page(int index) {
        Fragment home = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View pager = home.getView().findViewById(R.id.requests_viewPager);
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    private boolean loaded(int index) {
        Fragment page = page(index);
        // Returns false instead of throwing while the pager has not yet created the page, so it
        // can be polled.
        if (page == null || page.getView() == null) return false;
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeContainer);
        RecyclerView list = page.getView().findViewById(R.id.recyclerViewFullScreen);
        return !swipe.isRefreshing() && list.getAdapter() != null;
    }

    /**
     * Binds every adapter position into a fresh holder, so rows that are not laid out on screen
     * still count. Rows without a description view are skipped, and the TreeSet makes the result
     * ignore order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Set<String> shown(int index) {
        RecyclerView list = page(index).getView().findViewById(R.id.recyclerViewFullScreen);
        RecyclerView.Adapter adapter = list.getAdapter();
        Set<String> texts = new TreeSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView description = row.itemView.findViewById(R.id.itemRequests_description);
            if (description != null) texts.add(description.getText().toString());
        }
        return texts;
    }

    private int filterIcon() {
        ImageButton icon = main.get().findViewById(R.id.topBar_endButton);
        // Tells ic_filter from ic_filtered by the resource the icon's drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Types text into the city field, waits for the predictions and taps the row with the given text. */
    private static void pickCity(FilterActivity filter, String typed, String row) throws InterruptedException {
        AutoCompleteTextView city = filter.findViewById(R.id.filter_location);
        city.requestFocus();
        city.setText(typed);
        // The predictions arrive asynchronously, so this polls until the drop-down shows at least
        // one row.
        AppRun.until(() -> city.isPopupShowing() && city.getAdapter().getCount() > 0);
        assertEquals(row, city.getAdapter().getItem(0));
        // The drop-down row is tapped through the popup window Robolectric last recorded.
        ListPopupWindow popup = shadowOf(filter.getApplication()).getLatestListPopupWindow();
        popup.performItemClick(0);
        assertEquals(row, city.getText().toString());
        AppRun.until(() -> ReflectionHelpers.getField(filter, "selectedCity") != null); // the place has arrived
    }

    private static View chip(FilterActivity filter, CategoryType type) {
        ViewGroup chips = filter.findViewById(R.id.filter_categoryChipList);
        // Relies on the chips being laid out in category id order, which the Hebrew test checks.
        return chips.getChildAt(CategoriesData.getInstance().getCategories(filter).get(type).getId());
    }

    private static int selectedChips(FilterActivity filter) {
        ViewGroup chips = filter.findViewById(R.id.filter_categoryChipList);
        int selected = 0;
        for (int i = 0; i < chips.getChildCount(); i++) if (chips.getChildAt(i).isSelected()) selected++;
        return selected;
    }

    /**
     * With byDoneKey set, the keyboard's Done action is sent to the field. Otherwise the add
     * button is tapped.
     */
    private static void addKeyword(FilterActivity filter, String word, boolean byDoneKey) {
        EditText keyword = filter.findViewById(R.id.filter_keyword);
        keyword.setText(word);
        if (byDoneKey) keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        else filter.findViewById(R.id.filter_addKeyword).performClick();
    }

    /**
     * Each keyword chip is a group whose child 0 is the label and whose child 1 is the remove
     * control.
     */
    private static List<String> keywordChips(FilterActivity filter) {
        ViewGroup keywords = filter.findViewById(R.id.filter_keywordsChips);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < keywords.getChildCount(); i++)
            labels.add(((TextView) ((ViewGroup) keywords.getChildAt(i)).getChildAt(0)).getText().toString());
        return labels;
    }

    private static Set<String> set(String... texts) {
        return new TreeSet<>(Arrays.asList(texts));
    }
}
