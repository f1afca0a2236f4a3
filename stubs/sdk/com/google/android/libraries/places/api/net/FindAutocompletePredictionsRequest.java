// Stand-in for the Places SDK for Android
// (com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.TypeFilter;

/** The text typed so far and an optional type filter (null: any place). */
public final class FindAutocompletePredictionsRequest {

    private final String query;
    private final TypeFilter typeFilter;

    private FindAutocompletePredictionsRequest(Builder builder) {
        this.query = builder.query;
        this.typeFilter = builder.typeFilter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public TypeFilter getTypeFilter() {
        return typeFilter;
    }

    /**
     * Unlike the SDK's builder, this one sets only the query and type filter: no location bias,
     * countries, origin or session token.
     */
    public static final class Builder {
        private String query;
        private TypeFilter typeFilter;

        private Builder() {
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
