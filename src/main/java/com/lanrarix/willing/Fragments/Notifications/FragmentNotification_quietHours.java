/*
 * Shows the quiet-hours notification setting as a switch that shows or hides a pair of 24-hour
 * time pickers for the start and end of the quiet period. onCreateView first reads the title
 * strings and the current settings from the NotificationSettingsData singleton, then binds the
 * views, then fills them. All of this needs mActivity, which onAttach sets. While the screen is
 * open, the switch only updates the isQuietHoursActive field, and the pickers keep the times.
 * getDataAndSendToServer writes the flag, both picker times as "HH:mm" strings and the device time
 * zone back into the shared settings object.
 */
package com.lanrarix.willing.Fragments.Notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;

import java.util.TimeZone;

public class FragmentNotification_quietHours extends Fragment implements MyFragment {

    private Activity mActivity;

    private LinearLayout quitHoursOptionsLL;
    private ImageView mainItemChevron;
    private TextView mainItemTitleTV;
    private TextView mainItemDescTV;
    private SwitchCompat mainItemSwitch;
    private TimePicker fromTimePicker;
    private TimePicker tillTimePicker;

    private String screenTitle;
    private String mainItemTitle;
    private String mainItemDesc;
    private boolean isQuietHoursActive;
    /**
     * Holds the stored quiet hours, which is read once in initData and used only to fill the
     * pickers. The values saved later come from the pickers, not from this field.
     */
    private NotificationSettings.QuietHours quietHours;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_quiet_hours, container, false);
        initData();
        initUIViews(root);
        setDataToUi();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void initData() {
        screenTitle = mActivity.getResources().getString(R.string.settingsNotification_quietHours);
        mainItemTitle = screenTitle;
        mainItemDesc = mActivity.getResources().getString(R.string.settingsNotification_quietHoursDesc);
        // The settings object and its quiet hours must already be loaded. setTime later splits
        // both stored times, so they must be "HH:mm" strings that are not null.
        isQuietHoursActive = NotificationSettingsData.getInstance().getNotificationSettings().isQuietHoursActive();
        quietHours = NotificationSettingsData.getInstance().getNotificationSettings().getQuietHours();
    }

    @Override
    public void initUIViews(View root) {
        mainItemTitleTV = root.findViewById(R.id.notification_title);
        mainItemDescTV = root.findViewById(R.id.notification_desc);
        mainItemSwitch = root.findViewById(R.id.notification_switch);
        mainItemChevron = root.findViewById(R.id.notification_chevron);
        quitHoursOptionsLL = root.findViewById(R.id.settingsNotification_quitHoursLL);
        fromTimePicker = root.findViewById(R.id.settingsNotification_quitHoursTimeFrom);
        tillTimePicker = root.findViewById(R.id.settingsNotification_quitHoursTimeTill);
    }

    @Override
    public void setDataToUi() {
        initTopBar();
        initNotificationMainView();
        initCircleTimePicker();
        initQuietHoursData();
    }

    private void initNotificationMainView() {

        mainItemTitleTV.setText(mainItemTitle);
        mainItemDescTV.setText(mainItemDesc);

        mainItemChevron.setVisibility(View.GONE);
        mainItemSwitch.setVisibility(View.VISIBLE);
        // The checked state is set before the listener is attached, so setting the initial value
        // does not run the listener.
        mainItemSwitch.setChecked(isQuietHoursActive);

        // Makes the options panel match the stored flag before any user input.
        if (mainItemSwitch.isChecked()) {
            quitHoursOptionsLL.setVisibility(View.VISIBLE);
        } else {
            quitHoursOptionsLL.setVisibility(View.GONE);
        }

        mainItemSwitch.setOnCheckedChangeListener((buttonView, isQuietHoursActiveChecked) -> {
            // Only the field changes here; the value reaches the shared settings when the screen
            // saves.
            isQuietHoursActive = isQuietHoursActiveChecked;
            if (isQuietHoursActiveChecked) {
                quitHoursOptionsLL.setVisibility(View.VISIBLE);
            } else {
                quitHoursOptionsLL.setVisibility(View.GONE);
            }
        });
    }

    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        // The start-side button gets the chevron image and becomes the screen's back action.
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_chevron_white_right, true);
        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Saves before going back so the settings already hold the edits when the previous
                // screen resumes.
                getDataAndSendToServer();
                mActivity.onBackPressed();
            }

            @Override
            public void onEndButton() {
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // isRemoving is true only when the fragment is being taken out, not when it is detached
        // for a configuration change. Leaving by a path other than the top-bar button still saves.
        if (isRemoving()) {
            getDataAndSendToServer();
        }
    }

    private void initCircleTimePicker() {
        // Both pickers are switched to 24-hour mode so the hour they report runs from 0 to 23,
        // which is the format getTime writes.
        fromTimePicker.setIs24HourView(true);
        tillTimePicker.setIs24HourView(true);
    }

    private void initQuietHoursData() {
        setTime(fromTimePicker, quietHours.getStartTime());
        setTime(tillTimePicker, quietHours.getEndTime());
    }

    private void getDataAndSendToServer() {
        NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
        // QuietHours is an inner class, so the new instance is created through the settings object
        // it will be stored in.
        NotificationSettings.QuietHours quietHours = notificationSettings.new QuietHours();
        quietHours.setStartTime(getTime(fromTimePicker));
        quietHours.setEndTime(getTime(tillTimePicker));
        notificationSettings.setQuietHours(quietHours);
        notificationSettings.setQuietHoursActive(isQuietHoursActive);
        // Stores the device's default zone ID, so the saved times are read as local times of that
        // zone.
        notificationSettings.setTimeZone(TimeZone.getDefault().getID());
        NotificationSettingsData.getInstance().setNotificationSettings(notificationSettings);
    }

    private String getTime(TimePicker timePicker) {
        int hour = timePicker.getCurrentHour();
        int min = timePicker.getCurrentMinute();
        // For example, 9:05 gives addZeroIfNeeded(9) + ":" + addZeroIfNeeded(5), which is "09:05".
        return addZeroIfNeeded(hour) + ":" + addZeroIfNeeded(min);
    }

    private String addZeroIfNeeded(Integer value) {
        // Pads one-digit values only, so 7 becomes "07" and 12 stays "12".
        if (value < 10) {
            return "0" + value;
        }
        return value.toString();
    }

    private void setTime(TimePicker timePicker, String timeStr) {
        // Expects "HH:mm". For example, "07:30" splits to ["07","30"], which sets hour 7 and
        // minute 30. Input without a colon or with non-digits throws.
        String[] time = timeStr.split(":");
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
}
