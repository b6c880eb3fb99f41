/*
 * Supplies four pager pages from the child fragment manager of a PageTitles host. Positions 0 to 2
 * return fixed getInstance fragments. Position 3 (and any higher index) picks its fragment each
 * time it is asked. Titles are read from the same host's string fields in the same position order.
 */
package com.welvozo.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvozo.nas.BrowserFragment;
import com.welvozo.nas.FileBrowserFragment;
import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.nas.ItemListFragment;
import com.welvozo.nas.MediaListFragment;
import com.welvozo.nas.NasFileBrowser;
import com.welvozo.nas.PageTitles;

/**
 * The NAS media tabs: music, photo, video and the file browser. The file browser is
 * BrowserFragment on firmware above 50632 of a non-legacy model, FileBrowserFragment otherwise.
 */
public class SortField extends FragmentPagerAdapter {
	private final PageTitles host;

	public SortField(PageTitles titles) {
		super(titles.childFragmentManager);
		host = titles;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return ItemListFragment.getInstance();
		case 1:
			return NasFileBrowser.getInstance();
		case 2:
			return MediaListFragment.getInstance();
		default:
			// The firmware version must be a plain integer string, or parseInt throws. Example:
			// "50633" on a non-legacy model gives BrowserFragment, and "50632" gives
			// FileBrowserFragment.
			int swVer = Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
			if (swVer > 50632 && !DeviceUtils.isLegacyModel(AppSession.getDevice().getModel()))
				return BrowserFragment.getInstance();
			return FileBrowserFragment.getInstance();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return host.musicTitle;
		case 1:
			return host.photoTitle;
		case 2:
			return host.videoTitle;
		default:
			return host.fileBrowserTitle;
		}
	}
}
