/*
 * Verifies the SMS code for the phone number being registered. The user can type the code, or the
 * SMS Retriever can fill it in through onOtpReceived. Either way, checkValidDigitCode sends the
 * code through RegistryData on a worker thread and then, on the UI thread, treats a non-zero
 * UserData user id as success. On success it posts the FCM token, stops the countdown, moves the
 * pager to page 3 and saves the user details. Each time the page becomes visible, a 60-second
 * countdown starts. When it ends, the resend option appears, which can request a new code for the
 * same number or go back to change the number.
 */
package com.lanrarix.willing.Fragments.Registry;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.lanrarix.willing.Data.DataManger.RegistryData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialog;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogButtons;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogLoading;
import com.lanrarix.willing.Utils.FirebaseCloudMessaging;
import com.lanrarix.willing.Utils.Json.JsonCreator;
import com.lanrarix.willing.Utils.Sms_Verification.OtpReceivedInterface;
import com.lanrarix.willing.Utils.Sms_Verification.SmsBroadcastReceiver;

import java.util.concurrent.TimeUnit;

/***
 * This fragment gets from the server an sms verification code.
 * The server sends the user a sms with the digits code.
 * The server gets the user verification code and check if it's the correct code.
 * If yes, it let the user know that it's the right code.
 *
 * In case the inserted code is wrong, The user well get a error message, and a again button.
 */
public class FragmentRegistry_verifyDigits extends Fragment implements OtpReceivedInterface {

    Activity mActivity;
    private LinearLayout resendCodeLL;
    private TextView countdownTV;
    private EditText codeET;
    private Button nextBTN;
    private TextView resendBTN;
    /**
     * Only one countdown runs at a time: initCountDownTimer cancels the old one before it creates
     * a new one.
     */
    private CountDownTimer myTimer;
    ViewPager verifyPager;

    private String verifyFailure;
    private String errorMessage;
    private String resend;
    private String rightNumber;
    private String changeNumber;
    private String verifyPhone;


