package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.FileItem2;
import com.zyxel.zCloud.R;

class RenameClickListener
		implements android.content.DialogInterface.OnClickListener
{
	final FileBrowserFragment2 fragment;
	final EditText input;
	final FileItem2 item;

	RenameClickListener(FileBrowserFragment2 fileBrowserFragment2, EditText editText, FileItem2 fileItem2)
	{
		super();
		fragment = fileBrowserFragment2;
		input = editText;
		item = fileItem2;
	}

	public void onClick(DialogInterface paramDialogInterface, int which)
	{
		// The trimmed name is stored on the fragment before any check runs.
		fragment.newName = input.getText().toString();
		fragment.newName = fragment.newName.trim();
		String str = fragment.newName;
		if (!item.isFolder())
		{
			// The text after the last dot: "clip.mp4" gives "mp4". With no dot, lastIndexOf
			// returns -1, so "clip" is checked whole.
			String str2 = fragment.newName.substring(1 +fragment.newName.lastIndexOf("."), fragment.newName.length());
			if (fragment.sortOptions.isInvalidFileName(str2))
			{
				fragment.showToast(fragment.getString(R.string.naming_error));
				// An invalid name reopens the dialog for the same item.
				fragment.showRenameDialog(item);
				return;
			}
			String str3 = fragment.newName;
			int dot = str3.lastIndexOf(".");
			// A name without an extension is checked as a whole
			str = dot >= 0 ? str3.substring(0, dot) : str3;
		}
		if (!fragment.sortOptions.isInvalidFileName(str))
		{
			// Existence is checked with the full new name, including the extension.
			if (!fragment.fileExistsInDatabase(fragment.newName))
			{
				fragment.renameFile(item.getPath());
				fragment.updateDatabaseAfterRename(item.getPath());
			}				
			else
				fragment.showToast(fragment.getString(R.string.error_rename_file_exist));
			// The dialog closes after a rename and also after the name-exists message.
			fragment.finishSelectionAndReload();
		} else
		{
			fragment.showToast(fragment.getString(R.string.naming_error));
			fragment.showRenameDialog(item);
			return;
		}
	}
}
