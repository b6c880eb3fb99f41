/*
 * Handles the end of a track on the FFmpeg player for the MultiPlayer it holds. It acts only when
 * MusicService.nearEnd or completionRequested is set, and then takes one of three paths: it
 * replays the current track in repeat mode 2, it swaps to the next player, or it resets the player
 * and picks the next index. Both flags are cleared afterwards, so a later completion is ignored
 * until one of them is set again.
 */
package com.welvozo.nas;

import wseemann.media.FFmpegMediaPlayer;

class FFmpegCompletionListener implements FFmpegMediaPlayer.OnCompletionListener {
	 final MultiPlayer multiPlayer;
	 FFmpegCompletionListener(MultiPlayer multiPlayer) {
		this.multiPlayer = multiPlayer;
		}
	@Override
	public void onCompletion(FFmpegMediaPlayer mp) { 
		System.out.println("ffmpeg Player oncompletion");
		// Completions that arrive with neither flag set, such as a player reset in the middle of a
		// track, fall through without any effect.
		if (MusicService.nearEnd || MusicService.completionRequested) {
			// Replay happens only for a natural near-end completion in repeat mode 2; a skip
			// requested through playNext2 in that mode still moves on.
			if (WelvoZoService.repeatMode == 2
					&& MusicService.nearEnd) {
				multiPlayer.service.playCurrent();
			} else if (MusicService.loadingCancelled) {
				multiPlayer.playNextMusic();
				MusicService.loadingCancelled = false;
				// playNextMusic has moved on: the notification shows the new track
				multiPlayer.service.showNotification();
			} else {
                try {
                    // Reset is only attempted on a player that still reports playing; Error is
                    // caught as well as Exception.
                    if (multiPlayer.ffmpegPlayer.isPlaying()) {
                        multiPlayer.ffmpegPlayer.reset();
                    }
                } catch (Error e) {
                    System.out.println("got "+e+" when try to use current FFmpegPlayer's instance in FFmpegMediaPlayer.OnCompletionListener's onError function in MultiPlayer class.");
                } catch (Exception e) {
                    System.out.println("got "+e+" occured when playing music through ffmpeg player in FFmpegMediaPlayer.OnCompletionListener's onError function in MusicService.java");
                }

				// After setNextMusic, a nextPlayIndex of -1 means there is no following track, so
				// playback stops and resumeOnNext is set instead of moving the index.
				multiPlayer.service.setNextMusic();
				if (MusicService.nextPlayIndex != -1) {
					multiPlayer.service.currentIndex = MusicService.nextPlayIndex;
				} else {
					if (MusicPlayActivity.removeRequested) {
						// A pending removal moves currentIndex back one before playback stops,
						// e.g. from 4 to 3.
						multiPlayer.service.currentIndex--;
					}
					multiPlayer.service.stopPlayback();
					multiPlayer.service.resumeOnNext = true;
				}
				System.out.println("stop curr and generate next index in ff:"
						+ multiPlayer.service.currentIndex);
			}
			MusicService.nearEnd = false;
			MusicService.completionRequested = false;
		}
	

	}
	
}
