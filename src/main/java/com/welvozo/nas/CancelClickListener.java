/*
 * Dialog click handler that keeps a reference to the activity but has an empty onClick body.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	CancelClickListener( MainActivity activity ){
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
