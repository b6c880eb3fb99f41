/*
 * Opens licence information for a library entry tapped on the about screen. The entry named by the
 * open_source_licenses string shows the licence list and records license_page as the current page.
 * Nine listed library names open the Apache License 2.0 text in a browser, and one name opens a
 * Creative Commons Attribution 2.5 page. Any other name does nothing.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvozo.util.LibraryEntry;
import com.zyxel.zCloud.R;

@SuppressWarnings("unchecked")
class LicenseLinkListener implements View.OnClickListener {
	final ListFragment owner;
	final LibraryEntry entry;
	LicenseLinkListener(final ListFragment owner, com.welvozo.util.LibraryEntry entry) {
    	this.owner = owner;
    	this.entry = entry;
    }
	
	@Override
    public void onClick(View v) {

        // Names are compared exactly and with case, so an entry must match the resource string or
        // a listed name character for character.
        if (entry.getName().equals(owner.aboutFragment.getString(R.string.open_source_licenses))) {
            owner.aboutFragment.showItems(owner.aboutFragment.buildLicenseItems());
            owner.aboutFragment.currentPage = "license_page";
        } else if (entry.getName().equals("DragSortList") ||
                entry.getName().equals("PagerSlidingTabStrip") ||
                entry.getName().equals("PullToRefreshListViewLibrary") ||
                entry.getName().equals("StickyGridHeader") ||
                entry.getName().equals("StickyListHeader") ||
                entry.getName().equals("UniversalImageLoader") ||
                entry.getName().equals("Connect-SDK-Android-Google-Cast") ||
                entry.getName().equals("Connect-SDK-Android-Core") ||
                entry.getName().equals("ViewPagerTransforms-master")) {
			// ACTION_VIEW hands the page to whichever app handles web links.
			Uri uri = Uri.parse("http://www.apache.org/licenses/LICENSE-2.0");  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			owner.aboutFragment.startActivity(intent);

		} else if (entry.getName().equals("google-play-service_lib")) {
			Uri uri = Uri.parse("http://creativecommons.org/licenses/by/2.5/");  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			owner.aboutFragment.startActivity(intent);

		}

	}
}
