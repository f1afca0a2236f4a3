/*
 * Shows notification settings: a main switch that turns notifications on or off, and a list of
 * finer options that shows only while the switch is on. The settings are loaded through
 * NotificationSettingsData on a worker thread while a loading dialog is shown. The views are
 * filled on the UI thread, and the dialog is then closed. Each switch change writes the new flag
 * back through the same data manager.
 */
package com.lanrarix.willing.Fragments.SideMenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Adapters.RecyclerView.NotificationsSettingsAdapter;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogLoading;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;

public class FragmentNotifications extends Fragment implements MyFragment {
    private RecyclerView optionsListRV;
    private View mainActionTitle;
    private TextView mainItemTitleTV, mainItemDescTV;
    private SwitchCompat mainItemSwitch;
    private ImageView mainItemChevron;
    private String screenTitle;
    private Activity mActivity;
    private String notificationItemTitle, notificationItemDesc;
    /**
     * A copy of the main flag. It is taken from the settings on load and updated on every switch
     * change.
     */
    private boolean isNotificationActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings,
                container, false);
        initUIViews(view);

        // The dialog covers the background load and is dismissed in the UI-thread callback after
        // the views are set.
        CustomDialogLoading loading = new CustomDialogLoading(mActivity);
        loading.show();

        new Thread(() -> {
            initData();

            mActivity.runOnUiThread(() -> {
                setDataToUi();
                loading.dismiss();
                // The main item is revealed only after its texts and switch state are set.
                mainActionTitle.setVisibility(View.VISIBLE);
            });
        }).start();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void initData() {
        screenTitle = getResources().getString(R.string.settingsNotification);
        // Must run before getNotificationSettings below, which reads what this call prepares.
        NotificationSettingsData.getInstance().initNotificationSettings(mActivity);
        notificationItemTitle = mActivity.getResources().getString(R.string.settingsNotification_main);
        notificationItemDesc = mActivity.getResources().getString(R.string.settingsNotification_mainDesc);
        isNotificationActive = NotificationSettingsData.getInstance().getNotificationSettings().isNotificationActive();
    }

    @Override
    public void initUIViews(View view) {
        mainActionTitle = view.findViewById(R.id.settingsNotification_mainActionTitle);
        mainItemTitleTV = view.findViewById(R.id.notification_title);
        mainItemDescTV = view.findViewById(R.id.notification_desc);
        mainItemSwitch = view.findViewById(R.id.notification_switch);
        mainItemChevron = view.findViewById(R.id.notification_chevron);
        optionsListRV = view.findViewById(R.id.settingsNotification_mainRecyclerView);
    }

    @Override
    public void setDataToUi() {
        initNotificationMainView();
        initSettingsList();
        initTopBar();
    }

    private void initNotificationMainView() {
        mainItemTitleTV.setText(notificationItemTitle);
        mainItemDescTV.setText(notificationItemDesc);
        // The shared item layout is reused here, with the chevron hidden and a switch shown
        // instead.
        mainItemChevron.setVisibility(View.GONE);
        mainItemSwitch.setVisibility(View.VISIBLE);
        // The state is set before the listener is attached, so loading the saved value does not
        // call enableNotification.
        mainItemSwitch.setChecked(isNotificationActive);
        if (mainItemSwitch.isChecked()) {
            optionsListRV.setVisibility(View.VISIBLE);
        } else {
            optionsListRV.setVisibility(View.GONE);
        }

        // Each toggle shows or hides the option list and saves the new flag.
        mainItemSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            isNotificationActive = isChecked;
            if (isChecked) {
                optionsListRV.setVisibility(View.VISIBLE);
                enableNotification(true);
            } else {
                optionsListRV.setVisibility(View.GONE);
                enableNotification(false);
            }
        });
    }

    private void initSettingsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        optionsListRV.setLayoutManager(layoutManager);

        // The adapter is built from the activity alone and gets its rows from its own source.
        NotificationsSettingsAdapter notificationsSettingsAdapter = new NotificationsSettingsAdapter(mActivity);
        optionsListRV.setAdapter(notificationsSettingsAdapter);
    }

    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setUnVisibleButton(TopBarHandler.Buttons.END);
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_menu, true);

        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Opens the side menu through a new MainActivity object, passing the attached
                // activity.
                new MainActivity().openMenu(mActivity);
            }

            @Override
            public void onEndButton() {

            }
        });
    }

    private void enableNotification(boolean isActive) {
        isNotificationActive = isActive;
        // Reads the current settings object, changes only the active flag, and hands it back to
        // the data manager.
        NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
        notificationSettings.setNotificationActive(isNotificationActive);
        NotificationSettingsData.getInstance().setNotificationSettings(notificationSettings);
    }
}
