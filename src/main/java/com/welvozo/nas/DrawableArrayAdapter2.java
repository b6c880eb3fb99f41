/*
 * Array adapter that draws each row as single-line text with a left-hand icon taken from a
 * parallel ValueLabel array.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvozo.util.ValueLabel;

class DrawableArrayAdapter2 extends ArrayAdapter
{
    final ItemListFragment fragment;
    /**
     * Indexed by row position, so it needs at least as many entries as the adapter's objects; each
     * entry's value is used as a drawable resource id.
     */
    final ValueLabel[] items;

    DrawableArrayAdapter2(ItemListFragment frag, Context ctx, int resource, int textViewResourceId, ValueLabel[] objects, ValueLabel[] its)
    {
        super(ctx, resource, textViewResourceId, objects);
        fragment = frag;
        items = its;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        // Assumes the row layout contains a TextView with id text1.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setSingleLine(true);
        // Only the left drawable is set. The padding is 5dp rounded to the nearest pixel by the
        // +0.5f before truncation: at density 1.5, 7.5 + 0.5 gives 8 px.
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].value, 0, 0, 0);
        // 5dp padding converted to pixels
        textView.setCompoundDrawablePadding(
                (int) (5 * fragment.getResources().getDisplayMetrics().density + 0.5f));

        return view;
    }
}
