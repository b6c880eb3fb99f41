/*
 * Handles a tap on one row using the values captured when that row was bound. While an action mode
 * is active and paste mode is off, a tap toggles the item's selected flag and checkbox and
 * refreshes the selection title. Otherwise folders open through loadFolderListing, and files open
 * from the external cache when a copy exists or are downloaded after clearCacheIfFull. A file
 * tapped during paste mode does nothing.
 */
package com.welvozo.nas;

import android.net.Uri;
import android.view.View;

import com.welvozo.util.FileItem2;

import java.io.File;

class ItemClickListener implements View.OnClickListener {
	ItemClickListener(FileListAdapter3 adapter,
			boolean isFolder, int position, String parentPath,
			String serverPath, String fileName, String mimeType) {
		this.adapter = adapter;
		this.isFolder = isFolder;
		this.position = position;
		this.parentPath = parentPath;
		this.serverPath = serverPath;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	final FileListAdapter3 adapter;
	final boolean isFolder;
	final int position;
	final String parentPath;
	final String serverPath;
	final String fileName;
	final String mimeType;

	@Override
	public void onClick(View view) {

		if (this.isFolder) {
			if (this.adapter.fragment.actionMode != null) {
				if (!this.adapter.fragment.inPasteMode) {
					// The listener is attached to the row view, whose tag is the ViewHolder set by
					// the adapter.
					ViewHolder holder = (ViewHolder)view.getTag();
					if (((FileItem2) this.adapter.items.get(this.position)).selected) {
						((FileItem2) this.adapter.items.get(this.position)).selected = false;
						holder.checkBox.setChecked(false);
					} else {
						((FileItem2) this.adapter.items.get(this.position)).selected = true;
						holder.checkBox.setChecked(true);
					}
					this.adapter.fragment.updateSelectionTitle();

				} else {
					// In paste mode folder taps still navigate rather than select.
					this.adapter.fragment
							.loadFolderListing(this.parentPath, this.serverPath);
				}

			} else {
				this.adapter.fragment.loadFolderListing(this.parentPath,
						this.serverPath);
			}

		} else {
			if (this.adapter.fragment.actionMode != null) {
				if (!this.adapter.fragment.inPasteMode) {
					ViewHolder holder = (ViewHolder)view.getTag();
					if (((FileItem2) this.adapter.items.get(this.position)).selected) {
						((FileItem2) this.adapter.items.get(this.position)).selected = false;
						holder.checkBox.setChecked(false);
					} else {
						((FileItem2) this.adapter.items.get(this.position)).selected = true;
						holder.checkBox.setChecked(true);
					}
					this.adapter.fragment.updateSelectionTitle();
				}
			} else {
				// The cache lookup uses only the file name, so same-named files from different
				// folders resolve to the same cached copy.
				File localFile = new File(this.adapter.fragment
						.getActivity().getExternalCacheDir(), this.fileName);
				if (!localFile.exists()) {
					// The cache is trimmed only before a new download, never when an existing
					// cached copy is opened.
					this.adapter.fragment.clearCacheIfFull();
					this.adapter.fragment.downloadFile(this.parentPath, this.serverPath,
							this.fileName, this.mimeType);
				} else {
					Uri localUri = Uri.fromFile(new File(localFile.getPath()));
					this.adapter.fragment.openFile(localUri, this.mimeType);
				}
			}
		}
	}
}
