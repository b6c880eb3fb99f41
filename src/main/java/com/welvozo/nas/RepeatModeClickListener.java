/*
 * Advances the repeat mode one step on each click, reading and writing it on the local service
 * when no renderer controller is selected and on the remote service otherwise, then refreshing the
 * controls.
 */
package com.welvozo.nas;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.welvozo.util.RendererManager;

class RepeatModeClickListener implements View.OnClickListener {
    final MusicPlayActivity activity;

    RepeatModeClickListener(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try
        {
            // -1 stays when neither target is available; it falls to the last branch, which then
            // finds no target either, so only the control refresh happens.
            int cur = -1;
            if((RendererManager.getInstance().getCurrentController() == null) && (activity.musicService != null))
                cur = activity.musicService.getRepeatMode();
            else if((RendererManager.getInstance().getCurrentController() != null) && (activity.remoteService != null))
                cur = activity.remoteService.getRepeatMode();
            System.out.println("cur_repeat_mode:" + cur);
            // Cycle by the logged names: 0 none goes to 1 all, 1 all goes to 2 one, and 2 or any
            // other value goes back to 0 none; for example 2 becomes 0.
            if(cur == 0) {
                Log.i("MusicPlayerActivity","Change repeat mode to repeat all");
                if((RendererManager.getInstance().getCurrentController() == null) && (activity.musicService != null))
                    activity.musicService.setRepeatMode(1);
                else if((RendererManager.getInstance().getCurrentController() != null) && (activity.remoteService != null))
                    activity.remoteService.setRepeatMode(1);
            } else if(cur == 1) {
                Log.i("MusicPlayerActivity","Change repeat mode to repeat one");
                if((RendererManager.getInstance().getCurrentController() == null) && (activity.musicService != null))
                    activity.musicService.setRepeatMode(2);
                else if((RendererManager.getInstance().getCurrentController() != null) && (activity.remoteService != null))
                    activity.remoteService.setRepeatMode(2);
            } else {
                Log.i("MusicPlayerActivity","Change repeat mode to repeat none");
                if((RendererManager.getInstance().getCurrentController() == null) && (activity.musicService != null))
                    activity.musicService.setRepeatMode(0);
                else if((RendererManager.getInstance().getCurrentController() != null) && (activity.remoteService != null))
                    activity.remoteService.setRepeatMode(0);
            }
            // Skipped when a RemoteException is thrown, since that exception is swallowed
            // silently.
            activity.updateControls();
        } catch (RemoteException e) {}
    }
}
