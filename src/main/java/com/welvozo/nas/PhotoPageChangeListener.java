/*
 * Keeps the photo pager's surroundings in step with paging. Each scroll frame refreshes the
 * thumbnail gallery. On selection it fits the new page's image, shifts cached bitmaps, records the
 * new current index and refits the adjacent page on the side the pager arrived from. In DATE mode,
 * crossing into another date group recounts the group, rebuilds the gallery and retitles the
 * action bar.
 */
package com.welvozo.nas;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvozo.util.PhotoItem;
import com.zyxel.zCloud.R;

class PhotoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	final PhotoPagerActivity pager;
	PhotoPageChangeListener(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		pager.refreshGallery();
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);

	}
	@Override
	public void onPageSelected(int arg0) {
		// Pages are tagged with their position in PhotoPagerAdapter.instantiateItem; a page that
		// is not attached yet is skipped.
		View page = pager.pager.findViewWithTag(arg0);
		if (page != null) {
			ImageView current = (ImageView) page.findViewById(R.id.image);
			if (current != null) {
				pager.fitImageToScreen(current, arg0);
				int neighbor;
				// The old current index is still in place here. Moving from 4 to 5 makes 4 the
				// neighbour, and moving from 4 to 3 also gives 4.
				if (arg0 > pager.getCurrentIndex()) {
					neighbor = arg0 - 1;
				} else {
					neighbor = arg0 + 1;
				}
				// This runs after the neighbour is chosen, because setCurrentIndex overwrites the
				// index used for that comparison.
				pager.shiftBitmaps(arg0);
				pager.setCurrentIndex(arg0);
				View neighborPage = pager.pager.findViewWithTag(neighbor);
				if (neighborPage != null) {
					ImageView next = (ImageView) neighborPage.findViewById(R.id.image);
					if (next != null) {
						pager.fitImageToScreen(next, neighbor);
						if (((PhotoViewState) pager.zoomStates.get(arg0)).failed) {
							pager.showToast(R.string.loading_error);
						}
						if (pager.viewMode == PhotoListSource.DATE) {
							// The first seven characters of the date form the group key; the dates
							// must be at least that long.
							String dateGroup = ((PhotoItem) pager.photoItems.get(arg0)).getDate()
									.substring(0, 7);
							if (!dateGroup
									.equals(((PhotoItem) pager.photoItems.get(neighbor)).getDate()
											.substring(0, 7))) {
								pager.dateItemCount = pager.getSameDateItems().size();
								pager.setupGallery();
								pager.setActionBarTitle(dateGroup);
							}
						}
					}
				}
			}
		}
	}

}
