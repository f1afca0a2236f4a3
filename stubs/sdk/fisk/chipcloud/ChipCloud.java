// Stand-in for the fisk ChipCloud library (fisk.chipcloud.ChipCloud), which no registry here
// serves: fills a FlexboxLayout with text chips that can be deleted with their close icon.
package fisk.chipcloud;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

/**
 * Each chip is a horizontal LinearLayout added to the FlexboxLayout: an optional icon, the label
 * TextView, and (with showClose) a close ImageView whose content description is "Remove". A chip's
 * index is its position in the FlexboxLayout at the time, so chips removed by other means
 * (removeAllViews) shift the indexes as they would the app's list.
 */
public class ChipCloud {

    public enum SelectMode {
        /** Chips are not checked; each can be deleted with its close icon. */
        close
    }

    private final Context context;
    private final FlexboxLayout flexbox;
    private final ChipCloudConfig config;
    private ChipListener listener;

    public ChipCloud(Context context, FlexboxLayout flexbox, ChipCloudConfig config) {
        this.context = context;
        this.flexbox = flexbox;
        this.config = config;
    }

    public void setListener(ChipListener listener) {
        this.listener = listener;
    }

    public void addChip(String label) {
        addChip(label, null);
    }

    /** icon, when not null, is shown before the label. */
    public void addChip(String label, Drawable icon) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout chip = new LinearLayout(context);
        chip.setOrientation(LinearLayout.HORIZONTAL);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setPadding(dp(config.chipPaddingDp[0], density), dp(config.chipPaddingDp[1], density),
                dp(config.chipPaddingDp[2], density), dp(config.chipPaddingDp[3], density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFECEFF1);
        background.setCornerRadius(16 * density);
        chip.setBackground(background);

        int iconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                config.chipTextSizeSp, context.getResources().getDisplayMetrics()) * 1.2f);

        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            chip.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        }

        TextView text = new TextView(context);
        text.setText(label);
        text.setSingleLine(true);
        text.setTextColor(config.uncheckedTextColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.chipTextSizeSp);
        chip.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (config.showClose && config.selectMode == SelectMode.close) {
            ImageView close = new ImageView(context);
            close.setImageDrawable(new CloseIcon(config.closeColor, iconSize));
            close.setContentDescription("Remove");
            close.setClickable(true);
            close.setOnClickListener(v -> deleteChip(chip, label));
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            closeParams.setMarginStart(Math.round(4 * density));
            chip.addView(close, closeParams);
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(config.chipMarginDp[0], density), dp(config.chipMarginDp[1], density),
                dp(config.chipMarginDp[2], density), dp(config.chipMarginDp[3], density));
        flexbox.addView(chip, params);
    }

    /** Appends one chip per label, in list order. */
    public void addChips(List<String> labels) {
        for (String label : labels) addChip(label);
    }

    private void deleteChip(View chip, String label) {
        int index = flexbox.indexOfChild(chip);
        if (index < 0) return;
        flexbox.removeView(chip);
        if (listener != null) listener.chipDeleted(index, label);
    }

    private static int dp(int value, float density) {
        return Math.round(value * density);
    }
}
