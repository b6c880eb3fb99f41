/*
 * Dialog button handler that runs the fragment's search with whatever text the input field holds
 * at the moment of the click, whichever button was pressed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class InputConfirmClickListener implements DialogInterface.OnClickListener {

	final ItemListFragment fragment;
	final EditText input;

	InputConfirmClickListener(ItemListFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.search(this.input.getText().toString());
	}

}
