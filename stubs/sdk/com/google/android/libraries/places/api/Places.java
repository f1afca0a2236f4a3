// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api.Places): keeps
// the API key and makes clients that call the Places web service.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Locale;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("API Key must not be null or empty.");
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    /** A client that sends the key given to initialize and the app's current language. */
    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new WebPlacesClient(apiKey, locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage());
    }
}
