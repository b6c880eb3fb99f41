/*
 * Drives the contextual action bar for selecting photos in the browser fragment. Creating the mode
 * inflates the photo menu, stores the mode on the fragment and titles it with the selection count.
 * Preparing it shows or hides actions from the current selection. A menu click selects, deselects,
 * downloads or starts a slide show. Destroying the mode clears the selection and nulls the
 * fragment's mode, which the grid click listeners check to tell selection taps from opening taps.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvozo.util.DataCache;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

class ActionModeCallback2 implements ActionMode.Callback {
	final NasFileBrowser fragment;

	ActionModeCallback2(NasFileBrowser browser) {
		fragment = browser;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean isHandled = false;

		switch (item.getItemId()) {
		case R.id.select_all:
			fragment.selectAll();
			isHandled = true;
			break;
		case R.id.deselect_all:
			fragment.deselectAll();
			isHandled = true;
			break;
		case R.id.slide_show:
			// The slide show starts at the first selected item, with the count equal to the number
			// selected and no offset.
			DataCache.getInstance().setPosition(0);
			DataCache.getInstance().setCount(NasFileBrowser.currentState.selectedItems.size());
			DataCache.getInstance().setOffset(0);
			DataCache.getInstance().setSource(PhotoListSource.SELECTTOSLIDESHOW);
			DataCache.getInstance().setPath("");
			DataCache.getInstance().setLocal(false);
			DataCache.getInstance().setSlideShow(true);
			// The selected list is cast to ArrayList, so it must be one at runtime or this throws
			// ClassCastException.
			DataCache.getInstance().setItems(
					(ArrayList) NasFileBrowser.currentState.selectedItems);
			DataCache.getInstance().setMimeType("image/jpeg");

			// The cache is fully written before the pager activity is started below, so that
			// activity can read it when it starts.
			fragment.finishActionMode();

			if ((fragment.slidingMenu != null) && (fragment.slidingMenu.isDrawerOpen(android.view.Gravity.START)))
				fragment.slidingMenu.closeDrawers();

			NasFileBrowser.instance.getActivity().startActivity(
					new Intent(NasFileBrowser.instance.getActivity(), PhotoPagerActivity.class));
			isHandled = true;
			break;
		case R.id.download:
			fragment.copySelectedItems();
			isHandled = true;
			break;
		}

		return isHandled;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		// Returning true below is what lets the action mode start; the title reads like "3
		// selected", using the localized word.
		inflater.inflate(R.menu.photo_action_mode, menu);
		fragment.actionMode = mode;
		fragment.actionMode.setTitle(fragment.countSelectedItems() + " "
				+ fragment.getString(R.string.selected));
		fragment.requestSelectAll();

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.clearSelection();
		// Nulling the mode turns later grid taps back into opening items instead of toggling
		// selection.
		fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Download and slide show make sense only with at least one selected item, so both are
		// hidden at zero.
		if (fragment.countSelectedItems() > 0) {
			menu.findItem(R.id.download).setVisible(true);
			menu.findItem(R.id.slide_show).setVisible(true);
		} else {
			menu.findItem(R.id.download).setVisible(false);
			menu.findItem(R.id.slide_show).setVisible(false);
		}

		// When this count matches, every item is treated as selected, so only deselect all is
		// offered, and the fragment's allSelected flag records it.
		if (fragment.countSelectedItems() == (NasFileBrowser.currentState.items.size() - NasFileBrowser.countSelected())) {
			fragment.allSelected = true;
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.deselect_all).setVisible(true);
		} else {
			fragment.allSelected = false;
			menu.findItem(R.id.select_all).setVisible(true);
			menu.findItem(R.id.deselect_all).setVisible(false);
		}

		fragment.collectSelected();

		return true;
	}

}
