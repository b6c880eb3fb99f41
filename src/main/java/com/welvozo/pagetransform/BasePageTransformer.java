package com.welvozo.pagetransform;

import android.support.v4.view.ViewPager;

/**
 * Base of the photo pager's page transformers.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer
{
	protected boolean isPagingEnabled()
	{
		return false;
	}

	/**
	 * Maps a fraction from 0 to 1 onto min to 1: 0.5 with min 0.5 gives 0.75.
	 */
	protected static float interpolate(float fraction, float min)
	{
		return min + (1f - min) * fraction;
	}
}
