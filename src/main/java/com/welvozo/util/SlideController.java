/*
 * Keeps one shared instance plus a static view that each getInstance call replaces, so moves act
 * on the view passed most recently. snapToEdge steps the view one pixel at a time either back to 0
 * or out to its full width, and returns false when the view slid out.
 */
package com.welvozo.util;

import android.view.View;

public class SlideController {

    private static View view;
    private static SlideController instance;

    public static SlideController getInstance(View v) {
        view = v;
        if (instance == null)
            instance = new SlideController();
        return instance;
    }

    public void moveViewTo(float x) {
        if (view != null) {
            view.animate().x(x).setDuration(0).start();
        }
    }

    public boolean snapToEdge(float distance) {
        boolean finishedAction = true;
        if (distance > 0) {
            // The threshold is half the measured width minus 100, in integer math. With width 800,
            // a drag of 250 returns to 0 and a drag of 350 goes to 800; the negative branch
            // mirrors this at -300.
            if (distance < view.getMeasuredWidth() / 2 - 100) {
                for (; distance >= 0; distance -= 1) //snap back to left edge
                    moveViewTo(distance);
                System.out.println("back to 0");
            } else {
                for (; distance <= view.getMeasuredWidth(); distance += 1) //snap to right edge
                    moveViewTo(distance);
                finishedAction = false;
                System.out.println("hint");
            }
        } else {
            if (distance > view.getMeasuredWidth() / 2 * (-1) + 100) {
                for (; distance <= 0; distance += 1)
                    moveViewTo(distance);
                System.out.println("back to end");
            } else {
                for (; distance >= view.getMeasuredWidth() * (-1); distance -= 1)
                    moveViewTo(distance);
                finishedAction = false;
                System.out.println("hint");
            }
        }
        return finishedAction;
    }
}
