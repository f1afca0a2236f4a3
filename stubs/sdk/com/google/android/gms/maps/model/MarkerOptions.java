// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions): what
// GoogleMap.addMarker draws.
package com.google.android.gms.maps.model;

/** Builder-style options; each setter returns this. */
public final class MarkerOptions {

    /**
     * Only position, title and icon are kept; the SDK's snippet, anchor, alpha and other options
     * don't exist in this stub.
     */
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
