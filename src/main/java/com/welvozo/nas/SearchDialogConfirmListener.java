/*
 * Runs a photo search with the dialog's typed text when its search button is pressed, then redraws
 * the grid.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchDialogConfirmListener implements DialogInterface.OnClickListener {
	final SecondTabFragment photoFragment;
	final EditText searchInput;

	SearchDialogConfirmListener(final SecondTabFragment nasFragment,
			EditText musicItem) {
		photoFragment = nasFragment;
		searchInput = musicItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Resets the saved scroll position so results show from the top. Empty text builds LIKE
		// '%%', which matches every non-null title.
		SecondTabFragment.state.firstVisible = 0;

		String value = searchInput.getText().toString();
		SecondTabFragment.runSearch(photoFragment, value);
		photoFragment.refreshGrid();
	}
}
