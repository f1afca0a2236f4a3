// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker placed on
// the map by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

/**
 * Keeps the position, title and icon it was added with, and whether its info window (the title
 * drawn above it) is shown. The map redraws through onChange.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final Runnable onChange;
    private boolean infoWindowShown;

    /** Made by the map stand-in; onChange asks the map to redraw. */
    public Marker(MarkerOptions options, Runnable onChange) {
        if (options.getPosition() == null) throw new IllegalArgumentException("a position is required");
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in accessor (not in the real SDK): the icon, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Shows the title above the marker; a marker with no title shows nothing. */
    public void showInfoWindow() {
        if (title == null) return;
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
