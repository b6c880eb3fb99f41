/*
 * List adapter that draws each row of the renderer dialog from the device list it shares with
 * RendererDialog. For each position it inflates a row when none is recycled and fills a new
 * ViewHolder. It marks the device whose id matches the current controller as connected, picks an
 * icon from the device's connected service names, and attaches a click listener. A null entry is
 * drawn as the local device.
 */
package com.welvozo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.zyxel.zCloud.R;

import java.util.List;

class RendererListAdapter extends ArrayAdapter
{
	final RendererDialog owner;
	
	private List devices;
	private int layoutResId;
	private final int viewType = 0;
	
	public RendererListAdapter(RendererDialog owner, Context context, int resource, List items)
	{
		super(context, resource, items);
		this.owner = owner;
		this.layoutResId = resource;
		this.devices = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A new holder is built on every call and not stored on the view, so every lookup below
		// runs for every row.
		final ViewHolder holder = new ViewHolder(this);
		
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutResId, null);
		}
		
		if(getItemViewType(position) == viewType)
			;
		
		// Entries are cast to ConnectableDevice, so the shared list must hold only those or null.
		final ConnectableDevice device = (ConnectableDevice) devices.get(position);
		holder.icon = (ImageView) view.findViewById(R.id.renderer_item_icon);
		holder.hostname = (TextView) view.findViewById(R.id.renderer_item_hostname);
		holder.connectedLabel = (TextView) view.findViewById(R.id.renderer_item_connected);
		
		if(device != null)
		{
			// The label is set in both branches because convertView may be a recycled row that
			// showed another device's label.
			if(RendererManager.getInstance().getCurrentController() != null && device.getId().equals(RendererManager.getInstance().getCurrentController().getId()))
			{
				holder.connectedLabel.setText(R.string.remote_player_conntected);
			}
			else
			{
				holder.connectedLabel.setText("");
			}
			
			holder.hostname.setText(device.getFriendlyName());
			// Icons match the joined service names exactly. Any other value, such as "DLNA, Roku",
			// shows no image.
			holder.icon.setImageDrawable(null);
			// The icon is cleared first, so a recycled row shows no stale image when the names are
			// null or match no case.
			if(device.getConnectedServiceNames() != null)
			{
				if(device.getConnectedServiceNames().equals("AirPlay"))
				{
					holder.icon.setImageResource(R.drawable.navigation_tv_apple);
				}
				else if(device.getConnectedServiceNames().equals("DIAL") || device.getConnectedServiceNames().equals("DIAL, Chromecast") || device.getConnectedServiceNames().equals("Chromecast"))
				{
					holder.icon.setImageResource(R.drawable.navigation_tv_chromecast);
				}
				else if(device.getConnectedServiceNames().equals("DLNA"))
				{
					holder.icon.setImageResource(R.drawable.navigation_tv_smarttv);
				}
				else if(device.getConnectedServiceNames().equals("FireTV"))
				{
					holder.icon.setImageResource(R.drawable.navigation_tv_amazonfiretv);
				}
				else if(device.getConnectedServiceNames().equals("Roku"))
				{
					holder.icon.setImageResource(R.drawable.navigation_tv_roku3);
				}
			}
		}
		else
		{
			holder.connectedLabel.setText("");
			holder.hostname.setText("My Device");
			holder.icon.setImageResource(R.drawable.mainmenu_tv);
		}
		
		view.setOnClickListener(new RendererItemClickListener(this, device));
		
		return view;
	}
}
