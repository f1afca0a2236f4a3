// Stand-in for the ChipCloud library (com.adroitandroid.chipcloud.FlowLayout), which no registry
// here serves: a ViewGroup that places its children in rows, wrapping to a new row when one is
// full.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Children keep their measured size. Rows start at the left (LEFT) or at the right (RIGHT, for
 * right-to-left text, where the first child is the rightmost), with minHorizontalSpacing between
 * children and verticalSpacing between rows.
 */
public class FlowLayout extends ViewGroup {

    public enum Gravity {
        LEFT,
        RIGHT
    }

    private Gravity gravity = Gravity.LEFT;
    private int minHorizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setGravity(Gravity gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /** In pixels. */
    void setMinimumHorizontalSpacing(int spacing) {
        this.minHorizontalSpacing = spacing;
        requestLayout();
    }

    /** In pixels. */
    void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0, rowHeight = 0, widest = 0, height = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + minHorizontalSpacing + w > available) {
                height += rowHeight + (firstRow ? 0 : verticalSpacing);
                firstRow = false;
                widest = Math.max(widest, rowWidth);
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? minHorizontalSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        if (rowWidth > 0) {
            height += rowHeight + (firstRow ? 0 : verticalSpacing);
            widest = Math.max(widest, rowWidth);
        }

        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int available = right - left;
        int x = 0, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + minHorizontalSpacing + w > available) {
                y += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            if (x > 0) x += minHorizontalSpacing;
            int childLeft = gravity == Gravity.RIGHT ? right - x - w : left + x;
            child.layout(childLeft, y, childLeft + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
