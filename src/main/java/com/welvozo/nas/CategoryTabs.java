/*
 * Holds the parent browser fragment's child fragment manager and the four localized tab titles,
 * all read once when the object is built.
 */
package com.welvozo.nas;

import android.support.v4.app.FragmentManager;

import com.zyxel.zCloud.R;

public class CategoryTabs {

	final BrowserMainFragment parentFragment;
	public FragmentManager childFragments;
	public String musicTitle;
	public String photoTitle;
	public String videoTitle;
	public String fileBrowserTitle;

	/**
	 * getString needs the fragment to be attached to its activity, so this must only be
	 * constructed after attachment.
	 */
	public CategoryTabs(BrowserMainFragment f) {
		parentFragment = f;
		this.childFragments = parentFragment.getChildFragmentManager();

		musicTitle = parentFragment.getString(R.string.music);
		photoTitle = parentFragment.getString(R.string.photo);
		videoTitle = parentFragment.getString(R.string.video);
		fileBrowserTitle = parentFragment.getString(R.string.file_browser);
	}
}
