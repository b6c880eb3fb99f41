/*
 * Reacts to broadcasts for the photo pager. A photo-list change reloads the list from DataCache,
 * grows the per-photo zoom states and refreshes both adapters. Renderer connects and disconnects
 * are passed on to the service or shown as a dialog. Every received intent is then removed as a
 * sticky broadcast.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.DataCache;

class PhotoPagerReceiver extends BroadcastReceiver {
	final PhotoPagerActivity pager;

	PhotoPagerReceiver(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.mirtastar.nas.photoitemlistchanged")){
			pager.photoItems.clear();
			pager.photoItems.addAll(DataCache.getInstance().getPhotoList());
			// Starting at the current size adds only the missing states, so 10 states with 15
			// photos gain 5; the list is never shrunk.
			for(int i=pager.zoomStates.size(); i < pager.photoItems.size(); i++){
				pager.zoomStates.add(new PhotoViewState(pager));
			}		
			pager.thumbnailAdapter.notifyDataSetChanged();
			pager.pagerAdapter.notifyDataSetChanged();
			// Clearing this lets the gallery selection listener move the pager again.
			pager.pendingSetup = false;
			if(pager.viewMode == PhotoListSource.DATE){
				pager.dateItemCount = pager.getSameDateItems().size();	
			}
		}else if (action.equals(BroadcastActions.ACTION_CONNECTED)){
			// Skipped while remoteService is not bound.
			if(pager.remoteService != null){
				pager.remoteService.showPhoto();
			}
		}else if(action.equals(BroadcastActions.ACTION_DISCONNECTED)){
			pager.showDisconnectedDialog();
		}
		// This runs for every action, including the ones matched by no branch.
		pager.removeStickyBroadcast(intent);		
	}
}
