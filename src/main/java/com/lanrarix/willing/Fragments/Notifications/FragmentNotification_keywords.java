/*
 * Lets the user edit the keyword list stored in the notification settings. onAttach keeps the host
 * activity, which onCreateView then uses to load strings and the stored keywords, find the views,
 * and build the top bar, the input handlers and the chip cloud. myKeywords and the chips are kept
 * in the same order: they are added to together and removed by index. The list is written back to
 * NotificationSettingsData when the start button is pressed or when the fragment is removed.
 */
package com.lanrarix.willing.Fragments.Notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

import fisk.chipcloud.ChipCloud;
import fisk.chipcloud.ChipCloudConfig;
import fisk.chipcloud.ChipListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotification_keywords extends Fragment implements MyFragment {

    //////////////////////////
    // all variable declare //
    /////////////////////////
    private FlexboxLayout keywordsCloudFlexbox;
    private EditText keywordsET; private Button addToListBTN;
    private ChipCloud keywordsChipsCloud;
    /**
     * Holds the keywords in the same order as the chips, so a chip's index is also its index here.
     * initData replaces this empty list with the one from the stored settings.
     */
    private List<String> myKeywords = new ArrayList<>();
    private Activity mActivity;
    private String screenTitle, keywordsAppendError, emptyAppendError;
    //////////////////////////////////////////

    public FragmentNotification_keywords() {} // Required empty public constructor

    // This method is called to init the fragment visually and logically
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_keywords,
                container, false);
        // initData needs mActivity, so onAttach must already have run. It comes first because
        // setDataToUi reads both the loaded data and the views found by initUIViews.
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
        screenTitle = mActivity.getResources().getString(R.string.settingsNotification_keywords);
        keywordsAppendError = mActivity.getResources().getString(R.string.settingsNotification_keywordsAppendError);
        emptyAppendError = mActivity.getResources().getString(R.string.settingsNotification_emptyAppendError);
        myKeywords = NotificationSettingsData.getInstance().getNotificationSettings().getKeyWords();
    }

    @Override
    public void initUIViews(View v) {
        keywordsCloudFlexbox = v.findViewById(R.id.settingsNotification_keywordsChips);
        keywordsET = v.findViewById(R.id.settingsNotification_keywordsET);
        addToListBTN = v.findViewById(R.id.settingsNotification_keywordsAddToList);
    }

    @Override
    public void setDataToUi() {
        initTopBar();
        initKeywordsPicker();
        initKeywordsChipList();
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
                getDataAndSendToServer();
                mActivity.onBackPressed();
            }
            @Override
            public void onEndButton() {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * This method handle the exit from the fragment
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // isRemoving is true when the fragment is being taken out, not when its activity is merely
        // recreated, so a configuration change does not save.
        if (isRemoving()) {
            getDataAndSendToServer();
        }
    }

    /**
     * This method build the flexbox for the keywords list
     */
    private void initKeywordsChipList(){
        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.close)
                .uncheckedTextColor(ContextCompat.getColor(mActivity, R.color.SlateGrey))
                .showClose( ContextCompat.getColor(mActivity, R.color.CoolGrey))
                .chipTextSize(16)
                .chipPadding(10,10,10,10)
                .chipMargin(5,5,5,5);
        keywordsChipsCloud = new ChipCloud(mActivity, keywordsCloudFlexbox, config);
        // Stored keywords are added without the space padding that addStringToList puts on new
        // chips.
        keywordsChipsCloud.addChips(myKeywords);
        keywordsChipsCloud.setListener(new ChipListener() {
            @Override
            public void chipCheckedChange(int index, String label, boolean checked, boolean userClick) {

            }
            @Override
            public void chipDeleted(int index, String label) {
                // remove(int) drops by position, which works only because chips and myKeywords
                // were appended in the same order. With [a, b, c], deleting the second chip gives
                // index 1 and leaves [a, c].
                myKeywords.remove(index);
            }
        });
    }

    /**
     * This method handle with adding keywords from the edit-text
     */
    private void initKeywordsPicker(){
        keywordsET.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action adds a keyword; returning true consumes it, while other actions
            // fall through to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addStringToList();
                return true;
            }
            return false;
        });
        addToListBTN.setOnClickListener(v -> addStringToList());
    }

    /**
     * This method add the new keywords to the flexbox view
     */
    private void addStringToList(){
        String newKeyword = keywordsET.getText().toString();
        // The duplicate check runs before the empty check, so an empty entry is reported as a
        // duplicate if the list already holds an empty string.
        if (checkIfExistInList(newKeyword)) {
            Toast.makeText(mActivity, keywordsAppendError, Toast.LENGTH_SHORT).show();
        }
        else {
            if(newKeyword.isEmpty()){
                Toast.makeText(mActivity, emptyAppendError, Toast.LENGTH_SHORT).show();
            }
            else {
                // The chip gets a space on each side for display, while the list keeps the raw
                // text, so later duplicate checks compare against the unpadded keyword.
                keywordsChipsCloud.addChip(" " + newKeyword + " ", null);
                myKeywords.add(newKeyword);
                keywordsET.setText("");
                // Constructing the helper is the whole call; the instance is not kept.
                hideSoftKeyboard hideSoftKeyboard = new hideSoftKeyboard(mActivity);
            }
        }
    }

    /**
     * This method check if the keyword already in the list
     * @param newKeyword
     * @return boolean value which mean that the keyword is already in the local list
     */
    private boolean checkIfExistInList(String newKeyword){
        // This is an exact, case-sensitive match on untrimmed text, so "Art", "art" and " art" all
        // count as different keywords.
        return myKeywords.contains(newKeyword);
    }

    /**
     * This method saves the keywords from the fragment to the NotificationSettings
     */
    private void getDataAndSendToServer(){
        NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
        // Puts the fragment's current list into the shared settings object and hands that object
        // back to NotificationSettingsData.
        notificationSettings.setKeyWords(myKeywords);
        NotificationSettingsData.getInstance().setNotificationSettings(notificationSettings);
    }
}
