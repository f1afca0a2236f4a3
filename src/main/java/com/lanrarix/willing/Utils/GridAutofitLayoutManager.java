package com.lanrarix.willing.Utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical grid whose span count is the RecyclerView's inner width divided by the column width,
 * at least 1. It is recomputed whenever the width changes.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {
    private final int columnWidth;
    private int lastWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // The real span count is only known at layout time.
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        if (columnWidth > 0 && width > 0 && width != lastWidth) {
            int totalSpace = width - getPaddingRight() - getPaddingLeft();
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
