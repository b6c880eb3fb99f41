/*
 * Shows devices as rows with a hostname, an address, a remembered badge and an online or offline
 * icon. Each bind attaches a NasItemClickListener for that row's device, which starts the login or
 * logout flow. Each bind also asks the activity to refresh its empty view.
 */
package com.welvozo.nas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.NasDevice;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

class NasListAdapter extends ArrayAdapter<NasDevice> {
    final FindNASActivity activity;

    private int layoutResId;
    private ArrayList items;

    public NasListAdapter(FindNASActivity findNasActivity, final Context context, final int textViewResource, final ArrayList objects) {
        super(context, textViewResource, objects);

        activity = findNasActivity;

        items = objects;
        // The resource id given to the superclass also serves as the row layout inflated in
        // getView.
        layoutResId = textViewResource;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        NasItemHolder holder = new NasItemHolder(this);
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, null);
        }

        // Runs on every row bind, so the empty view is refreshed each time rows are drawn.
        activity.updateEmptyView();

        final NasDevice nasItem = (NasDevice) items.get(position);
        // A null entry skips all view updates, so a recycled row keeps showing its previous
        // device.
        if (nasItem != null) {
            holder.icon = (ImageView) view.findViewById(R.id.nas_item_icon);
            holder.hostname = (TextView) view.findViewById(R.id.nas_item_hostname);
            holder.ip = (TextView) view.findViewById(R.id.nas_item_ip);
            holder.rememberBadge = (TextView) view.findViewById(R.id.nas_item_remember);
            
            holder.hostname.setText(nasItem.getHostname());
            holder.ip.setText(nasItem.getAddress());
            // INVISIBLE rather than GONE keeps the badge's space, so rows keep one layout with or
            // without it.
            holder.rememberBadge.setVisibility(nasItem.isRemembered() ? View.VISIBLE : View.INVISIBLE);

            // Only remembered devices can look offline, with gray text and the offline icon;
            // unremembered ones are always drawn online.
            if (nasItem.isRemembered()) {
                if (nasItem.isOnline()) {
                    holder.icon.setImageResource(R.drawable.list_nas_online);
                    holder.hostname.setTextColor(Color.WHITE);
                } else {
                    holder.icon.setImageResource(R.drawable.list_nas_offline);
                    holder.hostname.setTextColor(Color.GRAY);
                }
            } else {
                holder.icon.setImageResource(R.drawable.list_nas_online);
                holder.hostname.setTextColor(Color.WHITE);
            }
        }

        view.setClickable(true);
        // A new listener on each bind ties the click to this position's device, replacing one left
        // from the row's earlier item.
        view.setOnClickListener(new NasItemClickListener(this, nasItem));

        return view;
    }
}
