/*
 * Ends remote photo display when the dialog button is pressed. It stops playback, clears the
 * renderer's current controller and refreshes the TV menu icon, then stops any running slideshow
 * and unbinds the service.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

import com.welvozo.util.RendererManager;

class PhotoPagerExitListener implements DialogInterface.OnClickListener {
	final PhotoPagerActivity pager;
	PhotoPagerExitListener(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.serviceInstance.stopPlayback();
		RendererManager.getInstance().setCurrentController(null);
		pager.updateTvMenuIcon(pager.menu);
		// The service-side steps run only while a service instance is connected.
		if (pager.remoteService != null) {
			if (pager.remoteService.isSlideshowActive()) {
				pager.stopSlideshow();
			}
			// Both a pending start and an established binding lead to an unbind. Each flag is
			// cleared so a later click will not unbind again.
			if (pager.pendingStart) {
				pager.unbindService(pager.serviceConnection);
				pager.pendingStart = false;
			}
			if (pager.serviceBound) {
				pager.unbindService(pager.serviceConnection);
				pager.serviceBound = false;
			}
		}
	}
}
