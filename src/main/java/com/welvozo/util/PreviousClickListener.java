/*
 * Handles clicks by telling the shared player service to resume playback. The call is skipped when
 * no service is bound, and remote errors are ignored.
 */
package com.welvozo.util;

import android.os.RemoteException;
import android.view.View;

final class PreviousClickListener implements View.OnClickListener{
	
	PreviousClickListener(){ 
    }

    @Override
    public void onClick(View v) {
    	if (NowPlayingBar.player != null) {
    		try {
    			NowPlayingBar.player.resume();
    		} catch (RemoteException e) {
    		}
    	}
    }
}
