/*
 * Supplies the three steps of a new request as fragments. The page count is fixed at three, and
 * each position is mapped to a new fragment through the NewRequestSteps constants.
 */
package com.lanrarix.willing.Adapters.PagerView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_category;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_contact;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_details;
import com.lanrarix.willing.Fragments.NewRequest.NewRequestSteps;

/**
 * The new request steps in the order of {@link NewRequestSteps}: category, details and contact.
 */
public class NewRequestPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the number of steps handled in getItem. A larger value would show the category
     * fragment again on the extra pages through the default branch.
     */
    private static final int NUM_OF_PAGES = 3;

    @SuppressWarnings("deprecation")
    public NewRequestPagerAdapter(FragmentManager fm) {
        // The single-argument FragmentPagerAdapter constructor is deprecated, hence the
        // suppression above.
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment cached for the position, so
        // each call builds a new instance. Any position other than DETAILS or CONTACT falls to the
        // category step.
        switch (position) {
            case NewRequestSteps.DETAILS:
                return new FragmentNewRequest_details();
            case NewRequestSteps.CONTACT:
                return new FragmentNewRequest_contact();
            default:
                // NewRequestSteps.CATEGORY, the first page.
                return new FragmentNewRequest_category();
        }
    }

    @Override
    public int getCount() {
        return NUM_OF_PAGES;
    }
}
