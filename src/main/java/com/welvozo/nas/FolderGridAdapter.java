/*
 * Binds the folder grid, where one list mixes folders and photos. getView reuses cells through
 * FolderGridHolder, draws the thumbnail, shows a name and count mask for folders, and reflects
 * each item's selected flag from NasFileBrowser.currentState. Each bind installs a fresh
 * FolderClickListener and FolderLongClickListener. splitFolderItems rewrites
 * currentState.pageItems as a side effect, and the click listener uses it to build the pager list.
 */
package com.welvozo.nas;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.util.PhotoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;

public class FolderGridAdapter extends ArrayAdapter {
	final NasFileBrowser fragment;
	private FragmentActivity activity;
	private List items;
	private LayoutInflater inflater;

	public FolderGridAdapter(NasFileBrowser browser,
			FragmentActivity activity, int textViewResourceId, List objects) {
		super(activity, textViewResourceId, objects);
		fragment = browser;
		this.activity = activity;
		this.items = objects;
		inflater = this.activity.getLayoutInflater();
	}

	/**
	 * Both lists keep the input order. The unchecked cast means a non-PhotoItem element throws
	 * ClassCastException during the loop.
	 */
	ArrayList splitFolderItems(List parentItems) {
		ArrayList childrenItems = new ArrayList();

		// reset pageItems
		if (NasFileBrowser.currentState.pageItems.size() > 0) {
			// pageItems is emptied first, so it holds only this call's folders rather than piling
			// up across taps.
			NasFileBrowser.currentState.pageItems.clear();
		}

		// photos are returned, folders go to pageItems
		for (PhotoItem item : (List<PhotoItem>) parentItems) {
			if (!item.isFolder()) {
				childrenItems.add(item);
			} else {
				NasFileBrowser.currentState.pageItems.add(item);
			}
		}

		return childrenItems;
	}
	
	void enterFolder(String photoPath) {
    	fragment.openFolder(photoPath);
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FolderGridHolder holder;
		// The item comes from this adapter's list, but the selected flag below comes from
		// currentState.items by the same index, so the two lists must stay aligned.
		PhotoItem item = (PhotoItem) items.get(position);
		final boolean isFolder = item.isFolder();

		if (fragment.photoGrid != null) {
			// Each bind records the first visible cell in the shared state, so the scroll position
			// is kept up to date as the user scrolls.
			NasFileBrowser.currentState.page = fragment.photoGrid.getFirstVisiblePosition();
		}

		// A new cell is inflated only when there is no recycled one; otherwise the holder cached
		// in the tag avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_grid_item, null);
			holder = new FolderGridHolder(this);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.photo_image);
			holder.selectedMark = (ImageView) convertView
					.findViewById(R.id.select_image);
			holder.maskLayout = (LinearLayout) convertView
					.findViewById(R.id.photo_folder_mask);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.photo_title);
			holder.countView = (TextView) convertView
					.findViewById(R.id.photo_count);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (FolderGridHolder) convertView.getTag();
		}

		if (fragment.selectionPending)
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
		else {
			holder.checkBox.setVisibility(CheckBox.INVISIBLE);
			holder.selectedMark.setVisibility(View.GONE);
		}

		holder.checkBox.setTag(position);
		if (((PhotoItem) NasFileBrowser.currentState.items.get(position)).selected) {
			holder.checkBox.setChecked(true);
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setChecked(false);
			holder.selectedMark.setVisibility(View.INVISIBLE);
		}

		// The mask is shown for folders and hidden for photos on every bind, because a recycled
		// cell may have drawn the other kind before.
		if (isFolder) {
			if (item.getThumbnailUrl() != null) {
				ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), holder.photo,
						GlobalStateApplication.getPhotoOptions());
			} else {
				// Image not defined, set default image
				holder.photo.setImageResource(R.drawable.default_photo);
			}

			holder.maskLayout.setVisibility(View.VISIBLE);

			holder.titleView.setText(item.getName());
			// A folder with 12 items shows "(12)" under its name.
			holder.countView.setText("(" + item.getCount() + ")");

			// The checkbox is hidden for folders whatever the selection state set above, so
			// folders never show as selectable.
			holder.checkBox.setVisibility(CheckBox.INVISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), holder.photo,
					GlobalStateApplication.getPhotoOptions());

			holder.maskLayout.setVisibility(View.GONE);
		}

		final String photoPath = item.getPath();

		convertView.setClickable(true);
		// New listeners on every bind keep the captured position, item and path matched to this
		// row after recycling.
		convertView.setOnClickListener(new FolderClickListener(this,
				isFolder, item, photoPath, position));
		convertView
				.setOnLongClickListener(new FolderLongClickListener(this));

		return convertView;
	}
}
