package com.welvozo.nas;

import android.os.RemoteException;
import android.widget.SeekBar;

import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.RendererManager;

/**
 * Listener of the playback progress SeekBar.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MusicPlayActivity activity;

    ProgressSeekListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (RendererManager.getInstance().getCurrentController() == null) {
            if (activity.musicService == null) {
            }
        }
        else {
            if (activity.remoteService == null) {
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        /**
         * Only update secondary progress while playing remote music.
         */
        if (activity.remoteService != null) {
            // Before a drag, the current position is copied into the secondary progress whenever a
            // remote player exists.
            activity.seekBar.setSecondaryProgress(activity.seekBar.getProgress());
        }
    }

    /**
     * When dragging of progress bar is ended, current playing position changed.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds; the elapsed label is given whole seconds, so 95500 shows as
        // 95.
        int seekPosition = 0;
        seekPosition = activity.seekBar.getProgress();

        if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
            /**
             * Avoid seek beyond buffered position
             */
            try {

                // Local seeks are accepted only below the buffered point. Example: duration 200000
                // and 40% buffered allow seeks below 80000. Exceptions are ignoreBuffer, a loading
                // service, a downloaded song (which reports no buffering) or a current item with a
                // "mid" extension.
                if (seekPosition < (activity.musicService.getPosition() * activity.musicService.getPlaybackState() /
                        100) || activity.ignoreBuffer || MusicService.loading || activity.musicService.isLooping()
                        || ((MusicItem) activity.playlist.get(activity.currentIndex)).getExtension().equalsIgnoreCase("mid")) {
                    activity.musicService.seekTo(seekPosition);
                    /**
                     * While the player is playing, the progress is not set here.
                     */
                    if (!activity.musicService.isPlaying()) {
                        // The bar and label jump here only when paused. Rejected seeks leave both
                        // untouched.
                        activity.seekBar.setProgress(seekPosition);
                        activity.elapsedView.setText(NowPlayingBar.formatTime(activity, (seekPosition / 1000)));
                    }
                }
            } catch (RemoteException remoteE) {
            }
        } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
            // Remote seeks are not limited by a buffered position.
            activity.remoteService.seek((long) seekPosition);
            /**
             * While the remote side is playing, the progress is not set here.
             */
            if (!activity.remoteService.isPlaying()) {
                activity.seekBar.setProgress(seekPosition);
                activity.elapsedView.setText(NowPlayingBar.formatTime(activity, (seekPosition / 1000)));

            }
        }
    }
}
