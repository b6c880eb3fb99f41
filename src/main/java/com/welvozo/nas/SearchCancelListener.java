/*
 * Cancel handler for the search dialog; it does nothing, so the list stays unchanged.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnClickListener {
	final AppContext fragment;
	
	SearchCancelListener(AppContext fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
