/*
 * Sends the text typed in the dialog's field to the fragment's search when the dialog button is
 * pressed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class InputDialogListener implements DialogInterface.OnClickListener {
	final NasFileBrowser fragment;
	final EditText input;

	InputDialogListener(NasFileBrowser browser, EditText editText) {
		fragment = browser;
		input = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, not when the listener is built, so it reflects what the
		// user finally typed.
		fragment.search(input.getText().toString());
	}

}
