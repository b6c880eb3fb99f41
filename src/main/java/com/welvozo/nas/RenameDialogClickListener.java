package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameDialogClickListener implements DialogInterface.OnClickListener{

	final FileBrowserFragment2 fragment;
	final EditText input;
	
	RenameDialogClickListener(FileBrowserFragment2 fragment, EditText inputComp){
		this.fragment = fragment;
		this.input = inputComp;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Position resets after the search has saved it, so the refreshed list starts at the top;
		// the input text is passed as typed.
		fragment.searchFiles(input.getText().toString());
		FileBrowserFragment2.listPosition.position = 0;
		fragment.refreshList();
	}
}
