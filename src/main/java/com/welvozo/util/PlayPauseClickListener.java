/*
 * Click handler that toggles the shared player between pause and resume and sets the button icon
 * to the action the next tap will perform. It does nothing while no player is set, and it ignores
 * RemoteException, leaving the icon unchanged.
 */
package com.welvozo.util;

import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;

import com.zyxel.zCloud.R;

final class PlayPauseClickListener implements View.OnClickListener {
	final ImageButton playButton;
	PlayPauseClickListener (ImageButton playButton) {
		this.playButton = playButton;
	}
	@Override
	public void onClick(final View v) {
		if (null != NowPlayingBar.player) {
			try {
				if (NowPlayingBar.player.isPlaying()) {
					NowPlayingBar.player.pause();
					playButton.setImageResource(R.drawable.playaction_play);
				} else {
					NowPlayingBar.player.resume();
					playButton.setImageResource(R.drawable.playaction_pause);
				}
			} catch (final RemoteException ex) {
			}
		}
	}
}
