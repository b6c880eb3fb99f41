/*
 * Per-photo zoom state: the fit scale (0 until the image loads), the drawn matrix, the
 * gesture-start matrix and a load-failure flag.
 */
package com.welvozo.nas;

import android.graphics.Matrix;

class PhotoViewState {
	final PhotoPagerActivity pager;
	double minScale;
	Matrix drawMatrix;
	Matrix baseMatrix;
	boolean failed;
	PhotoViewState(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
		minScale = 0;
		drawMatrix = new Matrix();
		baseMatrix = new Matrix();
		failed = false;
	}

}