    // sms retriver
    private SmsBroadcastReceiver smsReceiver;
    /**
     * Built from the application context, the same context the receiver is registered on and
     * unregistered from.
     */
    private SmsRetrieverClient mClient;
    private IntentFilter intentFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registry_verify_digits, container, false);
        // The strings are loaded first, because the resend dialog and the failure dialog read
        // them.
        initStrings();
        initUIViews(root);
        initSmsReceiver();
        overrideEditTextDoneButton();
        initButtonsListener();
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
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view that registered it. It is registered only once startSmsRetriever
        // succeeded, and unregistering a receiver that is not registered throws.
        try {
            mActivity.getApplicationContext().unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
           initCountDownTimer();
    }

    private void initStrings() {
        verifyFailure = mActivity.getResources().getString(R.string.verifyDigits_verifyFailure);
        errorMessage = mActivity.getResources().getString(R.string.verifyDigits_errorMessage);
        resend = mActivity.getResources().getString(R.string.verifyDigits_resendButton);
        rightNumber = mActivity.getResources().getString(R.string.verifyDigits_rightNumber);
        changeNumber = mActivity.getResources().getString(R.string.verifyDigits_changeNumber);
        verifyPhone = mActivity.getResources().getString(R.string.verifyPhone_title);
    }


    public void initUIViews(View root) {
        verifyPager = mActivity.findViewById(R.id.NonSwipeableViewPager);
        resendCodeLL = root.findViewById(R.id.verifyDigits_resendCodeLL);
        countdownTV = root.findViewById(R.id.verifyDigits_countdown);
        codeET = root.findViewById(R.id.verifyDigits_verifyCodeET);
        nextBTN = root.findViewById(R.id.greenButton);
        resendBTN = root.findViewById(R.id.verifyDigits_resendCode);
    }

    private void checkValidDigitCode() {
        String digitCode = codeET.getText().toString();

        CustomDialogLoading customDialogLoading = new CustomDialogLoading(mActivity);
        customDialogLoading.show();


        // The request runs off the main thread. The dialog and the navigation go back to the UI
        // thread through runOnUiThread.
        new Thread(() -> {


            // The result is not returned. The call updates UserData, which is read right after it.
            RegistryData.getInstance().sendDigitCodeRequest(digitCode);
            mActivity.runOnUiThread(() -> {
                customDialogLoading.dismiss();
                // A user id of 0 means that verifying the code did not give a user.
                if (UserData.getInstance().getUserId() != 0) { // user is verify
                    String token = new FirebaseCloudMessaging().getFcmToken(mActivity);
                    sendRegistrationToServer(token);

                    // Cancelling relies on initCountDownTimer having run, which happens when the
                    // page became visible. It also stops onFinish from showing the resend option
                    // after the user has moved on.
                    myTimer.cancel();
                    // Page index 3 is the page that follows a successful verification.
                    verifyPager.setCurrentItem(3);


                    // save user details for next time to local storage
                    saveUserDetailsToLocalStorage(UserData.getInstance().getToken(), UserData.getInstance().getUserId(), UserData.getInstance().getName());
                } else { // not get verify
                    // The failed check leaves the code field and the countdown as they are, so the
                    // user can edit the code and try again.
                    CustomDialog customDialog = new CustomDialog(mActivity);
                    customDialog.show(false, verifyFailure, errorMessage);
                }
            });
        }).start();
    }


    private void overrideEditTextDoneButton() {
        codeET.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's Done action runs the same check as the button. Returning true
            // consumes the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkValidDigitCode();
                return true;
            }
            return false;
        });
    }


    private void initButtonsListener() {
        nextBTN.setOnClickListener(v -> {
            checkValidDigitCode();
        });


        resendBTN.setOnClickListener(v -> {

            // In the confirm dialog, OK means the number is right and a new code should be sent.
            // Cancel means the user wants to change the number.
            CustomDialog customDialog = new CustomDialog(mActivity, R.layout.custom_dialog_confirm);
            customDialog.setCancelButtonText(changeNumber);
            customDialog.setOkButtonText(rightNumber);
            customDialog.setDialogButtons(new CustomDialogButtons() {
                @Override
                public void onOK() {

                    // Sends a new code to the phone number stored in UserData, off the main
                    // thread.
                    new Thread(() -> {
                        // call web serice to send digit code
                        RegistryData.getInstance().sendPhoneNumberRequest(UserData.getInstance().getPhone());
                        mActivity.runOnUiThread(() -> {
                            // show the countdown again instead of the resend option
                            resendCodeLL.setVisibility(View.GONE);
                            countdownTV.setVisibility(View.VISIBLE);
                            initCountDownTimer();
                        });

                    }).start();



                }

                @Override
                public void onCancel() {
                    // Clears the stored phone number before returning to page 1, so the number is
                    // entered again.
                    UserData.getInstance().setPhone("");
                    verifyPager.setCurrentItem(1);
                }
            });
            // The message shows the current number so the user can confirm it before choosing.
            customDialog.show(true,resend,verifyPhone + " " + UserData.getInstance().getPhone());

        });
    }


    private void saveUserDetailsToLocalStorage(String token, int userId, String userName) {
        // Private preferences file "UserDetails". apply writes it to disk in the background and
        // does not block the UI thread.
        SharedPreferences settings = mActivity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", token);
        editor.putInt("userID", userId);
        editor.putString("userName", userName);
        // Both the display form of the phone number and the full form are stored.
        editor.putString("phoneWithoutCountryISO", UserData.getInstance().getPhoneToShow());
        editor.putString("phone",UserData.getInstance().getPhone());
        editor.apply();
    }

    /**
     Count Down Timer
     */

    final void initCountDownTimer() {
        // Runs for 60 s with 1 s ticks. onTick shows the seconds left within the current minute.
        // For example, 45,000 ms gives "45", and 60,000 ms gives 60 − 60 = 0, shown as "00".
        // A countdown still running is stopped first, so only the new one shows.
        if (myTimer != null) myTimer.cancel();
        myTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                String digit = "" + String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                countdownTV.setText(digit);
            }

            // When the countdown ends, the resend option replaces it. OK in the resend dialog
            // swaps them back.
            public void onFinish() {
                resendCodeLL.setVisibility(View.VISIBLE);
                countdownTV.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Posts the FCM token and the platform name as the UPDATE_USER request, with no wait for a
     * reply.
     */
    private void sendRegistrationToServer(String token) {

        JsonCreator jsonCreator = new JsonCreator();
        jsonCreator.add("fcmToken", token);
        jsonCreator.add("os", "Android");

        HttpGetRequestExecute httpGetRequestExecute = new HttpGetRequestExecute();
        httpGetRequestExecute.Post(jsonCreator.getJson(), HttpRequests.UPDATE_USER);
    }



    /**
     * start of google api "sms-verification"
     */

    private void initSmsReceiver() {
        smsReceiver = new SmsBroadcastReceiver();
        // The receiver passes the received code or a timeout back to this fragment's
        // OtpReceivedInterface methods.
        smsReceiver.setOnOtpListeners(this);
        intentFilter = new IntentFilter();
        // Only the SMS Retriever's result broadcast is received.
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        initSmsListener();
    }

    private void initSmsListener() {
        mClient = SmsRetriever.getClient(mActivity.getApplicationContext());
        Task<Void> task = mClient.startSmsRetriever();
        // The receiver is registered only after the retriever has started. Registering on the
        // application context matches the unregister call in onDestroyView.
        task.addOnSuccessListener(v -> mActivity.getApplicationContext().registerReceiver(smsReceiver, intentFilter));
        task.addOnFailureListener(e -> {
        });
    }

    @Override
    public void onOtpReceived(String otp) {
        // Filling the field and checking at once means the user does not need to press the button.
        codeET.setText(otp);
        checkValidDigitCode();
    }

    @Override
    public void onOtpTimeout() {

    }

    /**
     * end google api "sms-verification"
     */
}
