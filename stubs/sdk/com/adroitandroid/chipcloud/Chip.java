// Stand-in for the ChipCloud library: one chip of a ChipCloud, a TextView that shows its selected
// state by its colours. Not part of the library's public surface here.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A tap asks the cloud to toggle it; isSelected() tells its state. */
final class Chip extends TextView {

    private final ChipCloud cloud;
    private final TransitionDrawable background;

    Chip(Context context, ChipCloud cloud, String label) {
        super(context);
        this.cloud = cloud;
        float density = context.getResources().getDisplayMetrics().density;
        setText(label);
        setGravity(Gravity.CENTER);
        setAllCaps(cloud.allCaps);
        setSingleLine(true);
        if (cloud.textSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, cloud.textSize);
        setTextColor(cloud.deselectedFontColor);
        int h = Math.round(12 * density);
        int v = Math.round(6 * density);
        setPadding(h, v, h, v);

        // Layer 0 is the deselected look, layer 1 the selected one; the transition fades between them.
        background = new TransitionDrawable(new Drawable[]{
                pill(cloud.deselectedColor, density), pill(cloud.selectedColor, density)});
        background.setCrossFadeEnabled(true);
        setBackground(background);

        setClickable(true);
        setOnClickListener(view -> this.cloud.onChipClick(this));
    }

    private static GradientDrawable pill(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(16 * density);
        return drawable;
    }

    /** Changes the look, fading over the cloud's transition times; listeners are the cloud's job. */
    void setChipSelected(boolean selected) {
        if (selected == isSelected()) return;
        setSelected(selected);
        if (selected) {
            background.startTransition(cloud.selectTransitionMS);
            setTextColor(cloud.selectedFontColor);
        } else {
            background.reverseTransition(cloud.deselectTransitionMS);
            setTextColor(cloud.deselectedFontColor);
        }
    }
}
