/*
 * Handles a tap on a cell in the date grid. While an action mode is active, the tap toggles the
 * photo's selected flag and syncs the cell's checkbox and mark. Otherwise, unless the fragment is
 * loading, it fills DataCache with the whole date list and opens the photo pager at the tapped
 * position.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.DataCache;
import com.welvozo.util.PhotoItem;

import java.util.ArrayList;

class DatePhotoClickListener implements View.OnClickListener {
	final PhotoDateGridAdapter adapter;
	/**
	 * Captured when the cell is bound; getView installs a new listener on every bind, so a
	 * recycled view always carries its current row.
	 */
	final int position;
	final String photoPath;

	DatePhotoClickListener(PhotoDateGridAdapter gridAdapter, int position, String photoPath) {
		adapter = gridAdapter;
		this.position = position;
		this.photoPath = photoPath;
	}

	@Override
	public void onClick(View v) {
		if (adapter.fragment.actionMode != null) {
			// The tag is the DateGridHolder that PhotoDateGridAdapter.getView set on this cell.
			DateGridHolder holder3 = (DateGridHolder) v.getTag();

			if (((PhotoItem) adapter.photoSource.items.get(position)).selected) {
				((PhotoItem) adapter.photoSource.items.get(position)).selected = false;
				holder3.checkBox.setChecked(false);
				holder3.selectedMark.setVisibility(View.INVISIBLE);
			} else {
				((PhotoItem) adapter.photoSource.items.get(position)).selected = true;
				holder3.checkBox.setChecked(true);
				holder3.selectedMark.setVisibility(View.VISIBLE);
			}
			adapter.fragment.updateSelectionTitle();
		} else if (!adapter.fragment.isLoading()) { // press on photo

			// Offset 0 and the full source count are used because the date list has no folder
			// entries ahead of the photos.
			DataCache.getInstance().setPosition(position);
			DataCache.getInstance().setCount(adapter.photoSource.count);
			DataCache.getInstance().setOffset(0);
			DataCache.getInstance().setSource(PhotoListSource.DATE);
			DataCache.getInstance().setPath(photoPath);
			DataCache.getInstance().setLocal(false);
			DataCache.getInstance().setSlideShow(false);
			DataCache.getInstance().setItems(
					(ArrayList) adapter.photoSource.items);
			DataCache.getInstance().setMimeType("image/jpeg");

			if ((adapter.fragment.slidingMenu != null)
					&& (adapter.fragment.slidingMenu.isDrawerOpen(android.view.Gravity.START)))
				adapter.fragment.slidingMenu.closeDrawers();

			NasFileBrowser.instance.getActivity().startActivity(
					new Intent(NasFileBrowser.instance.getActivity(), PhotoPagerActivity.class));
			System.out.println("photo date");
		}
	}
}
