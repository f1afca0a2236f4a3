package com.lanrarix.willing.Utils.TopBar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.ImageHandlers.RTLImage;
import com.lanrarix.willing.Utils.Location.MyLocation;

/**
 * Binds the top bar included in the activity layout (start button, title, end text and end
 * button). Each screen builds a new handler over the same views, so a screen sets every part it
 * needs.
 */
public class TopBarHandler {

    public enum Buttons {
        START,
        END
    }

    private Activity mActivity;
    private ImageButton startButton;
    private ImageButton endButton;
    private TextView titleTV;
    private TextView endTextTV;

    public TopBarHandler(Activity activity) {
        mActivity = activity;
        startButton = activity.findViewById(R.id.topBar_startButton);
        endButton = activity.findViewById(R.id.topBar_endButton);
        titleTV = activity.findViewById(R.id.topBar_title);
        endTextTV = activity.findViewById(R.id.topBar_endText);
    }

    public void setCenterText(String text) {
        titleTV.setText(text);
    }

    public void setVisibleButton(Buttons button) {
        getButton(button).setVisibility(View.VISIBLE);
    }

    /**
     * The button keeps its place in the bar, so the title stays where it was.
     */
    public void setUnVisibleButton(Buttons button) {
        getButton(button).setVisibility(View.INVISIBLE);
    }

    /**
     * With mirror, the image turns by the current language as RTLImage does (a right-pointing
     * chevron points left in English). Without it, the image is shown unturned.
     */
    public void setButtonImage(Buttons button, @DrawableRes int image, boolean mirror) {
        ImageButton imageButton = getButton(button);
        if (mirror) {
            String language = new MyLocation(mActivity).getCurrentLocale().getLanguage();
            new RTLImage(language, imageButton, image);
        } else {
            imageButton.setImageResource(image);
            // The same view may have been turned by an earlier screen.
            imageButton.setRotation(0);
        }
    }

    public void setTopButtonsAction(TopBarImageButtons actions) {
        startButton.setOnClickListener(v -> actions.onStartButton());
        endButton.setOnClickListener(v -> actions.onEndButton());
    }

    public void setEndText(String text) {
        endTextTV.setText(text);
        endTextTV.setVisibility(View.VISIBLE);
    }

    public void setEndTextViewButton(Runnable action) {
        endTextTV.setOnClickListener(v -> action.run());
    }

    private ImageButton getButton(Buttons button) {
        return button == Buttons.START ? startButton : endButton;
    }
}
