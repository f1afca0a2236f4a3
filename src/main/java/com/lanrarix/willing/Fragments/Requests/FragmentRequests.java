/*
 * Builds the app's main requests screen and decides at start what it shows. A background thread
 * checks the network and, if that passes, compares the installed version with the server minimum.
 * Back on the UI thread, the result selects the requests pager, an error view with a try-again
 * button, or an update dialog. The pager holds three pages: newest open requests, nearest open
 * requests, and the user's own. On each resume the top bar, the location permission check,
 * notification removal and a local broadcast receiver are refreshed, and that receiver reports the
 * outcome of a new request, an edit or a contact message sent from another screen.
 */
package com.lanrarix.willing.Fragments.Requests;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanrarix.willing.Activities.FilterActivity;
import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Adapters.PagerView.RequestsPagerAdapter;
import com.lanrarix.willing.Adapters.RecyclerView.RequestsAdapter;
import com.lanrarix.willing.BuildConfig;
import com.lanrarix.willing.Data.DataManger.AppVersionData;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CallBackMessageBar;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialog;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogButtons;
import com.lanrarix.willing.Utils.FirebaseCloudMessaging;
import com.lanrarix.willing.Utils.GlobalStrings;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.UtilPermissions;
import com.lanrarix.willing.Utils.WhatsAppUtil;
import com.lanrarix.willing.Utils.networkConnectionCheck;

// iml interface to create some functionality we need in each fragment screen
public class FragmentRequests extends Fragment implements MyFragment {

