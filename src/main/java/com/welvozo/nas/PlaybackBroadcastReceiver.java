/*
 * Receiver bound to the music player activity that maps each broadcast action onto activity state.
 * Track, play-state and playlist changes refresh the player info, icons and list adapter. Volume
 * actions set either the local stream volume or the connected renderer's volume. Remote connect
 * and disconnect actions start the matching service and rerun the activity's create, start and
 * resume callbacks. Other actions show messages, toggle the play button or clear the progress
 * display. Whether playback is remote is decided on each broadcast by whether RendererManager
 * holds a current controller.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.RemoteException;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;
import com.welvozo.util.VolumeDialog;
import com.zyxel.zCloud.R;

/**
 * Applies playback and volume broadcasts to the activity. Every intent received is removed as
 * sticky first, whatever its action.
 */
class PlaybackBroadcastReceiver extends BroadcastReceiver {
    final MusicPlayActivity activity;

    PlaybackBroadcastReceiver(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Removing the sticky copy first keeps a later registration from receiving this same
        // intent again.
        activity.removeStickyBroadcast(intent);
        if (action.equals("com.welvozo.nas.metachanged")) {
            activity.updatePlayerInfo();
            activity.updatePlayIcon();
            activity.scheduleUpdate(1);
        } else if (action.equals("com.mirtastar.nas.playstatechanged")) {
            // Play-state changes arrive under both the com.mirtastar and com.welvozo prefixes, and
            // both are handled the same way.
            activity.updatePlayIcon();
            activity.adapter.notifyDataSetChanged();
        } else if (action.equals("com.welvozo.nas.playlistchanged")) {
            try {
                // The playlist comes from the local service when it is bound, otherwise from the
                // remote one; a RemoteException skips the list update, but the adapter is still
                // refreshed.
                if (activity.musicService != null)
                    activity.updateSongList(activity.musicService.getPlaylist());
                else if (activity.remoteService != null)
                    activity.updateSongList(activity.remoteService.getPlaylist());
            } catch (RemoteException ignore) {
            }
            activity.adapter.notifyDataSetChanged();
        } else if (action.equals("com.welvozo.nas.nasdisconnection")) {
            activity.showMessage(activity.getString(R.string.nas_disconnect));
        } else if (action.equals("com.welvozo.nas.localstorageproblem")) {
            activity.showMessage(activity.getString(R.string.local_storage_problem));
        } else if (action.equals("com.mirtastar.nas.mediadurationchanged")) {
            /**
             * Update the duration time label while remote music is playing.
             */
            int duration = -1;
            // Duration stays -1 during local playback or without a remote service, and it then
            // shows as 0 seconds, because -1 / 1000 is 0 in integer division.
            if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                duration = activity.remoteService.getDuration();
            }

            // The duration is in milliseconds, so 215000 becomes 215 seconds before formatting.
            activity.durationView.setText(NowPlayingBar.formatTime(activity, (duration / 1000)));
        } else if (action.equals("com.welvozo.nas.playstatechanged")) {
            activity.updatePlayIcon();
            activity.adapter.notifyDataSetChanged();
        } else if (action.equals("com.welvozo.nas.loading")) {
            activity.showLoadingDialog();
        } else if (action.equals("com.welvozo.nas.loading_cancel")) {
            activity.loadingDialog.cancel();
        } else if (action.equals(VolumeDialog.ACTION_VOLUME_CHANGED)) {
            // A missing curr_volume extra reads as 0.
            int progress = intent.getIntExtra("curr_volume", 0);

            int maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            /**
             * Local play, set local volume.
             */
            if (RendererManager.getInstance().getCurrentController() == null) {
                // Flags of 0 set the volume without showing the system volume panel or playing a
                // sound.
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            /**
             * Remote play, set remote volume
             */
            else if (RendererManager.getInstance().getCurrentController().getVolumeControl() != null) {
                // The renderer takes a fraction of the local stream maximum: progress 7 with a
                // maximum of 15 sends 7 / 15, about 0.467. The integer level is then also stored
                // on the controller.
                RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume((float) progress / maxVolume, null);
                RendererManager.getInstance().getCurrentController().setVolume(progress);

            }
            /**
             * If remote volume service is unsupported
             */
            else if (activity.showVolumeError) {
                activity.showMessage(activity.getString(R.string.set_volume_fail));
                // Clearing showVolumeError after the first message keeps later volume broadcasts
                // from repeating it until the flag is set again.
                activity.showVolumeError = false;
            }
        } else if (action.equals(VolumeDialog.ACTION_VOLUME_UP)) {
            int progress = intent.getIntExtra("curr_volume", 0);
            int maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Steps one level above curr_volume and clamps at the stream maximum, so 15 with a
            // maximum of 15 stays 15.
            progress++;

            if (progress > maxVolume) {
                progress = maxVolume;
            }
            /**
             * Local play, set local volume.
             */
            if (RendererManager.getInstance().getCurrentController() == null) {
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            /**
             * Remote play, set remote volume
             */
            else if (RendererManager.getInstance().getCurrentController().getVolumeControl() != null) {
                // Same fractional mapping as the volume-changed case, using the clamped level.
                RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume((float) progress / maxVolume, null);
                RendererManager.getInstance().getCurrentController().setVolume(progress);
            }
            /**
             * If remote volume service is unsupported
             */
            else if (activity.showVolumeError) {
                activity.showMessage(activity.getString(R.string.set_volume_fail));
                activity.showVolumeError = false;
            }
        } else if (action.equals(VolumeDialog.ACTION_VOLUME_DOWN)) {
            int progress = intent.getIntExtra("curr_volume", 0);
            int maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Steps one level down and clamps at 0, so a current volume of 0 stays 0.
            progress--;

            if (progress < 0) {
                progress = 0;
            }
            /**
             * Local play, set local volume.
             */
            if (RendererManager.getInstance().getCurrentController() == null) {
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            /**
             * Remote play, set remote volume
             */
            else if (RendererManager.getInstance().getCurrentController().getVolumeControl() != null) {
                RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume((float) progress / maxVolume, null);
                RendererManager.getInstance().getCurrentController().setVolume(progress);
            }
            /**
             * If remote volume service is unsupported
             */
            else if (activity.showVolumeError) {
                activity.showMessage(activity.getString(R.string.set_volume_fail));
                activity.showVolumeError = false;
            }
        } else if (action.equals("com.welvozo.nas.loginfail")) {
            activity.showToast(R.string.connection_fail);
            activity.openDeviceFinder();
        } else if ("com.mirtastar.nas.activity_finish".equals(action)) {
            activity.finish();
        } else if (action.equals(BroadcastActions.ACTION_REMOTE_CONNECTED)) {
            try {
                // Acts only when NowPlayingState holds a list; with a null list, the connect
                // broadcast changes nothing.
                if (NowPlayingState.getInstance().getItems() != null) {
                    // Starts the remote control service, then reruns the activity's create, start
                    // and resume callbacks with the saved state before updating the shared
                    // playback state.
                    Intent intent3 = new Intent(context, RemoteControlService.class);
                    context.startService(intent3);

                    activity.onCreate(activity.savedState);
                    activity.onStart();
                    activity.onResume();
                    NowPlayingState.getInstance().setAlbum("audio/mp3");
                    /**
                     * If the local music service is bound
                     */
                    if (activity.musicService != null)
                        NowPlayingState.getInstance().setOffset(activity.musicService.getPlaylistSize());

                    /**
                     * Stop NowPlayingBar
                     */
                    NowPlayingBar.stopPlayback();
                    NowPlayingBar.hideNowPlaying();
                    System.out.println("CONNECTING_TO_REMOTE_PLAYER_SUCCESSFULLY");
                }
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        } else if (action.equals(BroadcastActions.ACTION_REMOTE_DISCONNECTED)) {
            // Acts only with a non-empty list. When a remote service exists, its position is
            // stored as the NowPlayingState offset before the local music service starts.
            if (NowPlayingState.getInstance().getItems() != null && NowPlayingState.getInstance().getItems().size() > 0) {
                if (activity.remoteService != null)
                    NowPlayingState.getInstance().setOffset(activity.remoteService.getPosition());
                Intent intent2 = new Intent(activity, MusicService.class);

                activity.startService(intent2);
                activity.onCreate(activity.savedState);
                activity.onStart();
                activity.onResume();

                // Without a remote service, it returns after the restart and skips the release and
                // reset.
                if (activity.remoteService == null)
                    return;

                System.out.println("remove1");
                activity.remoteService.releasePlayer();
                activity.remoteService.resetPlayback();
            }
        } else if (action.equals(BroadcastActions.ACTION_REMOTE_STOPPED)) {
            activity.updatePlayIcon();
        } else if (action.equals("com.welvozo.nas.reset_play_info")) {
            // Removing message code 1 drops pending progress messages; each view is checked for
            // null and skipped if missing.
            if (activity.progressHandler != null) {
                activity.progressHandler.removeMessages(1);
            }

            if (activity.elapsedView != null) {
                activity.elapsedView.setText("--:--");
            }

            if (activity.durationView != null) {
                activity.durationView.setText("--:--");
            }

            if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
            }
        } else if (action.equals("com.welvozo.nas.play_btn_enable")) {
            // Both play button actions do nothing while playButton is null.
            if (activity.playButton != null) {
                activity.playButton.setEnabled(true);
            }
        } else if (action.equals("com.welvozo.nas.play_btn_disable")) {
            if (activity.playButton != null) {
                activity.playButton.setEnabled(false);
            }
        } else if (action.equals("com.welvozo.nas.play_fail")) {
            activity.showToast(R.string.music_corrupted);
        }
    }
}
