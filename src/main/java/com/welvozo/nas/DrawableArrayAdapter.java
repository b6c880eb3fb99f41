/*
 * Array adapter for a list of labels that draws an icon from a matching array to the left of each
 * row's text.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvozo.util.ValueLabel;

class DrawableArrayAdapter extends ArrayAdapter {
	final NasFileBrowser fragment;
	final ValueLabel[] iconItems;

	DrawableArrayAdapter(NasFileBrowser browser, Context context, int resource,
			int textViewResourceId, ValueLabel[] objects, ValueLabel[] iconItems) {
		super(context, resource, textViewResourceId, objects);
		fragment = browser;
		this.iconItems = iconItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row i takes its icon from iconItems[i], so iconItems must be at least as long as the
		// label array, or this throws ArrayIndexOutOfBoundsException.
		View view = super.getView(position, convertView, parent);
		TextView textView = ((TextView) view
				.findViewById(android.R.id.text1));
		textView.setSingleLine(true);
		textView.setCompoundDrawablesWithIntrinsicBounds(
				iconItems[position].value, 0, 0, 0);
		// Converts 5 dp to pixels and rounds to nearest through the +0.5 and int cast: at density
		// 2.0, 10.5 becomes 10 px; at 1.5, 8.0 becomes 8 px.
		textView.setCompoundDrawablePadding((int) (5 * fragment.getResources().getDisplayMetrics().density + 0.5f));
		return view;
	}
}
