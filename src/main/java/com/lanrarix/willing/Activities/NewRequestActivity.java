/*
 * Hosts a request form split across the pages of a ViewPager, titled as new or edit depending on
 * the launch intent. onCreate reads the mode, finds the pager, fills the pager and top bar, then
 * asks for location permission. Back navigation, from the system or from the top-bar start button,
 * steps one page back and closes only on the first page. Activity results are forwarded to every
 * fragment so the page that started a request can handle it.
 */
package com.lanrarix.willing.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanrarix.willing.Adapters.PagerView.NewRequestPagerAdapter;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.UtilPermissions;

import java.util.List;

public class NewRequestActivity extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Request codes exposed for other screens; the location picker returns LOCATION_PICKER_CODE as
     * its result code.
     */
    public static final int PICK_CONTACT_ID = 200;
    public static final int LOCATION_PICKER_CODE = 300;
    private String screenTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        initData();
        initUIViews();
        setDataToUi();
        initPagerView();

        UtilPermissions permissions= new UtilPermissions(this);
        permissions.checkLocationPermission();

    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        String mode = "";
        if(extras !=null)
            mode =extras.getString("mode",""); //initial mode for request;
        // Any mode other than "editMode" gets the new-request title, including a missing extras
        // bundle or key, which both leave mode empty.
        if (mode.equals("editMode"))
            screenTitle = getResources().getString(R.string.editRequest_title);
        else
            screenTitle = getResources().getString(R.string.newRequest_title);
    }

    private void initUIViews() {
        viewPager = (ViewPager) findViewById(R.id.NonSwipeableViewPager);
    }

    private void setDataToUi() {
        initPagerView();
        initTopBar();

    }

    private void initPagerView(){
        NewRequestPagerAdapter adapter = new NewRequestPagerAdapter(getSupportFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so form pages keep their
        // views and state while the user moves between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }
    @Override
    public void onBackPressed()
    {
        // Example: on page 2, back goes to page 1, then page 0, and only a back press on page 0
        // closes the activity.
        if(viewPager.getCurrentItem() !=0 )
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        else
            finish();
    }

    /**
     * Lets code holding this activity jump the pager straight to page i.
     */
    public void setCurrentItem(int i){
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches every fragment the manager holds, not only the one that launched the
        // request, so each fragment must check requestCode itself.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (!fragmentList.isEmpty()) {
            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the location request code is passed on to UtilPermissions; other codes are ignored.
            case UtilPermissions.LOCATION_REQUEST_CODE:
                UtilPermissions utilPermissions = new UtilPermissions(this);
                utilPermissions.onRequestPermissionsResult(permissions, grantResults);
                break;

        }
    }

    private void initTopBar() {
        TopBarHandler handler = new TopBarHandler(this);
        handler.setCenterText(screenTitle);
        handler.setVisibleButton(TopBarHandler.Buttons.START);
        handler.setUnVisibleButton(TopBarHandler.Buttons.END);
        handler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_chevron_white_right, true);
        handler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Routes the top-bar button through the same page-by-page back logic.
                onBackPressed();
            }

            @Override
            public void onEndButton() {

            }
        });
    }

}
