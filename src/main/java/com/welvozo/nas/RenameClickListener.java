/*
 * Validates the name typed in a rename dialog and renames the item when the name passes and is not
 * already taken. The trimmed text is stored in fragment.newName. For a file, both the extension
 * and the base name must pass isInvalidFileName, while a folder name is checked as a whole. A
 * failing name shows an error and reopens the dialog.
 */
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

	RenameClickListener(FileBrowserFragment2 fragment, EditText input, FileItem2 item)
	{
		super();
		this.fragment = fragment;
		this.input = input;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		fragment.newName = input.getText().toString();
		fragment.newName = fragment.newName.trim();
		String checkedName = fragment.newName;
		if (!item.isFolder())
		{
			// Takes the text after the last dot: "clip.mp4" gives "mp4", and a name with no dot
			// gives the whole name, because lastIndexOf returns -1.
			String extension = fragment.newName.substring(1 +fragment.newName.lastIndexOf("."), fragment.newName.length());
			if (fragment.sortOptions.isInvalidFileName(extension))
			{
				fragment.showToast(fragment.getString(R.string.naming_error));
				fragment.showRenameDialog(item);
				return;
			}
			String fullName = fragment.newName;
			int dot = fullName.lastIndexOf(".");
			// A name without an extension is checked as a whole
			checkedName = dot >= 0 ? fullName.substring(0, dot) : fullName;
		}
		if (!fragment.sortOptions.isInvalidFileName(checkedName))
		{
			if (!fragment.fileExistsInDatabase(fragment.newName))
			{
				fragment.renameFile(item.getPath());
				fragment.updateDatabaseAfterRename(item.getPath());
			}				
			else
				fragment.showToast(fragment.getString(R.string.error_rename_file_exist));
			// Runs whether or not the rename happened; it ends the selection and reloads.
			fragment.finishSelectionAndReload();
		} else
		{
			fragment.showToast(fragment.getString(R.string.naming_error));
			fragment.showRenameDialog(item);
			return;
		}
	}
}
