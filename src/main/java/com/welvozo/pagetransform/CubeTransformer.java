/*
 * Turns pages about their vertical axis like the faces of a cube, rotating 90 degrees per page of
 * offset.
 */
package com.welvozo.pagetransform;

import android.view.View;

public class CubeTransformer extends BasePageTransformer {

	@Override
	public void transformPage(View view, float position) {
		
        // Pages left of centre pivot on their right edge and the others on their left, so at -0.5
        // a page turns -45 degrees about its right edge.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
	}

	@Override
	public boolean isPagingEnabled() {
		return  true ;
	}

}
