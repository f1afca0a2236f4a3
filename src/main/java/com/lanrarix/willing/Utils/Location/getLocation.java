package com.lanrarix.willing.Utils.Location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Registers itself for updates before the task runs. The background step finishes after the first
 * fix arrives, or at once when no updates could be requested.
 */
public class getLocation extends AsyncTask<String, Void, Location> implements LocationListener
{
    private LocationManager locationManager;
    /**
     * volatile, so the background loop sees the value written by the listener callback on another
     * thread.
     */
    private volatile Location myLocation;
    private boolean isUpdatesRequested;

    private Activity mActivity;

    public getLocation(Activity activity)
    {
        this.mActivity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )
        {
            locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

            boolean isNetwork_Enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPS_Enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // GPS is preferred over network when both are enabled
            String provider = (isNetwork_Enabled) ? LocationManager.NETWORK_PROVIDER : "";
                   provider = (isGPS_Enabled) ? LocationManager.GPS_PROVIDER : provider;

            // provider is empty when neither network nor GPS is enabled, and then no updates are
            // requested.
            if (!provider.equals(""))
            {
                // Zero minimum time and distance deliver every update. Callbacks come on the
                // looper of this UI thread.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                isUpdatesRequested = true;
            }
        }
    }

    @Override
    protected Location doInBackground(String... strings)
    {
        // Without requested updates no fix can come. Otherwise exits once onLocationChanged has set
        // the field, and returns that fix.
        while (isUpdatesRequested && this.myLocation == null)
        {
            // waiting for location service...
        }
        return this.myLocation;
    }

    @Override
    protected void onPostExecute(Location location)
    {
        super.onPostExecute(location);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        this.myLocation = location;
        // The first fix is all the task waits for, so the updates stop here.
        locationManager.removeUpdates(this);
        Log.d("LocationUpdates", "Latitude: "+ location.getLatitude()+
                                         ", Longitude: " + location.getLongitude()+
                                         ", ProviderBy: " + location.getProvider());

    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }
}
