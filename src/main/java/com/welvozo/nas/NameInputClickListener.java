package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class NameInputClickListener
		implements android.content.DialogInterface.OnClickListener
{
	final MediaListFragment fragment;
	final EditText input;

	NameInputClickListener(MediaListFragment mediaListFragment, EditText editText)
	{
		super();
		fragment = mediaListFragment;
		input = editText;
	}

	public void onClick(DialogInterface paramDialogInterface, int which)
	{
		// The text is passed untrimmed, so empty input arrives as an empty string.
		fragment.search(input.getText().toString());
	}
}
