/*
 * On every key event the alert receives, reads the current volume from the active renderer
 * controller or, when there is none, from the local music stream. It shows that volume on the
 * slider and, for volume-up or volume-down presses, broadcasts it and resets the idle count.
 */
package com.welvozo.util;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;

class VolumeKeyListener implements DialogInterface.OnKeyListener {
    final VolumeDialog dialog;
    final AudioManager audioManager;

    VolumeKeyListener(VolumeDialog dialog, AudioManager audioManager) {
        this.dialog = dialog;
        this.audioManager = audioManager;
    }

    @Override
    public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
        int currentVolume = 0;
        if (RendererManager.getInstance().getCurrentController() == null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else if (RendererManager.getInstance().getCurrentController().getServiceName().equals("DLNA") || RendererManager.getInstance().getCurrentController().getServiceName().equals("DIAL") || RendererManager.getInstance().getCurrentController().getServiceName().equals("DIAL, Chromecast") || RendererManager.getInstance().getCurrentController().getServiceName().equals("Chromecast")) {
            currentVolume = RendererManager.getInstance().getCurrentController().getVolume();
        }
        dialog.volumeSeekBar.setProgress(currentVolume);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The broadcast carries the level read before this press, not the level after it.
            dialog.sendVolumeBroadcast(VolumeDialog.ACTION_VOLUME_UP, currentVolume);
            dialog.idleTicks = 0;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.sendVolumeBroadcast(VolumeDialog.ACTION_VOLUME_DOWN, currentVolume);
            dialog.idleTicks = 0;
        }
        // Returns true for both volume keys on down and up events alike, while broadcasting only
        // on down; other keys return false.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }
}
