/*
 * Dialog button listener that holds a FileBrowserFragment2; its onClick does nothing, so a press
 * changes no state in the fragment.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class EmptyClickListener2
		implements android.content.DialogInterface.OnClickListener
{
	final FileBrowserFragment2 fragment;

	EmptyClickListener2(FileBrowserFragment2 fileBrowserFragment2)
	{
		super();
		fragment = fileBrowserFragment2;
	}

	public void onClick(DialogInterface dialog, int i)
	{
	}
}
