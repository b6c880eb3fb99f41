/*
 * Row click handler for the upload list that toggles the row's selection only while an action mode
 * is active; outside it, clicks do nothing.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.DownloadItem;

/**
 * ItemClickListener
 *
 */
class ItemClickListener2 implements View.OnClickListener {
	final UploadTaskAdapter adapter;
	final int position;

	@Override
	public void onClick(View view) {
		if (adapter.fragment.actionMode != null) {
			ItemViewHolder2 holder = (ItemViewHolder2) view.getTag();
			// The position was captured when the row was bound, so it indexes the shared static
			// list as it stood then; the checkbox mirrors the new flag.
			if (((DownloadItem) UploadTaskFragment.uploadItems.get(position)).selected) {
				((DownloadItem) UploadTaskFragment.uploadItems.get(position)).selected = false;
				holder.checkBox.setChecked(false);
			} else {
				((DownloadItem) UploadTaskFragment.uploadItems.get(position)).selected = true;
				holder.checkBox.setChecked(true);
			}

			// Updating the title also invalidates the mode, so the select and delete items are
			// re-evaluated.
			adapter.fragment.updateActionModeTitle();
		}
	}

	ItemClickListener2(UploadTaskAdapter uploadtaskadapter, int position) {
		super();
		this.adapter = uploadtaskadapter;
		this.position = position;
	}
}
