package com.welvozo.nas;

import android.media.AudioManager;

/**
 * Forwards focus changes instead of acting on them, so all pause and resume work runs on the
 * player handler's thread. The code travels in arg1.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MusicService service;

    AudioFocusListener(MusicService aMusicService) {
        service = aMusicService;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // message 1: audio focus change, handled on the player handler
        service.playerHandler.obtainMessage(1, focusChange, 0).sendToTarget();
    }
}
