/*
 * Dialog button listener whose click does nothing, so pressing the button only lets the dialog
 * close.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DownloadMusicDismissListener implements DialogInterface.OnClickListener {
	final FirstTabFragment fragment;

	DownloadMusicDismissListener(final FirstTabFragment externalFrag) {
		fragment = externalFrag;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}
}
