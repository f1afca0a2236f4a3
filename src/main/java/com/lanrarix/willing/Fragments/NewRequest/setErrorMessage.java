/*
 * Applies validation styling through its constructor. A valid field gets a cool-grey outline and
 * its error text hidden as INVISIBLE, so the text keeps its space. An invalid field gets a
 * dark-coral outline and the message shown.
 */
package com.lanrarix.willing.Fragments.NewRequest;

import android.view.View;
import android.widget.TextView;

import com.lanrarix.willing.R;

public class setErrorMessage {

    public setErrorMessage(boolean isOk, View view, TextView error, String message) {
        if (isOk) {
            // A null view skips only the outline; the error TextView is still updated.
            if (view != null) {
                view.setBackgroundResource(R.drawable.shape_rectangle_5_empty_coolgrey);
            }
            error.setVisibility(View.INVISIBLE);
        } else {
            if (view != null) {
                view.setBackgroundResource(R.drawable.shape_rectangle_5_empty_darkcoral);
            }
            error.setVisibility(View.VISIBLE);
            error.setText(message);
        }
    }
}
