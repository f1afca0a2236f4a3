package com.lanrarix.willing.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Location.getLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for asking the user for permissions and updating the views accordingly.
 * Methods:
 * checkLocationPermission - requests the location permission when it hasn't been granted yet,
 * or shows the error view when it has been denied before.
 *
 * onRequestPermissionsResult - handles the user's answer to the permission request.
 * If the permission has been granted we are getting the user location [getLocation], and
 * when it is denied it will show an error and on click open the application settings: initLocationErrorMessage
 * */

public class UtilPermissions {
    public static final int LOCATION_REQUEST_CODE = 2000, CALL_REQUEST_CODE = 3000;
    /**
     * Static, so a denial is remembered across instances and activities for the life of the
     * process. It is not persisted.
     */
    private static boolean isLocationPermissionDenied;
    private Activity mActivity;
    private LinearLayout locationPermissionErrorLL;

    public UtilPermissions(Activity activity){
        mActivity = activity;
        initUiViews();
    }

    private void initUiViews(){
        locationPermissionErrorLL = mActivity.findViewById(R.id.requests_locationPermissionErrorLL);
    }

    /**
     * True below API 23 or when context or permissions is null. Otherwise true only if every
     * listed permission is granted; an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null){
            for(String permission: permissions){
                if(ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Request location permission
     * */
    public void checkLocationPermission(){
        // Once denied in this process, no system dialog is shown again; the error view takes its
        // place.
        if(!isLocationPermissionDenied()) {
            boolean hasLocationPermission = hasPermissions(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!hasLocationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requestPermissions exists on Activity only from M, hence the repeated SDK check.
                mActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            }

            // The error view may be absent from the layout, so it is checked for null here and
            // below.
            if (locationPermissionErrorLL != null) locationPermissionErrorLL.setVisibility(View.GONE);
        }
        else initLocationErrorMessage();
    }

    /**
     * Does nothing without locationPermissionErrorLL. A tap asks again while the system still
     * permits a rationale; otherwise it opens app settings, where the user can grant it manually.
     */
    private void initLocationErrorMessage(){
        if (locationPermissionErrorLL == null) return;
        locationPermissionErrorLL.setVisibility(View.VISIBLE);
        locationPermissionErrorLL.setOnClickListener(view -> {
            if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            }
            else goToApplicationSettings();
        });
    }

    /** Go to Application Details*/
    private void goToApplicationSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Pairs each permission with its result by position. An interrupted request delivers empty
     * arrays, so ACCESS_FINE_LOCATION is missing from the map: that counts as denied.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults){
        Map<String, Integer> map = new HashMap<>();
        int i = 0;
        for(String p: permissions){
            map.put(p, grantResults[i++]);
        }

        if(!map.containsKey(Manifest.permission.ACCESS_FINE_LOCATION) || map.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
           initLocationErrorMessage();
            setLocationPermissionDenied(true);
        }
        else{
            setLocationPermissionDenied(false);
            if (locationPermissionErrorLL != null) locationPermissionErrorLL.setVisibility(View.GONE);
            // Only after a grant is the location fetched in the background.
            new getLocation(mActivity).execute();
        }
    }

    public static boolean isLocationPermissionDenied() {
        return isLocationPermissionDenied;
    }

    public static void setLocationPermissionDenied(boolean isLocationPermissionDenied) {
        UtilPermissions.isLocationPermissionDenied = isLocationPermissionDenied;
    }
}
