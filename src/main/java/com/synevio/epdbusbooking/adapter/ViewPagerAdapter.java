/*
 * Keeps two parallel lists filled by addFrag, so position i pairs the fragment and title added
 * i-th, and getCount follows the fragment list. getItem and getPageTitle throw for a position not
 * yet added.
 */
package com.synevio.epdbusbooking.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, each with the title that its tab shows.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Stays the same length as titleList because addFrag is the only code that adds to either.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public void addFrag(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
