/*
 * Tilts each page about its bottom centre by 18.75 degrees per page of offset, from -15 × position
 * × -1.25. A page at position 1 turns 18.75 degrees clockwise, and a page at -1 turns the other
 * way.
 */
package com.welvozo.pagetransform;

import android.view.View;

public class RotateDownTransformer extends BasePageTransformer {

	@Override
	public void transformPage(View view, float position) {
		 final float width = view.getWidth();
	     final float height = view.getHeight();
	     final float rotation = -15f * position * -1.25f;

	        view.setPivotX(width * 0.5f);
	        view.setPivotY(height);
	        view.setRotation(rotation);

	}

	@Override
	protected boolean isPagingEnabled() {
		return  true ;
	}

}
