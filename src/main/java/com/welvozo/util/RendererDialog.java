/*
 * Shows a renderer picker and manages what it needs while it is open. The constructor registers a
 * receiver for device and connection broadcasts, inflates the picker layout into a separately
 * built AlertDialog and shows it, then binds the music and remote-control services. Those
 * connection objects write back into this instance. The package-private fields are state shared
 * with the receiver, the adapter, the click listeners and the connections. hideDialog cancels the
 * dialog and releases the receiver and both bindings.
 */
package com.welvozo.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvozo.nas.IMusicPlayerService;
import com.welvozo.nas.MusicService;
import com.welvozo.nas.RemoteControlService;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class RendererDialog extends Dialog
{
	Context context;
	List renderers = new ArrayList();
	
	private View dialogView;
	AlertDialog alertDialog;
	
	RendererListAdapter adapter;
	ListView listView;
	IMusicPlayerService musicPlayer;
	RemoteControlService remoteService;
	BroadcastActions controller;
	
	TextView noRendererText;
	ProgressBar progressBar;
	
	boolean musicBound = false;
	boolean remoteBound = false;
	private boolean dialogShown = false;
	/**
	 * True from a row click until a connection result arrives or cancel is pressed. While it is
	 * set, device updates leave the list hidden.
	 */
	boolean connecting = false;
	
	private ServiceConnection musicConnection = new MusicServiceConnection(this);
	private ServiceConnection remoteConnection = new RemoteServiceConnection(this);
	private BroadcastReceiver deviceReceiver = new DeviceListReceiver(this);
    
	public RendererDialog(Context context)
	{
		super(context);
		this.context = context;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectionEvents.ACTION_DEVICES_UPDATED);
		intentFilter.addAction(BroadcastActions.ACTION_CONNECTION_RESULT);
		context.registerReceiver(deviceReceiver, intentFilter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.find_a_renderer, null);
		builder.setView(dialogView);
		// The dialog cannot be closed with back or an outside touch, so the cancel button is the
		// way to close it and reset its state.
		builder.setCancelable(false);

        // initViews looks up views inside dialogView, so it must run after the inflate.
        initViews();
        
		builder.setTitle(R.string.remote_player_dialog)
			   .setNegativeButton(R.string.cancel, new CancelClickListener(this));
		
		alertDialog = builder.create();
		alertDialog.show();
		dialogShown = true;
		
		new ConnectionEvents(context);
		
		bindMusicService();
		
		try
		{
			if(remoteService != null)
			{
				this.context.unbindService(remoteConnection);
				remoteService = null;
			}
			
			bindRemoteService();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		System.out.println("open dialog");
	}
	
	private void initViews()
	{
		// The adapter wraps the renderers list itself, so the receiver's changes to that list show
		// after notifyDataSetChanged.
		if(adapter == null)
			adapter = new RendererListAdapter(this, context, R.layout.renderer_list_item, renderers);
		
		noRendererText = (TextView) dialogView.findViewById(R.id.no_renderer_item);
		progressBar = (ProgressBar) dialogView.findViewById(R.id.remote_player_progress);
		listView = (ListView) dialogView.findViewById(R.id.renderer_list);
		listView.setAdapter(adapter);
	}
	
	void bindMusicService()
	{
		try
		{
			Intent bindIntent = new Intent(context, MusicService.class);
			context.bindService(bindIntent, musicConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void bindRemoteService()
	{
		try
		{
			// Skips binding when a service object is already held.
			if(remoteService == null)
			{
				Intent bindIntent = new Intent(context, RemoteControlService.class);
				context.bindService(bindIntent, remoteConnection, Context.BIND_AUTO_CREATE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void hideDialog()
	{
		// Each release step has its own try block, so a failure in one, such as an unregistered
		// receiver, does not stop the others. The fields are cleared regardless.
		alertDialog.cancel();
		dialogShown = false;
		try
		{
			context.unregisterReceiver(deviceReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			context.unbindService(musicConnection);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		musicBound = false;
		musicPlayer = null;
		try
		{
			context.unbindService(remoteConnection);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		remoteBound = false;
		remoteService = null;
		System.out.println("dialog cancel");
	}
	
	public boolean isDialogOpen()
	{
		return dialogShown;
	}
}
