/*
 * List adapter that reuses the ArrayAdapter row view and decorates its text with a single line and
 * a left icon taken from a parallel array of items.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvozo.util.ValueLabel;

/**
 * ArrayAdapter showing an icon beside each item
 */
class FileItemArrayAdapter extends ArrayAdapter {

    final UploadActivity activity;
    final ValueLabel[] items;

    FileItemArrayAdapter(UploadActivity fragment, Context context, int resource, int textViewResourceId, ValueLabel[] objects, ValueLabel[] folderItems) {
        super(context, resource, textViewResourceId, objects);

        activity = fragment;
        // Parallel to the displayed objects: items[position].value is used as the drawable
        // resource for that row, so this array must be at least as long as the displayed list.
        items = folderItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);

        //set single line
        textView.setSingleLine(true);

        // 5dp rounded to pixels
        int padding = (int) (5.0F * activity.getResources().getDisplayMetrics().density + 0.5F);

        // put the icon on the TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].value, 0, 0, 0);
        // Padding is 5dp converted to pixels and rounded: density 2.0 gives 10.5, truncated to 10,
        // and density 1.5 gives 8.
        textView.setCompoundDrawablePadding(padding);

        return view;
    }

}
