/*
 * Handles image-load callbacks for one pager page. It shows and hides the page spinner, and
 * records in that position's PhotoViewState either the scale that fits the bitmap on screen or
 * that the load failed.
 */
package com.welvozo.nas;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zyxel.zCloud.R;

class PhotoLoadingListener implements ImageLoadingListener {
	final PhotoPagerAdapter adapter;
	final int position;
	final ImageView image;
	final ProgressBar progress;

	PhotoLoadingListener(PhotoPagerAdapter pagerAdapter, int index,
			ImageView img, ProgressBar bar) {
		adapter = pagerAdapter;
		position = index;
		image = img;
		progress = bar;
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	/**
	 * The fit scale is the smaller of the two screen-to-bitmap ratios. A 1080x1920 screen and a
	 * 2160x2880 bitmap give min(0.5, 0.667) = 0.5, so the tighter axis decides. The touch listener
	 * pans only once this is above 0.
	 */
	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		((PhotoViewState) adapter.pager.zoomStates.get(position)).minScale =  Math
				.min((double) adapter.pager.screenWidth / arg2.getWidth(),
				(double) adapter.pager.screenHeight / arg2.getHeight());
		adapter.pager.fitImageToScreen(image, position);
		progress.setVisibility(View.GONE);
		Animation fadein = AnimationUtils.loadAnimation(adapter.pager,
				R.anim.fade_in);
		image.setAnimation(fadein);
		fadein.start();
		System.out.println("onloadingComplete");
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		// Only a failure on the page being viewed raises a toast, so neighbours preloaded in the
		// background fail silently.
		if (position == adapter.pager.pager.getCurrentItem()) {
			adapter.pager.showToast(R.string.loading_error);
		}
		((PhotoViewState) adapter.pager.zoomStates.get(position)).failed = true;
		progress.setVisibility(View.GONE);
		System.out.println("onLoadingFailed");
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		progress.setVisibility(View.VISIBLE);

	}

}
