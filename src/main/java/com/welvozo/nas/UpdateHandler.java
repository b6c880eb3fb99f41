/*
 * Handler that applies posted transfer progress and redraws the upload list, holding the fragment
 * only weakly so a queued message does not keep it alive.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class UpdateHandler extends Handler {

	private final WeakReference fragmentRef;

	public UpdateHandler(UploadTaskFragment fragment) {
		fragmentRef = new WeakReference(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		UploadTaskFragment fragment = (UploadTaskFragment) fragmentRef.get();
		// Skipped while selecting, since refreshList replaces the item objects whose selection
		// flags the action mode tracks.
		if (fragment != null && !UploadTaskFragment.selectionMode) {
			if (msg != null) {
				// The payload must be a double array with speed at index 0 and percent at index 1;
				// a null message only redraws.
				double[] data = (double[]) msg.obj;
				UploadTaskFragment.transferSpeed = data[0];
				UploadTaskFragment.progressPercent = data[1];
			}
			fragment.refreshList();
		}
	}

}
