/*
 * Checks on a background thread whether a NAS device answers at its address. Back on the UI
 * thread, it either calls onOnline or clears the session, stores the offline state and shows the
 * offline view. A successful or failed check then closes the static progress dialog and hides
 * loading. Cancellation instead clears the session and resets the activity state.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;

class OnlineCheckTask extends AsyncTask< NasDevice, Void, Boolean >{
	
	final MainActivity activity;
	
	OnlineCheckTask( MainActivity activity ) {
		
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground( NasDevice... nasDevice ){
		
		// currentType is written from the background thread, and onCancelled prints it.
		activity.currentType = ConnectionStep.CHECKONLINE;
		
		// Callers must pass at least one device, because only the first one is checked and an
		// empty array throws here.
		if ( HttpConnection.isNasOnline( nasDevice[ 0 ].getAddress() ) ) {
			
			return true;
		}
		else{
			
			return false;
		}
	}
	
	protected void handleResult( Boolean result ){
		
		super.onPostExecute( result );

		if ( result ) {
			
			activity.onOnline();
		}
		else{
			
			AppSession.clearSession( AppSession.getInstance() );
			activity.stateStore.setState( "offline" );
			activity.showOfflineState();
		}
		
		MainActivity.progressDialog.cancel();
		
		activity.hideLoading();
	}
	
	@Override
	protected void onCancelled(){
		
		super.onCancelled();
		
		System.out.println( "currentType:" + String.valueOf( activity.currentType ) );
		
		AppSession.clearSession( AppSession.getInstance() );
		activity.resetState();
		activity.hideLoading();
	}
	
	@Override
	protected void onPostExecute( Boolean result ){
		
		handleResult( result );
	}
}
