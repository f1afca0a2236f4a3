// Stand-in for the Places SDK for Android
// (com.google.android.libraries.places.api.model.AutocompletePrediction): one suggestion of an
// autocomplete request.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    /** Made by the client stand-in. */
    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The whole description, e.g. "Tel Aviv-Yafo, Israel". The app passes no style, so none is applied. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }

    @Override
    public String toString() {
        return fullText;
    }
}
