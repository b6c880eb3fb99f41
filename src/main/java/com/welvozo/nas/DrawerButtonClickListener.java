/*
 * Forwards a drawer button click to activity.onDrawerButtonClicked, passing the adapter's context,
 * the text of the row at position, and targetPosition.
 */
package com.welvozo.nas;

import android.view.View;

class DrawerButtonClickListener implements View.OnClickListener{
	
	final DrawerAdapter adapter;
	final int position;
	final int targetPosition;
	
	DrawerButtonClickListener( DrawerAdapter adapter, int position, int targetPosition ){
		
		this.adapter = adapter;
		this.position = position;
		this.targetPosition = targetPosition;
	}
	
	@Override
	public void onClick(View v) {
		// The row text is looked up at click time, so it reflects drawerItems as they are then.
		adapter.activity.onDrawerButtonClicked( adapter.context, 
				(( LabelCount ) adapter.activity.drawerItems.get( position )).text, targetPosition );
	}

}
