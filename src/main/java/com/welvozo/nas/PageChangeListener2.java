/*
 * Records which tab the pager shows: each of pages 0 to 3 sets the application's device type and a
 * tab label, which ViewPagerFragment.restoreSelectedTab reads back on resume. Other page numbers
 * change nothing.
 */
package com.welvozo.nas;

import android.support.v4.view.ViewPager;

class PageChangeListener2 implements ViewPager.OnPageChangeListener{
	final ViewPagerFragment owner;
	
	PageChangeListener2(ViewPagerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int pageNumber) {
		// The labels must match the strings compared in restoreSelectedTab.
		if (pageNumber == 0) {
			owner.app.setDevice(PageType.MusicFragment);
			 owner.app.setText2("Music");
		}else if(pageNumber == 1){
			owner.app.setDevice(PageType.PhotoFragment);
			owner.app.setText2("Photo");
		}else if(pageNumber == 2){
			owner.app.setDevice(PageType.VideoFragment);
			owner.app.setText2("Video");
		}else if(pageNumber == 3){
			owner.app.setDevice(PageType.FileBrowserFragment);
			owner.app.setText2("FileBrowser");
		}
		
	}

	
	

	
}
