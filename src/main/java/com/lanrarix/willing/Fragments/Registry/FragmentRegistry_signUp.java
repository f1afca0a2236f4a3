/*
 * Shows the first registration page, with the sign-up button and a description of the terms in
 * which the terms title is a clickable blue link. onCreateView binds the views, loads the strings
 * and colour, and then fills the UI. Every step reads through mActivity, which onAttach sets. The
 * button moves the host activity's pager to the next page, and the link opens TermsActivity.
 */
package com.lanrarix.willing.Fragments.Registry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanrarix.willing.Activities.TermsActivity;
import com.lanrarix.willing.R;

/***
 * This fragment introduct's the user with registration process an has the sign up button
 ***/

public class FragmentRegistry_signUp extends Fragment {

    /**
     * Resolved in initData and read by the span's updateDrawState each time the link is drawn.
     */
    private int COLOR_BLUE;

    private Activity mActivity;
    private Button signupBTN;
    private TextView termsDescTV;

    private ViewPager verifyPager;
    private String termsDescText;
    private String termsTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registry_signup, container, false);
        initUIViews(root);
        initData();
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
        // The pager belongs to the host activity's layout, not to this fragment's view, so it is
        // looked up through mActivity.
        verifyPager = mActivity.findViewById(R.id.NonSwipeableViewPager);
        signupBTN = root.findViewById(R.id.greenButton);
        termsDescTV = root.findViewById(R.id.registry_termsDesc);
    }

    private void initData() {
        termsDescText = mActivity.getResources().getString(R.string.termsAcceptDescription);
        termsTitle = mActivity.getResources().getString(R.string.nav_terms_n_conditions);
        COLOR_BLUE = ContextCompat.getColor(mActivity, R.color.BlueLight);
    }

    private void setDataToUi() {
        signupBTN.setText(mActivity.getResources().getString(R.string.signup));
        initButtonsListener();
        initTermsDescriptionText();
    }

    private void initButtonsListener() {
        signupBTN.setOnClickListener(v -> {
           // Page index 1 is the page after this one in the registration pager.
           verifyPager.setCurrentItem(1);
        });
    }

    private void initTermsDescriptionText() {
        SpannableString ss = new SpannableString(termsDescText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline and draws the link in the resolved blue
                // instead.
                ds.setUnderlineText(false);
                ds.setColor(COLOR_BLUE);
            }
        };

        // Searches for the title in lower case. For example, a title of "Terms" matches "terms" in
        // the description, so start is the index of "terms" and end is start + 5. The description
        // must contain the lower-case title for the range to be valid.
        int start = termsDescText.indexOf(termsTitle.toLowerCase());
        int end = start + termsTitle.length();
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsDescTV.setText(ss);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        termsDescTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
