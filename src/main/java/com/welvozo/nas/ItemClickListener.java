package com.welvozo.nas;

import android.net.Uri;
import android.view.View;

import com.welvozo.util.FileItem2;

import java.io.File;

class ItemClickListener implements View.OnClickListener {
	ItemClickListener(FileListAdapter3 paramFileListAdapter,
			boolean paramBoolean, int paramInt, String paramString1,
			String paramString2, String paramString3, String paramString4) {
		this.adapter = paramFileListAdapter;
		this.isFolder = paramBoolean;
		this.position = paramInt;
		this.parentPath = paramString1;
		this.serverPath = paramString2;
		this.fileName = paramString3;
		this.mimeType = paramString4;
	}

	final FileListAdapter3 adapter;
	final boolean isFolder;
	final int position;
	final String parentPath;
	final String serverPath;
	final String fileName;
	final String mimeType;

	@Override
	public void onClick(View paramView) {

		if (this.isFolder) {
			if (this.adapter.fragment.actionMode != null) {
				if (!this.adapter.fragment.inPasteMode) {
					ViewHolder holder = (ViewHolder)paramView.getTag();
					if (((FileItem2) this.adapter.items.get(this.position)).selected) {
						((FileItem2) this.adapter.items.get(this.position)).selected = false;
						holder.checkBox.setChecked(false);
					} else {
						((FileItem2) this.adapter.items.get(this.position)).selected = true;
						holder.checkBox.setChecked(true);
					}
					this.adapter.fragment.updateSelectionTitle();

				} else {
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
					ViewHolder holder = (ViewHolder)paramView.getTag();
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
				File localFile = new File(this.adapter.fragment
						.getActivity().getExternalCacheDir(), this.fileName);
				if (!localFile.exists()) {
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
