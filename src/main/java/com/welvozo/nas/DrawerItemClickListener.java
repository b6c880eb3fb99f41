/*
 * Passes a drawer row click to activity.onDrawerItemSelected, but only for rows that are not
 * headers.
 */
package com.welvozo.nas;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener{
	
	final MainActivity activity;
	
	DrawerItemClickListener( MainActivity activity ){
		
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// Header rows carry no icon and are not selectable
		if(((LabelCount) activity.drawerItems.get(position)).number != 0 ){
			
            activity.onDrawerItemSelected( position );
		}	
	}
}
