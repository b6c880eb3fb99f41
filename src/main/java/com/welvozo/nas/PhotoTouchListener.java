/*
 * Handles pan and pinch-zoom on one pager page. The gesture phase, touch points and starting
 * finger spacing are kept on the pager and shared by all pages. The matrices live in this
 * position's PhotoViewState. DOWN records the starting matrix and the image bounds, and
 * POINTER_DOWN arms zoom. MOVE rebuilds drawMatrix from baseMatrix, and UP ends the gesture. Each
 * event not cut short applies drawMatrix and is passed on to the pager's gesture detector.
 */
package com.welvozo.nas;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class PhotoTouchListener implements View.OnTouchListener {
	final PhotoPagerAdapter adapter;
	final int position;
	/**
	 * The values are refreshed only on ACTION_DOWN, so zoom scales against the matrix as it stood
	 * when the first finger touched.
	 */
	float matrixValues[];
	/**
	 * These are the image edges in view coordinates at ACTION_DOWN, used to stop panning past the
	 * view.
	 */
	float left, top, right, bottom;

	PhotoTouchListener(PhotoPagerAdapter pagerAdapter, int pos) {
		adapter = pagerAdapter;
		position = pos;
		matrixValues = new float[9];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PointF point;
		float distance;
		float scale;
		float newScale;
		ImageView imageView = (ImageView) v;

		if (imageView != null) {
			PhotoViewState viewState = (PhotoViewState) adapter.pager.zoomStates.get(position);
			// Masking strips the pointer index, so second-finger down and up events match their
			// cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				adapter.pager.scaleMode = ScaleMode.DRAG;
				adapter.pager.lastTouchPoint.set(event.getX(), event.getY());
				viewState.baseMatrix.set(imageView.getImageMatrix());
				viewState.baseMatrix.getValues(matrixValues);
				// Without a drawable there are no bounds to measure; returning here also skips
				// applying the matrix and the gesture detector.
				if (imageView.getDrawable() == null) {
					return true;
				}
				left = matrixValues[Matrix.MTRANS_X];
				top = matrixValues[Matrix.MTRANS_Y];
				// The bounds come from the translation plus the scaled intrinsic size: left -100,
				// width 1000 and scale 0.5 give right 400.
				right = left + imageView.getDrawable().getIntrinsicWidth()
						* matrixValues[Matrix.MSCALE_X];
				bottom = top + imageView.getDrawable().getIntrinsicHeight()
						* matrixValues[Matrix.MSCALE_Y];
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// The pager's minScale holds the starting finger spacing here, which the zoom
				// later divides by.
				adapter.pager.minScale = adapter.spacing(event);
				// Spacings of 5 pixels or less never enter zoom mode, so that divisor is always
				// above 5.
				if (adapter.pager.minScale > 5f) {
					viewState.baseMatrix.set(imageView.getImageMatrix());
					point = adapter.midpoint(event);
					adapter.pager.startTouchPoint = point;
					adapter.pager.scaleMode = ScaleMode.ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (adapter.pager.scaleMode == ScaleMode.DRAG) {
					// Panning waits until the image is zoomed and its fit scale is known from a
					// finished load.
					if (adapter.pager.isZoomed(position)
							&& viewState.minScale > 0) {
						adapter.pager.disablePagerSwipe();
						// Resetting to the base matrix makes each delta the total movement since
						// ACTION_DOWN, not a step.
						viewState.drawMatrix.set(viewState.baseMatrix);
						float deltaX = event.getX()
								- adapter.pager.lastTouchPoint.x;
						float deltaY = event.getY()
								- adapter.pager.lastTouchPoint.y;
						// no panning along an axis where the image fits; otherwise keep its edges inside the view
						if (right - left < v.getWidth()) {
							deltaX = 0;
						}else if(deltaX > 0){
							// Left at -200 and deltaX 300 would pull the left edge into view, so
							// deltaX becomes 200, which puts it exactly at 0.
							if(left + deltaX > 0)
								deltaX = -left;
						}else if(deltaX < 0){
							// Right at 1200 in a 1080-wide view with deltaX -300 would end at 900,
							// so deltaX becomes -120.
							if(right + deltaX < v.getWidth())
								deltaX = v.getWidth() - right;
						}
						if (bottom - top < v.getHeight()) {
							deltaY = 0;
						}else if(deltaY > 0){
							if(top + deltaY > 0)
								deltaY = -top;							
						}else if(deltaY < 0){
							if(bottom + deltaY < v.getHeight())
								deltaY = v.getHeight() - bottom;
						}
						viewState.drawMatrix.postTranslate(deltaX, deltaY);
					}
				} else if (adapter.pager.scaleMode == ScaleMode.ZOOM) {
					distance = adapter.spacing(event);
					if (distance > 5f) {
						adapter.pager.disablePagerSwipe();
						// A start spacing of 200 and a current spacing of 300 give scale 1.5. With
						// a base scale of 0.5, newScale is 0.75.
						scale = distance / adapter.pager.minScale;
						newScale = matrixValues[Matrix.MSCALE_X] * scale;
						viewState.drawMatrix.set(viewState.baseMatrix);
						// Below the fit scale the image is refitted. At 20 or more drawMatrix
						// stays at the base matrix, so zoom is capped.
						if (newScale < viewState.minScale) {
							adapter.pager.fitImageToScreen(imageView, position);
						} else if (newScale < 20f) {
							viewState.drawMatrix.postScale(scale, scale,
									adapter.pager.startTouchPoint.x,
									adapter.pager.startTouchPoint.y);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, so a pinch does not continue as a pan.
				adapter.pager.scaleMode = ScaleMode.NONE;
				break;
			}
			imageView.setImageMatrix(viewState.drawMatrix);
			adapter.pager.gestureDetector.onTouchEvent(event);
		}
		// Every event is consumed, including those cut short when there is no drawable.
		return true;
	}

}
