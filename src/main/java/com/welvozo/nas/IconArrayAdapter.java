/*
 * Shows ValueLabel entries as single-line text rows with an icon on the left. The superclass draws
 * the text from allObjects, while the icon comes from arrVals at the same position. arrVals must
 * therefore be at least as long as the shown list.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvozo.util.ValueLabel;

class IconArrayAdapter extends ArrayAdapter<ValueLabel> {
    final UploadMediaActivity activity;
    final ValueLabel[] items;

    IconArrayAdapter(UploadMediaActivity uploadMediaActivity, Context context, int resource, int textViewResourceId, ValueLabel[] allObjects, ValueLabel[] arrVals) {
        super(context, resource, textViewResourceId, allObjects);
        this.activity = uploadMediaActivity;
        this.items = arrVals;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        textView.setSingleLine(true);

        // value is used as a drawable resource id for the left side; 0 leaves the top, right and
        // bottom sides empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].value, 0, 0, 0);

        // calculate spacing (5dp)
        int dp = (int) (5 * this.activity.getResources().getDisplayMetrics().density + 0.5f);

        textView.setCompoundDrawablePadding(dp);

        return view;
    }
}
