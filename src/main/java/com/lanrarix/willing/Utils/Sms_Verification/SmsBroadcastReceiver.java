package com.lanrarix.willing.Utils.Sms_Verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and passes the verification code, or the timeout, to the
 * listener.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    // A run of 4 to 8 digits standing alone, so digits inside longer numbers are not taken.
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
    private OtpReceivedInterface otpReceivedInterface;

    public SmsBroadcastReceiver() {
    }

    public void setOnOtpListeners(OtpReceivedInterface otpReceivedInterface) {
        this.otpReceivedInterface = otpReceivedInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;

        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // The message also holds the app hash, so only the first standalone code is taken.
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            Matcher matcher = CODE_PATTERN.matcher(message);
            if (matcher.find())
                otpReceivedInterface.onOtpReceived(matcher.group());
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpReceivedInterface.onOtpTimeout();
        }
    }
}
