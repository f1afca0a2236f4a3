// Stand-in for the Places SDK for Android
// (com.google.android.libraries.places.api.model.AutocompletePrediction): one suggestion of an
// autocomplete request.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;
    private final List<int[]> matches;

    /**
     * Made by the client stand-in. matches holds {offset, length} pairs: the parts of fullText that
     * match the query.
     */
    public AutocompletePrediction(String placeId, String fullText, List<int[]> matches) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matches = new ArrayList<>(matches);
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The whole description, e.g. "Tel Aviv-Yafo, Israel", with style (if any) on the matched parts. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle == null) return text;
        for (int[] match : matches) {
            int start = Math.max(0, Math.min(fullText.length(), match[0]));
            int end = Math.max(start, Math.min(fullText.length(), match[0] + match[1]));
            if (end > start)
                text.setSpan(CharacterStyle.wrap(matchStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public String toString() {
        return fullText;
    }
}
