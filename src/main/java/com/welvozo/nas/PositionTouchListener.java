/*
 * Records the touched row's position on the activity and its holder on the adapter, then passes
 * the event to the adapter's gesture detector.
 */
package com.welvozo.nas;

import android.view.MotionEvent;
import android.view.View;

class PositionTouchListener implements View.OnTouchListener {

    final FolderAdapter owner;
    final int position;

    PositionTouchListener(FolderAdapter owner, int position){
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The switch has only a default branch, so every action is handled the same way and
        // consumed by returning true.
        switch (event.getAction()) {
            default:
                owner.activity.browseState = position;
                owner.holder = (ItemViewHolder4)v.getTag();
                owner.gestureDetector.onTouchEvent(event);
                return true;
        }
    }
}
