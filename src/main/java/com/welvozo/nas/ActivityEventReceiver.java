/*
 * Receives broadcasts for the main activity and picks a handler by the action string. It first
 * stores the action in activity.action, so later handlers such as onTokenTimeout can read it.
 * Playback changes refresh the now-playing bar. Token, login and server errors call activity
 * methods, and logout actions restart login. Volume actions go either to the local music stream or
 * to the current remote controller. Settings changes are passed on, and connectivity changes can
 * trigger a single reconnect.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;

import com.welvozo.util.AppSession;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.RendererManager;
import com.welvozo.util.VolumeDialog;
import com.zyxel.zCloud.R;

import java.util.List;

class ActivityEventReceiver extends BroadcastReceiver{
	
	final MainActivity activity;
	
	ActivityEventReceiver( MainActivity activity ){
		this.activity = activity;

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		activity.action = intent.getAction();
		
		if ( activity.action.equals("com.welvozo.nas.metachanged") || activity.action.equals("com.mirtastar.nas.playstatechanged") ){
			
			// The local now-playing bar is only refreshed when no remote controller is active.
			if ( RendererManager.getInstance().getCurrentController() == null ){
			
				NowPlayingBar.showNowPlaying( activity );
			}
		} 
		else if( activity.action.equals( "com.welvozo.nas.tokentimeout" ) ) {
			
			activity.onTokenTimeout( activity.action );
		}
		else if( activity.action.equals( "com.welvozo.nas.loginfail" ) ) {
			
			// In the offline state this whole branch is skipped, so a login failure while offline
			// leaves the view untouched.
			if ( !activity.stateStore.getState().equals( "offline" ) ) {
				
				activity.clearState();
				// havePlaylist becomes true if at least one item has selected false. For example,
				// items with selected true and false give true, and an empty playlist gives false.
				boolean havePlaylist = false;
				
				try {
					if ( activity.musicService != null ){
						
						// getPlaylist crosses the service boundary and can throw RemoteException. In
						// that case the loop stops and havePlaylist keeps what it had.
						for( MusicItem mi : (List<MusicItem>) activity.musicService.getPlaylist() ) {
							
							if ( !mi.selected ) {
								
								havePlaylist = true;
							}
						}
					}
				}
				catch (RemoteException e) {
					
					e.printStackTrace();
				}
				
				// The flag is only set above API level 19, so on API 19 and lower it is never set
				// here.
				if( havePlaylist && (Build.VERSION.SDK_INT > 19 ) ) {
					GlobalStateApplication.setFlag( true );
				}
				
				activity.refreshView();
			}
		}
		else if( activity.action.equals( "com.welvozo.nas.tasktokenfailed" ) ){
			
			activity.onTokenTimeout( activity.action );
		}
		else if( activity.action.equals( "com.welvozo.nas.internalservererror" ) ){
			
			activity.showErrorMessage( activity.getString( R.string.internal_server_error ) );
		}
		else if( activity.action.equals( "com.welvozo.nas.rememberedNas.logout" )
				|| activity.action.equals( "com.welvozo.nas.findnas.logout" ) ){
			
			// Logout-driven logins start with loginRetry false, while RetryClickListener sets it
			// true before calling startLogin.
			activity.loginRetry = false;

			activity.startLogin();
		}
		else if( activity.action.equals( VolumeDialog.ACTION_VOLUME_CHANGED ) ) {
			
			// curr_volume is an absolute step on the music stream's scale, and a missing extra
			// counts as 0.
			int vol = intent.getIntExtra( "curr_volume", 0 );
			int maxVol = activity.audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			
			if ( RendererManager.getInstance().getCurrentController() == null ){
				
				activity.audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, vol, 0 );
			}
			else {
				
				if ( RendererManager.getInstance().getCurrentController().getVolumeControl() != null ){
					
					// Remote controllers take a fraction from 0 to 1, so vol 7 with maxVol 15
					// gives about 0.4667. The raw step is also stored on the controller.
					RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume( (float)vol/maxVol, null );
					RendererManager.getInstance().getCurrentController().setVolume( vol );
				}
				else{
					
					// volumeFlag lets the failure message appear once. It stays false until
					// FlagSetClickListener sets it true again.
					if ( activity.volumeFlag && activity.volumeAllowed ) {
						
						activity.showErrorMessage( activity.getString( R.string.set_volume_fail ) );
						activity.volumeFlag = false;
					}
				}
			}
		}
		else if( activity.action.equals( VolumeDialog.ACTION_VOLUME_UP ) ) {
			
			int vol = intent.getIntExtra( "curr_volume", 0 );
			int maxVol = activity.audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			// The step up is clamped to the stream maximum. With maxVol 15, vol 15 becomes 16 and
			// then 15.
			vol++;
			if ( vol > maxVol ){
				
				vol = maxVol;
			}
			
			if ( RendererManager.getInstance().getCurrentController() == null ){
				
				activity.audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, vol, 0 );
			}
			else {
				
				if ( RendererManager.getInstance().getCurrentController().getVolumeControl() != null ){
					
					RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume( (float)vol/maxVol, null );
					RendererManager.getInstance().getCurrentController().setVolume( vol );
				}
				else{
					
					if ( activity.volumeFlag && activity.volumeAllowed ) {
						
						activity.showErrorMessage( activity.getString( R.string.set_volume_fail ) );
						activity.volumeFlag = false;
					}
				}
			}
		}
		else if( activity.action.equals( VolumeDialog.ACTION_VOLUME_DOWN ) ) {
			
			int vol = intent.getIntExtra( "curr_volume", 0 );
			int maxVol = activity.audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			// The step down is clamped at zero, so vol 0 becomes -1 and then 0.
			vol--;
			if ( vol < 0 ){
				
				vol = 0;
			}
			
			if ( RendererManager.getInstance().getCurrentController() == null ){
				
				activity.audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, vol, 0 );
			}
			else {
				
				if ( RendererManager.getInstance().getCurrentController().getVolumeControl() != null ){
					
					RendererManager.getInstance().getCurrentController().getVolumeControl().setVolume( (float)vol/maxVol, null );
					RendererManager.getInstance().getCurrentController().setVolume( vol );
				}
				else{
					
					if ( activity.volumeFlag && activity.volumeAllowed ) {
						
						activity.showErrorMessage( activity.getString( R.string.set_volume_fail ) );
						activity.volumeFlag = false;
					}
				}
			}
		}
		else if( activity.action.equals( "com.welvozo.nas.settings.change" ) ) {

			// The new settings are read from the AppSession singleton, not from the intent.
			activity.onSettingsChanged( AppSession.getInstance().getSettings() );
		}
		else if(activity.action.equals("android.net.conn.CONNECTIVITY_CHANGE")){

			ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if(info != null){

				if(info.isConnected()){
					// reconnectCount allows one reconnect per outage. The first connected event
					// reconnects and sets the count to 1, and later connected events are ignored
					// until a broadcast with no active network resets it to 0.
					if(activity.reconnectCount < 1){
						activity.reconnectCount++;
						activity.reconnect();
					}
				}else{
					// A network that exists but is not connected leaves reconnectCount unchanged.
					System.out.println("disconnect");
				}
			}else{
				activity.reconnectCount = 0;
				System.out.println("disconnect and info is null");
			}
		}
	}
}
