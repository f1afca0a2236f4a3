/*
 * Shows a registration flow as a ViewPager filled by RegistryPagerAdapter, keeping two
 * neighbouring pages alive so their state survives page changes. It also holds public constants
 * for other classes: key names for stored user details, grouped under KEY_PREF_GROUP, and three
 * int codes.
 */
package com.lanrarix.willing.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanrarix.willing.Adapters.PagerView.RegistryPagerAdapter;
import com.lanrarix.willing.R;

public class RegistryActivity extends AppCompatActivity {

    /*****Global Keys*****/
    public static final String KEY_PREF_TOKEN = "token";
    public static final String KEY_PREF_GROUP = "UserDetails";
    public static final String KEY_PREF_PHONE = "phone";
    public static final String KEY_PREF_USER_ID = "userID";
    public static final String KEY_PREF_USER_NAME = "userName";
    public static final String KEY_PREF_PHONE_WITHOUTCOUNTRY = "phoneWithoutCountryISO";

    /**
     * Three distinct codes rising from 1 to 3; nothing in this class reads them.
     */
    public static final int KEY_VERIFY_PHONE = 1;
    public static final int KEY_VERIFY_DIGITS = 2;
    public static final int KEY_VERIFIED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resigtry);

        initPagerView();
    }

    private void initPagerView(){
        RegistryPagerAdapter adapter = new RegistryPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.NonSwipeableViewPager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }
}
