/*
 * Callbacks for a received verification code or an expired wait.
 */
package com.lanrarix.willing.Utils.Sms_Verification;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);

    void onOtpTimeout();
}
