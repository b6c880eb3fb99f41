/*
 * Scales pages by 1 − |position|, so position 0.3 gives 0.7. Pages left of centre pivot on their
 * left edge and the others on their right edge.
 */
package com.welvozo.pagetransform;

import android.view.View;

public class ZoomInTransformer extends BasePageTransformer {
	@Override
    public void transformPage(View view, float position) {
		
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2f);
        float sc = position < 0 ? 1 + position : 1 - position;
        view.setScaleX(sc);
        view.setScaleY(sc);
		
    }

	

}
