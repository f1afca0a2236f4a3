package com.lanrarix.willing.Fragments.Registry;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrarix.willing.Data.DataManger.CountriesData;

/***
 * This class gets a phone number and format it according to recieved country code
 */
public class FormatPhoneNumber {

    /**
     * Returned by serverFormat when the number holds no parseable digits.
     */
    private String formattingError = "error";

    // get whatsapp full phone number including the country code
    public String whatsAppFormat(Activity activity,String phone) {
        // check if starts with 0
        if (phone.startsWith("0")) {
            // A leading 0 is treated as a local number. The device country code takes the place
            // of the 0.
            int deviceCountryCode = CountriesData.getInstance().getCountryByDeviceLocation(activity);
            String deviceCountryCodeString = CountriesData.getInstance().getCountriesCode().get(deviceCountryCode);
            String fullPhone = deviceCountryCodeString + phone.substring(1);
            return fullPhone;
        } else {

            // check if starts with + or not
            if (!phone.startsWith("+")) {
                phone = "+" + phone;
            }

            // check if contry code is already included
            for (String s : CountriesData.getInstance().getCountriesCode()) {
                // The first country code that prefixes the number wins, and the number is returned
                // unchanged.
                if (phone.startsWith(s)) {
                    return phone;
                }
            }

            // if number was not format
            int deviceCountryCode = CountriesData.getInstance().getCountryByDeviceLocation(activity);
            // No known code matched, so the device country code, which has its own +, is put in
            // front of the digits.
            String deviceCountryCodeString = CountriesData.getInstance().getCountriesCode().get(deviceCountryCode);
            String fullPhone = deviceCountryCodeString + phone.substring(1);
            return fullPhone;

        }
    }
        // get phone for ui - country code removed and a leading 0 added
      public String uiFormat(String phoneNumber) {

          String phonnNumberWithoutCountryIso = phoneNumber;
          for (String s : CountriesData.getInstance().getCountriesCode()) {
              if (phoneNumber.startsWith(s)) {
                  phonnNumberWithoutCountryIso = phoneNumber.replace(s,"");
              }
          }

          // parseLong drops leading zeros, so exactly one "0" is re-added. For example, "052-123"
          // becomes 52123 and then "052123". If no digits are left, this throws.
          long phoneAsInt = Long.parseLong(phonnNumberWithoutCountryIso.replaceAll("[^0-9]", ""));
          return "0" + phoneAsInt;
      }


    // get phone for server - country code followed by the digits without leading 0
    public String serverFormat(String countryISO, String phoneNumber) {
        try {
            // Non-digits are stripped and leading zeros are lost. For example, "054 123" gives
            // countryISO + "54123". Empty or overlong digit strings fall to the catch.
            long phoneAsInt = Long.parseLong(phoneNumber.replaceAll("[^0-9]", ""));
            return countryISO + phoneAsInt;
        }catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            return formattingError;
        }
    }
}
