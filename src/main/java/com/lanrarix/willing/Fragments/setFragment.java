/*
 * Replaces whatever fragment occupies content_frame with the given one, all within the
 * constructor.
 */
package com.lanrarix.willing.Fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrarix.willing.R;

public class setFragment {
    public setFragment(FragmentActivity activity, Fragment fragment, boolean withBackStack) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        // With the back stack, Back reverses this replacement.
        if (withBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }
}
