/*
 * Handles the end of a track on the platform MediaPlayer, acting only when MusicService.nearEnd or
 * completionRequested is set and clearing both afterwards. In repeat mode 2 a near-end completion
 * does nothing here, because setDataSource puts the MediaPlayer into looping in that mode.
 * Otherwise it either swaps to the next player or stops and picks the next index.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final MultiPlayer multiPlayer;
	MediaCompletionListener(MultiPlayer multiPlayer) {
		this.multiPlayer = multiPlayer;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) { 
		if (MusicService.nearEnd || MusicService.completionRequested) {
			if (MusicService.loadingCancelled) {
				// In repeat mode 2 with nearEnd set, neither branch runs, and loadingCancelled
				// stays true for a later call.
				if (WelvoZoService.repeatMode != 2
						|| !MusicService.nearEnd) {
					multiPlayer.playNextMusic();
					// playNextMusic has moved on: the notification shows the new track
					multiPlayer.service.showNotification();
					MusicService.loadingCancelled = false;
				}
			} else {
				if (WelvoZoService.repeatMode != 2
						|| !MusicService.nearEnd) {
					// stop() is called only on a playing player.
					if (multiPlayer.mediaPlayer.isPlaying()) {
						multiPlayer.mediaPlayer.stop();
						System.out.println("media player stop:"+multiPlayer.mediaPlayer.isPlaying());
					}

					// A nextPlayIndex of -1 after setNextMusic means there is no following track,
					// so playback stops and resumeOnNext is set.
					multiPlayer.service.setNextMusic();
					if (MusicService.nextPlayIndex != -1) {
						multiPlayer.service.currentIndex = MusicService.nextPlayIndex;
					} else {
						if (MusicPlayActivity.removeRequested) {
							multiPlayer.service.currentIndex--;
						}
						multiPlayer.service.stopPlayback();
						multiPlayer.service.resumeOnNext = true;
					}
				}
			}
			MusicService.nearEnd = false;
			MusicService.completionRequested = false;
		}

	}
	
}
