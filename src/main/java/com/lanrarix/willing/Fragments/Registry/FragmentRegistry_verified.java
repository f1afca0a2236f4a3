/*
 * Final registration page. Its single start button opens MainActivity and then finishes the host
 * activity. The button text and the navigation both go through mActivity, which onAttach sets when
 * the fragment attaches.
 */
package com.lanrarix.willing.Fragments.Registry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.R;

/***
 * This class let the user know that the registration was a succses.
 * Giving him a start button that would lead him to the main screen
 */
public class FragmentRegistry_verified extends Fragment {

    private Activity mActivity;
    private Button startBTN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registry_verified, container, false);
        initUIViews(root);
        setDataToUi();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    private void initUIViews(View root) {
        startBTN = root.findViewById(R.id.greenButton);
    }

    private void setDataToUi() {
        startBTN.setText(mActivity.getResources().getString(R.string.start));
        initButtonsListener();
    }

    private void initButtonsListener() {
        startBTN.setOnClickListener(v -> {
          goToMainActivity();
        });
    }

    private void goToMainActivity() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        startActivity(intent);
        // Finishing the host activity removes the registration flow from the back stack, so
        // pressing Back in MainActivity does not return here.
        mActivity.finish();
    }


}
