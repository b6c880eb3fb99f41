package com.welvozo.util;

import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;

import com.zyxel.zCloud.R;

final class PlayPauseClickListener2 implements View.OnClickListener{
	final ImageButton playButton;
    
    // Keeps the button whose icon reflects the current play state
    PlayPauseClickListener2(ImageButton inButton){
    	playButton = inButton;
    }

    // Toggles the play state of the service
    @Override
    public void onClick(View v) {
    	// NowPlayingBar.player is set and cleared by ServiceConnectionWrapper; null means no
    	// service is bound, so the click does nothing.
    	if (NowPlayingBar.player != null) {
    		try {
    			if (NowPlayingBar.player.isPlaying()){
    				NowPlayingBar.player.pause();
    				// A RemoteException skips the icon change, so the button keeps its old image.
    				playButton.setImageResource(R.drawable.playaction_play);
    			}
    			else {
    				NowPlayingBar.player.resume();
    				playButton.setImageResource(R.drawable.playaction_pause);
    			}
    		} catch (RemoteException e) {
    		}
    	}
    }
}
