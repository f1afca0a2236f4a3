/*
 * Hides the on-screen keyboard as soon as an instance is built; the constructors do all the work,
 * and the object holds nothing.
 */
package com.lanrarix.willing.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class hideSoftKeyboard {

    public hideSoftKeyboard(Activity mActivity)
    {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mActivity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh View stands in so getWindowToken has an object to run
            // on.
            view = new View(mActivity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public hideSoftKeyboard(Activity mActivity, Dialog mDialog){
        InputMethodManager inputMethodManager =
                (InputMethodManager) mActivity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View view = mDialog.getCurrentFocus();
        // In a dialog the focused view sits in the dialog's window, so nothing is done when the
        // dialog has no focus or there is no input manager.
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
