/*
 * Array adapter for a list of labels that draws the matching drawable from a parallel icon array
 * to the left of each single-line row text.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvozo.util.ValueLabel;

class IconArrayAdapter2 extends ArrayAdapter
{
	final MediaListFragment fragment;
	final ValueLabel[] icons;

	IconArrayAdapter2(MediaListFragment mediaListFragment, Context context, int res, int flags, ValueLabel[] labels, ValueLabel[] icons)
	{
		super(context, res, flags, labels);
		fragment = mediaListFragment;
		this.icons = icons;
	}

	public View getView(int viewId, View convertView, ViewGroup parent)
	{
		convertView = super.getView(viewId, convertView, parent);
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		textView.setSingleLine(true);
		// The icons array needs at least one entry per label, because it is indexed by row
		// position.
		textView.setCompoundDrawablesWithIntrinsicBounds(icons[viewId].value, 0, 0, 0);
		// Converts 5 dp to pixels with rounding: density 2.0 gives 10.5, cast to 10, and density
		// 1.5 gives 8.
		int drawablePadding = (int) (5F * fragment.getResources().getDisplayMetrics().density + 0.5F);
		textView.setCompoundDrawablePadding(drawablePadding);
		return convertView;
	}
}
