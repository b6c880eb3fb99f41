/*
 * Hosts the four-tab pager for music, photo, video and file browsing, keeping the application's
 * device type and tab label in step with the visible page. onResume reads back the label written
 * by PageChangeListener2 to reselect the tab, then sets the device type from the restored page.
 * Activity results are forwarded to the visible child page, and resetAll clears the shared state
 * of the tabs' singletons. The pager is static so getCurrentTab can be called without an instance,
 * but only after onCreateView has set it.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.welvozo.util.SortField;
import com.zyxel.zCloud.R;

import java.lang.reflect.Field;
import java.util.List;

public class ViewPagerFragment extends Fragment{
	static ViewPager pager;
	GlobalStateApplication app;

	
	/**
	 * Pages 0, 1 and 2 map to music, photo and video; any other index, including 3, maps to the
	 * file browser.
	 */
	public static MediaCategory getCurrentTab(){
		MediaCategory category;
		int pageNumber = pager.getCurrentItem();
		System.out.println("online pageNumber:"+pageNumber);
		if(pageNumber == 0){
			category = MediaCategory.MUSIC;
		}else if(pageNumber == 1){
			category = MediaCategory.PHOTO;
		}else if(pageNumber == 2){
			category = MediaCategory.VIDEO;
		}else{
			category = MediaCategory.FILEBROWSER;
		}
		return category;
	}
	
	/**
	 * Clears the photo tab's static listing and back stack through NasFileBrowser.clearAll, and
	 * calls the reset method of each other tab's singleton.
	 */
	public static void resetAll(){
		ItemListFragment.getInstance().clearAll();
		NasFileBrowser.getInstance().clearAll();
		MediaListFragment.getInstance().reset();
		FileBrowserFragment.getInstance().resetState();
		BrowserFragment.getInstance().resetBrowseState();
	}
	
	/**
	 * Null entries in the child list are skipped, and only children whose user-visible hint is set
	 * receive the result.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.getUserVisibleHint()) {
                	System.out.println(fragment.getClass().getName());
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
	
	/**
	 * The device type starts as music, matching page 0, which the pager shows first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		app = (GlobalStateApplication) getActivity().getApplicationContext();
		PagerSlidingTabStrip tabs;
		View view = inflater.inflate(R.layout.viewpager_main, container, false);
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        SortField adapter = new SortField(new PageTitles(this));
        pager.setAdapter(adapter);
        app.setDevice(PageType.MusicFragment);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.pagerTabStrip);
        //Set colors
        tabs.setDividerColorResource(R.color.gray);
        tabs.setTextColorResource(android.R.color.white);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new PageChangeListener2(this));
       
        return view;
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        // If the private field is missing or inaccessible, the failure is rethrown as a
        // RuntimeException and detaching fails.
        try {
        	// Drop the child fragment manager so a re-attached fragment does not reuse a stale one
        	Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
        	childFragmentManager.setAccessible(true); 
        	childFragmentManager.set(this, null); 
            

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	

 
	@Override
	public void onResume() {
		super.onResume();
		// Restore the tab first so the device type set below matches the restored page.
		restoreSelectedTab();
		// Same page-to-device mapping as PageChangeListener2; an index above 3 leaves the device
		// type as it was.
		if (pager.getCurrentItem() == 0) {
			app.setDevice(PageType.MusicFragment);
		}else if(pager.getCurrentItem() == 1){
			app.setDevice(PageType.PhotoFragment);
		}else if(pager.getCurrentItem() == 2){
			app.setDevice(PageType.VideoFragment);
		}else if(pager.getCurrentItem() == 3){
			app.setDevice(PageType.FileBrowserFragment);
		}
		System.out.println("fragment:"+getCurrentTab());
	}
	
	/**
	 * An unrecognised label leaves the pager on its current page.
	 */
	private void restoreSelectedTab(){
		if(app.getText2().equals("Music")){
    		 pager.setCurrentItem(0);
    	 }else if(app.getText2().equals("Photo")){
    		 pager.setCurrentItem(1);
    	 }else if(app.getText2().equals("Video")){
    		 pager.setCurrentItem(2);    		 
    	 }else if(app.getText2().equals("FileBrowser")){
    		 pager.setCurrentItem(3);    		 
    	 }
	}
	

	
  
}
