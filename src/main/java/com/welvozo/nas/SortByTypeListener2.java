package com.welvozo.nas;

import android.view.View;

class SortByTypeListener2 implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByTypeListener2(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.TYPE;
        owner.settings.saveSortOrder("Type");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