    private Activity mActivity;
    private View networkErrorView;
    private View requestsListsView;
    private ImageButton newRequestIB;
    private String screenTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private RelativeLayout postsContainerRL;
    private LinearLayout postsMessageCallbackLL;
    //strings
    private String appVerErrorMessage;
    private String tryAgain;
    // update app
    private static final int VERSION_NOT_VALID = 4;
    /**
     * Written on the background thread in checkNetworkConnectionAndValidVersion and read in the
     * runnable that the same thread posts afterwards.
     */
    private int networkCheckResult;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_screen, container, false);
        initMainViews(rootView);
        initData();
        initTopBar();
        // Runs after initMainViews and initData, because the network result chooses between the
        // two main views and the error view uses the try-again text.
        initViewByNetworksSate();
        // get the device token and update it on the server
        updateFcmToken();
        return  rootView;
    }



    private void initViewByNetworksSate() {
        // Each call, including every try-again press, starts a new thread and, on success, builds
        // a fresh pager adapter.
        Thread handleNetworkConnection = new Thread(() ->{
            checkNetworkConnectionAndValidVersion();
            mActivity.runOnUiThread(()-> {
                switch (networkCheckResult){
                    case networkConnectionCheck.NO_ERRORS:
                        // Only the success case hides the error view; the error cases make it
                        // visible and leave the requests view's visibility as it was.
                        networkErrorView.setVisibility(View.GONE);
                        requestsListsView.setVisibility(View.VISIBLE);
                        initUIViews(rootView);
                        setDataToUi();
                        break;
                    case networkConnectionCheck.NETWORK_CONNECTION_ERROR:
                        initNetworkErrorView(networkConnectionCheck.networkConnectionError);
                        break;
                    case networkConnectionCheck.SERVER_CONNECTION_ERROR:
                        initNetworkErrorView(networkConnectionCheck.serverConnectionError);
                        break;
                    case VERSION_NOT_VALID:
                        // Reached only for an outdated version on a working connection, since the
                        // version is not compared after a network or server error.
                        goToPlayStoreForUpdate();
                        break;
                }
            });
        });
       handleNetworkConnection.start();
    }


    private void initNetworkErrorView(String message){
        networkErrorView.setVisibility(View.VISIBLE);
        TextView descriptionTV = rootView.findViewById(R.id.noConnection_desc);
        Button tryAgainBTN = rootView.findViewById(R.id.greenButton);
        tryAgainBTN.setText(tryAgain);
        descriptionTV.setText(message);

        // Setting the listener again on each error replaces the previous one, so one press starts
        // one new check.
        tryAgainBTN.setOnClickListener(view -> refreshScreen() );
    }

    private void refreshScreen(){
        initViewByNetworksSate();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity) this.mActivity = (Activity)context;
    }


    private void initMainViews(View rootView){
        networkErrorView = rootView.findViewById(R.id.homeScreen_networkError);
        requestsListsView = rootView.findViewById(R.id.homeScreen_requestsLists);
    }

    @Override
    public void initData() {
        screenTitle = mActivity.getResources().getString(R.string.app_name_uppercase);
        // strings
        tryAgain = mActivity.getResources().getString(R.string.tryAgain);
        appVerErrorMessage= mActivity.getResources().getString(R.string.appVerErrorMessage);
    }

    @Override
    public void initUIViews(View rootView) {
        postsMessageCallbackLL = rootView.findViewById(R.id.requestsMessageCallback);
        postsContainerRL = rootView.findViewById(R.id.requests_container);
        viewPager = rootView.findViewById(R.id.requests_viewPager);
        newRequestIB = rootView.findViewById(R.id.requests_newRequest);
        tabLayout = rootView.findViewById(R.id.requests_tabs);
    }

    @Override
    public void setDataToUi() {
        initPageView();
        initNewRequestButton();
    }


    private void initPageView() {
        String localeLang =   new MyLocation(mActivity).getCurrentLocale().getLanguage();
        // Both queries begin with an ampersand, so they are appended to a query string that
        // already has parameters; they differ only in sort order, newest first by time or nearest
        // first by distance.
        String queryWithNewestPosts = "&status=OPEN&sortBy=TIME_DESC&locale="+localeLang;
        String queryWithNearestPosts = "&status=OPEN&sortBy=DISTANCE_ASC&locale="+localeLang;

        FragmentRequests_RequestsOrderByParam newestRequestsFragment = new FragmentRequests_RequestsOrderByParam
                (RequestsAdapter.RECENT_REQUESTS, LoadingActivity.getRequestsByRecent(), queryWithNewestPosts);
        FragmentRequests_RequestsOrderByParam nearestRequestsFragment = new FragmentRequests_RequestsOrderByParam
                (RequestsAdapter.LOCATION_REQUESTS, LoadingActivity.getRequestsByLocation(), queryWithNearestPosts);
        FragmentRequests_MyRequests myRequestsFragment = new FragmentRequests_MyRequests();


        // This code runs from a runnable posted by a background thread, so the fragment may
        // already be detached; getChildFragmentManager throws when the fragment is not attached.
        if (isAdded()) {

            // setup page view
            RequestsPagerAdapter myPagerAdapter = new RequestsPagerAdapter(getChildFragmentManager());
            myPagerAdapter.addPage(newestRequestsFragment);
            myPagerAdapter.addPage(nearestRequestsFragment);
            myPagerAdapter.addPage(myRequestsFragment);

            // With three pages and a limit of 2, the pages on both sides of the selected one are
            // kept, so from the middle page all three stay created.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(myPagerAdapter);
            // Opens on index 1, the nearest-requests page, since pages are added in the order
            // newest, nearest, mine.
            viewPager.setCurrentItem(1);
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    try {
                        // getView returns null when the page's view is not created, and the catch
                        // absorbs the resulting NullPointerException instead of scrolling.
                        Fragment currentFragment = myPagerAdapter.getItem(position);
                        if(currentFragment != null) {
                            RecyclerView recyclerViewFullScreen = currentFragment.getView().findViewById(R.id.recyclerViewFullScreen);
                            if (recyclerViewFullScreen != null) {
                                recyclerViewFullScreen.smoothScrollToPosition(0);
                            }

                        }
                    } catch (NullPointerException e) { e.printStackTrace(); }
                }
            });

        }
    }


    private void initNewRequestButton() {
        newRequestIB.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, NewRequestActivity.class);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on each resume so the filter icon follows RequestsData's filter state after
        // returning from the filter screen.
        initTopBar();
        // ask for location permission if needed
        new UtilPermissions(mActivity).checkLocationPermission();
        // remove the notifications
        new FirebaseCloudMessaging().removeNotification(mActivity);
        // Register to receive messages.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("newRequestCallback"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Kept while paused, so a result sent from another screen still arrives; released with
        // the views it writes to, and registered again when the screen resumes.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
    }





    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.END);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        if (RequestsData.getInstance().isFiltered()) {
            // The end button always opens FilterActivity; only its icon changes with the filter
            // state.
            topBarHandler.setButtonImage(TopBarHandler.Buttons.END, R.drawable.ic_filtered,false);
        } else {
            topBarHandler.setButtonImage(TopBarHandler.Buttons.END, R.drawable.ic_filter,false);
        }

        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_menu,false);
        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                new MainActivity().openMenu(mActivity);
            }

            @Override
            public void onEndButton() {
                Intent intent = new Intent(mActivity, FilterActivity.class);
                startActivity(intent);
            }
        });
    }


    private void checkNetworkConnectionAndValidVersion() {
        // The version is compared only when the check returned NO_ERRORS; otherwise the network
        // error code is kept.
        networkCheckResult = new networkConnectionCheck(mActivity).getResult();
        // if it return NO_ERRORS so we can check the version if valid for use the app.
        if(networkCheckResult == networkConnectionCheck.NO_ERRORS){
            if(!isAppVersionValid()){
                networkCheckResult = VERSION_NOT_VALID;
            }
        }
    }


    private boolean isAppVersionValid(){
        // Example: with version 8, a minimum of 8 passes and a minimum of 9 gives VERSION_NOT_VALID.
        int version = BuildConfig.VERSION_CODE;
        int minimumLimit = AppVersionData.getInstance().getMinimumVersion();
        return version >= minimumLimit;
    }

    // link to the app on the play store.
    private void goToPlayStoreForUpdate(){
        // Linking
        final String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity
        // The market scheme is tried first; when no installed app handles it, startActivity throws
        // ActivityNotFoundException and the same page opens through the web address instead.
        final String marketAppURL = "market://details?id="+appPackageName;
        final String browserAppURL = "https://play.google.com/store/apps/details?id="+appPackageName;

        CustomDialog customDialog = new CustomDialog(mActivity, R.layout.custom_dialog_ok);
        customDialog.setDialogButtons(new CustomDialogButtons() {
            @Override
            public void onOK() {
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(marketAppURL)));
                } catch (ActivityNotFoundException anfe) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(browserAppURL)));
                }

            }

            @Override
            public void onCancel() {

            }
        });
        // The dialog has an empty title and the app-version message as its body; the store is
        // opened only from onOK.
        customDialog.show(true,"", appVerErrorMessage);
    }



    /**
     * updating/sending device token to server for notifications
     */
    private void updateFcmToken(){
        // Called from onCreateView, so the token is fetched and sent each time this screen's view
        // is created.
        FirebaseCloudMessaging fcm = new FirebaseCloudMessaging();
        String token = fcm.getFcmToken(mActivity);
        fcm.sendTokenToServer(token);
    }





    /**
     * NEW REQUEST CALLBACK.
     */

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String mode = "";
            // Concatenating with an empty string turns a missing extra into the text "null" rather
            // than a null reference.
            String postedMessage = ""+intent.getStringExtra("postedMessage");
            String postedPhone = ""+intent.getStringExtra("postedPhone");
            String requestId = ""+intent.getStringExtra("requestId");
            // A missing code reads as 0, and success means exact equality with
            // GlobalStrings.OK_CODE.
            int serverResponseCode = intent.getIntExtra("serverResponseCode",0);
            boolean serverRequestSuccess = serverResponseCode == GlobalStrings.OK_CODE;
            boolean postedForOther = intent.getBooleanExtra("postedForOther",false);
            // mode stays empty when the extra is absent, because a switch on a null String throws
            // NullPointerException.
            if(intent.getStringExtra("mode") != null){ mode =  intent.getStringExtra("mode");}


            CallBackMessageBar callBackMessageBar = new CallBackMessageBar(mActivity,rootView);
            switch (mode){
                case "newRequestMode":
                    callBackMessageBar.show(serverResponseCode, HttpRequests.NEW_REQUEST);
                    // WhatsApp is used only for a new request that was posted for someone else and
                    // that the server accepted; a failed request or an edit sends nothing.
                    if(postedForOther && serverRequestSuccess){
                        String messageToWhatsApp = callBackMessageBar.initDefaultMessageRequestPhone(postedMessage,requestId);
                        WhatsAppUtil util = new WhatsAppUtil(mActivity);
                        util.sendWhatsAppMessageAfterRequestPublished(postedPhone,messageToWhatsApp);
                    }
                    break;

                case "editMode":
                    callBackMessageBar.show(serverResponseCode, HttpRequests.EDIT_REQUEST);
                    break;
                case "contactUsCallback":
                    callBackMessageBar.show(serverResponseCode, HttpRequests.CONTACT_US);
                    break;
                // Any other mode shows no message, but animateOnScreen below still runs.
                default:
            }
            callBackMessageBar.animateOnScreen(postsContainerRL,postsMessageCallbackLL);
            // One message per registration; onResume registers the receiver again, and
            // onDestroyView drops one that no message reached.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this);

        }
    };




}
