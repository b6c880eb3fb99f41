/*
 * Turns detector callbacks into swipe and tap calls on a GestureTarget. A fling is classed by its
 * dominant axis and reported only when both its distance and its speed on that axis exceed 100;
 * equal distances count as vertical.
 */
package com.welvozo.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener{
    final GestureTarget target;

    GestureHandler(GestureTarget target) {
        this.target = target;
    }

    // returning true lets the detector deliver the following gesture events
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean handled = false;
        try {
            // Computed as end minus start, so positive X means rightward and positive Y means
            // downward. For example, a 150 px move right at 300 px/s calls onSwipeRight.
            float distanceY = e2.getY() - e1.getY();
            float distanceX = e2.getX() - e1.getX();
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (Math.abs(distanceX) > 100 && Math.abs(velocityX) > 100) {
                    if (distanceX > 0) {
                        target.onSwipeRight();
                    } else {
                        target.onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(distanceY) > 100 && Math.abs(velocityY) > 100) {
                    if (distanceY > 0) {
                        target.onSwipeDown();
                    } else {
                        target.onSwipeUp();
                    }
                }
            }
            // Returns true even for flings below the thresholds; only an exception, such as a null
            // start event, leaves the result false.
            handled = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return handled;
    }

    // click event
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        target.onTap();
        return true;
    }
}
