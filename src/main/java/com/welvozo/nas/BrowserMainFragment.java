/*
 * Hosts a four-tab pager of downloaded media (music, photo, video, file browser) and keeps the
 * application's current category and current page in step with the selected tab. onCreateView
 * builds the pager with a CategoryTabs-backed adapter and binds the tab strip and page listener to
 * it. onResume moves the pager to the tab for the stored category, then records the page type for
 * whichever tab is showing. The pager sits in a static field so getCurrentMediaType can read the
 * selected tab without an instance, which works only after onCreateView has run at least once.
 */
package com.welvozo.nas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.welvozo.util.TabPagerAdapter;
import com.zyxel.zCloud.R;

import java.lang.reflect.Field;

public class BrowserMainFragment extends Fragment {

	/**
	 * Static so the static getCurrentMediaType can reach it; each onCreateView replaces it with
	 * the newest pager.
	 */
	static ViewPager pager;
	GlobalStateApplication app;
	
	/**
	 * Maps the tab index to a category: 0 is music, 1 photo, 2 video, and any other index,
	 * including 3, falls through to the file browser.
	 */
	public static MediaCategory getCurrentMediaType() {
		int pageNumber = BrowserMainFragment.pager.getCurrentItem();
		System.out.println("offline pageNumber:" + pageNumber);
		MediaCategory localMediaCategory;
		if (pageNumber == 0)
			localMediaCategory = MediaCategory.MUSIC;
		else if (pageNumber == 1)
			localMediaCategory = MediaCategory.PHOTO;
		else if (pageNumber == 2)
			localMediaCategory = MediaCategory.VIDEO;
		else
			localMediaCategory = MediaCategory.FILEBROWSER;
		return localMediaCategory;
	}

	/**
	 * Matches the stored category string exactly; an unrecognised value leaves the pager on
	 * whatever tab it already shows.
	 */
	private void restoreSelectedTab()
	{
		if (this.app.getCurrentCategory().equals("Music"))
		{
			pager.setCurrentItem(0);
		}
		else if (this.app.getCurrentCategory().equals("Photo"))
		{
			pager.setCurrentItem(1);
		}
		else if (this.app.getCurrentCategory().equals("Video"))
		{
			pager.setCurrentItem(2);
		}
		else if (this.app.getCurrentCategory().equals("FileBrowser"))
		{
			pager.setCurrentItem(3);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.downloaded_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		// Without this call the framework never invokes onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		
		app = (GlobalStateApplication) this.getActivity()
				.getApplicationContext();
		
		View localView = inflater.inflate(
				R.layout.viewpager_main, viewGroup, false);
		

		pager = (ViewPager) localView.findViewById(R.id.viewPager);
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(new CategoryTabs(this));
		
		pager.setAdapter(pagerAdapter);
	    // Starts on the music page type, matching tab 0, the pager's default item; onResume
	    // overwrites it once the saved tab is restored.
	    app.setCurrentPage(PageType.Downloaded_MusicFragment);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) localView.findViewById(R.id.pagerTabStrip);
		
		tabs.setDividerColorResource(R.color.gray);
	    tabs.setTextColorResource(android.R.color.white);
	    // Must follow setAdapter, since the strip builds its tab titles from the pager's adapter.
	    tabs.setViewPager(pager);
	    tabs.setOnPageChangeListener(new PageChangeListener(this));
		return localView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Field localField;

		// Clear the support library's child fragment manager so a re-attached fragment gets a fresh one
		try {
			localField = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			localField.setAccessible(true);
			localField.set(this, null);
		} catch (NoSuchFieldException localNoSuchFieldException) {
			// A missing field or denied access is rethrown unchecked, so detaching fails loudly
			// instead of keeping the old child manager.
			throw new RuntimeException(localNoSuchFieldException);
		} catch (IllegalAccessException localIllegalAccessException) {
			throw new RuntimeException(localIllegalAccessException);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Restoring first means the page type chosen below reflects the saved category rather than
		// the tab the pager was left on.
		restoreSelectedTab();
	    if (this.pager.getCurrentItem() == 0)
	    {
	    	app.setCurrentPage(PageType.Downloaded_MusicFragment);
	    }
	    else if (this.pager.getCurrentItem() == 1)
	    {
	    	app.setCurrentPage(PageType.Downloaded_PhotoFragment);
	    }
	    else if (this.pager.getCurrentItem() == 2)
	    {
	    	app.setCurrentPage(PageType.Downloaded_VideoFragment);
	    }
	    else if (this.pager.getCurrentItem() == 3)
	    {
	    	app.setCurrentPage(PageType.Downloaded_FileBrowserFragment);
	    }
	}
	
}
