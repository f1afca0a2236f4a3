// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api.model.TypeFilter):
// the kind of places an autocomplete request may return.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /** Cities only: sent to the web service as types=(cities). */
    CITIES
}
