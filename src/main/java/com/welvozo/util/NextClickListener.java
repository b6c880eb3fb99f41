/*
 * Advances the shared NowPlayingBar.player to the next track; does nothing while it is null and
 * ignores RemoteException.
 */
package com.welvozo.util;

import android.os.RemoteException;
import android.view.View;

final class NextClickListener implements View.OnClickListener {
	@Override
	public void onClick(final View v) {
		if (null != NowPlayingBar.player) {
			try {
				NowPlayingBar.player.next();
			} catch (final RemoteException ex){
			}
		}
	}
}
