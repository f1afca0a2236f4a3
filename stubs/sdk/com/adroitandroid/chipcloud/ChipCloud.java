// Stand-in for the ChipCloud library (com.adroitandroid.chipcloud.ChipCloud), which no registry
// here serves: a FlowLayout of selectable text chips, set up with ChipCloud.Configure.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Declared in a layout, configured in code. In SINGLE mode at most one chip is selected: a tap on
 * an unselected chip deselects the selected one (chipDeselected) and then selects it
 * (chipSelected); a tap on the selected chip deselects it (chipDeselected). Chip i is the view at
 * index i, so removeAllViews() followed by addChips() starts again from index 0.
 */
public class ChipCloud extends FlowLayout {

    public enum Mode {
        SINGLE
    }

    int selectedColor = 0xFF3F51B5;
    int selectedFontColor = 0xFFFFFFFF;
    int deselectedColor = 0xFFE0E0E0;
    int deselectedFontColor = 0xFF333333;
    int selectTransitionMS = 750;
    int deselectTransitionMS = 500;
    Mode mode = Mode.SINGLE;
    boolean allCaps;
    int textSize;
    ChipListener chipListener;

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Appends one chip per label, after the chips already there. */
    public void addChips(String[] labels) {
        for (String label : labels) addView(new Chip(getContext(), this, label));
    }

    /** Selects the chip at index as a tap on an unselected chip would, listener included. */
    public void setSelectedChip(int index) {
        View child = getChildAt(index);
        if (!(child instanceof Chip)) throw new IndexOutOfBoundsException("No chip at index " + index);
        Chip chip = (Chip) child;
        if (!chip.isSelected()) onChipClick(chip);
    }

    void onChipClick(Chip chip) {
        int index = indexOfChild(chip);
        if (chip.isSelected()) {
            chip.setChipSelected(false);
            if (chipListener != null) chipListener.chipDeselected(index);
            return;
        }
        if (mode == Mode.SINGLE) {
            for (int i = 0; i < getChildCount(); i++) {
                View other = getChildAt(i);
                if (other instanceof Chip && other.isSelected()) {
                    ((Chip) other).setChipSelected(false);
                    if (chipListener != null) chipListener.chipDeselected(i);
                }
            }
        }
        chip.setChipSelected(true);
        if (chipListener != null) chipListener.chipSelected(index);
    }

    /** Collects the settings, then build() applies them to the cloud and adds the labels as chips. */
    public static class Configure {
        private ChipCloud chipCloud;
        private Integer selectedColor, selectedFontColor, deselectedColor, deselectedFontColor;
        private Integer selectTransitionMS, deselectTransitionMS, textSize;
        private Integer verticalSpacing, minHorizontalSpacing;
        private String[] labels;
        private Mode mode;
        private Boolean allCaps;
        private FlowLayout.Gravity gravity;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure selectedColor(int color) {
            this.selectedColor = color;
            return this;
        }

        public Configure selectedFontColor(int color) {
            this.selectedFontColor = color;
            return this;
        }

        public Configure deselectedColor(int color) {
            this.deselectedColor = color;
            return this;
        }

        public Configure deselectedFontColor(int color) {
            this.deselectedFontColor = color;
            return this;
        }

        public Configure selectTransitionMS(int ms) {
            this.selectTransitionMS = ms;
            return this;
        }

        public Configure deselectTransitionMS(int ms) {
            this.deselectTransitionMS = ms;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /** In pixels. */
        public Configure textSize(int size) {
            this.textSize = size;
            return this;
        }

        /** In dp. */
        public Configure verticalSpacing(int spacing) {
            this.verticalSpacing = spacing;
            return this;
        }

        /** In dp. */
        public Configure minHorizontalSpacing(int spacing) {
            this.minHorizontalSpacing = spacing;
            return this;
        }

        public Configure chipListener(ChipListener listener) {
            this.chipListener = listener;
            return this;
        }

        public void build() {
            if (chipCloud == null) throw new IllegalStateException("chipCloud(...) is required");
            ChipCloud cloud = chipCloud;
            float density = cloud.getResources().getDisplayMetrics().density;
            if (selectedColor != null) cloud.selectedColor = selectedColor;
            if (selectedFontColor != null) cloud.selectedFontColor = selectedFontColor;
            if (deselectedColor != null) cloud.deselectedColor = deselectedColor;
            if (deselectedFontColor != null) cloud.deselectedFontColor = deselectedFontColor;
            if (selectTransitionMS != null) cloud.selectTransitionMS = selectTransitionMS;
            if (deselectTransitionMS != null) cloud.deselectTransitionMS = deselectTransitionMS;
            if (mode != null) cloud.mode = mode;
            if (allCaps != null) cloud.allCaps = allCaps;
            if (textSize != null) cloud.textSize = textSize;
            if (gravity != null) cloud.setGravity(gravity);
            if (verticalSpacing != null) cloud.setVerticalSpacing(Math.round(verticalSpacing * density));
            if (minHorizontalSpacing != null) cloud.setMinimumHorizontalSpacing(Math.round(minHorizontalSpacing * density));
            cloud.chipListener = chipListener;
            if (labels != null) cloud.addChips(labels);
        }
    }
}
