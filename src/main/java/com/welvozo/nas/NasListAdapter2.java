/*
 * List adapter that draws remembered NAS devices, one row per list entry. Each row shows the
 * hostname and IP. The device whose id matches AppSession's current NAS gets the online icon and
 * bold white text, and every other device gets the offline icon and gray text. Each row's delete
 * icon gets a NasItemDeleteClickListener that routes back to the owning RememberedNasActivity.
 */
package com.welvozo.nas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

class NasListAdapter2
        extends ArrayAdapter
{

    public NasListAdapter2(RememberedNasActivity rememberednasactivity, Context context, int i, ArrayList arraylist)
    {
        super(context, i, arraylist);
        activity = rememberednasactivity;
        items = arraylist;
        // The row layout resource, inflated whenever the list passes no view to reuse.
        itemLayoutId = i;
    }

    public View getView(final int position, View view, ViewGroup viewgroup)
    {
        // The holder is built fresh on every call and is not stored on the row, so all four views
        // are found again each time a row is bound.
        NasItemViewHolder holder = new NasItemViewHolder();
        View view1 = view;
        if(view == null)
            view1 = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(itemLayoutId, null);

        final NasDevice item = (NasDevice)items.get(position);
        if(item != null)
        {
            holder.iconView = (ImageView)view1.findViewById(R.id.nas_item_icon);
            holder.hostnameView = (TextView)view1.findViewById(R.id.nas_item_hostname);
            holder.ipView = (TextView)view1.findViewById(R.id.nas_item_ip);
            holder.deleteView = (ImageView)view1.findViewById(R.id.nas_item_delete);

            // Highlight the NAS the app is currently connected to
            if ((AppSession.getCurrentNas() != null) && (item.getId().equals(AppSession.getCurrentNas().getId()))){
                holder.iconView.setImageResource(R.drawable.list_nas_online);
                holder.hostnameView.setTypeface(null, Typeface.BOLD);
                holder.hostnameView.setTextColor(Color.WHITE);
            }else{
                holder.iconView.setImageResource(R.drawable.list_nas_offline);
                holder.hostnameView.setTypeface(null, Typeface.NORMAL);
                holder.hostnameView.setTextColor(Color.GRAY);
            }



            holder.hostnameView.setText(item.getHostname());
            holder.ipView.setText(item.getIp());
        }

        holder.deleteView.setClickable(true);
        // A new listener is made on each bind and captures this row's current item, so a recycled
        // row's delete icon acts on the device it now shows.
        holder.deleteView.setOnClickListener(new NasItemDeleteClickListener(this, item));

        return view1;
    }

   final RememberedNasActivity activity;
   private ArrayList items;
   private int itemLayoutId;
}
