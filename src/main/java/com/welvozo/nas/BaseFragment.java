/*
 * Keeps a TV icon in the options menu in step with the current renderer controller, and reacts to
 * renderer connect, disconnect, state-change and network-problem broadcasts. onStart binds the
 * music service through musicConnection and registers a RemoteFragmentReceiver; onStop unregisters
 * it and unbinds when musicBound is set. The menu is held in a static field so the receiver and
 * DisconnectOkListener can refresh the icon through updateTvIcon after onCreateOptionsMenu has
 * run. The static BroadcastActions.deviceDisconnected flag is consumed here: whichever of
 * onCreateOptionsMenu or onStart sees it first shows the disconnected dialog and clears the flag.
 */
package com.welvozo.nas;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

public class BaseFragment extends Fragment
{
    /** Broadcast receiver */
    private BroadcastReceiver receiver= new RemoteFragmentReceiver(this);
    /**
     * Static, so every instance and subclass shares it; it is set in onCreateOptionsMenu and read
     * by RemoteFragmentReceiver and DisconnectOkListener, which pass it to updateTvIcon.
     */
    static Menu menu;
    public RemoteControlService remoteControl;
    /**
     * DisconnectOkListener checks and clears this before unbinding remoteConnection.
     */
    boolean remoteBound;
    /**
     * Holds the result of bindService in bindMusicService; onStop and DisconnectOkListener unbind
     * only while it is true and then clear it, so the connection is not unbound twice.
     */
    boolean musicBound;
    public com.welvozo.util.RendererDialog remoteTvDialog;
    /**
     * Static and filled by RemoteFragmentMusicConnection once the bound service connects; it is
     * null before that and after a disconnect, so readers must check it.
     */
    static IMusicPlayerService musicService;

    public ServiceConnection musicConnection = new RemoteFragmentMusicConnection(this);

    ServiceConnection remoteConnection = new RemoteFragmentControlConnection(this);


    /**
     * Picks the remote_tv item's icon from the current controller's service name. With no
     * controller the icon is the default TV drawable, each recognised name gets its own drawable,
     * and an unknown name also gets the default. A null name leaves the icon unchanged, and a menu
     * without the item is left alone.
     */
    public void updateTvIcon(Menu menu)
    {
        MenuItem remotetv = menu.findItem(R.id.remote_tv);

        BroadcastActions ctrlr = RendererManager.getInstance().getCurrentController();
        if(remotetv != null) {
            if(RendererManager.getInstance().getControllers()!=null && RendererManager.getInstance().getControllers().size() > 0) {
            }
            if (ctrlr == null)
            {
                remotetv.setIcon(R.drawable.mainmenu_tv);
            }
            else if(ctrlr.getServiceName() != null)
            {
                if(ctrlr.getServiceName().equals("AirPlay"))
                {
                    remotetv.setIcon(R.drawable.navigation_tv_apple);
                }
                else if(ctrlr.getServiceName().equals("DIAL") || ctrlr.getServiceName().equals("DIAL, Chromecast") || ctrlr.getServiceName().equals("Chromecast"))
                {
                    // Three different service-name strings, one of them a combined name, share
                    // this icon.
                    remotetv.setIcon(R.drawable.navigation_tv_chromecast);
                }
                else if(ctrlr.getServiceName().equals("DLNA"))
                {
                    remotetv.setIcon(R.drawable.navigation_tv_smarttv);
                }
                else if(ctrlr.getServiceName().equals("FireTV"))
                {
                    remotetv.setIcon(R.drawable.navigation_tv_amazonfiretv);
                }
                else if(ctrlr.getServiceName().equals("Roku"))
                {
                    remotetv.setIcon(R.drawable.navigation_tv_roku3);
                }
                else
                    remotetv.setIcon(R.drawable.mainmenu_tv);
            }
        }
    }


    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The bind result is kept in
     * musicBound so onStop knows whether there is a binding to release. Needs an attached
     * activity.
     */
    public void bindMusicService() {
        Intent playIntent = new Intent(getActivity(), MusicService.class);

        musicBound = getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
    }



    /**
     * Binds RemoteControlService through remoteConnection, which stores the service in
     * remoteControl once it connects.
     */
    public void bindRemoteService() {
        Intent playIntent = new Intent(getActivity(), RemoteControlService.class);

        getActivity().bindService(playIntent, remoteConnection, Context.BIND_AUTO_CREATE);
    }



    /**
     * The dialog is non-cancelable, so only its OK button closes it; that button's listener adds
     * nothing beyond the default dismissal.
     */
    public void showErrorDialog(String error)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error)
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new RemoteDismissListener(this));

        builder.show();
    }

    /**
     * The message starts with the current controller's friendly name. If there is no controller,
     * the resulting exception, like any other thrown while building or showing the dialog, is
     * caught and only printed, and no dialog appears. OK runs DisconnectOkListener, which tears
     * down the remote session.
     */
    public void showDeviceDisconnectedDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.error)
                    .setMessage(RendererManager.getInstance().getCurrentController().getFriendlyName() + " " + getString(R.string.remote_player_disconntected))
                    .setPositiveButton(R.string.ok, new DisconnectOkListener(this));

            builder.show();

        } catch (Exception e) {
            System.out.println("error:" + e + " occured in showDeviceDisconnectedDialog function in MusicPlayActivity.java");
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Stored statically so broadcasts that arrive later can refresh the icon without the menu
        // being rebuilt.
        this.menu = menu;
        if(menu!=null)
        {
            updateTvIcon(menu);
            System.out.println("onCreateOptionsMenu menu icon");
        }

        // One-shot flag: clearing it after the dialog is shown stops onStart or the next menu
        // rebuild from showing the dialog again.
        if(BroadcastActions.deviceDisconnected)
        {
            showDeviceDisconnectedDialog();
            BroadcastActions.deviceDisconnected = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.remote_tv:
                // The dialog is kept so RemoteFragmentReceiver can hide it when a renderer
                // connects or disconnects. The item still falls through to the superclass, whose
                // result is returned.
                remoteTvDialog = new com.welvozo.util.RendererDialog(getActivity());
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each start binds the music service and registers the receiver, and onStop undoes both,
        // so the two callbacks must stay paired.
        bindMusicService();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_CONNECTED);
        filter.addAction(BroadcastActions.ACTION_DISCONNECTED);
        filter.addAction(BroadcastActions.ACTION_STATE_CHANGED);
        filter.addAction("com.welvozo.nas.networkgotproblem");
        filter.addAction("com.welvozo.nas.networkgotproblem");
        getActivity().registerReceiver(receiver, filter);

        // menu stays null until onCreateOptionsMenu has run once, so on the first start the icon
        // is set there instead.
        if(menu != null)
        {
            updateTvIcon(menu);
            System.out.println("onStart menu icon");
        }

        if(BroadcastActions.deviceDisconnected)
        {
            showDeviceDisconnectedDialog();
            BroadcastActions.deviceDisconnected = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Matches the registerReceiver call in onStart.
        getActivity().unregisterReceiver(receiver);
        // Subclasses that bind their own connection leave musicBound false.
        if (musicBound) {
            getActivity().unbindService(musicConnection);
            musicBound = false;
        }

    }
}
