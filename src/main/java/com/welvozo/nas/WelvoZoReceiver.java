/*
 * Activity-level receiver for renderer connect and disconnect broadcasts. It updates the TV icon
 * in the static options menu and hides the activity's remote-control dialog, and on a network
 * problem it shows an error. Each intent is removed as a sticky broadcast before handling.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

/** Broadcast receiver */
class WelvoZoReceiver extends BroadcastReceiver
{
    final WelvoZoActivity activity;

    WelvoZoReceiver(WelvoZoActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        activity.removeStickyBroadcast(intent);

        if (action.equals(BroadcastActions.ACTION_CONNECTED))
        {
            // A missing options menu returns early, so the icon is not updated and the dialog is
            // not hidden.
            if(WelvoZoActivity.optionsMenu == null){ return; }
            activity.updateTvMenuIcon(WelvoZoActivity.optionsMenu);
            if(activity.remoteControl == null){ return; }
            // On connect the dialog is hidden only when it reports itself open; on disconnect it
            // is hidden without that check.
            if (activity.remoteControl.isDialogOpen())
            {
                activity.remoteControl.hideDialog();
            }
        }
        else if (action.equals(BroadcastActions.ACTION_DISCONNECTED))
        {
            // The controller and menus are reset before the options-menu check, so they change
            // even when no menu exists.
            RendererManager.getInstance().setCurrentController(null);
            MainActivity.instance.refreshMenu();
            if(WelvoZoActivity.optionsMenu == null){ return; }
            activity.updateTvMenuIcon(WelvoZoActivity.optionsMenu);
            if(activity.remoteControl == null){ return; }
            activity.remoteControl.hideDialog();
        }
        else if (action.equals("com.welvozo.nas.networkgotproblem") ||
                action.equals("com.welvozo.nas.networkgotproblem") )
        {
            activity.showError(activity.getString(R.string.nas_disconnect));
        }
    }
}
