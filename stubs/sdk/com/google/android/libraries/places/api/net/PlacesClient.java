// Stand-in for the Places SDK for Android
// (com.google.android.libraries.places.api.net.PlacesClient): the calls the app makes.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/** Made by Places.createClient. Both calls run off the main thread; listeners run on it. */
public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
