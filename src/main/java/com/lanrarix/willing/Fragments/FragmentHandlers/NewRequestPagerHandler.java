/*
 * Base for the new-request page fragments: it draws the three-step progress header and hides the
 * soft keyboard when the user touches outside a text field. A subclass must call setActivity
 * first, because color lookup and both click listeners read the stored activity.
 * setNewRequestStepNumber then finds the header views in the page, resolves colors and oval
 * drawables, highlights the given step and wires the check buttons. outEditTextFocusListener is
 * separate and walks the page's view tree once.
 */
package com.lanrarix.willing.Fragments.FragmentHandlers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Fragments.NewRequest.NewRequestSteps;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

public class NewRequestPagerHandler extends Fragment {

    /**
     * Activity used for color lookup, the keyboard helper and navigation; it is set only through
     * setActivity.
     */
    private Activity mActivity;

    private TextView step1TV, step2TV, step3TV;
    private ImageButton stepCheck1IMB, stepCheck2IMB;
    private int cBlueberry, cSoftGrey;
    /**
     * These hold drawable resource ids, not drawables, and are applied with setBackgroundResource.
     */
    private int ovalblueberry, ovalGrey;


    protected void setActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * Views must be found and colors resolved before initStepPosition uses them, hence this order.
     */
    protected void setNewRequestStepNumber(View view, int step){

        initUiViews(view);
        initColorsAndDrawables();
        initStepPosition(step);
        initStepButtons();
    }

    private void initUiViews(View view){

        step1TV = view.findViewById(R.id.newRequest_step1);
        step2TV = view.findViewById(R.id.newRequest_step2);
        step3TV = view.findViewById(R.id.newRequest_step3);

        stepCheck1IMB = view.findViewById(R.id.newRequest_check1);
        stepCheck2IMB = view.findViewById(R.id.newRequest_check2);
    }

    private void initColorsAndDrawables(){

        cBlueberry = ContextCompat.getColor(mActivity, R.color.Blueberry);
        cSoftGrey  = ContextCompat.getColor(mActivity, R.color.CoolGrey);

        ovalblueberry = R.drawable.shape_oval_empty_bluberry;
        ovalGrey = R.drawable.shape_oval_empty_grey;

    }

    /**
     * The current step gets blueberry text and a blueberry oval, and the others grey. A check
     * button shows for each step already passed, so CONTACT shows both. A step value matching no
     * case leaves the header as laid out.
     */
    private void initStepPosition(int step){
        switch (step) {
            case NewRequestSteps.CATEGORY:
                step1TV.setTextColor(cBlueberry);
                step2TV.setTextColor(cSoftGrey);
                step3TV.setTextColor(cSoftGrey);

                step1TV.setBackgroundResource(ovalblueberry);
                step2TV.setBackgroundResource(ovalGrey);
                step3TV.setBackgroundResource(ovalGrey);

                stepCheck1IMB.setVisibility(View.INVISIBLE);
                stepCheck2IMB.setVisibility(View.INVISIBLE);

                break;
            case NewRequestSteps.DETAILS:
                step1TV.setTextColor(cSoftGrey);
                step2TV.setTextColor(cBlueberry);
                step3TV.setTextColor(cSoftGrey);

                step1TV.setBackgroundResource(ovalGrey);
                step2TV.setBackgroundResource(ovalblueberry);
                step3TV.setBackgroundResource(ovalGrey);

                stepCheck1IMB.setVisibility(View.VISIBLE);
                stepCheck2IMB.setVisibility(View.INVISIBLE);

                break;
            case NewRequestSteps.CONTACT:
                step1TV.setTextColor(cSoftGrey);
                step2TV.setTextColor(cSoftGrey);
                step3TV.setTextColor(cBlueberry);

                step1TV.setBackgroundResource(ovalGrey);
                step2TV.setBackgroundResource(ovalGrey);
                step3TV.setBackgroundResource(ovalblueberry);

                stepCheck1IMB.setVisibility(View.VISIBLE);
                stepCheck2IMB.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void initStepButtons(){
        // The check buttons jump back to an earlier page. The cast requires the host activity to
        // be a NewRequestActivity, or a click throws ClassCastException.
        stepCheck1IMB.setOnClickListener(v -> ((NewRequestActivity)mActivity).setCurrentItem(NewRequestSteps.CATEGORY));
        stepCheck2IMB.setOnClickListener(v -> ((NewRequestActivity)mActivity).setCurrentItem(NewRequestSteps.DETAILS));
    }


    protected void outEditTextFocusListener(View views) {

        /* OUT_EDIT_TEXT_FOCUS */
        // Close the Keyboard by press anywhere in screen

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(views instanceof EditText)) {
            // Every view that is not an EditText gets the listener, containers included, so
            // touching an edit field keeps the keyboard open.
            views.setOnTouchListener((v, event) -> {
                new hideSoftKeyboard(mActivity);
                // Returning false leaves the touch unconsumed, so buttons and lists still receive
                // it.
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (views instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) views).getChildCount(); i++) {
                View innerView = ((ViewGroup) views).getChildAt(i);
                // Recursion reaches views at any depth of nesting.
                outEditTextFocusListener(innerView);
            }
        }
    }
}
