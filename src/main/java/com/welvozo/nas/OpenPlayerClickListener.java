/*
 * Click listener that opens MusicPlayActivity. It builds the intent from the static
 * ItemListFragment.instance's activity but starts it from the clicked view's context, and does
 * nothing while that fragment has no activity.
 */
package com.welvozo.nas;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class OpenPlayerClickListener implements View.OnClickListener
{
    final ItemListFragment fragment;

    OpenPlayerClickListener(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(View v)
    {
        Context context = v.getContext();

        if(ItemListFragment.instance.getActivity() != null) {

        Intent intent = new Intent(ItemListFragment.instance.getActivity(), MusicPlayActivity.class);

        context.startActivity(intent);
        }
    }
}
