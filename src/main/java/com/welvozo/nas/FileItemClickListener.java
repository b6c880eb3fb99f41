/*
 * Handles a tap on one list row. While a contextual action mode is active, the tap toggles that
 * row's checked flag and checkbox. Otherwise it opens the row's entry using the name and path
 * fixed when the row was bound.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.FileItem2;

class FileItemClickListener implements View.OnClickListener{

	final FileListAdapter adapter;
	final int position;
	final String name;
	final String path;
	
	FileItemClickListener(FileListAdapter adapter, int position, String name, String path){
		this.adapter = adapter;
		this.position = position;
		this.name = name;
		this.path = path;
	}
	
	@Override
	public void onClick(View v) {
		// If the actionMode is not null, then in select mode
		if(adapter.fragment.actionMode!=null){
			FileItemViewHolder holder = (FileItemViewHolder) v.getTag();
			// The shared static items list holds the selection state, and the checkbox is set to
			// match so the row shows the change without being rebound.
			if(((FileItem2) FileBrowserFragment2.items.get(position)).checked){
				((FileItem2) FileBrowserFragment2.items.get(position)).checked = false;
				(holder.checkBox).setChecked(false);
			}else{
				((FileItem2) FileBrowserFragment2.items.get(position)).checked = true;
				(holder.checkBox).setChecked(true);
			}
			adapter.fragment.updateSelectionTitle();
		}else{
			adapter.fragment.openFile(name, path); // open folder or file
		}
	}

}
