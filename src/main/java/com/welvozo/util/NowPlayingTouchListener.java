/*
 * Touch handling for the now-playing bar. Dragging moves the bar sideways through SlideController,
 * and a tap opens MusicPlayActivity. Releasing the bar where snapToEdge reports false stops
 * playback, clears both the player's playlist and NowPlayingState, hides the bar and recenters it.
 * The drag positions live in NowPlayingBar's static fields.
 */
package com.welvozo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

import com.welvozo.nas.MusicPlayActivity;

final class NowPlayingTouchListener extends GestureTarget {
	final Activity activity;
	final SlideController bar;

	NowPlayingTouchListener(final Context context, final Activity activity,
			final SlideController bar) {
		super(context);
		this.activity = activity;
		this.bar = bar;
	}

	@Override
	public void onSwipeRight() {
		System.out.println("right");
	}

	@Override
	public void onTap() {
		activity.startActivity(new Intent(activity, MusicPlayActivity.class));
		System.out.println("onClick");
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Records where the drag starts; the offsets in ACTION_MOVE are measured from this
			// point.
			NowPlayingBar.touchStartX = e.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			// the bar was dragged away instead of snapping back: clear the playlist
			if (!bar.snapToEdge(NowPlayingBar.dragOffset)) {
				NowPlayingBar.stopPlayback();
				NowPlayingBar.hideNowPlaying();
				try {
					NowPlayingBar.player.clearPlaylist();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				NowPlayingState.getInstance().clearItems();
				bar.moveViewTo(0);
				System.out.println("clean now playing view");
			} 
			System.out.println("action_up");
			break;

		case MotionEvent.ACTION_MOVE:
			NowPlayingBar.touchCurrentX = e.getRawX();
			// For example, a start at x 100 and a current x of 160 give an offset of 60, so the
			// bar follows the finger 60 pixels to the right.
			NowPlayingBar.dragOffset = NowPlayingBar.touchCurrentX - NowPlayingBar.touchStartX;
			bar.moveViewTo(NowPlayingBar.dragOffset);
			break;
		}
		// Every event is also passed to the gesture detector, so onTap and onSwipeRight still
		// fire. Its result is what this method returns.
		return gestureDetector.onTouchEvent(e);
	}
}
