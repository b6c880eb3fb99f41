/*
 * Switches the video list to all videos for choice 0 or to folders for choice 1, resetting the
 * fragment and setting a label on app before loading.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class ShareTypeClickListener
		implements android.content.DialogInterface.OnClickListener
{
	final MediaListFragment fragment;

	ShareTypeClickListener(MediaListFragment mediaListFragment)
	{
		super();
		fragment = mediaListFragment;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		switch (which){
			case 0:
				fragment.reset();
				fragment.app.setText6("Video_all");
				fragment.loadAll();
				break;
			case 1:
				fragment.reset();
				fragment.app.setText6("Folder");
				fragment.loadFolders();
				break;
			default:
				break;
		}

		// Any other choice only dismisses the dialog.
		dialog.dismiss();
	}
}
