/*
 * Supplies thumbnails to the photo pager's gallery strip. In DATE mode it shows only the photos in
 * the current date group; otherwise it shows every photo the pager holds.
 */
package com.welvozo.nas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvozo.util.PhotoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

class PhotoGridAdapter extends BaseAdapter {

	final PhotoPagerActivity pager;
	List items;
	PhotoListSource mode;

	public PhotoGridAdapter(PhotoPagerActivity photoPagerActivity,
			PhotoListSource date) {
		super();
		pager = photoPagerActivity;
		mode = date;
	}

	@Override
	public int getCount() {
		// The list is re-fetched on every getCount call, so the count tracks the pager's current
		// group; getView relies on items having been set by an earlier getCount.
		if (mode == PhotoListSource.DATE) {
			items = pager.getSameDateItems();
		} else {
			items = pager.photoItems;
		}
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// The position itself serves as the item; callers must index the pager's lists.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = (ImageView) pager.getLayoutInflater().inflate(
					R.layout.photo_gallery_item, parent, false);
		}
		// The gallery position is highlighted, and the options menu is rebuilt whenever that
		// thumbnail is bound.
		if (position == pager.getGalleryPosition()) {
			view.setBackgroundResource(android.R.color.holo_blue_bright);
			pager.invalidateOptionsMenu();
		} else {
			view.setBackgroundResource(0);
		}
		ImageLoader.getInstance().displayImage(((PhotoItem)items.get(position)).getThumbUrl(),
				view, GlobalStateApplication.getPhotoOptions());
		return view;
	}
}
