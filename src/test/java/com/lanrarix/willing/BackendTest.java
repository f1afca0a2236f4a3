/*
 * Runs the app's data singletons and GoogleApiParser against the local backend and Google servers
 * under Robolectric. Each test first calls AppRun.servers(), which empties the backend, and then
 * uses a bare Activity as its context. The post helper builds a Request as the new request screens
 * would and lets NewRequestData start NewRequestService. It then runs that recorded service by
 * hand and waits on the main looper for the result code the service broadcasts. Tests read
 * requests back through the same list calls the screens use.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Enums.UrgencyType;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Services.NewRequestService;
import com.lanrarix.willing.Utils.FormatDate;
import com.lanrarix.willing.Utils.Json.JsonParser;
import com.lanrarix.willing.Utils.Location.GoogleApiParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The app's own data classes against the backend and Google stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppRun.servers();
        // A plain Activity is enough here: it serves as the Context for the data calls, and post
        // reads the service it started from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void registersPostsAndReadsTheRequestBackInTheLists() throws Exception {
        AppRun.at(32.0684, 34.8248);
        // UserData is a process singleton that may keep an id from an earlier test, so it is
        // zeroed first; the assertNotEquals below then shows that registration set a new id.
        UserData.getInstance().setUserId(0);
        AppRun.registered("+972503333333", "Noa");
        assertNotEquals(0, UserData.getInstance().getUserId());

        // 200 is the code the service broadcasts when the backend accepts the post.
        assertEquals(200, post(activity, CategoryType.MEDICAL, "A ride to the clinic tomorrow morning", 32.0853, 34.7818));

        // The extra parameters are appended to the query as given; DISTANCE_ASC sorts by distance
        // from the fix that AppRun.at saved above.
        List<Request> nearby = RequestsData.getInstance().getRequestsByParams(activity, HttpRequests.FILTERED_REQUESTS,
                "&status=OPEN&sortBy=DISTANCE_ASC&locale=en");
        assertEquals(1, nearby.size());
        Request request = nearby.get(0);
        assertEquals("A ride to the clinic tomorrow morning", request.getDescription());
        assertEquals(CategoryType.MEDICAL, request.getCategory().getKey());
        assertEquals("Tel Aviv-Yafo", request.getCity().getName());
        // The expected phone is getPhoneToShow as AppRun.registered builds it: the four-character
        // "+972" prefix is replaced by "0".
        assertEquals("0503333333", request.getTelephone());
        assertEquals(activity.getString(R.string.status_open), request.getStatus());
        assertEquals(UserData.getInstance().getUserId(), request.getUserId());
        // The expected distance comes from Android's own formula over the same two points, in
        // metres; it is divided by 1000 because the request holds kilometres, and a gap of 0.05 km
        // is allowed.
        float[] metres = new float[1];
        Location.distanceBetween(32.0684, 34.8248, 32.0853, 34.7818, metres);
        assertEquals(metres[0] / 1000, request.getDistance(), 0.05);

        List<Request> mine = RequestsData.getInstance().getMyRequests(activity, HttpRequests.FILTERED_REQUESTS);
        assertEquals(request.getId(), mine.get(0).getId());
        // Only the locale parameter differs from the first query, and the same request comes back
        // with its city name in Hebrew.
        List<Request> hebrew = RequestsData.getInstance().getRequestsByParams(activity, HttpRequests.FILTERED_REQUESTS,
                "&status=OPEN&sortBy=TIME_DESC&locale=iw");
        assertEquals("תל אביב-יפו", hebrew.get(0).getCity().getName());
    }

    @Test
    public void geocodesAPointToItsCityNameAndPlaceId() {
        GoogleApiParser haifa = new GoogleApiParser(location(32.80, 34.99), Locale.ENGLISH);
        assertEquals("Haifa", haifa.getCityName());
        assertEquals("ChIJstub-haifa", haifa.getCityId());
        assertEquals("חיפה", new GoogleApiParser(location(32.80, 34.99), new Locale("iw")).getCityName());

        // A point with no city gives empty strings for both the name and the id, not null.
        GoogleApiParser sea = new GoogleApiParser(location(33.5, 32.0), Locale.ENGLISH);
        assertEquals("", sea.getCityName());
        assertEquals("", sea.getCityId());
    }

    @Test
    public void aMissingDateGivesTheDefaultDateInADateOnlyPattern() {
        // The empty JSON object has no expireDate field, so getDate falls back to its default
        // date, and the assertion checks how that default prints in the date-only pattern.
        Date day = new JsonParser("{}").getDate("expireDate", FormatDate.datePattern_Date);
        assertEquals("01/01/2017", new FormatDate().getString(day, FormatDate.datePattern_Date));
    }

    @Test
    public void anUnknownTokenGetsNothing() throws Exception {
        AppRun.registered("+972504444444", "Gil");
        assertEquals(200, post(activity, CategoryType.GENERAL, "Someone to water the plants", 32.0853, 34.7818));

        // The backend never issued this token. The list call then returns an empty list instead of
        // failing, and the post gets 401.
        UserData.getInstance().setToken("unknown");
        assertTrue(RequestsData.getInstance().getMyRequests(activity, HttpRequests.FILTERED_REQUESTS).isEmpty());
        assertEquals(401, post(activity, CategoryType.GENERAL, "Someone to water the plants", 32.0853, 34.7818));
    }

    /**
     * Posts a request by the current user at a point, with the city geocoded there, as the new
     * request pages and NewRequestService do; returns the code the service broadcasts.
     */
    static int post(Activity activity, CategoryType category, String text, double lat, double lng) throws InterruptedException {
        Location location = location(lat, lng);
        GoogleApiParser place = new GoogleApiParser(location, Locale.ENGLISH);
        City city = new City();
        city.setName(place.getCityName());
        city.setPlaceId(place.getCityId());
        Request request = new Request();
        // Categories come back keyed by CategoryType, so the map lookup picks the full category
        // object for the key.
        request.setCategory(CategoriesData.getInstance().getCategories(activity).get(category));
        request.setDescription(text);
        request.setLocation(location);
        request.setCity(city);
        request.setUrgencyType(UrgencyType.MODERATE);
        // 86400000 ms is one day, so the request expires a day after it is posted.
        request.setExpireDate(new Date(System.currentTimeMillis() + 86400000L));
        request.setRadius(5000);
        request.setPosterName(UserData.getInstance().getName());
        request.setTelephone(UserData.getInstance().getPhoneToShow());
        NewRequestData.getInstance().setNewRequest(request);
        // The NewRequestData singleton can still hold an image to delete from an earlier post, so
        // it is cleared to keep this post free of deletions.
        NewRequestData.getInstance().setImageToDelete(null);
        // "newRequestMode" with an empty id posts a new request; an edit passes "editMode" and the
        // request id instead.
        NewRequestData.getInstance().newRequestGetRequest(activity, "newRequestMode", "");

        // A one-element array lets the receiver below write its result; -1 means no broadcast yet,
        // and a broadcast with no code extra gives 0.
        int[] code = {-1};
        // The receiver is registered before the service runs, so its broadcast is not missed. It
        // unregisters itself, so a later post does not write into this call's array.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getIntExtra("serverResponseCode", 0);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }, new IntentFilter("newRequestCallback"));
        // Robolectric records the service start without running it; here the recorded intent is
        // taken from the activity's shadow and handled on the test thread.
        Robolectric.buildIntentService(NewRequestService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
        // LocalBroadcastManager delivers through the main looper, which AppRun.until keeps idling
        // until the code arrives.
        AppRun.until(() -> code[0] != -1);
        return code[0];
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
