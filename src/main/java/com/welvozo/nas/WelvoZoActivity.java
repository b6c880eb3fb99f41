/*
 * Base activity that keeps a TV menu icon matched to the renderer currently controlled, shows
 * blocking error dialogs and sends sticky broadcasts. A status receiver gets connect, disconnect
 * and network-problem broadcasts only between onStart and onStop, where it is registered and
 * unregistered as a pair. The options menu goes into a static field shared by every instance, so
 * it holds the menu of whichever activity created one last.
 */
package com.welvozo.nas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.view.Menu;
import android.view.MenuItem;

import com.welvozo.util.RendererDialog;
import com.welvozo.util.RendererManager;
import com.welvozo.util.BroadcastActions;
import com.zyxel.zCloud.R;

public class WelvoZoActivity extends Activity {
    public boolean active = true;
    public IMusicPlayerService connectionListener;
    public boolean pendingCheck;
    public ServiceConnection serviceConnection = new WelvoZoServiceConnection(this);
    public RendererDialog remoteControl;
    static Menu optionsMenu;
    private BroadcastReceiver statusReceiver = new WelvoZoReceiver(this);

    /**
     * Picks the icon by exact service-name match. No current controller gives the default TV icon.
     * "DIAL", "Chromecast" and the combined "DIAL, Chromecast" share one icon, and an unknown name
     * falls back to the default. A controller with a null name leaves the icon as it was, and
     * nothing changes when the menu has no remote_tv item.
     */
    public void updateTvMenuIcon(Menu menu) {
        MenuItem remote = menu.findItem(R.id.remote_tv);
        BroadcastActions controller = RendererManager.getInstance().getCurrentController();
        if (remote != null) {
        	if(RendererManager.getInstance().getControllers() != null && 
            		RendererManager.getInstance().getControllers().size() > 0)
            {
            }
            
            if(controller == null)
            {
            	remote.setIcon(R.drawable.mainmenu_tv);
            }
            else if(controller.getServiceName() != null)
            {
                if(controller.getServiceName().equals("AirPlay"))
                {
                	remote.setIcon(R.drawable.navigation_tv_apple);
                }
                else if(controller.getServiceName().equals("DIAL") || controller.getServiceName().equals("DIAL, Chromecast") || controller.getServiceName().equals("Chromecast"))
                {
                	remote.setIcon(R.drawable.navigation_tv_chromecast);
                }
                else if(controller.getServiceName().equals("DLNA"))
                {
                	remote.setIcon(R.drawable.navigation_tv_smarttv);
                }
                else if(controller.getServiceName().equals("FireTV"))
                {
                	remote.setIcon(R.drawable.navigation_tv_amazonfiretv);
                }
                else if(controller.getServiceName().equals("Roku"))
                {
                	remote.setIcon(R.drawable.navigation_tv_roku3);
                }
                else
                {
                	remote.setIcon(R.drawable.mainmenu_tv);
                }
            }
        }
        
    }

    public void showError(String message) {
        // setCancelable(false) keeps back and outside touches from dismissing the dialog, so only
        // its OK button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.error).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, new WelvoZoDialogClickListener(this));

        builder.show();
    }


    public void broadcastAction(String action) {
        Intent intent = new Intent(action);
        // A sticky broadcast stays after it is sent, so receivers registered later still get the
        // last intent for this action.
        sendStickyBroadcast(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before the icon update; any activity creating a menu replaces the static value.
        optionsMenu = menu;
        
        
        
        updateTvMenuIcon(menu);
        
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.remote_tv:
                // The event is not consumed here: super is still called and its result returned.
                remoteControl = new RendererDialog(this);
                
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop. Keep the two paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(BroadcastActions.ACTION_CONNECTED);
        statusFilter.addAction(BroadcastActions.ACTION_DISCONNECTED);
        statusFilter.addAction("com.welvozo.nas.networkgotproblem");
        statusFilter.addAction("com.welvozo.nas.networkgotproblem");
        registerReceiver(statusReceiver, statusFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(statusReceiver);
        super.onStop();
    }
}
