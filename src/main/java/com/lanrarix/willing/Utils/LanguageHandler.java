/*
 * Switches the app's locale by language code and remembers the choice in private preferences,
 * where getApplicationLanguage reads it back.
 */
package com.lanrarix.willing.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 *      A class to handle Lang and save the Lang through sharedPreferences.
 * */
public class LanguageHandler {
    private Activity mActivity;
    private String KEY_PREF_LANGUAGE = "language";
    private String KEY_PREF_SELECTED_LANGUAGE = "selected_language";

    public LanguageHandler(Activity activity){
        mActivity = activity;
    }

    public void setApplicationLocale(String language){
        // A language code alone, for example "en", gives a locale with no country.
        Locale locale = new Locale(language);
        // Works on a copy, so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(mActivity.getResources().getConfiguration());
        // Also changes the process-wide default, which any formatting without an explicit locale
        // uses.
        Locale.setDefault(locale);
        config.setLocale(locale);
        mActivity.getBaseContext().getResources().updateConfiguration(config,
                mActivity.getBaseContext().getResources().getDisplayMetrics());

        saveSelectedLanguage(language);
    }

    private void saveSelectedLanguage(String selectedLanguage){
        SharedPreferences preferences = mActivity.getSharedPreferences(KEY_PREF_LANGUAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PREF_SELECTED_LANGUAGE, selectedLanguage);
        editor.apply();
    }

    public String getApplicationLanguage(){
        SharedPreferences preferences = mActivity.getSharedPreferences(KEY_PREF_LANGUAGE, Context.MODE_PRIVATE);
        // Returns an empty string when no language was ever saved.
        return preferences.getString(KEY_PREF_SELECTED_LANGUAGE, "");
    }
}
