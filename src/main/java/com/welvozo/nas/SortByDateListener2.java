package com.welvozo.nas;

import android.view.View;

class SortByDateListener2 implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByDateListener2(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.DATE;
        owner.settings.saveSortOrder("Date");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
