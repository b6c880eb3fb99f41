/*
 * Menu click listener that loads the dates for any item it is attached to, and reports the click
 * as handled.
 */
package com.welvozo.nas;

import android.view.MenuItem;

class OptionsMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final NasFileBrowser fragment;

	OptionsMenuItemListener(NasFileBrowser browser) {
		fragment = browser;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		fragment.loadDates();
		return true;
	}

}
