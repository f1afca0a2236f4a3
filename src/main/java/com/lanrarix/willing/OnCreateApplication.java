/*
 * Sets up process-wide services once when the application starts. It reads the maps and places API
 * keys from string resources into static fields, turns on crash report collection, initializes the
 * Places SDK with the stored places key, loads country data, computes the app signatures for SMS
 * auto-retrieval and installs a StrictMode VM policy. Other code reads the keys through the static
 * getters and can replace them through the setters.
 */
package com.lanrarix.willing;

import android.app.Application;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrarix.willing.Data.DataManger.CountriesData;
import com.lanrarix.willing.Utils.Sms_Verification.AppSignatureHelper;

public class OnCreateApplication extends Application {

    /**
     * Both keys stay null until initKeys runs in onCreate.
     */
    private static String googleMapsKey, googlePlacesKey;

    static {
        // The static block runs once when the class loads, before onCreate. It lets compat code
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before initGooglePlaces, which reads the places key stored here.
        initKeys();
        initFirebaseCrashlytics();
        initGooglePlaces();
        initCountries();
        initAppSignatureForAutoSMS();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private void initAppSignatureForAutoSMS() {
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        // The returned signatures are not kept here.
        appSignatureHelper.getAppSignatures();

    }
    private void initCountries() {
        CountriesData.getInstance().initCountries(this);
    }
    private void initGooglePlaces() {
        // Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getGooglePlacesKey());
        }
    }
    private void initFirebaseCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
    private void initKeys() {
        setGoogleMapsKey(getResources().getString(R.string.google_maps_key));
        setGooglePlacesKey(getResources().getString(R.string.google_places_key));
    }

    public static void setGoogleMapsKey(String key) {
        OnCreateApplication.googleMapsKey = key;
    }
    public static void setGooglePlacesKey(String key) {
        OnCreateApplication.googlePlacesKey = key;
    }

    public static String getGoogleMapsKey() {
        return OnCreateApplication.googleMapsKey;
    }
    public static String getGooglePlacesKey() {
        return OnCreateApplication.googlePlacesKey;
    }
}
