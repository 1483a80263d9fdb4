/*
 * Serves a fixed list of fragments to a ViewPager, where page position is the list index and the
 * page count is the list size.
 */
package com.ralnoro.bluevideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * A fixed set of fragment pages (the live screen's messages and comments).
 */
public class ApplyPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public ApplyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each fragment in the list is handed out once.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
