/*
 * Scroller that makes every scroll last 1000 ms. Both startScroll overloads pass the fixed
 * duration field to the superclass, and the caller's duration argument is ignored.
 */
package com.welvozo.util;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller
{

	private int duration = 1000;

	public FixedDurationScroller(Context context)
	{
		super(context);
	}

	/**
	 * 修改Scroller的duration，在此可以自行定义。
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

}
