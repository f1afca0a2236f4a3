// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.BitmapDescriptor): the image
// a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in accessor (not in the real SDK): the map view draws this bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
