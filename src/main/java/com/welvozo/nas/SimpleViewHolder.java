/*
 * Holds the title and subtitle text views of one row in the list fragment.
 */
package com.welvozo.nas;

import android.widget.TextView;

class SimpleViewHolder
{
    TextView titleView;
    TextView subtitleView;

    final ListFragment owner;

    SimpleViewHolder(ListFragment ownerListFragment)
    {
        owner = ownerListFragment;
    }
}
