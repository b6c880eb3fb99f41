/*
 * Gathers the owner's child fragment manager and the four localized tab titles for the pager
 * adapter built in ViewPagerFragment.onCreateView. The owner must be attached when this is
 * constructed, because getString needs a context.
 */
package com.welvozo.nas;

import android.support.v4.app.FragmentManager;

import com.zyxel.zCloud.R;

public class PageTitles 
{
	final ViewPagerFragment owner;
	public String musicTitle;
    public String photoTitle;
    public String videoTitle;
    public String fileBrowserTitle;
    public FragmentManager childFragmentManager;
	public PageTitles(ViewPagerFragment owner) {
		this.owner = owner;
		childFragmentManager = owner.getChildFragmentManager();
		musicTitle = owner.getString(R.string.music);
		photoTitle = owner.getString(R.string.photo);
		videoTitle = owner.getString(R.string.video);
		fileBrowserTitle = owner.getString(R.string.file_browser);
	}
    
    
}
