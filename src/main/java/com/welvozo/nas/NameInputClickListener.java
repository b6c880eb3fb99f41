/*
 * Dialog button listener that reads the text typed into the given field and runs it, untrimmed, as
 * a search in MediaListFragment.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class NameInputClickListener
		implements android.content.DialogInterface.OnClickListener
{
	final MediaListFragment fragment;
	final EditText input;

	NameInputClickListener(MediaListFragment fragment, EditText input)
	{
		super();
		this.fragment = fragment;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		fragment.search(input.getText().toString());
	}
}
