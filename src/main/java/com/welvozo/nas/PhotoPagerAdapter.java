/*
 * Creates the full-size photo pages for the photo pager's ViewPager. Each page starts an
 * asynchronous image load whose PhotoLoadingListener fills in that position's zoom state. A
 * PhotoTouchListener drives pan and zoom, and the page is tagged with its position so other
 * listeners can find it. Page states are not saved. The adapter also offers the two-finger spacing
 * and midpoint helpers used by the touch listener.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvozo.util.PhotoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
class PhotoPagerAdapter extends PagerAdapter{
    // This is the pager's list, held by reference, so getCount follows any later changes to it.
    private List photos;
    private LayoutInflater  inflater;
    final PhotoPagerActivity pager;
    
    PhotoPagerAdapter(PhotoPagerActivity photoPagerActivity, List photoList) {
        pager = photoPagerActivity;
    	photos = photoList;
        inflater = pager.getLayoutInflater();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(View view, int position) {
    	
        View imageLayout = inflater.inflate(R.layout.photo_pager_item, null);
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        // The drawing cache is enabled so the rendered image can be read back from the view.
        imageView.setDrawingCacheEnabled(true);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // Image url
        String imageUrl;        
        if (pager.useRemoteSource) {
			imageUrl = "file://" + ((PhotoItem)photos.get(position)).getPath();
		} else {
			imageUrl = ((PhotoItem)photos.get(position)).getPath();
		}
        PhotoLoadingListener imageListener = new PhotoLoadingListener(this, position, imageView, spinner);
        // The listener receives the position, view and spinner, so its callbacks update the right
        // zoom state and widgets.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, GlobalStateApplication.getPlainImageOptions(), imageListener);
        imageView.setOnTouchListener(new PhotoTouchListener(this, position));
        // PhotoPageChangeListener looks pages up through this tag with findViewWithTag.
        imageLayout.setTag(position);
        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity of the view
        // decides.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        // Returning null means the pages are rebuilt from the list rather than restored.
        return null;
    }

    @Override
    public void startUpdate(View container) {}
    
    // Returns the straight-line distance between the first two pointers, so the event must hold at
    // least two; points (0,0) and (3,4) give 5.
    final float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);

		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);

	}

	// Returns the average of the first two pointers; points (0,0) and (4,6) give (2,3), the point
	// the zoom pivots on.
	final PointF midpoint(MotionEvent event) {

		float x = event.getX(0) + event.getX(1);

		float y = event.getY(0) + event.getY(1);

		return new PointF(x / 2, y / 2);

	}

}
