/*
 * Click handler for one renderer row. It puts the dialog into its connecting state and drops any
 * current controller. For a real device it then starts a new BroadcastActions connection over the
 * dialog's remote service.
 */
package com.welvozo.util;

import android.view.View;

import com.connectsdk.device.ConnectableDevice;

class RendererItemClickListener implements View.OnClickListener
{
    final RendererListAdapter adapter;
    final ConnectableDevice device;

	RendererItemClickListener(RendererListAdapter adapter, ConnectableDevice device)
    {
		this.adapter = adapter;
		this.device = device;
	}

	@Override
	public void onClick(View view)
	{
		adapter.owner.progressBar.setVisibility(View.VISIBLE);
		adapter.owner.listView.setVisibility(View.INVISIBLE);
		adapter.owner.connecting = true;
		
		// A null device is the "My Device" row that the adapter draws. For it, the handler only
		// disconnects and starts no new connection.
		if(device != null)
		{
			if(RendererManager.getInstance().getCurrentController() != null)
				RendererManager.getInstance().getCurrentController().disconnect();
			
			adapter.owner.controller = new BroadcastActions(device, adapter.owner.context, adapter.owner.remoteService);
			adapter.owner.controller.connect();
		}
		else
		{
			if(RendererManager.getInstance().getCurrentController() != null)
				RendererManager.getInstance().getCurrentController().disconnect();
		}
	}
}
