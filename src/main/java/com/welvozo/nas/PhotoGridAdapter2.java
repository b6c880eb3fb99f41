/*
 * Binds PhotoItem entries to grid cells for SecondTabFragment and, like the video adapter, uses
 * each bind to update shared state. Each getView call records the grid's first visible position in
 * SecondTabFragment.state, toggles the default text, and calls pushState outside a search.
 * Selection is read from SecondTabFragment.state.items by position, so that list must line up with
 * the photos given here. Folders show a folder icon and title with no check box; photos load
 * through ImageLoader with the title hidden.
 */
package com.welvozo.nas;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.PhotoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

public class PhotoGridAdapter2 extends ArrayAdapter {
	final SecondTabFragment fragment;
	private FragmentActivity activity;
	private List photos;
	private LayoutInflater inflater;

	public PhotoGridAdapter2(SecondTabFragment fragment,
			FragmentActivity activity, int resourceId, List photos) {
		super(activity, resourceId, photos);

		this.fragment = fragment;
		this.activity = activity;
		this.photos = photos;
		this.inflater = this.activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		PhotoViewHolder2 holder = null;
		PhotoItem item = (PhotoItem) this.photos.get(position);

		// Recorded on every cell draw, so the stored position follows scrolling.
		if (this.fragment.photoGrid != null)
			SecondTabFragment.state.firstVisible = this.fragment.photoGrid.getFirstVisiblePosition();

		if (this.photos.size() > 0) {
			this.fragment.defaultPhotoText.setVisibility(View.INVISIBLE);
		} else {
			this.fragment.defaultPhotoText.setVisibility(View.VISIBLE);
		}

		if (!(this.fragment.searching)) {
			this.fragment.pushState();
		}

		// A null view means no recycled cell, so the layout is inflated and its child views are
		// cached in a holder tagged on the view.
		if (view == null) {
			view = this.inflater.inflate(R.layout.photo_grid_item, null);
			holder = new PhotoViewHolder2(this);
			holder.photoImage = (ImageView) view.findViewById(R.id.photo_image);
			holder.selectImage = (ImageView) view.findViewById(R.id.select_image);
			holder.title = (TextView) view.findViewById(R.id.photo_title);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
		} else {
			holder = (PhotoViewHolder2) view.getTag();
		}
		
		if (this.fragment.inSelectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.selectImage.setVisibility(View.GONE);
		}

		holder.checkBox.setTag(position);

		// This runs after the selection-mode branch, so the overlay ends up following the item's
		// selected flag in both modes.
		if (((PhotoItem) SecondTabFragment.state.items.get(position)).selected) {
			holder.checkBox.setChecked(true);
			holder.selectImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setChecked(false);
			holder.selectImage.setVisibility(View.INVISIBLE);
		}

		if (item.isFolder()) {
			holder.photoImage.setImageResource(R.drawable.sorting_folder);
			holder.title.setText(item.getTitle());
			holder.title.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(item.getUrl(), holder.photoImage, GlobalStateApplication.getPhotoOptions());
			holder.title.setVisibility(View.GONE);
		}

		view.setClickable(true);
		// Listeners take the current position, since recycled cells move between positions.
		view.setOnClickListener(new PhotoClickListener(this, position));
		view.setOnLongClickListener(new PhotoLongClickListener(this));

		return view;
	}
}
