/*
 * Fills a result bar with an icon, a message and a random tip after a request is sent, and
 * animates the bar down and back. Both constructors look up the same three view ids, so show needs
 * a layout that holds them. It also builds a message from a resource template, a description and a
 * request link.
 */
package com.lanrarix.willing.Utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarix.willing.Activities.RequestDetailsActivity;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.R;

import java.util.Random;

public class CallBackMessageBar {

    private Activity mActivity;
    private ImageView imageView;
    private TextView textView;
    private TextView tipTV;

    public CallBackMessageBar(Activity activity){
        mActivity = activity;
        initActivityViews();
    }

    /**
     * Used for a fragment, whose views are not in the activity's content, so they are looked up
     * under the given view.
     */
    public CallBackMessageBar(Activity activity, View view){
        mActivity = activity;
        initFragmentViews(view);
    }


    public void show(int responseCode, HttpRequests requestStatus){
        boolean isSuccess;
        String text="";
        String[] tipsArr = mActivity.getResources().getStringArray(R.array.messageBarTips);
        int backgroundRes;

        // Only the exact code 200 counts as success; any other code, even another 2xx, takes the
        // failure branch.
        isSuccess = responseCode == GlobalStrings.OK_CODE;

        if(isSuccess){
            backgroundRes = R.drawable.shape_checkmark_seafoam;
            switch (requestStatus){
                case NEW_REQUEST: text = mActivity.getResources().getString(R.string.newRequest_successMessage); break;
                case EDIT_REQUEST: {
                    text = mActivity.getResources().getString(R.string.newRequest_successUpdate);
                    // Closes the screen held in that class's static field once the edit succeeds.
                    RequestDetailsActivity.requestDetailsActivity.finish();
                    break;
                }
                case REPORT_REQUEST: text = mActivity.getResources().getString(R.string.reportSuccess); break;
                case CONTACT_US: text = mActivity.getResources().getString(R.string.contactUsSuccess); break;
            }
        } else {
            backgroundRes = R.drawable.shape_faliure_darkcoral;
            text = mActivity.getResources().getString(R.string.sendFailure);
        }

        imageView.setImageResource(backgroundRes);
        textView.setText(text);
        // Picks a uniform random index below the array length, so the tip array must not be empty,
        // since nextInt(0) throws.
        tipTV.setText(tipsArr[new Random().nextInt(tipsArr.length)]);
    }


    private void initActivityViews(){
        textView = mActivity.findViewById(R.id.requestsMessageCallback_text);
        tipTV = mActivity.findViewById(R.id.requestsMessageCallback_tip);
       imageView = mActivity.findViewById(R.id.requestsMessageCallback_image);
    }

    private void initFragmentViews(View view){
        textView = view.findViewById(R.id.requestsMessageCallback_text);
        tipTV = view.findViewById(R.id.requestsMessageCallback_tip);
        imageView = view.findViewById(R.id.requestsMessageCallback_image);
    }

    public void animateOnScreen(View messageBar, View rootView) {
        // Moves the bar down by the root's full height over 1000 ms, and fill-after keeps it there
        // when the animation ends.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, rootView.getHeight());
        slide.setDuration(1000);
        slide.setFillAfter(true);
        messageBar.startAnimation(slide);
        // Runs on the calling thread's looper 2000 ms after the start, so the bar rests 1000 ms
        // before a 500 ms slide back to its place.
        new Handler().postDelayed(() -> {
            TranslateAnimation slide2 = new TranslateAnimation(0, 0, rootView.getHeight(), 0);
            slide2.setDuration(500);
            slide2.setFillAfter(true);
            messageBar.startAnimation(slide2);
        }, 2000);
    }

    public String initDefaultMessageRequestPhone(String fullDesc, String requestId){
        String defaultString = mActivity.getResources().getString(R.string.postedForOtherMessage);
        String requestIdLink =  GlobalStrings.NEW_LINE + "http://www.helper-app.example/requests/" + requestId;
        // Each placeholder is replaced at every place it occurs, and a template without one stays
        // unchanged for that part.
        return defaultString.replace("fullDesc", fullDesc).replace("[requestURL]", requestIdLink);
    }
}
