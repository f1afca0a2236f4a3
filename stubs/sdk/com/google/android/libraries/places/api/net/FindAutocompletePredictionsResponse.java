// Stand-in for the Places SDK for Android
// (com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsResponse {

    private final List<AutocompletePrediction> predictions;

    private FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = Collections.unmodifiableList(new ArrayList<>(predictions));
    }

    public static FindAutocompletePredictionsResponse newInstance(List<AutocompletePrediction> predictions) {
        return new FindAutocompletePredictionsResponse(predictions);
    }

    /** The suggestions in the service's order; empty when nothing matched. */
    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
