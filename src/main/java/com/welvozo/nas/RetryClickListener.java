/*
 * Dialog click handler that sets loginRetry to true and then restarts login.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	RetryClickListener( MainActivity activity ){
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		activity.loginRetry = true;
		activity.startLogin();
	}
}
