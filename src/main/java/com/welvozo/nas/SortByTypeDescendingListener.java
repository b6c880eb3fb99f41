package com.welvozo.nas;

import android.view.View;

class SortByTypeDescendingListener implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByTypeDescendingListener(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.TYPE_OPPOSITE;
        owner.settings.saveSortOrder("Type_opp");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
