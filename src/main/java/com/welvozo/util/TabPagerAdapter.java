/*
 * Supplies four pager pages from the host CategoryTabs: getItem returns the getInstance result of
 * one fragment class per position, and getPageTitle reads the matching title field from the host.
 * Both switches pair positions 0 to 3 in the same order, so reordering one without the other
 * mislabels tabs.
 */
package com.welvozo.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvozo.nas.AppContext;
import com.welvozo.nas.BaseFragment;
import com.welvozo.nas.CategoryTabs;
import com.welvozo.nas.FileBrowserFragment2;
import com.welvozo.nas.FirstTabFragment;
import com.welvozo.nas.SecondTabFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the cases below, since a count above 4 would reach the default branch and hand
     * the pager a null fragment.
     */
    final int pageCount = 4;
    private CategoryTabs host;

    public TabPagerAdapter(CategoryTabs fragment) {
        // Passes the host's childFragments to the superclass as its fragment manager.
        super(fragment.childFragments);
        host = fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = FirstTabFragment.getInstance();
                break;
            case 1:
                fragment = SecondTabFragment.getInstance();
                break;
            case 2:
                fragment = AppContext.getInstance();
                break;
            case 3:
                fragment = FileBrowserFragment2.getInstance();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        switch (position) {
            case 0:
                title = host.musicTitle;
                break;
            case 1:
                title = host.photoTitle;
                break;
            case 2:
                title = host.videoTitle;
                break;
            case 3:
                title = host.fileBrowserTitle;
                break;
            default:
                title = "";
        }
        return title;
    }
}
