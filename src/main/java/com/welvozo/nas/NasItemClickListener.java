package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;

class NasItemClickListener implements View.OnClickListener  {
    final NasListAdapter adapter;
    final NasDevice nasItem;

    NasItemClickListener(NasListAdapter listAdapter, final NasDevice n) {
        this.adapter = listAdapter;
        this.nasItem = n;
    }
    
    @Override
    public void onClick(final View v) {
        // Searching and its progress indicators stop before any login work starts.
        adapter.activity.nasListView.onRefreshComplete();

        if (FindNASActivity.menuItemLoad != null) {
            FindNASActivity.menuItemLoad.setActionView(null);
        }

        adapter.activity.stopDiscovery();

        // Log in directly when no device is active, the session has no username, or the tapped
        // device is the current one; otherwise confirm logout first.
        if ("".equals(AppSession.getCurrentDevice().getHostname()) || AppSession.getCurrentDevice().getUsername().equals(" ") || nasItem.getDeviceId().equals(AppSession.getCurrentDevice().getDeviceId())) {
            adapter.activity.showConnectingDialog();

            adapter.activity.discoveryCallback = new LoginCheckTask(adapter.activity, nasItem, false);

            adapter.activity.discoveryCallback.execute(new String[0]);
        } else {
            adapter.activity.showLogoutDialog(nasItem);
        }
    }
}
