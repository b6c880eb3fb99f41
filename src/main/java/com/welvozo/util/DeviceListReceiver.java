/*
 * Keeps the renderer dialog's device list in step with broadcasts. On a device update it refills
 * the list from RendererManager. On a connection result it clears the connecting flag.
 */
package com.welvozo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class DeviceListReceiver extends BroadcastReceiver
{
    final RendererDialog dialog;

	DeviceListReceiver(RendererDialog dialog)
    {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if(action.equals(ConnectionEvents.ACTION_DEVICES_UPDATED))
		{
			// The list is refilled in place because the adapter wraps this same list object. While
			// a connection is in progress, the list stays hidden behind the progress bar.
			if(dialog.renderers.size() != 0)
				dialog.renderers.clear();
			
			dialog.renderers.addAll(RendererManager.getInstance().getDevices());
			
			if(dialog.renderers == null)
				return;
			
			if(dialog.renderers.size() == 0)
			{
				dialog.listView.setVisibility(View.INVISIBLE);
				dialog.noRendererText.setVisibility(View.VISIBLE);
			}
			else
			{
				if(!dialog.connecting)
				{
					dialog.noRendererText.setVisibility(View.INVISIBLE);
					dialog.listView.setVisibility(View.VISIBLE);
				}
			}
			
			dialog.adapter.notifyDataSetChanged();
		}
		else if(action.equals(BroadcastActions.ACTION_CONNECTION_RESULT))
		{
			dialog.connecting = false;
		}
		
		// Each handled intent is removed as a sticky broadcast, so it is not delivered again to
		// receivers registered later.
		context.removeStickyBroadcast(intent);
	}
}
