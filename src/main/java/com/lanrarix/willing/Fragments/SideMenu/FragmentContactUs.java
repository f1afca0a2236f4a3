/*
 * A contact form that reads name, phone, email and message, checks them, and sends them as a
 * ContactUs object through ContactUsData. It then swaps in FragmentRequests. The error strings and
 * title are loaded on a worker thread. The button listener is attached only afterwards, on the UI
 * thread, so the error texts are set before any check can run. Each check marks its own field
 * valid or invalid, so every error shows at once.
 */
package com.lanrarix.willing.Fragments.SideMenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Data.DataManger.ContactUsData;
import com.lanrarix.willing.Data.Models.ContactUs;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.Fragments.NewRequest.setErrorMessage;
import com.lanrarix.willing.Fragments.Requests.FragmentRequests;
import com.lanrarix.willing.Fragments.setFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.ValidationHelper;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

public class FragmentContactUs extends Fragment implements MyFragment {
    /**
     * Validation text views that sit next to each input field.
     */
    private TextView numberValidationTV, nameValidationTV, emailValidationTV, messageValidationTV;
    private EditText fullNameET, phoneET, emailET, messageET;
    private Button nextBtn;
    private String screenTitle;
    private String nameError;
    private String phoneError;
    private String emailError;
    private String messageError;
    private String fullName, phone, email, message;
    private Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us,
                container, false);
        initUIViews(view);
        // Strings load off the main thread. setDataToUi is then posted back, because it touches
        // views.
        new Thread(() -> {
            initData();
            mActivity.runOnUiThread(this::setDataToUi);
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
        screenTitle = mActivity.getResources().getString(R.string.nav_feedback);
        nameError = mActivity.getResources().getString(R.string.contactUs_error_name);
        // Reuses the phone error text from the phone verification screen.
        phoneError = mActivity.getResources().getString(R.string.verifyPhone_errorMessage);
        emailError = mActivity.getResources().getString(R.string.contactUs_error_email);
        messageError = mActivity.getResources().getString(R.string.contactUs_error_message);
    }

    @Override
    public void initUIViews(View view) {
        emailET = view.findViewById(R.id.contactUs_EmailET);
        fullNameET = view.findViewById(R.id.contactUs_fullNameET);
        phoneET = view.findViewById(R.id.contactUs_PhoneET);
        messageET = view.findViewById(R.id.contactUs_MessageET);
        nextBtn = view.findViewById(R.id.greenButton);
        numberValidationTV = view.findViewById(R.id.contactUs_phoneValidation);
        nameValidationTV = view.findViewById(R.id.contactUs_nameValidation);
        emailValidationTV = view.findViewById(R.id.contactUs_emailValidation);
        messageValidationTV = view.findViewById(R.id.contactUs_messageValidation);
    }

    @Override
    public void setDataToUi() {
        initTopBar();
        initNextButton();
    }

    private void initNextButton() {
        nextBtn.setText(getString(R.string.send));
        nextBtn.setOnClickListener(view -> {
            // The keyboard is hidden before the fields are read and checked.
            new hideSoftKeyboard(mActivity);
            getDataFromUi();
            // Sending and navigation happen only when every check passes. On failure, the user
            // stays on the form with the errors shown.
            if (isValidData()) {
                sendMessageToServer();
                // Navigation runs as soon as sendMessage returns. Whether the send has finished by
                // then depends on ContactUsData.
                new setFragment((FragmentActivity) mActivity, new FragmentRequests(), true);
            }
        });
    }

    private void sendMessageToServer() {
        ContactUs contactUs = new ContactUs();
        contactUs.setName(fullName);
        contactUs.setPhone(phone);
        contactUs.setEmail(email);
        contactUs.setMessage(message);

        ContactUsData.getInstance().sendMessage(mActivity, contactUs);
    }

    private void getDataFromUi() {
        fullName = fullNameET.getText().toString();
        phone = phoneET.getText().toString();
        email = emailET.getText().toString();
        message = messageET.getText().toString();
    }

    private boolean isValidData() {
        boolean isValidData = true;

        // At least two characters are needed: "A" fails and "Al" passes. An empty field fails.
        boolean isValidName = fullName.length() >= 2;
        boolean isValidMessage = message.length() >= 2;
        boolean isValidEmail = ValidationHelper.isValidEmail(email);
        boolean isValidPhone = ValidationHelper.isValidPhone(phone);

        // Each call is given the result, the field, its error view and its text, so the matching
        // error is shown or cleared.
        new setErrorMessage(isValidName, fullNameET, nameValidationTV, nameError);
        new setErrorMessage(isValidMessage, messageET, messageValidationTV, messageError);
        // Email and phone are judged as a pair. If either is valid, both errors are cleared. If
        // neither is valid, both errors are shown.
        if (isValidEmail || isValidPhone) {
            new setErrorMessage(true, emailET, emailValidationTV, emailError);
            new setErrorMessage(true, phoneET, numberValidationTV, phoneError);
        } else {
            new setErrorMessage(false, emailET, emailValidationTV, emailError);
            new setErrorMessage(false, phoneET, numberValidationTV, phoneError);
        }

        // && binds tighter than ||, so the data fails if the name fails, if the message fails, or
        // if both contacts fail. For example, name "Al", message "Hi", a bad email and a valid
        // phone give true.
        if (!isValidName || !isValidMessage || !isValidEmail && !isValidPhone) {
            isValidData = false;
        }

        return isValidData;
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
}
