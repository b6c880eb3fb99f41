package com.welvozo.nas;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zyxel.zCloud.R;

/**
 * Switches the action bar between the drawer view and the content view.
 */
class DrawerToggleListener extends ActionBarDrawerToggle{
	
	final MainActivity activity;
	
	DrawerToggleListener( MainActivity activity, Activity hostActivity,
			DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes ){
		
		super( hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes );
		
		this.activity = activity;
	}
	
	 /** Called when a drawer has settled in a completely closed state. */
    public void onDrawerClosed(View view) {
        // The activity restores its own title and icon. onDrawerOpened replaced them.
        activity.updateDrawerState();
    	
    	activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }

    /** Called when a drawer has settled in a completely open state. */
    public void onDrawerOpened(View drawerView) {
        // An empty title plus the NAS icon mark the open-drawer state.
        activity.getActionBar().setTitle("");
        activity.getActionBar().setIcon(R.drawable.menu_nas);
        
        activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }
}
