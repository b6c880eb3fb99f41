/*
 * Handles clicks by stopping the shared player service when it is bound. RemoteException is
 * ignored, so a failed call leaves the UI unchanged.
 */
package com.welvozo.util;

import android.os.RemoteException;
import android.view.View;

final class NextClickListener2 implements View.OnClickListener{
    NextClickListener2(){
    }

    @Override
    public void onClick(View v) {

    	// The player stays null until ServiceConnectionWrapper receives a binder.
    	if (NowPlayingBar.player != null) {
    		try {
    			NowPlayingBar.player.stop();
    		} catch (RemoteException e) {
    		}
    	}
    }
}
