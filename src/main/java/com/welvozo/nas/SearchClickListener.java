/*
 * Handles the search dialog's positive button: it resets the shared scroll position to 0, searches
 * with the typed text, then rebuilds the adapter so the list shows the new musicItems.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchClickListener implements DialogInterface.OnClickListener {
    final FirstTabFragment fragment;
    final EditText searchInput;

    SearchClickListener(FirstTabFragment fragment, EditText searchInput) {
        this.fragment = fragment;
        this.searchInput = searchInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirstTabFragment.listPosition.index = 0;
        FirstTabFragment.runSearch(fragment, searchInput.getText().toString());
        fragment.setupList();
    }
}
