/*
 * Shows and controls playback on a remote renderer, with a playlist and progress bar. onResume
 * binds RemoteControlService through serviceConnection2, and refreshUi then reads title, art URL,
 * duration and position from the service. It re-runs itself by posting message 1 to
 * progressHandler. Broadcasts registered in onStart and dropped in onStop go to stateReceiver,
 * while separate listener objects built with this activity handle the buttons, seek bar and
 * playlist drag, remove and click. The playlist shows either as a drag-sort list or as album art,
 * and the choice is kept in GlobalStateApplication's list mode so later instances reuse it.
 */
package com.welvozo.nas;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.MediaType3;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;
import com.welvozo.util.VolumeDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RemoteVideoPlayActivity extends WelvoZoActivity {

	public static boolean isPaused = false;
	/**
	 * Static, so it is still readable after this instance has gone; stopAndExit sets it right
	 * after finish().
	 */
	public static boolean finishRequested = false;
	
	GlobalStateApplication appState;
	AudioManager audioManager;
	
	private DisplayMode viewMode;
	PlaylistAdapter playlistAdapter;
	
	/**
	 * Index of the current PlaybackQueue item, refreshed by updateMusicInfo and updateProgress;
	 * initViews scrolls to it, but it is still 0 when that runs from onCreate.
	 */
	int lastSelectedPosition = 0;
	
	/**
	 * Backing list handed to playlistAdapter; setPlaylist and stopAndExit change it in place so
	 * the adapter keeps seeing the same object.
	 */
	List playList = new ArrayList();
	
	ImageButton playPauseButton = null;

	private ImageButton repeatButton = null;
	private ImageButton shuffleButton = null;
	private ImageButton nextButton = null;
	private ImageButton previousButton = null;
	
	private TextView totalDurationView;
    private TextView currentDurationView;
    private TextView songNameView;
    
    private ImageView albumArtView;
    
    SeekBar progressSeekBar;
    
    /**
     * One second, i.e. 1000 ms.
     */
    public static final int UPDATE_INTERVAL_MS = (int) TimeUnit.SECONDS
            .toMillis(1);
    
    private MenuItem clearAllMenuItem;
    public Menu optionsMenu3;
	
	/**
	 * updateRepeatButton does nothing while this is null.
	 */
	private IMusicPlayerService mediaService;
	
    /**
     * Stays null until the service connection fills it and again after unbindRemoteService; every
     * UI update path checks it first.
     */
    RemoteControlService remoteService = null;
    boolean isServiceBound;
    boolean pendingRefresh;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_view);
		
		setupActionBar();

		playPauseButton = (ImageButton) findViewById(R.id.music_start_btn);
		repeatButton = (ImageButton) findViewById(R.id.music_repeat_btn);
		// The layout is shared with the music player, and INVISIBLE, unlike GONE, keeps these
		// buttons' space so the other controls stay in place.
		repeatButton.setVisibility(View.INVISIBLE);
		shuffleButton = (ImageButton) findViewById(R.id.music_shuffle_btn);
		shuffleButton.setVisibility(View.INVISIBLE);
		nextButton = (ImageButton) findViewById(R.id.music_next_btn);
		previousButton = (ImageButton) findViewById(R.id.music_previous_btn);
		totalDurationView = (TextView) findViewById(R.id.music_duration_total);
        currentDurationView = (TextView) findViewById(R.id.music_duration_curr);
        progressSeekBar = (SeekBar) findViewById(R.id.music_seekbar);
        
		// Placeholder until updateProgress has a valid position to format.
		currentDurationView.setText("--:--");
        
        // initViews must run before initViewMode, because showVideoList calls
        // playlistAdapter.notifyDataSetChanged and the adapter is only created in initViews.
        initViews();
        initViewMode();
        
        appState = ((GlobalStateApplication) getApplicationContext());
		setListeners();
		appState.setDevice(PageType.RemoteVideoPlayActivity);        
        appState.setContext(this);

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        // Empty when no controller is selected, so the check below cannot match.
        String deviceName = RendererManager.getInstance().getCurrentController() != null ? RendererManager.getInstance().getCurrentController().getServiceName() : "";
        
        // warn once about Roku players not reporting their status
        if(RendererManager.getInstance().getCurrentController() != null && deviceName.equals("Roku") && !appState.isEnabled()){
			// The app-wide flag is set before showing the dialog, so later creations of this
			// screen skip the warning.
			appState.setEnabled(true);
			showWarningDialog();
		} 
        
	}

	private void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning)).setMessage(R.string.notify_user_roku_no_status)
			.setPositiveButton(R.string.ok, new RokuWarningListener(this));
		
		builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// clearAllMenuItem is cached for onOptionsItemSelected and onPrepareOptionsMenu, which may
		// run before it exists and so test it for null.
		optionsMenu3 = menu;
		getMenuInflater().inflate(R.menu.music_play_menu, menu);
		clearAllMenuItem = menu.findItem(R.id.clear_all_items);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in onResume lasts until the activity is destroyed, not just stopped.
        unbindRemoteService();
    }

    /**
     * Fields are cleared before unbinding. Nothing happens unless a bind was recorded.
     */
    private void unbindRemoteService() {
    	if (isServiceBound) {
            remoteService = null;
            isServiceBound = false;
            unbindService(serviceConnection2);
        }
    }

    /**
     * Does nothing until the service is connected. Otherwise it refreshes metadata and uses
     * updateProgress's return value as the delay before the next tick. An error gives -1, which
     * Handler.sendMessageDelayed treats as zero.
     */
    final void refreshUi() {
        if (remoteService == null)
            return;
        
        updateMusicInfo();
        scheduleUpdate(updateProgress());
    }

    /**
     * Created with the activity, so bindService and unbindService receive the same instance and
     * Android can match the binding.
     */
    ServiceConnection serviceConnection2 = new RemoteVideoServiceConnection(this);
	
	  private void initViews() {
	        albumArtView = (ImageView) findViewById(R.id.music_album_art);
	        songNameView = (TextView) findViewById(R.id.music_songname);

	        DragSortListView listView = (DragSortListView)findViewById(R.id.music_list_view);
	        listView.setDropListener(dropListener);
	        listView.setRemoveListener(removeListener);
	        listView.setOnItemClickListener(itemClickListener);

	        playlistAdapter = new PlaylistAdapter(this, playList);
	        listView.setAdapter(playlistAdapter);
	        // This runs from onCreate before layout, when getHeight() is still 0, so the row is
	        // placed at the top of the list.
	        listView.setSelectionFromTop(lastSelectedPosition, listView.getHeight()/2);
	    }
	
	private void initViewMode(){
		// Read from a static setting, so the last mode chosen in any instance is restored;
		// showAlbumArt and showVideoList write it back.
		viewMode = GlobalStateApplication.getListMode();
		if (viewMode == DisplayMode.ALBUMART) {
			showAlbumArt();
		} else {
			showVideoList();
		}
	}
	
	/**
	 * Replaces the contents of the shared list instead of swapping the reference; the adapter
	 * still needs notifyDataSetChanged to redraw.
	 */
	private void setPlaylist(List list) {
        playList.clear();
        playList.addAll(list);
    }

	final void setListeners() {
		playPauseButton.setOnClickListener(playPauseClickListener);
		nextButton.setOnClickListener(new SkipNextListener(this));
		previousButton.setOnClickListener(new SkipPreviousListener(this));
		progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	}
	
	/**
	 * Field initializers run before onCreate, so these listeners are non-null when initViews
	 * attaches them.
	 */
	private DragSortListView.DropListener dropListener = new PlaylistMoveListener(this);
    private DragSortListView.RemoveListener removeListener = new PlaylistRemoveListener2(this);
    
    /**
     * The remote device is stopped and marked NotPlaying, and the service's and shared queue's
     * playlists are emptied, only when both a controller and the service are present. The local
     * list is cleared either way.
     */
    final void stopAndExit() {
		if(RendererManager.getInstance().getCurrentController() != null && remoteService!= null){
			RendererManager.getInstance().getCurrentController().stop();
			RendererManager.getInstance().getCurrentController().setPlayState(MediaType3.NotPlaying);
			remoteService.stopPlayback();
			remoteService.clearPlaylist();
			PlaybackQueue.getInstance().clearItems();
		}
		
		if(playList.size() > 0){
			playList.clear();
		}
		
		finish();
		// finish() only schedules destruction, so the flag is already true while this instance is
		// still alive.
		finishRequested = true;
	}
    
    /**
     * Re-attaches the drag and remove listeners and refreshes the adapter, since the list may have
     * changed while it was hidden.
     */
    private void showVideoList()
    {
        GlobalStateApplication.setListMode(DisplayMode.SONGLIST);
        
        ((LinearLayout)findViewById(R.id.music_album_view)).setVisibility(View.GONE);
        
        DragSortListView listView = 
                (DragSortListView)findViewById(R.id.music_list_view);
        listView.setVisibility(View.VISIBLE);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        playlistAdapter.notifyDataSetChanged();
    }

    private void showAlbumArt()
    {
        GlobalStateApplication.setListMode(DisplayMode.ALBUMART);
        
        ((DragSortListView)findViewById(R.id.music_list_view)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.music_album_view)).setVisibility(View.VISIBLE);
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new PlaylistItemClickListener(this);

	/**
	 * Hours appear only when nonzero. For example, 3725000 ms gives 3725 s, so hr 1, rem 125, mn 2
	 * and sec 5, shown as "01:02:05". 125000 ms gives "2:05". A duration of -1 truncates to 0 s
	 * and gives "0:00". Locale.US keeps ASCII digits.
	 */
	private String formatTime(long millis) {
        int seconds = (int) (millis / 1000);
        int hr = seconds / 3600;
        int rem = seconds % 3600;
        int mn = rem / 60;
        int sec = rem % 60;
        return hr > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hr, mn, sec)
        		: String.format(Locale.US, "%d:%02d", mn, sec);
	}

	final void updateMusicInfo() {
        try{
        	
        	// These defaults are shown when there is no controller or service: an empty title,
        	// "0:00" as the total, and -1 as the seek bar maximum.
        	String title = "";
        	String albumArtURI = "";
        	int totalDuration = -1;
        	if(RendererManager.getInstance().getCurrentController() != null && remoteService!= null){
        		lastSelectedPosition = PlaybackQueue.getInstance().getCurrentIndex();
        		title = remoteService.getTitle();
        		albumArtURI = remoteService.getDisplayUrl();
        		totalDuration = remoteService.getDuration();
        	} 

            songNameView.setText(title);
            totalDurationView.setText(formatTime(totalDuration));
            progressSeekBar.setMax(totalDuration);
            ImageLoader.getInstance().displayImage(albumArtURI, albumArtView, GlobalStateApplication.getDefaultVideoOptions()); 
        }catch (Exception e) {
        	// Any failure while reading the service or updating views closes the screen.
        	finish();
			System.out.println("updateMusicInfo function in ConnectMediaPlayActivity.java got some error" );
		}
      
    }
	
	

	/**
	 * Repeat mode 2 shows the repeat1_on icon, 1 shows repeat_on and 0 shows the plain icon. Any
	 * other value, or a RemoteException, leaves the current icon unchanged.
	 */
	final void updateRepeatButton() {
		if (mediaService == null)
			return;
		try {
			switch (mediaService.getRepeatMode()) {
			case 2:
				repeatButton.setImageResource(R.drawable.playaction_repeat1_on);
				break;
			case 1:
				repeatButton.setImageResource(R.drawable.playaction_repeat_on);
				break;
			case 0:
				repeatButton.setImageResource(R.drawable.playaction_repeat);
				break;
			default:
				break;
			}
		} catch (RemoteException ex) {
		}
	}
	
	final void updatePlayPauseButton() {
			if (remoteService != null){
				try{
					// The button shows the action a tap would take: pause while playing, play
					// otherwise. Exceptions leave the icon as it was.
					if( remoteService.isPlaying()){
						playPauseButton.setImageResource(R.drawable.playaction_pause);
					} else {
						playPauseButton.setImageResource(R.drawable.playaction_play);
					}	
				}catch (Exception e) {}
					
				
				
			}
		
	}
	
	// returns the delay before the next refresh, or -1 on error
	final int updateProgress() {
		// A fixed 500 ms, so a running update loop ticks about twice a second. It is also returned
		// untouched when no service is bound.
		int delay = 500;
        if (remoteService != null ) {
            try {
                int position = remoteService.getPosition();
                int duration = remoteService.getDuration();
                // The display updates only with a non-negative position and a positive duration.
                // Otherwise the time shows "--:--" and progress is set to 1000, which SeekBar
                // clamps to its current maximum.
                if (position >= 0 && duration > 0) {
                    currentDurationView.setText(formatTime(position));
                    // The maximum is reset on every tick because the duration the service reports
                    // can change after metadata arrives.
                    progressSeekBar.setMax(duration);
                    progressSeekBar.setProgress(position);

                    currentDurationView.setVisibility(View.VISIBLE);
                } else {
                	currentDurationView.setText("--:--");
                    progressSeekBar.setProgress(1000);
                }
                lastSelectedPosition = PlaybackQueue.getInstance().getCurrentIndex();
            } catch (Exception ex) {
                delay = -1;
            }
        }

        return delay;
    }
	
	public void bindRemoteService() {
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives
        // asynchronously, so refreshUi right after this call usually finds remoteService still
        // null.
        bindService(new Intent(this, RemoteControlService.class), serviceConnection2, BIND_AUTO_CREATE);
    }
	
	/**
	 * Message code 1 is the progress tick; scheduleUpdate and onStop both use that code.
	 */
	private final Handler progressHandler = new PlayerHandler(this);

    private void scheduleUpdate(int delay) {
        // Pending ticks are removed before sending, so at most one tick is ever queued. The
        // message obtained first is not yet in the queue, so removeMessages does not touch it.
        final Message m = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(m, delay);
    }
	
	public View.OnClickListener playPauseClickListener = new PlayPauseClickListener3(this);
	
	protected void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		// The Up arrow arrives as android.R.id.home, which onOptionsItemSelected handles with
		// finish().
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	protected void showClearAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Clear")
			.setMessage("Clear All?")
			.setPositiveButton(R.string.ok, new StopDialogListener(this))
			.setNeutralButton(R.string.cancel, new NoopDialogListener(this));		
		
		builder.show();
	}
	
	public void showDeviceDisconnectedDialog(){
		// getCurrentController() is called without a null check, so when no controller is set the
		// exception is caught here and no dialog appears.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error).setMessage( RendererManager.getInstance().getCurrentController().getFriendlyName() +" "+ getString(R.string.remote_player_disconntected))
			.setPositiveButton(R.string.ok, new ExitConfirmListener(this));		
			
			builder.show();
		}catch (Exception e) {
			System.out.println("error:"+e+" occured in showDeviceDisconnectedDialog function in MusicPlayActivity.java");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        finish();
	        break;
		case R.id.clear_all_items:
			showClearAllDialog();
			break;
		case R.id.toggleMusicView:
	        DragSortListView listView = (DragSortListView)findViewById(R.id.music_list_view);
	        // The list's current visibility decides the direction of the toggle. Clear-all is
	        // hidden in album mode, and the icon shows the mode the next tap switches to.
	        if (listView.getVisibility() == View.VISIBLE)
	        {
	        	clearAllMenuItem.setVisible(false); 
		
	            showAlbumArt();
	            item.setIcon(R.drawable.navigation_playlist);
	        }
	        else
	        {
	  		  	clearAllMenuItem.setVisible(true); 	
	            showVideoList();
	            item.setIcon(R.drawable.i_navigation_album);
	        }
	        break;
		default:
			break;
		}
		// Every item, handled or not, also goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				// Both volume keys are consumed, so the system's own volume change never runs;
				// each press creates a VolumeDialog bound to this activity.
				VolumeDialog vol = new VolumeDialog(this);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				VolumeDialog vol = new VolumeDialog(this);				}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStart() {
		// receive updates from service
		super.onStart();
		IntentFilter filter = new IntentFilter();
		 filter.addAction("com.welvozo.nas.playstatechanged");
		 filter.addAction("com.welvozo.nas.metachanged");
		 filter.addAction("com.mirtastar.nas.mediadurationchanged");
		 filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		 filter.addAction("com.mirtastar.nas.remotevideoactivity_finish");
		 filter.addAction(BroadcastActions.ACTION_RENDERER_CHANGED);
		 filter.addAction(BroadcastActions.ACTION_RENDERER_LOST);
		 filter.addAction(VolumeDialog.ACTION_VOLUME_CHANGED);
		 filter.addAction(VolumeDialog.ACTION_VOLUME_UP);
		 filter.addAction(VolumeDialog.ACTION_VOLUME_DOWN);

		// Registered here and unregistered in onStop, so stateReceiver only gets broadcasts while
		// the screen is visible.
		registerReceiver(stateReceiver, filter);
		
		// A static flag set elsewhere; it is cleared after showing so the dialog appears once per
		// disconnect.
		if(BroadcastActions.deviceDisconnected){
			showDeviceDisconnectedDialog();
			BroadcastActions.deviceDisconnected = false;
		}
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The service is bound again on every resume. refreshUi is a no-op until the connection
		// delivers remoteService.
		bindRemoteService();
		updatePlayPauseButton();
		refreshUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
	    super.onStop();
	    // Stops the progress loop while hidden; it restarts only through refreshUi.
	    progressHandler.removeMessages(1);
	    unregisterReceiver(stateReceiver);       
	}
	
	private BroadcastReceiver stateReceiver = new PlaybackReceiver(this);

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the toggle icon and clear-all visibility in step with the stored list mode, and
		// skips the update before onCreateOptionsMenu has filled the fields.
		if(menu.findItem(R.id.toggleMusicView) != null && clearAllMenuItem != null ){
        	if(GlobalStateApplication.getListMode() == DisplayMode.ALBUMART){
        		clearAllMenuItem.setVisible(false); 
        		menu.findItem(R.id.toggleMusicView).setIcon(R.drawable.navigation_playlist);
        	} else {
        		clearAllMenuItem.setVisible(true); 
        		menu.findItem(R.id.toggleMusicView).setIcon(R.drawable.i_navigation_album);
        	}
		} 
		return super.onPrepareOptionsMenu(menu);
	}
	
}
