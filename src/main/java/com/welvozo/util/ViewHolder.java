/*
 * Holds the three views of one renderer row, filled in by RendererListAdapter.
 */
package com.welvozo.util;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
    final RendererListAdapter adapter;
    ImageView icon;
	TextView hostname;
	TextView connectedLabel;

	ViewHolder(RendererListAdapter adapter)
    {
		this.adapter = adapter;
	}
}
