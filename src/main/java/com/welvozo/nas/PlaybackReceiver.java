package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.RendererManager;
import com.welvozo.util.VolumeDialog;

/**
 * Applies the service's and the volume dialog's broadcasts to the video screen. The volume goes to
 * the renderer as a fraction of the phone's music stream maximum. Every intent is removed as
 * sticky at the end.
 */
class PlaybackReceiver extends BroadcastReceiver {
    final RemoteVideoPlayActivity activity;

    PlaybackReceiver(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    private void setVolume(int level) {
        int maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        level = Math.max(0, Math.min(level, maxVolume));
        if (RendererManager.getInstance().getCurrentController() != null
                && RendererManager.getInstance().getCurrentController().getVolumeControl() != null) {
            RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume((float) level / maxVolume, null);
            RendererManager.getInstance().getCurrentController().setVolume(level);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.welvozo.nas.playstatechanged")) {
            activity.updatePlayPauseButton();
        } else if (action.equals("com.welvozo.nas.metachanged")) {
            // A new video was launched: its row mark, title and duration change.
            activity.playlistAdapter.notifyDataSetChanged();
            activity.updateMusicInfo();
            activity.updatePlayPauseButton();
        } else if (action.equals("com.mirtastar.nas.mediadurationchanged")) {
            activity.updateMusicInfo();
        } else if (action.equals("com.mirtastar.nas.remotevideoactivity_finish")) {
            activity.finish();
        } else if (action.equals(BroadcastActions.ACTION_RENDERER_CHANGED)) {
            activity.refreshUi();
        } else if (action.equals(BroadcastActions.ACTION_RENDERER_LOST)) {
            // Without a renderer the screen has nothing to control.
            activity.finish();
        } else if (action.equals(VolumeDialog.ACTION_VOLUME_CHANGED)) {
            setVolume(intent.getIntExtra("curr_volume", 0));
        } else if (action.equals(VolumeDialog.ACTION_VOLUME_UP)) {
            setVolume(intent.getIntExtra("curr_volume", 0) + 1);
        } else if (action.equals(VolumeDialog.ACTION_VOLUME_DOWN)) {
            setVolume(intent.getIntExtra("curr_volume", 0) - 1);
        }
        activity.removeStickyBroadcast(intent);
    }
}
