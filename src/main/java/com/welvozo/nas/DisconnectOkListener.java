/*
 * Handles OK on the device-disconnected dialog by dropping the remote renderer session and
 * returning playback to the local music service. It clears repeat and the current controller,
 * refreshes the menus and icon, and clears the shared service instance's playing flag. It restarts
 * MusicService when the now-playing list has items, unbinds whichever of the fragment's
 * connections are marked bound, and finally resets playback.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;

class DisconnectOkListener implements DialogInterface.OnClickListener
{
    final BaseFragment fragment;

    DisconnectOkListener(BaseFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        Log.d("Line564", "OK");
        NowPlayingState.getInstance().setRepeat(false);
        // Clearing the controller before updateTvIcon makes the icon fall back to the default TV
        // drawable.
        RendererManager.getInstance().setCurrentController(null);
        MainActivity.instance.refreshMenu();
        fragment.updateTvIcon(BaseFragment.menu);
        if(MainActivity.serviceInstance!=null)
        {
            MainActivity.serviceInstance.setPlaying(false);
        }
        // Starting the service here keeps it running after the unbinds below release the bindings.
        if(NowPlayingState.getInstance().getItems()!=null&&NowPlayingState.getInstance().getItems().size()>0){
            Intent playIntent = new Intent(fragment.getActivity(), MusicService.class);
            fragment.getActivity().startService(playIntent);
        }
        // Each flag is cleared after unbinding so onStop does not unbind the same connection
        // again.
        if(fragment.musicBound == true)
        {
            fragment.getActivity().unbindService(fragment.musicConnection);
            fragment.musicBound = false;
        }

        if(fragment.remoteBound == true)
        {
            fragment.getActivity().unbindService(fragment.remoteConnection);
            fragment.remoteBound = false;
        }

        if(MainActivity.serviceInstance!=null)
        {
            MainActivity.serviceInstance.resetPlayback();
        }
    }
}
