/*
 * Dialog click handler that sets the activity's volumeFlag to true again, re-arming the one-time
 * volume failure message.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class FlagSetClickListener implements  DialogInterface.OnClickListener{

	final MainActivity activity;
	
	FlagSetClickListener( MainActivity activity ){
		
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.volumeFlag = true;
	}

}
