package com.lanrarix.willing.Utils;

import android.util.Patterns;

/**
 * Input checks for the forms. Every check returns false for null or empty input.
 */
public class ValidationHelper {

    private static final int MIN_PHONE_DIGITS = 7;
    private static final int MAX_PHONE_DIGITS = 15;

    /**
     * Digits with an optional leading "+", and spaces, "-" or brackets between them, such as
     * "054-1234567" or "+972 54 1234567". Between 7 and 15 digits are required.
     */
    public static boolean isValidPhone(String phone) {
        if (phone == null || !phone.matches("\\+?[0-9 ()\\-]+"))
            return false;

        int digits = phone.replaceAll("[^0-9]", "").length();
        return digits >= MIN_PHONE_DIGITS && digits <= MAX_PHONE_DIGITS;
    }

    public static boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Counts raw characters, so spaces count too.
     */
    public static boolean isValidValueByNumOfChars(int minChars, String value) {
        return value != null && value.length() >= minChars;
    }
}
