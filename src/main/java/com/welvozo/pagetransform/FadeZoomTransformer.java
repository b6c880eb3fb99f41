/*
 * Shrinks and fades each page about its centre as it moves off. Scale is position + 1 on the left
 * and |1 − position| on the right, so -0.25 and 0.25 both give 0.75. Alpha uses that same scale
 * within one page of centre and is 0 beyond it.
 */
package com.welvozo.pagetransform;

import android.view.View;

public class FadeZoomTransformer extends BasePageTransformer {

	@Override
	public void transformPage(View view, float position) {
		float scale;  	
		if(position<0){
			scale=position+(float) 1;
		}else{
			scale = (float) Math.abs(1 - position);
		}
		view.setScaleX(scale);
	    view.setScaleY(scale);
	    view.setPivotX(view.getWidth() * 0.5f);
	    view.setPivotY(view.getHeight() * 0.5f);
	    view.setAlpha(position < -1f || position > 1f ? 0f : scale);
	}
}
