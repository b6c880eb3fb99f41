/*
 * Handles a tap on one photo grid cell. While the fragment has an action mode, the tap toggles
 * that item's selected flag in SecondTabFragment.state.items, mirrors it on the cell's check box
 * and overlay, and updates the action mode title. Otherwise it copies the current grid state into
 * the DataCache singleton, stops any running slideshow on the remote service and opens
 * PhotoPagerActivity.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.DataCache;
import com.welvozo.util.PhotoItem;

class PhotoClickListener implements View.OnClickListener {
	final PhotoGridAdapter2 adapter;
	final int position;

	PhotoClickListener(PhotoGridAdapter2 adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View view) {
		if (this.adapter.fragment.actionMode != null) {
			// The holder was attached as the view's tag in PhotoGridAdapter2.getView.
			PhotoViewHolder2 holder = (PhotoViewHolder2) view.getTag();

			if (((PhotoItem) SecondTabFragment.state.items.get(this.position)).selected) {
				((PhotoItem) SecondTabFragment.state.items.get(this.position)).selected = false;
				holder.checkBox.setChecked(false);
				holder.selectImage.setVisibility(View.INVISIBLE);
			} else {
				((PhotoItem) SecondTabFragment.state.items.get(this.position)).selected = true;
				holder.checkBox.setChecked(true);
				holder.selectImage.setVisibility(View.VISIBLE);
			}
			
			this.adapter.fragment.updateActionModeTitle();
		} else {
			// The item list and the tapped position go into DataCache before the activity starts,
			// since the intent itself carries no extras.
			DataCache.getInstance().setPosition(this.position);
			DataCache.getInstance().setPath(SecondTabFragment.state.path);
			DataCache.getInstance().setFirstVisible(0);
			DataCache.getInstance().setSource(SecondTabFragment.state.source);
			DataCache.getInstance().setQuery("");
			DataCache.getInstance().setSearching(true);
			DataCache.getInstance().setSelectable(false);
			DataCache.getInstance().setItems(SecondTabFragment.state.items);
			DataCache.getInstance().setMimeType("image/jpeg");

			// The service is checked for null first, and the slideshow is stopped only when one is
			// running.
			if (this.adapter.fragment.remoteService != null && this.adapter.fragment.remoteService.isSlideshowActive()) {
				this.adapter.fragment.remoteService.stopSlideshow();
			}

			Intent intent = new Intent(SecondTabFragment.instance.getActivity(), PhotoPagerActivity.class);
			SecondTabFragment.instance.getActivity().startActivity(intent);
		}
	}
}
