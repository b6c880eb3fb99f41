package com.welvozo.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns flings into swipe callbacks and single taps into onTap (through
 * GestureHandler). Subclasses override the callbacks they need.
 */
abstract class GestureTarget implements View.OnTouchListener
{
	final GestureDetector gestureDetector;

	GestureTarget(Context context)
	{
		gestureDetector = new GestureDetector(context, new GestureHandler(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		return gestureDetector.onTouchEvent(e);
	}

	public void onSwipeRight()
	{
	}

	public void onSwipeLeft()
	{
	}

	public void onSwipeUp()
	{
	}

	public void onSwipeDown()
	{
	}

	public void onTap()
	{
	}
}
