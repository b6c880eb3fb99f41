/*
 * Dialog button handler for the photo pager; its click does no work, so the dialog just closes.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class PhotoPagerEmptyClickListener implements DialogInterface.OnClickListener {

	final PhotoPagerActivity pager;
	PhotoPagerEmptyClickListener(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
