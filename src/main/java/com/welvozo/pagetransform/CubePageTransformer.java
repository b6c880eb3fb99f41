package com.welvozo.pagetransform;

import android.view.View;

/**
 * Turns the pages as seen from inside a cube; CubeTransformer shows the outside.
 */
public class CubePageTransformer extends BasePageTransformer {

	@Override
	public void transformPage(View view, float position) {
		view.setPivotX(position > 0f ? 0f : view.getWidth());
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(-90f * position);
	}
}
