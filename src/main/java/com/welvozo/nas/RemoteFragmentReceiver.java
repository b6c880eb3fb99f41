/*
 * Reacts to renderer and network broadcasts on behalf of a BaseFragment. On connect it refreshes
 * the TV icon, hands an existing now-playing list to RemoteControlService, stops local playback
 * and hides the renderer dialog. On disconnect it clears the current controller, refreshes the
 * menus and icon, hides the dialog, and resumes playback through MainActivity.serviceInstance when
 * the now-playing state or the playback queue has items. A state change resets and resumes that
 * shared service instance, and a network problem shows an error dialog.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.BroadcastActions;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

/** Broadcast receiver */
class RemoteFragmentReceiver extends BroadcastReceiver
{
    final BaseFragment fragment;

    RemoteFragmentReceiver(BaseFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The sticky broadcast is removed before any handling, so even the early returns below do
        // not leave it to be redelivered on the next registration.
        context.removeStickyBroadcast(intent);

        if (action.equals(BroadcastActions.ACTION_CONNECTED))
        {
            // A detached fragment returns before anything else.
            if (fragment.getActivity() == null) {
                return;
            }
            // Without a stored menu, the whole connect handling is skipped, including the service
            // hand-over and hiding the dialog.
            if (BaseFragment.menu == null){ return; }
            fragment.updateTvIcon(BaseFragment.menu);
            try {
                if (NowPlayingState.getInstance().getItems() != null) {
                    context.startService(new Intent(context, RemoteControlService.class));
                    NowPlayingState.getInstance().setAlbum("audio/mp3");
                    if(BaseFragment.musicService!=null) {
                        // The offset becomes the local playlist size, read through the remote
                        // interface; a RemoteException from that call is caught and printed below.
                        NowPlayingState.getInstance().setOffset(BaseFragment.musicService.getPlaylistSize());
                    }
                    NowPlayingBar.stopPlayback();
                    NowPlayingBar.hideNowPlaying();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The dialog exists only after the remote_tv menu item has been selected; otherwise
            // there is nothing to hide.
            if(fragment.remoteTvDialog == null) {return;}

            fragment.remoteTvDialog.hideDialog();

            System.out.println("connecting to remote player successfully");

        }
        else if (action.equals(BroadcastActions.ACTION_DISCONNECTED))
        {
            if (fragment.getActivity() == null){ return; }
            // Clearing the controller first makes updateTvIcon show the default icon.
            RendererManager.getInstance().setCurrentController(null);
            MainActivity.instance.refreshMenu();
            if(BaseFragment.menu != null) {
                fragment.updateTvIcon(BaseFragment.menu);
            }

            if(fragment.remoteTvDialog != null)
                fragment.remoteTvDialog.hideDialog();

            // With a non-empty now-playing list, the offset is set from the shared service's
            // position, MusicService is started, and then playback is reset and resumed. Any
            // exception in these steps is only printed.
            if (NowPlayingState.getInstance().getItems() != null && NowPlayingState.getInstance().getItems().size() > 0) {
                try {
                    if (MainActivity.serviceInstance != null) {
                        NowPlayingState.getInstance().setOffset(MainActivity.serviceInstance.getPosition());
                    }
                    context.startService(new Intent(context, MusicService.class));
                    if(MainActivity.serviceInstance == null){ return; }
                    MainActivity.serviceInstance.resetPlayback();
                    MainActivity.serviceInstance.playOrResume();
                } catch (Exception e) {
                    System.out.println("error " + e + "occured in mStatusListener in WelvoZoFragment.java");
                }
            } else {
                // Otherwise playback resumes only when the playback queue has items; when both
                // lists are empty, nothing restarts.
                if(com.welvozo.util.PlaybackQueue.getInstance().getItems()!=null && com.welvozo.util.PlaybackQueue.getInstance().getItems().size() > 0) {
                    if(MainActivity.serviceInstance == null){ return; }
                    MainActivity.serviceInstance.resetPlayback();
                    MainActivity.serviceInstance.playOrResume();
                }
            }

        }
        else if (action.equals(BroadcastActions.ACTION_STATE_CHANGED))
        {
            System.out.println("MainActivity.remoteService:"+MainActivity.serviceInstance);
            // A state change that arrives before the shared service instance exists is ignored.
            if(MainActivity.serviceInstance == null){ return; }

            MainActivity.serviceInstance.resetPlayback();
            MainActivity.serviceInstance.playOrResume();
        }
        else if (action.equals("com.welvozo.nas.networkgotproblem") ||
                action.equals("com.welvozo.nas.networkgotproblem") )
        {
            // A network problem shows the disconnect text in BaseFragment's non-cancelable error
            // dialog.
            fragment.showErrorDialog(fragment.getString(R.string.nas_disconnect));
        }

    }
}
