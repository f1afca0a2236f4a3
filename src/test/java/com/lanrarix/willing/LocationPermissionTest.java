/*
 * Drives the home screen's fine-location permission flow. One registered user posts a request with
 * coordinates, and a second user opens the home screen, which asks for the permission on its own.
 * A grant hides the error bar and lets a simulated GPS fix reach both the distance texts on the
 * rows and the "location" preferences. A denial keeps the bar, and tapping it asks again or opens
 * the app's settings page, depending on the rationale flag. A third test calls the permission and
 * location helpers directly on a bare activity that has no error bar.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.Location.getLocation;
import com.lanrarix.willing.Utils.UtilPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The location permission the home screen asks for, and the fix it leads to (job 36). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationPermissionTest {

    /**
     * A one-element array used for the dialog checks, the grants and the rationale flags, matching
     * the single permission the home screen requests.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Kept so that tests can pause and resume the home screen, which is how they trigger its
     * resume-time handling.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void home() throws Exception {
        AppRun.servers();
        // Resets the static denied flag so that each test starts from not-denied.
        UtilPermissions.setLocationPermissionDenied(false);
        AppRun.registered("+972509876543", "Dana");
        // Posted as the first user: a request at 32.0988, 34.7818 that expires one day (86400000
        // ms) from now, so the second user's list has a row whose distance can be read.
        new HttpGetRequestExecute().Post("{\"categoryType\":\"4\",\"urgencyType\":\"MODERATE\","
                + "\"userName\":\"Dana\",\"phone\":\"0509876543\",\"content\":\"Need a charger\","
                + "\"expireDate\":" + (System.currentTimeMillis() + 86400000L) + ",\"cityId\":\"\","
                + "\"lat\":32.0988,\"lng\":34.7818,\"radius\":0}", HttpRequests.NEW_REQUEST);
        // The home screen is then opened under this second registered number.
        AppRun.registered("+972501234567", "Noa");
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class, AppRun.nextStarted(loading)).setup();
        main = controller.get();
        // Waits for the request lists to become visible, since they load asynchronously.
        AppRun.until(() -> main.findViewById(R.id.homeScreen_requestsLists).getVisibility() == View.VISIBLE);
    }

    @Test
    public void grantedTheFixIsSavedAndRequestsCarryDistancesFromIt() throws Exception {
        // Before any fix exists, the row's distance text holds a dash.
        AppRun.until(() -> distances().contains("-"));
        // Answers the permission request the home screen started by itself during setup.
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, main.findViewById(R.id.requests_locationPermissionErrorLL).getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setAccuracy(10);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Pausing and resuming makes the screen pick up the new fix. The expected 1.5 km follows
        // from latitudes 32.0853 and 32.0988 on one longitude: 0.0135 degrees at about 111 km per
        // degree.
        controller.pause().resume();
        String km = "1.5 " + main.getString(R.string.requestDetails_km);
        AppRun.until(() -> distances().contains(km));
        // The fix is stored as floats, hence the 1e-5 tolerance.
        SharedPreferences saved = main.getSharedPreferences("location", Context.MODE_PRIVATE);
        assertEquals(32.0853, saved.getFloat("latitude", 0), 1e-5);
        assertEquals(34.7818, saved.getFloat("longitude", 0), 1e-5);
    }

    @Test
    public void deniedTheErrorBarAsksAgainOrOpensTheSettings() throws Exception {
        // Denies the dialog that was opened during setup.
        answer(PackageManager.PERMISSION_DENIED);
        View errorBar = main.findViewById(R.id.requests_locationPermissionErrorLL);
        assertEquals(View.VISIBLE, errorBar.getVisibility());

        // The identity check after the resume shows that a denial alone does not make the screen
        // ask again on resume.
        Object asked = shadowOf(main).getLastRequestedPermission();
        controller.pause().resume();
        assertEquals(View.VISIBLE, errorBar.getVisibility());
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        // While a rationale would still be shown, a tap on the bar opens the permission dialog
        // again, and the test denies it a second time.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(FINE[0], true);
        errorBar.performClick();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, errorBar.getVisibility());

        // Once the system reports no rationale, as it does after a permanent denial, the tap opens
        // this app's details page in the system settings instead.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(FINE[0], false);
        errorBar.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), settings.getData());
    }

    @Test
    public void withoutTheErrorBarEitherAnswerWorksAndTheFixTaskEndsAndReplacesTheStoredPlace() throws Exception {
        // A plain Activity has no error bar, so the location helpers run here without the home
        // screen's views.
        Activity bare = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) bare.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(bare.getApplication()).grantPermissions(FINE);
        // With both providers disabled, the fix task must still reach FINISHED rather than wait
        // forever.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        getLocation noProvider = new getLocation(bare);
        noProvider.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppRun.until(() -> noProvider.getStatus() == AsyncTask.Status.FINISHED);
        // Stores a place that MyLocation then returns as its last known location.
        AppRun.at(31.25, 34.79);
        MyLocation myLocation = new MyLocation(bare);
        assertEquals(31.25, myLocation.getLastKnownLocation().getLatitude(), 1e-5);

        // Empty result arrays, as Android delivers for an interrupted request, count as a denial.
        new UtilPermissions(bare).onRequestPermissionsResult(new String[0], new int[0]);
        assertTrue(UtilPermissions.isLocationPermissionDenied());
        new UtilPermissions(bare).onRequestPermissionsResult(FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(UtilPermissions.isLocationPermissionDenied());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A grant while GPS is enabled registers exactly one location update listener.
        new UtilPermissions(bare).onRequestPermissionsResult(FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setAccuracy(10);
        shadowOf(manager).simulateLocation(fix);
        // The listener is removed once a fix arrives, and that fix replaces the stored place.
        AppRun.until(() -> shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertEquals(32.0853, myLocation.getLastKnownLocation().getLatitude(), 1e-5);
    }

    /** Answers the permission dialog the app opened for the fine location, as the system does. */
    private void answer(int result) {
        // Robolectric records the permission request as an activity started for a result with the
        // system's REQUEST_PERMISSIONS action. The reply below copies the extras that the system
        // dialog returns.
        Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        assertArrayEquals(FINE, dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Granting in the shadow application first keeps later permission checks consistent with
        // the result being reported.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(main.getApplication()).grantPermissions(FINE);
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", FINE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** The distance texts on the rows of the request lists. */
    private List<String> distances() {
        List<String> found = new ArrayList<>();
        // Walks the entire window rather than one list, so rows from every request list are
        // included.
        collect(main.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth-first over the view tree, adding the text of each view that has the distance id. It
     * assumes such views are TextViews.
     */
    private static void collect(View view, List<String> found) {
        if (view.getId() == R.id.itemRequests_distance) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
