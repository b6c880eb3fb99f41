package com.welvozo.nas;

import android.view.View;

class SortBySizeListener2 implements View.OnClickListener
{


    final BrowserFragment owner;

    SortBySizeListener2(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.SIZE;
        owner.settings.saveSortOrder("Size");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
