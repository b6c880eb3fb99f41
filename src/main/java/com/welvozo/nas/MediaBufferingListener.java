/*
 * Copies each buffering update from the platform MediaPlayer into the service's position field,
 * overwriting the previous value every time.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;

class MediaBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	 final MultiPlayer multiPlayer;
		MediaBufferingListener(MultiPlayer multiPlayer) {
			this.multiPlayer = multiPlayer;
		}

			@Override
		public void onBufferingUpdate(MediaPlayer player, int buffPos) {

			multiPlayer.service.position = buffPos;

			}
}
