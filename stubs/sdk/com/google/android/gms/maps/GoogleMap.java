// Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap): the map of a
// SupportMapFragment, holding its markers, its camera and its click listeners. No tiles are drawn.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen and map meet through a flat projection around the camera target: at zoom z one degree
 * spans 256 * 2^z / 360 dp, on both axes. A tap on the view goes to the marker under it, or else
 * becomes a LatLng for the map-click listener.
 *
 * Besides the SDK members the app calls, it offers a few for tests (marked "stand-in"):
 * performMapClick, getMarkers, getCameraTarget.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click; false lets the map show the info window and centre it. */
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private View view;

    GoogleMap() {
    }

    /** The fragment hands over its current view (null once it is destroyed). */
    void attach(View view) {
        this.view = view;
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        redraw();
    }

    /** Moves the camera to the update's target and zoom. The move is immediate, not animated. */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        redraw();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stand-in: what a tap on the map at latLng does (no marker hit). */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    /** Stand-in: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in: the point at the centre of the view. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** A tap at view pixel (x, y): the topmost marker whose icon covers it, else a map click. */
    void onTap(float x, float y, float iconWidth, float iconHeight) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreen(marker.getPosition());
            float w = marker.getIcon() != null ? marker.getIcon().getBitmap().getWidth() : iconWidth;
            float h = marker.getIcon() != null ? marker.getIcon().getBitmap().getHeight() : iconHeight;
            // The icon is anchored at its bottom centre.
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
                onMarkerTap(marker);
                return;
            }
        }
        performMapClick(fromScreen(x, y));
    }

    private void onMarkerTap(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        cameraTarget = marker.getPosition();
        redraw();
    }

    /** View pixels per degree at the current zoom. */
    float pixelsPerDegree() {
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        return (float) (256.0 * density * Math.pow(2, cameraZoom) / 360.0);
    }

    PointF toScreen(LatLng latLng) {
        float scale = pixelsPerDegree();
        double dLng = latLng.longitude - cameraTarget.longitude;
        // Take the short way round the antimeridian.
        if (dLng > 180) dLng -= 360;
        if (dLng < -180) dLng += 360;
        float x = width() / 2f + (float) (dLng * scale);
        float y = height() / 2f - (float) ((latLng.latitude - cameraTarget.latitude) * scale);
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        float scale = pixelsPerDegree();
        double lng = cameraTarget.longitude + (x - width() / 2f) / scale;
        double lat = cameraTarget.latitude - (y - height() / 2f) / scale;
        return new LatLng(lat, lng);
    }

    List<Marker> markers() {
        return markers;
    }

    private int width() {
        return view != null ? view.getWidth() : 0;
    }

    private int height() {
        return view != null ? view.getHeight() : 0;
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }
}
