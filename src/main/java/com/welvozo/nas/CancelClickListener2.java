/*
 * Dialog button listener that holds a MediaListFragment; its onClick does nothing, so a press
 * changes no state.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelClickListener2
		implements android.content.DialogInterface.OnClickListener
{
	final MediaListFragment fragment;

	CancelClickListener2(MediaListFragment mediaListFragment)
	{
		super();
		fragment = mediaListFragment;
	}

	public void onClick(DialogInterface dialog, int i)
	{
	}
}
