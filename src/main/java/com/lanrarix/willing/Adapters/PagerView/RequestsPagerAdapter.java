/*
 * Keeps the requests tab fragments in a list that addPage appends to. The pager reads them by
 * position, and each tab is named from its fragment's toString.
 */
package com.lanrarix.willing.Adapters.PagerView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests tabs. Pages are added in tab order, and each tab title is its fragment's toString().
 */
public class RequestsPagerAdapter extends FragmentPagerAdapter {

    /**
     * addPage does not call notifyDataSetChanged, so pages are added before the adapter is set on
     * the pager.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public RequestsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Fragment's default toString gives the class name and ids, so each page fragment
        // overrides it to supply a readable tab label.
        return fragments.get(position).toString();
    }
}
