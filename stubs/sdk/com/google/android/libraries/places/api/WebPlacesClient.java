// Stand-in for the Places SDK for Android: the PlacesClient behind Places.createClient. It calls
// the Places web service (autocomplete/json and details/json) with OkHttp and reads its JSON.
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A service status other than OK (or ZERO_RESULTS for autocomplete) fails the task with an
 * IOException naming the status, as does an HTTP error or a network failure.
 */
final class WebPlacesClient implements PlacesClient {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/";

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Daemon threads, so a waiting call never keeps the process alive. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "places-client");
        thread.setDaemon(true);
        return thread;
    });

    private final String apiKey;
    private final String language;

    WebPlacesClient(String apiKey, String language) {
        this.apiKey = apiKey;
        this.language = language;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            String query = request.getQuery() != null ? request.getQuery() : "";
            HttpUrl.Builder url = HttpUrl.get(BASE_URL + "autocomplete/json").newBuilder()
                    .addQueryParameter("input", query);
            // Only CITIES is sent, as types=(cities); any other type filter is dropped, so the
            // results are not narrowed the way the SDK narrows them.
            if (request.getTypeFilter() == TypeFilter.CITIES) url.addQueryParameter("types", "(cities)");
            url.addQueryParameter("language", language).addQueryParameter("key", apiKey);

            JsonObject json = get(url.build());
            String status = status(json);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (status.equals("ZERO_RESULTS")) return FindAutocompletePredictionsResponse.newInstance(predictions);
            if (!status.equals("OK")) throw failure(status, json);

            for (JsonElement element : json.getAsJsonArray("predictions")) {
                JsonObject prediction = element.getAsJsonObject();
                predictions.add(new AutocompletePrediction(prediction.get("place_id").getAsString(),
                        prediction.get("description").getAsString()));
            }
            return FindAutocompletePredictionsResponse.newInstance(predictions);
        });
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            List<String> fields = new ArrayList<>();
            // Only ID, NAME and LAT_LNG map to web-service fields; any other requested field is
            // left out of the request and never set on the Place, where the SDK would fill it in.
            for (Place.Field field : request.getPlaceFields()) {
                switch (field) {
                    case ID:
                        fields.add("place_id");
                        break;
                    case NAME:
                        fields.add("name");
                        break;
                    case LAT_LNG:
                        fields.add("geometry");
                        break;
                }
            }
            HttpUrl url = HttpUrl.get(BASE_URL + "details/json").newBuilder()
                    .addQueryParameter("place_id", request.getPlaceId())
                    .addQueryParameter("fields", String.join(",", fields))
                    .addQueryParameter("language", language)
                    .addQueryParameter("key", apiKey)
                    .build();

            JsonObject json = get(url);
            String status = status(json);
            if (!status.equals("OK")) throw failure(status, json);

            JsonObject result = json.getAsJsonObject("result");
            Place.Builder place = Place.builder();
            List<Place.Field> wanted = request.getPlaceFields();
            if (wanted.contains(Place.Field.ID) && result.has("place_id"))
                place.setId(result.get("place_id").getAsString());
            if (wanted.contains(Place.Field.NAME) && result.has("name"))
                place.setName(result.get("name").getAsString());
            if (wanted.contains(Place.Field.LAT_LNG) && result.has("geometry")) {
                JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
                place.setLatLng(new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
            }
            return FetchPlaceResponse.newInstance(place.build());
        });
    }

    private static JsonObject get(HttpUrl url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("Places web service answered HTTP " + response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static String status(JsonObject json) {
        return json.has("status") ? json.get("status").getAsString() : "";
    }

    /**
     * The SDK fails Places tasks with an ApiException that carries a status code; this stub fails
     * them with an IOException whose message names the web-service status, so a check for
     * ApiException never matches here.
     */
    private static IOException failure(String status, JsonObject json) {
        String message = json.has("error_message") ? ": " + json.get("error_message").getAsString() : "";
        return new IOException("Places web service status " + status + message);
    }
}
