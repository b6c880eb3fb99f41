/*
 * Handles a tap on a cell in the folder grid, in one of three ways. A folder tap outside action
 * mode appends the folder name to the fragment's folderPath and opens it. A photo tap during
 * action mode toggles that item's selection. Any other photo tap splits the list into folders and
 * photos, writes the photos into DataCache with indexes shifted past the folders, and opens the
 * pager. Folder taps during action mode do nothing.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.DataCache;
import com.welvozo.util.PhotoItem;

import java.util.ArrayList;

class FolderClickListener implements View.OnClickListener {
	final FolderGridAdapter adapter;
	final boolean folder;
	final PhotoItem item;
	final String path;
	final int position;

	FolderClickListener(FolderGridAdapter gridAdapter,
			boolean folder, PhotoItem item, String path, int position) {
		adapter = gridAdapter;
		this.folder = folder;
		this.item = item;
		this.path = path;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (folder) {
			if (adapter.fragment.actionMode == null) {
				// The name is pushed before opening, so folderPath already includes the new
				// folder; the upload tasks send this same list.
				adapter.fragment.folderPath.add(item.getName());
				adapter.enterFolder(path);
			}
		} else if (adapter.fragment.actionMode != null) {
			FolderGridHolder holder2 = (FolderGridHolder) v.getTag();

			// Selection state lives on the shared currentState items, the same list that
			// FolderGridAdapter.getView reads to draw the checkbox.
			if (((PhotoItem) NasFileBrowser.currentState.items.get(position)).selected) {
				((PhotoItem) NasFileBrowser.currentState.items.get(position)).selected = false;
				holder2.checkBox.setChecked(false);
				holder2.selectedMark.setVisibility(View.INVISIBLE);
			} else {
				((PhotoItem) NasFileBrowser.currentState.items.get(position)).selected = true;
				holder2.checkBox.setChecked(true);
				holder2.selectedMark.setVisibility(View.VISIBLE);
			}

			adapter.fragment.updateSelectionTitle();
		} else { // press on photo
			// photos only, folders are moved to pageItems
			ArrayList pageItems = adapter.splitFolderItems(NasFileBrowser.currentState.items);

			// orderIndex is the number of folders. For the items [F1, F2, P1, P2, P3] and a tap at
			// position 3 (P2), pageItems holds 3 photos, so orderIndex is 2, the pager position is
			// 1 and the offset is 2. This lands on the tapped photo only when all folders come
			// before the photos.
			int orderIndex = NasFileBrowser.currentState.items.size() - pageItems.size();
			DataCache.getInstance().setPosition(position - orderIndex);
			DataCache.getInstance().setCount(NasFileBrowser.currentState.count - orderIndex);
			DataCache.getInstance().setOffset(orderIndex);
			DataCache.getInstance().setSource(NasFileBrowser.currentState.mode);
			DataCache.getInstance().setPath(NasFileBrowser.currentState.path);
			DataCache.getInstance().setLocal(false);
			DataCache.getInstance().setSlideShow(false);

			DataCache.getInstance().setItems(pageItems);
			DataCache.getInstance().setMimeType("image/jpeg");

			if ((adapter.fragment.slidingMenu != null)
					&& (adapter.fragment.slidingMenu.isDrawerOpen(android.view.Gravity.START)))
				adapter.fragment.slidingMenu.closeDrawers();

			NasFileBrowser.instance.getActivity().startActivity(
					new Intent(NasFileBrowser.instance.getActivity(), PhotoPagerActivity.class));
			System.out.println("photo folder");
		}
	}
}
