package com.ralnoro.bluevideo.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Pages of fragments held in a list that the owner may change: getFragments() is the live list;
 * after changing it the owner calls notifyDataSetChanged, and every page is then rebuilt (dropped
 * fragments are removed, kept ones get a fresh view, so they reload). Fragments are kept detached
 * while off screen, as FragmentPagerAdapter does; after the activity is recreated the fragments
 * the FragmentManager restored take the place of the new list's ones.
 */
public class NewsPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments;
    /** The fragments this adapter put into the FragmentManager and has not removed. */
    private final Set<Fragment> mine = new HashSet<Fragment>();
    private FragmentTransaction transaction;
    private Fragment primary;

    public NewsPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    private static String tag(ViewGroup container, int position) {
        return "pager:" + container.getId() + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded() && !fragment.isDetached()) {
            // A page the FragmentManager restored after a recreation stands in for the new one.
            Fragment restored = fragmentManager.findFragmentByTag(tag(container, position));
            if (restored != null && !mine.contains(restored) && !fragments.contains(restored)) {
                fragment = restored;
                fragments.set(position, restored);
            }
        }
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(container.getId(), fragment, tag(container, position));
        }
        mine.add(fragment);
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        if (fragments.contains(fragment)) {
            transaction.detach(fragment);
        } else {
            transaction.remove(fragment);
            mine.remove(fragment);
        }
    }

    /**
     * Before the pager drops its pages, the fragments no longer in the list that are off screen
     * (detached, so the pager does not know them) are removed too.
     */
    @Override
    public void notifyDataSetChanged() {
        FragmentTransaction cleanup = null;
        for (Fragment fragment : new ArrayList<Fragment>(mine)) {
            if (!fragments.contains(fragment) && fragment.isDetached()) {
                if (cleanup == null) {
                    cleanup = fragmentManager.beginTransaction();
                }
                cleanup.remove(fragment);
                mine.remove(fragment);
            }
        }
        if (cleanup != null) {
            cleanup.commitNowAllowingStateLoss();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** Every page is rebuilt on notifyDataSetChanged. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
