/*
 * Leaves every page untouched while reporting paging as enabled.
 */
package com.welvozo.pagetransform;

import android.view.View;

public class NoOpPageTransformer extends BasePageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// do nothing
	}

	@Override
	public boolean isPagingEnabled() {
		return  true ;
	}
}
