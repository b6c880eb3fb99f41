/*
 * Scales each page about its centre by a factor from the inherited interpolate, and slides it
 * sideways.
 */
package com.welvozo.pagetransform;

import android.view.View;

public class ZoomOutPageTransformer extends BasePageTransformer {

	@Override
	public void transformPage(View view, float position) {
		float scale;
		float f ;
        float pageHeight = view.getHeight();
		float pageWidth = view.getWidth();
   		 // f is 1 for pages left of centre and |1 − position| otherwise; interpolate then receives
   		 // f and 0.5.
   		 if(position<0){
   			 f=(float)1;
   		 }else{
   			 f = (float) Math.abs(1 - position);
   		 }
        scale =  interpolate(f,(float)0.5);
        view.setScaleX(scale);
        view.setScaleY(scale);

        view.setPivotX(pageWidth * 0.5f);
        view.setPivotY(pageHeight * 0.5f);
        // Left pages move by the full width times position, so position -0.5 on a 400-pixel page
        // gives -200. Right pages move back a quarter width per page, so position 1 gives -100.
        if(position<0){
        	view.setTranslationX(pageWidth * position);
        }else{
        	view.setTranslationX(-pageWidth * position * 0.25f);
        }
        
	}

}
