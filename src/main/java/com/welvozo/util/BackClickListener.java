/*
 * Moves the shared NowPlayingBar.player to the previous track; does nothing while it is null and
 * ignores RemoteException.
 */
package com.welvozo.util;

import android.os.RemoteException;
import android.view.View;

final class BackClickListener implements View.OnClickListener {
	@Override
	public void onClick(final View v) {
		if (null != NowPlayingBar.player) {
			try {
				NowPlayingBar.player.previous();
			} catch (final RemoteException ex){
			}
		}
	}
}
