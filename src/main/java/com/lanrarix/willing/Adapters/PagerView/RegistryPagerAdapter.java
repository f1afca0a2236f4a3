package com.lanrarix.willing.Adapters.PagerView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrarix.willing.Activities.RegistryActivity;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_signUp;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verified;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verifyDigits;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verifyPhone;

/**
 * The registration pages in the order the user goes through them: sign up, phone, SMS code and
 * done. The pages move only by setCurrentItem.
 */
public class RegistryPagerAdapter extends FragmentPagerAdapter {

    private static final int NUM_OF_PAGES = 4;

    /**
     * The one-argument constructor keeps the setUserVisibleHint calls; the SMS code page starts its
     * countdown there.
     */
    @SuppressWarnings("deprecation")
    public RegistryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case RegistryActivity.KEY_VERIFY_PHONE:
                return new FragmentRegistry_verifyPhone();
            case RegistryActivity.KEY_VERIFY_DIGITS:
                return new FragmentRegistry_verifyDigits();
            case RegistryActivity.KEY_VERIFIED:
                return new FragmentRegistry_verified();
            default:
                // Position 0, the first page.
                return new FragmentRegistry_signUp();
        }
    }

    @Override
    public int getCount() {
        return NUM_OF_PAGES;
    }
}
