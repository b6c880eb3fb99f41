/*
 * Cancel button listener for the photo search dialog; clicking does nothing beyond letting the
 * dialog close.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SearchDialogCancelListener implements DialogInterface.OnClickListener {
	final SecondTabFragment photoFragment;

	SearchDialogCancelListener(final SecondTabFragment nasFragment) {
		photoFragment = nasFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
