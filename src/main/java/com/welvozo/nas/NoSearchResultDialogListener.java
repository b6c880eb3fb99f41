/*
 * Button listener for the no-search-result dialog; its empty onClick only lets the dialog close.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoSearchResultDialogListener implements DialogInterface.OnClickListener {
	final SecondTabFragment photoFragment;

	NoSearchResultDialogListener(final SecondTabFragment nasFragment) {
		photoFragment = nasFragment;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
