/*
 * Jumps the photo pager to a tapped thumbnail. resolveIndex maps the gallery position to a pager
 * index, and redrawing the thumbnails moves the highlight.
 */
package com.welvozo.nas;

import android.view.View;
import android.widget.AdapterView;

class PhotoPagerItemClickListener implements AdapterView.OnItemClickListener {

	final PhotoPagerActivity pager;
	PhotoPagerItemClickListener(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long duration) {
		int index = pager.resolveIndex(position);
		pager.pager.setCurrentItem(index);
		pager.thumbnailAdapter.notifyDataSetChanged();
	}

}
