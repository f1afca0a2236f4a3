/*
 * Finds the device's most accurate cached location and saves its coordinates to the "location"
 * preferences file. It falls back to the saved coordinates when no permission is granted or no
 * provider has a fix. The location field lives as long as the object, so a later call replaces it
 * only with a fix that has a smaller accuracy radius. It also reports the activity's current
 * locale.
 */
package com.lanrarix.willing.Utils.Location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.Locale;

public class MyLocation
{
    private Location location;

    private final String KEY_SHARED_LATITUDE = "latitude";
    private final String KEY_SHARED_LONGITUDE = "longitude";
    private final String KEY_SHARED_LOCATION = "location";

    private final Activity mActivity;


    public MyLocation(Activity activity)
    {
        this.mActivity = activity;
    }

    public Location getLastKnownLocation()
    {
        // Either fine or coarse permission is enough to read cached fixes.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            // true limits the list to enabled providers.
            List<String> providers = locationManager.getProviders(true);

            for (String provider : providers)
            {
                Location l = locationManager.getLastKnownLocation(provider);

                if (l == null)
                {
                    continue;
                }
                // Accuracy is a radius in metres, so smaller wins: a 12 m fix replaces a 30 m one.
                if (location == null || l.getAccuracy() < location.getAccuracy())
                {
                    location = l;
                    // Saved on each improvement, so the stored pair ends as the best fix of this
                    // pass.
                    saveLastLocationToLocalStorage(l);
                }
            }

            // No enabled provider had a cached fix. The stored place is not kept in the field,
            // whose accuracy of 0 no later fix could beat.
            if(location == null)
            {
                return getLastLocationFromLocalStorage();
            }
        }
        else
        {
            // Without permission only the stored pair is available.
            return getLastLocationFromLocalStorage();
        }

        return location;
    }

    private void saveLastLocationToLocalStorage(Location loc)
    {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(KEY_SHARED_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stored as floats, which keep about seven significant digits, so 52.5123456 comes back
        // near 52.51235.
        editor.putFloat(KEY_SHARED_LATITUDE, (float) loc.getLatitude());
        editor.putFloat(KEY_SHARED_LONGITUDE, (float) loc.getLongitude());

        editor.apply();
    }

    private Location getLastLocationFromLocalStorage()
    {
        Location loc = new Location("dummyprovider");
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(KEY_SHARED_LOCATION, Context.MODE_PRIVATE);

        // Defaults to 0 when nothing was ever saved, giving latitude and longitude 0.
        loc.setLatitude(sharedPreferences.getFloat(KEY_SHARED_LATITUDE, 0));
        loc.setLongitude(sharedPreferences.getFloat(KEY_SHARED_LONGITUDE, 0));

        return loc;
    }

    public Locale getCurrentLocale()
    {
        // Android N and later hold a locale list; its first entry is the main one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return mActivity.getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            return mActivity.getResources().getConfiguration().locale;
        }

    }
}
