/*
 * Collects the user's phone number during registration: a spinner picks the country, and the
 * number field is checked when the user presses the button or the keyboard's Done key. A valid
 * number is formatted, stored in UserData and shown in a confirm dialog. Confirming starts a
 * background thread that checks connectivity and sends the stored number through RegistryData only
 * when that check passes. It then returns to the UI thread to move the registry pager on or show a
 * connection error. The country code picked in the spinner is kept in a field and read when the
 * number is formatted.
 */
package com.lanrarix.willing.Fragments.Registry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanrarix.willing.Data.DataManger.CountriesData;
import com.lanrarix.willing.Data.DataManger.RegistryData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Fragments.NewRequest.setErrorMessage;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialog;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogButtons;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogLoading;
import com.lanrarix.willing.Utils.ValidationHelper;
import com.lanrarix.willing.Utils.networkConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class FragmentRegistry_verifyPhone extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView; every resource
     * lookup and dialog here goes through it.
     */
    private Activity mActivity;
    private ViewPager registryVP;
    /**
     * Written only by the spinner's selection listener, so it stays null until the spinner reports
     * a selection; formatAndSavePhoneNumber passes whatever it holds at that moment.
     */
    private String countryCode;
    private Spinner countrySPINNER;
    private EditText phoneET;
    private Button nextBTN;
    private TextView connectionErrorTV;
    // strings
    private String verifyMessage, edit;
    private TextView phoneValidationTV;
    private String validNumberError;
    private List<String> countries = new ArrayList<>();
    private List<String> countriesCode = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initData loads the country names the spinner adapter is built from, and
        // the views must be found before the spinner, button and keyboard listeners are attached
        // to them.
        View rootView = inflater.inflate(R.layout.fragment_registry_verify_phone,container,false);
        initData();
        initUIViews(rootView);
        initCountrySpinner();
        nextButtonListener();
        overrideEditTextDoneButton();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity) this.mActivity = (Activity)context;
    }


    private void initData(){
        countries= CountriesData.getInstance().getCountriesName();
        // strings.
        edit = mActivity.getResources().getString(R.string.edit_uppercase);
        validNumberError = mActivity.getResources().getString(R.string.validation_validNumber);
        verifyMessage = mActivity.getResources().getString(R.string.verifyPhone_verifyMessage);

    }

    private void initUIViews(View rootView) {
        // Looked up on the activity rather than in this fragment's layout, because the pager that
        // holds the registry pages belongs to the activity's layout.
        registryVP = mActivity.findViewById(R.id.NonSwipeableViewPager);
        countrySPINNER = rootView.findViewById(R.id.verify_countrySpinner);
        phoneET = rootView.findViewById(R.id.verifyPhone_phone);
        nextBTN = rootView.findViewById(R.id.greenButton);
        connectionErrorTV = rootView.findViewById(R.id.verifyPhone_connectionError);
        phoneValidationTV = rootView.findViewById(R.id.verifyPhone_phoneValidation);
    }


    private void initCountrySpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
                android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySPINNER.setAdapter(adapter);
        // Preselects the country matching the device location; the returned index must fall within
        // the names list.
        countrySPINNER.setSelection(CountriesData.getInstance().getCountryByDeviceLocation(mActivity));

        countrySPINNER.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

                // The spinner position indexes the code list directly, so CountriesData must
                // return names and codes in the same order; for example, position 3 in the names
                // must be the same country as position 3 in the codes.
                countriesCode= CountriesData.getInstance().getCountriesCode();
                countryCode =countriesCode.get(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void overrideEditTextDoneButton() {
        phoneET.setOnEditorActionListener((view, actionId, event) -> {
            // Returning true consumes the Done action so the keyboard's default handling does not
            // also run; any other action returns false and is handled as usual.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyPhoneNumberDialog();
                return true;
            }
            return false;
        });
    }

    private void nextButtonListener() {
        nextBTN.setOnClickListener(v -> verifyPhoneNumberDialog());
    }

    private void verifyPhoneNumberDialog() {
        String phoneNumber = phoneET.getText().toString();
        boolean validPhone = ValidationHelper.isValidPhone(phoneNumber);
        // The validity result is passed on every attempt, valid or not, so the message view
        // reflects the latest number entered.
        new setErrorMessage(validPhone,null,phoneValidationTV,validNumberError);
        if (validPhone) {
            // show custom dialog to verify the number
            CustomDialog customDialog = new CustomDialog(mActivity,R.layout.custom_dialog_confirm);
            customDialog.setCancelButtonText(edit);
            customDialog.setDialogButtons(new CustomDialogButtons() {
                @Override
                public void onOK() {
                    CustomDialogLoading loading = new CustomDialogLoading(mActivity);
                    loading.show();
                    // The check and the send run off the UI thread; the outcome is posted back
                    // with runOnUiThread because views may only be changed on the UI thread, and
                    // the loading dialog is dismissed there after the result is applied.
                    new Thread(() ->  {
                        int networkResult = new networkConnectionCheck(mActivity).getResult();
                        if(networkResult == networkConnectionCheck.NO_ERRORS) {
                            // Sends the server-format number that formatAndSavePhoneNumber stored
                            // when the dialog was opened, not a fresh read of the field.
                            RegistryData.getInstance().sendPhoneNumberRequest(UserData.getInstance().getPhone());
                        }
                        mActivity.runOnUiThread(() -> {
                            continueByNetworkCheckResult(networkResult);
                            loading.dismiss();
                        });
                    }).start();
                }

                @Override
                public void onCancel() { }
            });
            // formatAndSavePhoneNumber runs here, while the dialog is built, so UserData already
            // holds the formatted number before the user confirms or chooses edit.
            customDialog.show(true,verifyMessage, formatAndSavePhoneNumber());

        }
    }

    private void continueByNetworkCheckResult(int networkResult) {
        // NO_ERRORS advances the pager, the two error results show a connection error, and any
        // other value leaves the screen unchanged.
        switch (networkResult) {
            case networkConnectionCheck.NO_ERRORS:
                // Moves the activity's registry pager to page index 2.
                registryVP.setCurrentItem(2);
                break;
            case networkConnectionCheck.NETWORK_CONNECTION_ERROR:
                connectionErrorTV.setVisibility(View.VISIBLE);
                connectionErrorTV.setText(networkConnectionCheck.networkConnectionError);
                break;
            case networkConnectionCheck.SERVER_CONNECTION_ERROR:
                connectionErrorTV.setVisibility(View.VISIBLE);
                connectionErrorTV.setText(networkConnectionCheck.serverConnectionError);
                break;
        }
    }


    private String formatAndSavePhoneNumber() {
        String phoneNumber = phoneET.getText().toString();
        // The server format combines the selected country code with the raw input, while the
        // display format is built from the raw input alone.
        String serverFormat = new FormatPhoneNumber().serverFormat(countryCode, phoneNumber);
        String phoneToShow = new FormatPhoneNumber().uiFormat(phoneNumber);
        UserData.getInstance().setPhoneToShow(phoneToShow);
        UserData.getInstance().setPhone(serverFormat); // for save to server the phone
        return serverFormat;
    }







}
