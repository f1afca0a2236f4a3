/*
 * Edits the location filter of the notification settings: either every location, through the main
 * switch, or a distance radius and/or a list of cities, through two check boxes. Stored settings
 * are read once in initData into fields that only seed the views. After that, the switch, the
 * boxes, the seek bar and myCities hold the live state, and the save step reads them back. Each
 * box unchecks itself when location permission is denied, and cities are added only by picking a
 * suggestion from a places auto-complete. The settings are written back from the start button once
 * validated, and when the fragment is removed.
 */
package com.lanrarix.willing.Fragments.Notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.lanrarix.willing.Adapters.PlacesAutoCompleteAdapter;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.Fragments.initRadiusSeekBar;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialog;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.UtilPermissions;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

import fisk.chipcloud.ChipCloud;
import fisk.chipcloud.ChipCloudConfig;
import fisk.chipcloud.ChipListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotification_location extends Fragment implements MyFragment{

    /**
     * These are loaded once in initData and used only to seed the views. isAllLocationsActive is
     * also updated by the switch listener, while the current box states are read through the
     * methods of the same names.
     */
    private boolean isAllLocationsActive, isDistanceChecked, isCityChecked;
    /**
     * The stored radius is used only to place the seek bar; the radius that gets saved is read
     * back from the bar.
     */
    private int distance;
    private String mainItemTitle, mainItemDesc, cityAppendError, optionPickerError, gpsError;
    private SwitchCompat mainItemSwitch;
    private SeekBar distanceSeekBar;
    private TextView mainItemTitleTV, mainItemDescTV, distanceSeekBarText, pickCityErrorTV;
    private ImageView mainItemChevron;
    private CheckBox distanceCB, cityCB;
    private AutoCompleteTextView cityAutoComplete;
    private LinearLayout locationOptionsLL;
    private FlexboxLayout cityChipsCloudFlexBox; private Button addToListBTN;
    private ChipCloud cityChipsCloud;
    /**
     * Kept in the same order as the city chips, so deleting a chip can remove the matching city by
     * index.
     */
    private List<City> myCities = new ArrayList<>();
    private Activity mActivity;
    private String screenTitle;
    /**
     * Place id of the last picked suggestion. The click listener sets it just before addCityToList
     * reads it.
     */
    private String placeId;


    public FragmentNotification_location() {}// Required empty public constructor

    // This method is called to init the fragment visually and logically
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_location,
                container, false);
        initData();
        initUIViews(rootView);
        setDataToUi();
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.mActivity = (Activity) context;
    }

    @Override
    public void initData() {
        screenTitle = mActivity.getResources().getString(R.string.settingsNotification_location);
        mainItemTitle = mActivity.getResources().getString(R.string.settingsNotification_locationDesc);
        mainItemDesc = mActivity.getResources().getString(R.string.settingsNotificationLocation_innerDesc);
        cityAppendError = mActivity.getResources().getString(R.string.settingsNotificationLocation_cityAppendError);
        optionPickerError = mActivity.getResources().getString(R.string.settingsNotificationLocation_optionPickerError);
        gpsError = mActivity.getResources().getString(R.string.settingsNotificationLocation_gpsError);
        NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
        myCities = notificationSettings.getCities();
        isDistanceChecked = notificationSettings.isDistanceChecked();
        isCityChecked = notificationSettings.isCityChecked();
        // Every location is on only when neither filter is stored: false and false gives true, and
        // either being true gives false.
        isAllLocationsActive = (isDistanceChecked || isCityChecked) ? false : true;
        distance = notificationSettings.getDistance();
    }

    @Override
    public void initUIViews(View v){
        mainItemTitleTV = v.findViewById(R.id.notification_title);
        mainItemDescTV = v.findViewById(R.id.notification_desc);
        mainItemSwitch = v.findViewById(R.id.notification_switch);
        mainItemChevron = v.findViewById(R.id.notification_chevron);
        locationOptionsLL = v.findViewById(R.id.settingsNotification_locationLL);
        distanceSeekBar = v.findViewById(R.id.settingsNotification_locationDistanceSB);
        distanceSeekBarText = v.findViewById(R.id.settingsNotification_locationDistanceTV);
        cityChipsCloudFlexBox = v.findViewById(R.id.settingsNotification_locationCityChips);
        cityAutoComplete = v.findViewById(R.id.settingsNotification_locationCityET);
        pickCityErrorTV = v.findViewById(R.id.settingsNotification_pickCityError);
        addToListBTN = v.findViewById(R.id.settingsNotification_locationAddToList);
        distanceCB = v.findViewById(R.id.settingsNotification_locationDistanceCB);
        cityCB = v.findViewById(R.id.settingsNotification_locationCityCB);
    }

    @Override
    public void setDataToUi(){
        initTopBar();
        initNotificationMainView();
        initCheckBox();
        // The first instance is built for its effect on the seek bar and its text. The second only
        // converts the stored distance into a bar position, the inverse of the conversion
        // getDataAndSendToServer makes when saving.
        new initRadiusSeekBar(mActivity, distanceSeekBar,distanceSeekBarText);
        distanceSeekBar.setProgress(new initRadiusSeekBar(mActivity)
                .getRadiusBarPositionByValue(distance));
        initCitySelectedChipList();
        initCityPicker();
    }

    /**
     * This method builds and define the TopBar object, and add actions to the buttons
     */
    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START,
                R.drawable.ic_chevron_white_right,true);
        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Only a valid state is saved before leaving; otherwise the dialog shows and the
                // user stays. onDetach still saves on removal without this check.
                if(isValidData()) {
                    getDataAndSendToServer();
                    mActivity.onBackPressed();
                }
                else{
                    pickOneOptionError();
                }
            }
            @Override
            public void onEndButton() { }
        });
    }

    /**
     * This method handle the exit from the fragment
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (isRemoving()) {
            getDataAndSendToServer();
        }
    }

    /**
     * This method shows CustomDialog with the error message
     */
    private void pickOneOptionError() {
        new CustomDialog(mActivity).show(optionPickerError);
    }

    // before saving to server, confirm there is at least on option chosen
    private boolean isValidData(){
        // Reads the boxes through the methods, so it sees their current state rather than the
        // values loaded in initData. With the switch off and both boxes unchecked, it returns
        // false.
        if(isCityChecked() || isDistanceChecked() || isAllLocationsActive){
            return true;
        }
        return false;
    }

    /**
     * This method init all the elements inside the header of the notification main view
     */
    private void initNotificationMainView(){
        mainItemTitleTV.setText(mainItemTitle);
        mainItemDescTV.setText(mainItemDesc);
        mainItemChevron.setVisibility(View.GONE);
        mainItemSwitch.setVisibility(View.VISIBLE);
        // The switch is set before allLocationListener installs its listener, so restoring it
        // neither clears the boxes nor toggles the options; the next line sets the visibility by
        // hand instead.
        mainItemSwitch.setChecked(isAllLocationsActive);
        if(mainItemSwitch.isChecked()) locationOptionsLL.setVisibility(View.GONE);
        else locationOptionsLL.setVisibility(View.VISIBLE);
        allLocationListener();
    }

    private void initCheckBox(){
        // When nothing was stored, both calls leave the boxes unchecked, which matches the switch
        // being on.
        setDistanceChecked(isDistanceChecked);
        setCityChecked(isCityChecked);
    }

    /**
     * This method build the flexbox for the cities list
     */
    private void initCitySelectedChipList(){
        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.close)
                .uncheckedTextColor(ContextCompat.getColor(mActivity, R.color.SlateGrey))
                .showClose( ContextCompat.getColor(mActivity, R.color.CoolGrey))
                .chipTextSize(16)
                .chipPadding(10,10,10,10)
                .chipMargin(5,5,5,5);
        cityChipsCloud = new ChipCloud(mActivity, cityChipsCloudFlexBox, config);
        for (City city : myCities) {
            // Stored names are added without the space padding that addCityToList puts on new
            // chips.
            cityChipsCloud.addChip(city.getName());
        }
        cityChipsCloud.setListener(new ChipListener() {
            @Override
            public void chipCheckedChange(int index, String label, boolean checked, boolean userClick) {

            }
            @Override
            public void chipDeleted(int index, String label) {
                // remove(int) drops by position and relies on chip order matching myCities; for
                // cities [A, B], deleting chip 0 leaves [B].
                myCities.remove(index);
            }
        });
    }

    /**
     * This method handle with adding city from the auto-complete edit-text
     */
    private void initCityPicker() {
        PlacesAutoCompleteAdapter autoCompleteAdapter = new PlacesAutoCompleteAdapter(
                mActivity, cityAutoComplete, TypeFilter.CITIES);
        cityAutoComplete.setAdapter(autoCompleteAdapter);

        // Picking a suggestion is the only path that adds a city. It records the place id first
        // because addCityToList stores that id on the new City.
        autoCompleteAdapter.setClickListener(place -> {
            pickCityErrorTV.setVisibility(View.INVISIBLE);
            placeId = place.getId();
            addCityToList();
        });
        cityAutoComplete.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Pressing Done, like the add button below, does not add the typed text; it only
                // shows pickCityErrorTV.
                pickCityErrorTV.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        });
        addToListBTN.setOnClickListener(v -> {
            pickCityErrorTV.setVisibility(View.VISIBLE);
        });
    }

    /**
     * This method add the new city to the flexbox view
     */
    private void addCityToList() {
        String placeWithCounty = cityAutoComplete.getText().toString();
        // Keeps the text before the first comma, so "Paris, France" gives "Paris". Text with no
        // comma is kept whole, and empty text gives an empty name.
        String newCity = placeWithCounty.split(",")[0];
        // Duplicates are matched on the short name only, not on the place id.
        if (checkIfExistInList(newCity)) {
            Toast.makeText(mActivity, cityAppendError, Toast.LENGTH_SHORT).show();
        }
        else {
            City city = new City();
            city.setName(newCity);
            city.setPlaceId(placeId);
            // The chip is padded with a space on each side, while the City keeps the bare name
            // that checkIfExistInList compares.
            cityChipsCloud.addChip(" " + newCity + " ", null);
            myCities.add(city);
            cityAutoComplete.setText("");
            hideSoftKeyboard hideSoftKeyboard = new hideSoftKeyboard(mActivity);
        }
    }

    /**
     * This method check if the city already in the list
     * @param newCity
     * @return boolean value which mean that the city is already in the local list
     */
    private boolean checkIfExistInList(String newCity){
        for (City city : myCities) {
            if(city.getName().equals(newCity)){
                return true;
            }
        }
        return false;
    }


    /**
     * This method saves all the data from the fragment to the NotificationSettings
     */
    private void getDataAndSendToServer(){
        NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
        notificationSettings.setCityChecked(isCityChecked());
        notificationSettings.setDistanceChecked(isDistanceChecked());

        // The radius is written only while the distance box is checked; otherwise the previously
        // stored distance stays. The bar position is converted back into a radius value before
        // saving.
        if(isDistanceChecked()) {
            int radiusBarPosition = distanceSeekBar.getProgress();
            int valueOfSeekBar = new initRadiusSeekBar(mActivity).getRadiusValueByBarPosition(radiusBarPosition);
            notificationSettings.setDistance(valueOfSeekBar);
        }
        // Likewise, the city list is written only while the city box is checked.
        if(isCityChecked()) {
            notificationSettings.setCities(myCities);
        }
        NotificationSettingsData.getInstance().setNotificationSettings(notificationSettings);
    }

    private boolean isCityChecked(){
        return cityCB.isChecked();
    }
    private boolean isDistanceChecked(){
        return distanceCB.isChecked();
    }

    // show and listener to city layout
    // specific setters for init function
    private void setCityChecked(boolean isCityChecked){
        // The listener, which also checks the permission, is installed before restoring the state,
        // as for the distance box, so a stored checked state is unchecked again with gpsError.
        cityCheckedListener();// listener
        cityCB.setChecked(isCityChecked);
        // Called directly because setChecked does not call the listener when the box stays
        // unchecked.
        showCitiesListIfChecked(cityCB.isChecked());// if checked: show chips
    }

    private void setDistanceChecked(boolean isDistanceChecked){
        checkLocationPermission(distanceCB);
        // Unlike the city box, no other view depends on this box, so no visibility update follows.
        distanceCB.setChecked(isDistanceChecked);
    }

    // checking if eny location permission is declined:
    // if permission declined and checkbox is chosen: uncheck it and show error toast
    private void checkLocationPermission(CheckBox locationCB){
        locationCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking from inside the listener runs the listener again, but the box is then
            // unchecked, so the condition is false and the nesting stops after one step.
            if(UtilPermissions.isLocationPermissionDenied() && buttonView.isChecked()){
                buttonView.setChecked(false);
                Toast.makeText(mActivity,gpsError, Toast.LENGTH_LONG).show();
            }
        });
    }

    // all activation listener function
    // listener on main switch (isAllLocationsActive)
    private void allLocationListener() {
        mainItemSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch on clears both boxes, so a save made with it on stores both
            // filters as off. Turning it off only shows the options and leaves both boxes
            // unchecked until the user picks one.
            isAllLocationsActive = isChecked;
                if(isChecked) {
                    locationOptionsLL.setVisibility(View.GONE);
                    cityCB.setChecked(false);
                    distanceCB.setChecked(false);
                }
                else {
                    locationOptionsLL.setVisibility(View.VISIBLE);
                }
        });
    }

    // listener on city checkbox (isCityChecked)
    private void cityCheckedListener() {
        cityCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(UtilPermissions.isLocationPermissionDenied() && buttonView.isChecked()){
                buttonView.setChecked(false);
                Toast.makeText(mActivity,gpsError, Toast.LENGTH_LONG).show();
            }
            // Uses the box's state after any revert above, so a check refused for lack of
            // permission leaves the chips hidden.
            showCitiesListIfChecked(buttonView.isChecked());
        });
    }


    // if city checkbox is chosen: show cities list
    private void showCitiesListIfChecked(boolean isCityChecked){
        if(isCityChecked){
            cityChipsCloudFlexBox.setVisibility(View.VISIBLE);
        }
        else{
            cityChipsCloudFlexBox.setVisibility(View.GONE);
        }
    }

}
