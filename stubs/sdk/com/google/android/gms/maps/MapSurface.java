// Stand-in for the Google Maps SDK: the view of a SupportMapFragment. It draws a degree grid, the
// markers and the open info windows of its GoogleMap, and turns taps into map or marker clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Marker;

/**
 * Unlike the SDK's map view, this one draws no tiles and handles no pan, pinch-zoom, rotate or
 * tilt gesture, so the camera moves only through animateCamera or a marker tap.
 */
final class MapSurface extends View {

    private final GoogleMap map;
    private final Paint gridPaint = new Paint();
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX, downY;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        setBackgroundColor(0xFFE9EEF1);
        gridPaint.setColor(0xFFC9D3D9);
        gridPaint.setStrokeWidth(density);
        pinPaint.setColor(0xFFE53935);
        bubblePaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(14 * density);
    }

    /** Size of the default pin, used for drawing and for hit tests. */
    private float pinWidth() {
        return 20 * density;
    }

    private float pinHeight() {
        return 30 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        for (Marker marker : map.markers()) drawMarker(canvas, marker);
    }

    /** Lines on round degree values, at least 64 dp apart. */
    private void drawGrid(Canvas canvas) {
        float scale = map.pixelsPerDegree();
        double step = Math.pow(10, Math.ceil(Math.log10(64 * density / scale)));
        if (step <= 0 || Double.isInfinite(step) || Double.isNaN(step)) return;
        // Degrees at the left and top edges, before any clamping or wrapping.
        double lngLeft = map.getCameraTarget().longitude - getWidth() / 2f / scale;
        double latTop = map.getCameraTarget().latitude + getHeight() / 2f / scale;
        double firstLng = Math.ceil(lngLeft / step) * step;
        for (float x = (float) ((firstLng - lngLeft) * scale); x < getWidth(); x += step * scale)
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        double firstLat = Math.floor(latTop / step) * step;
        for (float y = (float) ((latTop - firstLat) * scale); y < getHeight(); y += step * scale)
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        PointF p = map.toScreen(marker.getPosition());
        float top;
        if (marker.getIcon() != null) {
            Bitmap icon = marker.getIcon().getBitmap();
            top = p.y - icon.getHeight();
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, top, null);
        } else {
            float r = pinWidth() / 2;
            top = p.y - pinHeight();
            // With no icon, this stub draws a red circle on a stem, not the SDK's standard marker
            // image, and hit tests use a fixed 20 by 30 dp box.
            canvas.drawCircle(p.x, top + r, r, pinPaint);
            canvas.drawLine(p.x, top + r, p.x, p.y, pinPaint);
        }
        // The bubble shows only the title; the SDK's default info window also shows a snippet,
        // which this stub's options cannot set.
        if (marker.isInfoWindowShown()) {
            String title = marker.getTitle();
            float pad = 8 * density;
            float textWidth = textPaint.measureText(title);
            float bottom = top - 4 * density;
            RectF box = new RectF(p.x - textWidth / 2 - pad, bottom - textPaint.getTextSize() - 2 * pad,
                    p.x + textWidth / 2 + pad, bottom);
            canvas.drawRoundRect(box, 4 * density, 4 * density, bubblePaint);
            canvas.drawText(title, box.left + pad, box.bottom - pad - textPaint.descent(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap counts; a drag does not pan here.
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    map.onTap(event.getX(), event.getY(), pinWidth(), pinHeight());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
