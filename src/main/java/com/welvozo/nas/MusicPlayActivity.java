/*
 * Shows the track now playing, a seek bar, repeat, shuffle and play controls and a draggable
 * playlist, and drives playback through one of two bound services. When RendererManager has no
 * current controller the local MusicService is bound and read; otherwise RemoteControlService is,
 * and each update method makes that same choice again before reading state. onStart registers a
 * broadcast receiver and starts a progress loop on progressHandler (message what 1, every 500 ms);
 * onStop removes both. onPause unbinds the local service and onDestroy the remote one. Clicks,
 * drags and dialogs are handled by separate listener classes that are each given this activity.
 */
package com.welvozo.nas;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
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
import android.widget.Toast;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.MediaType3;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;
import com.welvozo.util.VolumeDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends WelvoZoActivity {
	SeekBar seekBar;
	TextView elapsedView;
	TextView durationView;
	/** The index of song in the playlist */
	int currentIndex = 0;
	/**
	 * Backing list shared with the SongListAdapter built in initViews; updateSongList refills it
	 * in place, so the adapter keeps pointing at the same list object.
	 */
	List playlist = new ArrayList();
	/**
	 * Only one of musicService and remoteService is read per call, chosen by whether
	 * RendererManager has a current controller; every read also checks for null, so a call made
	 * before the service connects falls through with no effect.
	 */
	IMusicPlayerService musicService;
	RemoteControlService remoteService;
	AudioManager audioManager;
	SongListAdapter adapter;
	private GlobalStateApplication appState;
	ImageButton playButton = null;
	private ImageButton repeatButton = null;
	private ImageButton shuffleButton = null;
	private ImageButton nextButton = null;
	private ImageButton previousButton = null;
	private ImageView albumArtView;
	private TextView songNameView;
	private TextView singerView;
	private DisplayMode viewMode;
	private MenuItem clearAllMenuItem;
	public Menu optionsMenu2;
	public ProgressDialog loadingDialog;
	
	/**
	 * Copied from musicService.isLooping() on each local refresh; while true, refreshProgress sets
	 * the seek bar's secondary progress to 0.
	 */
	boolean isLoading = false;
	/**
	 * bindMusicService and onPause unbind only when localBound is true; bindRemoteService and
	 * unbindRemoteService test remoteBound the same way.
	 */
	boolean localBound = false;
	boolean remoteBound = false;
	public static boolean isVisible = false;
	/**
	 * Set by stopPlaybackAndExit right after finish(); finish() does not return early, so the flag
	 * is always written.
	 */
	public static boolean exitRequested = false;
	// Flags other classes set and read: the playlist changed, a row was removed, the index is to
	// step back, more items are loading, the list state is to be restored, the next track keeps
	// the index.
	static boolean playlistChanged = false;
	static boolean removeRequested = false;
	static boolean decrementIndex = false;
	static boolean loadingMore = false;
	static boolean restoreState = false;
	static boolean sequentialPlay = false;
	// The user asked for playback; the volume error is shown once; seeks ignore the buffered part.
	boolean userPlay = false;
	boolean showVolumeError = true;
	boolean ignoreBuffer = false;
	String pendingMessage = "";
	
	private float defaultAlpha = 1;
	
	/**
	 * The listeners are created once, with the activity, so initViews and showSongList attach the
	 * same instances again after each layout rebuild.
	 */
	private DragSortListView.DropListener dropListener =
		new PlaylistDragListener(this);

	private DragSortListView.RemoveListener removeListener =
		new PlaylistRemoveListener(this);

	private AdapterView.OnItemClickListener itemClickListener =
		new SongItemClickListener(this);

	/** Receives events from Music playback service */
	public ServiceConnection musicServiceConnection = new LocalServiceConnection(this);

	ServiceConnection remoteServiceConnection = new RemoteServiceConnection(this);
	
	public void closeActivity(){
    	this.finish();
    }
	
	/**
	 * Registered in onStart and unregistered in onStop; the two calls must stay paired, because
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver playbackReceiver = new PlaybackBroadcastReceiver(this);

	// handles the delayed update messages (what == 1)
	final Handler progressHandler = new ActivityUpdateHandler(this);

	void showMessage(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Refreshes the repeat, shuffle and play buttons.
	 */
	void updateControls() {
		updateRepeatIcon();
		updateShuffleIcon();
		updatePlayIcon();
	}

	void showToast(int messageID){
		String message = getString(messageID);
		Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * A null argument throws from addAll after the clear, leaving the list empty. The adapter is
	 * not notified here; updatePlayerInfo and showSongList call notifyDataSetChanged.
	 */
	void updateSongList(List newSongList) {
		playlist.clear();
		playlist.addAll(newSongList);
	}

	/**
	 * Removing message 1 before sending keeps at most one refresh pending, however often this is
	 * called. onStart and refreshPlayerState pass refreshProgress's return value, which is always
	 * 500 ms.
	 */
	void scheduleUpdate(int delay) {
		Message message = progressHandler.obtainMessage(1);
		progressHandler.removeMessages(1);
		progressHandler.sendMessageDelayed(message, delay);
	}
    
	/**
	 * Unbinds only once the local player has connected. Callers reset localBound
	 * themselves.
	 */
	public void unbindMusicService(){
		if(musicService != null){
			unbindService(musicServiceConnection);
		}	
	}
		
	/**
	 * Does nothing unless the remote service is bound. The flag is cleared before unbinding, so a
	 * second call is a no-op.
	 */
	public void unbindRemoteService(){
		if(remoteBound){
			Log.d("MusicPlayerActivity", "onDestroy");
			remoteBound = false;
			if( remoteService != null){
				unbindService(remoteServiceConnection);
			}
			remoteService = null;
			
		}
	}

	/**
	 * Runs again after every setContentView, including the one in onConfigurationChanged.
	 */
	protected void setupActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE |
			ActionBar.DISPLAY_SHOW_CUSTOM);
		// Show "Up" in action bar
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Called from onCreate when the current controller reports a given service name; onCreate sets
	 * appState.setEnabled(true) first, so the warning does not reappear while isEnabled() stays
	 * true.
	 */
	private void showRokuWarning(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setTitle(getString(R.string.warning))
			.setMessage(R.string.notify_user_roku_no_status)
			.setPositiveButton(R.string.ok, new NeutralDialogListener(this));
		builder.show();
	}

	public void bindMusicService(){
		if(localBound){
			unbindMusicService();
			localBound = false;
		}
		/**
		 * Bind to MusicService
		 */

		Intent musicService = new Intent(this,MusicService.class);
		bindService(musicService, musicServiceConnection,
			Context.BIND_AUTO_CREATE);
	}
	
	public void bindRemoteService(){
		if(remoteBound){
			unbindRemoteService();
			remoteBound = false;
		}
		Intent service = new Intent(this,RemoteControlService.class);
		// Any exception from bindService is printed and swallowed, and remoteBound is left as it
		// was.
		try {
			bindService(service, remoteServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs the layout already set. A new adapter is built on each call over the same playlist.
	 * Before the first layout pass getHeight() returns 0, so when called from onCreate the row at
	 * currentIndex is scrolled to the very top (offset 0).
	 */
	public void initViews(){
		albumArtView = (ImageView) findViewById(R.id.music_album_art);
		songNameView = (TextView) findViewById(R.id.music_songname);
		singerView = (TextView) findViewById(R.id.music_singer);

		DragSortListView playlistView = (DragSortListView)
				findViewById(R.id.music_list_view);

		playlistView.setDropListener(dropListener);
		playlistView.setRemoveListener(removeListener);
		playlistView.setOnItemClickListener(itemClickListener);
		adapter = new SongListAdapter(this, playlist);
		playlistView.setAdapter(adapter);
		playlistView.setSelectionFromTop(currentIndex, playlistView.getHeight() / 2);

	}
	
	/**
	 * Must run after initViews: showSongList calls adapter.notifyDataSetChanged. Both show methods
	 * also write the mode back to GlobalStateApplication.
	 */
	public void loadViewMode(){
		viewMode = GlobalStateApplication.getDisplayMode();
		if (viewMode == DisplayMode.ALBUMART) {
			showAlbumArt();
		} else {
			showSongList();
		}
	}
	
	protected void showClearAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.clear_text));
		builder.setMessage(this.getString(R.string.clear_all) + "?");
		builder.setPositiveButton(R.string.ok, new ConfirmDialogListener(this));
		builder.setNeutralButton(R.string.cancel, new IgnoreDialogListener(this));
		builder.show();
	}
	
	/**
	 * The local service is read through getShuffleMode and the remote one through getPlayMode.
	 * Mode 0 shows the plain icon and 1 the highlighted one; -1 (no service) or any other value
	 * leaves the icon unchanged. A RemoteException is ignored.
	 */
	public void updateShuffleIcon() {
		try {
			int Mode = -1;
			if(RendererManager.getInstance()
					.getCurrentController() == null && musicService != null){
				Mode = musicService.getShuffleMode();
			}else if(RendererManager.getInstance()
					.getCurrentController() != null && remoteService != null){
				Mode = remoteService.getPlayMode();
			}
			System.out.println("shuffleMode:" + Mode);
			switch (Mode) {
			case 0:
				shuffleButton.setImageResource(R.drawable.playaction_shuffle);
				break;
			case 1:
				shuffleButton.setImageResource(R.drawable.playaction_shuffle_on);
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
		}
	}
	
	/**
	 * The controller name is read inside the try: if no controller is current, the call throws and
	 * the catch prints the error instead of showing a dialog.
	 */
	public void showDisconnectedDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setTitle(R.string.error)
				.setMessage(RendererManager.getInstance()
						.getCurrentController().getFriendlyName() + " " + this.getString(R.string.remote_player_disconntected))
				.setPositiveButton(R.string.ok, new ConnectDialogListener(this));
			builder.show();
		} catch (Exception e) {
			System.out.println("error:" + e + " occured in showDeviceDisconnectedDialog function in MusicPlayActivity.java");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.music_play_view);
		setupActionBar();
		System.out.println("onConfigurationChanged");
		playButton = (ImageButton) findViewById(R.id.music_start_btn);
		repeatButton = (ImageButton) findViewById(R.id.music_repeat_btn);
		shuffleButton = (ImageButton) findViewById(R.id.music_shuffle_btn);
		nextButton = (ImageButton) findViewById(R.id.music_next_btn);
		previousButton = (ImageButton) findViewById(R.id.music_previous_btn);
		durationView = (TextView) findViewById(R.id.music_duration_total);
		elapsedView = (TextView) findViewById(R.id.music_duration_curr);
		seekBar = (SeekBar) findViewById(R.id.music_seekbar); 
		elapsedView.setText("--:--");
		initViews();
		loadViewMode();
		bindButtonListeners();
		
		try {
			if (musicService != null){
				updateSongList(musicService.getPlaylist());
			}		
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		currentIndex = NowPlayingState.getInstance().getIndex();
		updateRepeatIcon();
		updateShuffleIcon();
		updatePlayIcon();
		updatePlayerInfo();
	}

	/**
	 * Holds the bundle passed to onCreate, which is null on a fresh start.
	 */
	public Bundle savedState;

	
	/**
	 * loadingDialog is created in onResume, so this must not run before the first onResume.
	 */
	final void showLoadingDialog() {
		loadingDialog.setMax(100);
		loadingDialog.setMessage(getString(R.string.loading_str) + "...");
		loadingDialog.setTitle(getString(R.string.waiting_str));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Because the dialog is not cancelable, back and outside touches do not close it; only the
		// Cancel button below does.
		loadingDialog.setCancelable(false);
		loadingDialog.setButton(android.app.ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
			new CancelDialogListener2(this));
		loadingDialog.show();
	}
	
	/**
	 * Only musicService is checked, so when only the remote service is bound this does nothing.
	 */
	final void refreshPlayerState() {
		if (musicService != null) {
			updatePlayerInfo();
			scheduleUpdate(refreshProgress());
		}
	}
	
	/**
	 * The view fields must already be found; onCreate only finds them, while
	 * onConfigurationChanged also calls this right after.
	 */
	final void bindButtonListeners() {
		playButton.setOnClickListener(new PlayPauseClickListener2(this));

		repeatButton.setOnClickListener(new RepeatModeClickListener(this));

		shuffleButton.setOnClickListener(new RandomModeClickListener(this));

		nextButton.setOnClickListener(new PlayClickListener(this));

		previousButton.setOnClickListener(new PlayPauseClickListener(this));

		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
	}

	final void openDeviceFinder() {
		Intent i = new Intent(this, FindNASActivity.class);
		this.startActivity(i);
	}

	/**
	 * Clears the song list, stops the playing song and closes the activity.
	 */
	final void stopPlaybackAndExit() {
		// The local branch stops the bar, clears the service playlist and shared state, then calls
		// skipBackward in its own try, so a failure there does not stop the rest. The remote
		// branch first stops the controller and marks it NotPlaying, then stops, clears and resets
		// the service and sets the offset to 0.
		adapter.clear();
		try {
			if(RendererManager.getInstance()
					.getCurrentController() == null && musicService != null){
				NowPlayingBar.stopPlayback();
				NowPlayingBar.hideNowPlaying();
				musicService.clearPlaylist();
				NowPlayingState.getInstance().clearItems();
				try {
					musicService.skipBackward();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else if(RendererManager.getInstance()
					.getCurrentController() != null && remoteService != null){
				RendererManager.getInstance()
				.getCurrentController().stop();
				RendererManager.getInstance()
				.getCurrentController().setPlayState(MediaType3.NotPlaying);
				remoteService.stopPlayback();
				remoteService.clearPlaylist();
				remoteService.resetPlayback();
				NowPlayingState.getInstance().setOffset(0);
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(playlist.size()>0){
			playlist.clear();
		}
		// Runs whichever branch ran, so shared state is also cleared on the remote path and when
		// no service is bound.
		NowPlayingState.getInstance().clearItems();
		finish();	
		exitRequested = true;
	}

	/**
	 * Listeners are attached again and the adapter refreshed, so the list shows any change made
	 * while it was hidden. The menu items are not touched here; the callers update them.
	 */
	private void showSongList() {
		GlobalStateApplication.setDisplayMode(DisplayMode.SONGLIST);
		LinearLayout albumView = (LinearLayout) findViewById(R.id.music_album_view);
		albumView.setVisibility(View.GONE);

		DragSortListView playlistView = (DragSortListView)
				findViewById(R.id.music_list_view);
		playlistView.setVisibility(View.VISIBLE);
		playlistView.setDropListener(dropListener);

		playlistView.setRemoveListener(removeListener);
		adapter.notifyDataSetChanged();
	}

	private void showAlbumArt() {
		GlobalStateApplication.setDisplayMode(DisplayMode.ALBUMART);
		DragSortListView playlistView = (DragSortListView)
				findViewById(R.id.music_list_view);
		playlistView.setVisibility(View.GONE);

		LinearLayout albumView = (LinearLayout) findViewById(R.id.music_album_view);
		albumView.setVisibility(View.VISIBLE);
	}

	/**
	 * Local mode reads the length from getPosition and remote mode from getDuration. Both are in
	 * milliseconds: 215000 becomes 215 seconds for formatTime and stays 215000 as the seek bar
	 * max. With neither service bound the defaults stay: empty texts, and -1 / 1000 truncates to 0
	 * in Java, so formatTime gets 0. A RemoteException finishes the activity.
	 */
	final void updatePlayerInfo() {
		try {
			String tmpAlbumUrl = "";
			String tmpTitle="";
			String tmpCreator="";
			int tmpTotalTime=-1;
			if(RendererManager.getInstance()
					.getCurrentController() == null && musicService != null){
				currentIndex = NowPlayingState.getInstance().getIndex();
				tmpAlbumUrl = musicService.getCurrentPath();
				tmpTitle = musicService.getCurrentTitle();
				tmpCreator = musicService.getCurrentAlbum();
				tmpTotalTime = musicService.getPosition();
			}else if(RendererManager.getInstance()
					.getCurrentController() != null && remoteService != null){
				currentIndex = NowPlayingState.getInstance().getIndex();
				tmpAlbumUrl = remoteService.getDisplayUrl();
				tmpTotalTime = remoteService.getDuration();
				tmpTitle = remoteService.getTitle();
				tmpCreator = remoteService.getAlbum();
			}
			ImageLoader.getInstance().displayImage(tmpAlbumUrl, albumArtView,
					(GlobalStateApplication.getDefaultMusicOptions()));
			songNameView.setText(tmpTitle);
			singerView.setText(tmpCreator);
			durationView.setText(NowPlayingBar
					.formatTime(this, tmpTotalTime / 1000));
			seekBar.setMax(tmpTotalTime);
			adapter.notifyDataSetChanged();
		} catch (RemoteException e) {
			this.finish();
		}
	}
	
	/**
	 * Modes 0, 1 and 2 map to three icons; -1 (no service) or any other value leaves the button
	 * unchanged. A RemoteException is ignored.
	 */
	final void updateRepeatIcon() {
		try {
			int Mode = -1;
			if(RendererManager.getInstance()
					.getCurrentController() == null && musicService != null){
				Mode = musicService.getRepeatMode();
			}else if(RendererManager.getInstance()
					.getCurrentController() != null && remoteService != null){
				Mode = remoteService.getRepeatMode();
			}
			switch (Mode) {
			case 0:
				repeatButton.setImageResource(R.drawable.playaction_repeat);
				break;
			case 1:
				repeatButton.setImageResource(R.drawable.playaction_repeat_on);
				break;
			case 2:
				repeatButton.setImageResource(R.drawable.playaction_repeat1_on);
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Either service reporting playback shows pause; otherwise any bound service reporting not
	 * playing shows play. With both references null the icon is left unchanged. isPlaying may be
	 * called twice on the same service.
	 */
	final void updatePlayIcon() {
		try {
			if ((musicService != null && musicService.isPlaying())
					|| (remoteService != null && remoteService.isPlaying())) {
				playButton.setImageResource(R.drawable.playaction_pause);
			} else if ((musicService!=null && !musicService.isPlaying())
					|| (remoteService!=null && !remoteService.isPlaying())) {

				playButton.setImageResource(R.drawable.playaction_play);
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Always returns 500, including when no service is bound or a RemoteException is caught;
	 * callers use it as the delay before the next refresh. Texts and the seek bar change only
	 * while playing, so a paused track keeps its last display.
	 */
	final int refreshProgress() {
		try {
			int playlistSize = 0,mediaDuration = 0,bufferingPercent=0;
			if(RendererManager.getInstance()
					.getCurrentController() == null){
				if(musicService == null){
					return 500;
				}
				playlistSize = musicService.getPlaylistSize();
				mediaDuration = musicService.getPosition();
				bufferingPercent = musicService.getPlaybackState();
				currentIndex = NowPlayingState
						.getInstance().getIndex();
				
				isLoading = musicService.isLooping();
				if (musicService.isPlaying()) {
					elapsedView.setText(NowPlayingBar
							.formatTime(this, playlistSize / 1000));
					durationView.setText(NowPlayingBar
							.formatTime(this, mediaDuration / 1000));
					seekBar.setMax(mediaDuration);
					seekBar.setProgress(playlistSize);
				}
			}else{
				if(remoteService == null){
					return 500;
				}
				playlistSize = remoteService.getPosition();
				mediaDuration = remoteService.getDuration();
				currentIndex = NowPlayingState.getInstance().getIndex();
				
				if(remoteService.isPlaying()){
					elapsedView.setText(NowPlayingBar
							.formatTime(this, playlistSize / 1000));
					durationView.setText(NowPlayingBar
							.formatTime(this, mediaDuration / 1000));
					seekBar.setMax(mediaDuration);
					seekBar.setProgress(playlistSize);
				}
			}
			if(!isLoading){
				// Example: bufferingPercent 40 and mediaDuration 200000 give 80000. The product is
				// int arithmetic, so it stays exact only while bufferingPercent times
				// mediaDuration fits in an int. In remote mode bufferingPercent stays 0, so the
				// result is 0.
				seekBar.setSecondaryProgress(bufferingPercent*mediaDuration/100);
			}else{
				seekBar.setSecondaryProgress(0);
			}
			// Reached only when no exception was thrown, so the elapsed field becomes visible
			// after the first successful refresh.
			elapsedView.setVisibility(View.VISIBLE);
		} catch (RemoteException e) {
		}
		return 500;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept before super.onCreate runs; binding is left to onResume, not done here.
		savedState = savedInstanceState;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_view);
		setupActionBar();

		playButton = (ImageButton) findViewById(R.id.music_start_btn);
		repeatButton = (ImageButton) findViewById(R.id.music_repeat_btn);
		shuffleButton = (ImageButton) findViewById(R.id.music_shuffle_btn);
		nextButton = (ImageButton) findViewById(R.id.music_next_btn);
		previousButton = (ImageButton) findViewById(R.id.music_previous_btn);
		durationView = (TextView) findViewById(R.id.music_duration_total);
		elapsedView = (TextView) findViewById(R.id.music_duration_curr);
		seekBar = (SeekBar) findViewById(R.id.music_seekbar); 
		elapsedView.setText("--:--");
		// initViews must run before loadViewMode, and both after setContentView.
		initViews();
		loadViewMode();
		// The cast assumes the application object is a GlobalStateApplication; any other
		// application class throws ClassCastException.
		appState = (GlobalStateApplication) getApplicationContext();
		appState.setDevice(PageType.MusicPlayActivity);
		appState.setContext(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The service-name check is guarded for null because not every controller reports one.
		if(RendererManager.getInstance().getCurrentController() != null
				&& RendererManager.getInstance()
				.getCurrentController().getServiceName() != null 
				&& RendererManager.getInstance()
				.getCurrentController().getServiceName().equals("Roku")
				&& !appState.isEnabled()){
			appState.setEnabled(true);
			showRokuWarning();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// clearAllMenuItem is set only here, which is why onPrepareOptionsMenu checks it for null.
		optionsMenu2 = menu;
		getMenuInflater().inflate(R.menu.music_play_menu, menu);
		clearAllMenuItem = menu.findItem(R.id.clear_all_items);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Only the remote service is unbound here; the local one is unbound in onPause.
		unbindRemoteService();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEnable=true;
		switch (keyCode) {
		// Both volume keys are consumed (true is returned) and open a new VolumeDialog on each
		// press instead of the system volume control; every other key goes to the superclass.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				new VolumeDialog(MusicPlayActivity.this);
			}
			break;			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				new VolumeDialog(MusicPlayActivity.this);
			}
			break;
		default:
			keyEnable=super.onKeyDown(keyCode, event);
			break;
		}
		return keyEnable;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			closeActivity();
			break;
		case R.id.clear_all_items:
			showClearAllDialog();
			break;
		// The choice follows the list's current visibility. The icon then shows the other mode,
		// and Clear All is hidden while album art is shown.
		case R.id.toggleMusicView:
			DragSortListView playlistView =
					(DragSortListView) findViewById(R.id.music_list_view);
			if (playlistView.getVisibility() == View.VISIBLE) {
				clearAllMenuItem.setVisible(false);
				showAlbumArt();
				item.setIcon(R.drawable.navigation_playlist);
			} else {
				clearAllMenuItem.setVisible(true);
				showSongList();
				item.setIcon(R.drawable.i_navigation_album);
			}
			break;
		default:
			break;
		}
		// Every item, handled here or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding here means each onResume binds the local service again; the remote service
		// stays bound until onDestroy, and bindRemoteService unbinds it first when remoteBound is
		// set.
		if (localBound) {
			unbindMusicService();
			localBound = false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The icon follows the mode last shown, not the current visibility of the list.
		if (menu.findItem(R.id.toggleMusicView) != null &&
			clearAllMenuItem != null) {
			if (GlobalStateApplication.getDisplayMode() == DisplayMode.ALBUMART) {
				clearAllMenuItem.setVisible(false);
				menu.findItem(R.id.toggleMusicView).setIcon(
					R.drawable.navigation_playlist);
			} else {
				clearAllMenuItem.setVisible(true);
				menu.findItem(R.id.toggleMusicView).setIcon(
					R.drawable.i_navigation_album);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The service is chosen once per resume; if the controller changes later, the update
		// methods switch to the other field, which may still be null.
		if(RendererManager.getInstance()
				.getCurrentController() == null){
			bindMusicService();
		}else{
			bindRemoteService();
		}
		// A new dialog is built on every resume and replaces the previous reference;
		// showLoadingDialog depends on it.
		loadingDialog = new ProgressDialog(this);
		// bindService connects asynchronously, so this reads whatever service references the
		// fields hold at this moment.
		updatePlayIcon();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.welvozo.nas.metachanged");
		intent.addAction("com.mirtastar.nas.playstatechanged");
		intent.addAction("com.welvozo.nas.playlistchanged");
		intent.addAction("com.welvozo.nas.nasdisconnection");
		intent.addAction("com.welvozo.nas.localstorageproblem");
		intent.addAction("com.mirtastar.nas.mediadurationchanged");
		intent.addAction("com.welvozo.nas.playstatechanged");
		intent.addAction("com.welvozo.nas.loading");
		intent.addAction("com.welvozo.nas.loading_cancel");
		intent.addAction("android.media.VOLUME_CHANGED_ACTION");
		intent.addAction("com.welvozo.nas.loginfail");
		intent.addAction("com.mirtastar.nas.activity_finish");
		intent.addAction(BroadcastActions.ACTION_REMOTE_CONNECTED);
		intent.addAction(BroadcastActions.ACTION_REMOTE_DISCONNECTED);
		intent.addAction(BroadcastActions.ACTION_REMOTE_STOPPED);
		intent.addAction(VolumeDialog.ACTION_VOLUME_CHANGED);
		intent.addAction(VolumeDialog.ACTION_VOLUME_UP);
		intent.addAction(VolumeDialog.ACTION_VOLUME_DOWN);
        intent.addAction("com.welvozo.nas.reset_play_info");
        intent.addAction("com.welvozo.nas.play_btn_enable");
        intent.addAction("com.welvozo.nas.play_btn_disable");
        intent.addAction("com.welvozo.nas.play_fail");
		// Must match the unregisterReceiver in onStop, so the receiver is live only while the
		// activity is started.
		registerReceiver(playbackReceiver, intent);
		// refreshProgress runs once right away, and its 500 ms result schedules the next tick.
		scheduleUpdate(refreshProgress());
		// The shared flag is cleared after the dialog, so each disconnect is reported once.
		if(BroadcastActions.deviceDisconnected){
			showDisconnectedDialog();
			BroadcastActions.deviceDisconnected = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending message stops the refresh loop while the activity is not visible;
		// onStart starts it again.
		progressHandler.removeMessages(1);
		unregisterReceiver(playbackReceiver);
	}
}
