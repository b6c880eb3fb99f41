/*
 * Drives the contextual action bar for photo selection in SecondTabFragment. Creating the mode
 * stores it on the fragment and enters selection mode; destroying it clears every selected flag
 * and nulls the field. Each prepare pass sets menu visibility from the selected count and rebuilds
 * state.altItems from the selected photos. The slide show action hands altItems to DataCache
 * before opening the photo pager.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvozo.util.DataCache;
import com.zyxel.zCloud.R;

class PhotoActionModeCallback implements ActionMode.Callback {
	final SecondTabFragment photoFragment;

	PhotoActionModeCallback(final SecondTabFragment nasFragment) {
		photoFragment = nasFragment;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				photoFragment.deleteSelected();
				return true;
			case R.id.select_all:
				photoFragment.selectAll();
				return true;
			case R.id.deselect_all:
				photoFragment.deselectAll();
				return true;
			case R.id.slide_show:


	            // The slide show starts at the first selected photo, with its count taken from
	            // altItems as last rebuilt by onPrepareActionMode.
	            DataCache.getInstance().setIndex(0); 
	            DataCache.getInstance().setCount(SecondTabFragment.state.altItems.size());
	            DataCache.getInstance().setOffset(0);
	            DataCache.getInstance().setSource(PhotoListSource.SELECTTOSLIDESHOW); 
	    		DataCache.getInstance().setTitle(""); 
	    		DataCache.getInstance().setShuffle(true); 
	    		DataCache.getInstance().setRepeat(true); 
	    		DataCache.getInstance().setItems(SecondTabFragment.state.altItems); 
	    		DataCache.getInstance().setMimeType("image/jpeg"); 

	    		// Finishing the mode clears the selected flags through onDestroyActionMode but
	    		// leaves altItems unchanged, so the list passed to setItems above keeps its
	    		// contents.
	    		photoFragment.finishActionMode();

				// Playback on the bound remote service stops before the pager opens; remoteService
				// stays null until the service connection reports in.
				if (photoFragment.remoteService != null &&
			    photoFragment.remoteService.isPlaying()) {
					photoFragment.remoteService.stopPlayback();
				}
				
				Intent photoIntent = new Intent(SecondTabFragment.instance.getActivity(), PhotoPagerActivity.class);
				SecondTabFragment.instance.getActivity().startActivity(photoIntent);
				return true;
		}
		
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		MenuInflater actionInflater = actionMode.getMenuInflater();
		actionInflater.inflate(R.menu.download_photo_action_mode, menu);
		photoFragment.actionMode = actionMode;
		photoFragment.actionMode.setTitle(photoFragment.countSelected() + " " + photoFragment.getString(R.string.selected));
		photoFragment.enterSelectionMode();
		
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		photoFragment.clearSelection();
		photoFragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if (photoFragment.countSelected() > 0) {
			menu.findItem(R.id.delete).setVisible(true);
			menu.findItem(R.id.slide_show).setVisible(true);

		}
		else {
			menu.findItem(R.id.delete).setVisible(false);
			menu.findItem(R.id.slide_show).setVisible(false);
		}

		// With an empty list, 0 selected equals 0 items, so deselect all shows and select all
		// hides.
		if (photoFragment.countSelected() == SecondTabFragment.state.items.size()) {
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.deselect_all).setVisible(true);
		}
		else {
			menu.findItem(R.id.select_all).setVisible(true);
			menu.findItem(R.id.deselect_all).setVisible(false);
		}
		
		// Rebuilding altItems here keeps it in step with the selection, because
		// updateActionModeTitle invalidates the mode after each change.
		photoFragment.collectSelected();
		
		return true;
	}
}
