/*
 * Plays a music playlist as a started and bound Android service, drives a MultiPlayer, keeps a
 * notification with play/pause and next buttons, and sends sticky broadcasts describing the state.
 * onStartCommand rebuilds the playlist and counters from the NowPlayingState singleton, restores
 * the saved repeat and shuffle modes from preferences, and opens the current track. playNext,
 * playPrevious and setCurrentIndex move currentIndex and reach the player through playCurrent,
 * openPosition and player.setDataSource. setNextMusic asks getNextIndex for the following track
 * and hands its path to player.setNextDataSource. Many static flags are shared with MultiPlayer,
 * its handlers and MusicPlayActivity. Unless the current item is a favorite, playback stops with
 * error code 503 when the NAS reachability check fails.
 */
package com.welvozo.nas;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.MediaType;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;
import com.welvozo.util.TransferState;
import com.zyxel.zCloud.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicService extends WelvoZoService {

	/**
	 * Playlist index queued as the following track, or -1 when there is none; playNext stops
	 * playback instead of advancing while it is negative.
	 */
	public static int nextPlayIndex = -1;
	static boolean loadingCancelled = false;
	public static boolean started = false;
	/**
	 * While true, setRepeatMode and setPlayMode broadcast the loading action again after a mode
	 * change.
	 */
	public static boolean loading = false;
	static int count = 0;
	static int flag = 0;
	public static boolean pausedByUser = false;
	/**
	 * In sequential mode getNextIndex counts on from nextPlayIndex instead of from currentIndex
	 * while this is true.
	 */
	public static boolean shuffleMode = false;
	static boolean resetPending = false;
	static boolean pendingPlay = false;
	static boolean repeatChanged = false;
	static boolean playModeChanged = false;
	static boolean restorePending = false;
	static boolean resumePending = false;
	static boolean refreshPending = false;
	/**
	 * Static pool of eight threads, created once when the class loads and shared by every
	 * instance.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(8);
	// Player hand-over flags shared with MultiPlayer and its listeners: the current track is near
	// its end, a completion was asked for, an error or a preparation of the next player is pending,
	// a switch to the next player runs, the FFmpeg player is the fallback.
	static boolean nearEnd = false;
	static boolean completionRequested = false;
	static boolean completionPending = false;
	static boolean errorPending = false;
	static boolean prepared = false;
	static boolean nextPending = false;
	static boolean ffmpegPending = false;
	static boolean ffmpegNextPending = false;
	static boolean ffmpegFallback = false;
	static boolean switching = false;

	private AudioManager audioManager;
	PowerManager.WakeLock wakeLock;
	private final String TAG = "MusicService";
	/** Media player */
	MultiPlayer player;
	/** Our current position */
	int position = 0;
	/**
	 * Instance field separate from the static WelvoZoService.repeatMode, which the playback logic
	 * reads by its qualified name.
	 */
	private int repeatMode;
	/**
	 * Returned by isFavorite when there is no current item, and it turns off the paging in
	 * reportProgress during onStartCommand.
	 */
	private boolean defaultFavorite = false;
	/**
	 * Item count reported by NowPlayingState, capped in onStartCommand; reportProgress keeps
	 * fetching while it exceeds cachedCount.
	 */
	private int totalCount = 0;
	/**
	 * Number of items already fetched, and the offset that the next LoadPlaylistTask starts from.
	 */
	int cachedCount = 0;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	MediaType playlistSource;
	String playlistName = "";
	GlobalStateApplication appState;

	/**
	 * MultiPlayer posts its events here; initPlayer attaches each new player to it.
	 */
	Handler playerHandler = new AudioFocusHandler(this);
	/**
	 * Receives a delayed message 60 s after start, after stop, or after an idle unbind; each
	 * scheduling clears earlier messages first, except in onUnbind.
	 */
	private final Handler timeoutHandler = new StopSelfHandler(this);
	/**
	 * Releases any earlier player before replacing it, so each onStartCommand leaves exactly one
	 * live MultiPlayer wired to playerHandler.
	 */
	private void initPlayer() {
		if (player != null) {
			player.release2();
		}
		player = new MultiPlayer(this);
		player.setHandler(playerHandler);
	}

	/**
	 * Gets its first message 500 ms after each onStartCommand.
	 */
	final Handler progressHandler = new ProgressUpdateHandler(this, this);

	boolean bound = false;
	int lastStartId = -1;
	/**
	 * Only source for isPlaying, and so for the pause icon and the "playing" extra in every
	 * broadcast.
	 */
	private boolean playing = false;

	boolean stopped = false;
	/**
	 * Set when playback stopped at a playlist boundary, so the next resumePlayer reopens the
	 * current track instead of restarting the paused player.
	 */
	boolean resumeOnNext = false;

	boolean hasBinder = false;
	/**
	 * While false, the first resumePlayer also queues the following track.
	 */
	boolean cachedReady;

	String downloadDescription = "";

	/**
	 * Setting playlistIndex to -1 makes the first increment in nextTrackIndex land on shuffle slot
	 * 0.
	 */
	final void resetPlayState() {
		playlistIndex = -1;
		MusicPlayActivity.playlistChanged = false;
		resetPending = false;
		loadingCancelled = false;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start the activity
	 * in.
	 */
	final void openPlayerActivity() {
		Intent intent = new Intent(this, MusicPlayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private BroadcastReceiver commandReceiver = new ServiceCommandReceiver(this);

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

	/**
	 * Registers the receiver for eleven command actions, and onDestroy unregisters it. The wake
	 * lock is not reference counted, so a single release ends it however many times it was
	 * acquired. permitAll removes StrictMode checks on the main thread.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.welvozo.nas.musicservicecommand.togglepause");
		commandFilter.addAction("com.welvozo.nas.musicservicecommand.pause");
		commandFilter.addAction("com.welvozo.nas.musicservicecommand.next");
		commandFilter.addAction("com.welvozo.nas.musicservicecommand.previous");
		commandFilter.addAction("com.welvozo.nas.musicservicecommand.play");
		commandFilter.addAction("com.welvozo.nas.musicservicecommand.stop");
		commandFilter
				.addAction("com.welvozo.nas.notification_deleted_local_player");
		commandFilter.addAction("com.welvozo.nas.toggle_notification");
		commandFilter.addAction("com.welvozo.nas.musicbroken");
		commandFilter.addAction("com.welvozo.nas.loading");
		commandFilter.addAction("com.welvozo.nas.cancel_by_btn");

		// register the BroadcastReceiver with the intent values to be matched
		registerReceiver(commandReceiver, commandFilter);

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.setReferenceCounted(false);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		registerPhoneListener();
		// a bound service gets its repeat mode set before the first onStartCommand
		initPlayer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The returned binder is the MusicServiceProxy that wraps this service.
		hasBinder = true;
		return binder;
	}

	/**
	 * When idle and not stopped, a non-empty playlist gets 60 s before the timeout message, and an
	 * empty one stops at once. stopSelf(lastStartId) has no effect if a newer start request has
	 * arrived. Returning true makes the next bind call onRebind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		hasBinder = false;
		cancelNotification();
		if (!isPlaying() && !stopped) {
			if (playlist.size() > 0) {
				Message msg = timeoutHandler.obtainMessage();
				timeoutHandler.sendMessageDelayed(msg, 60000);
			} else {
				stopSelf(lastStartId);
			}
		}
		return true;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Favorites may play when the reachability check throws or reports offline; any other item
	 * sets error 503 and stops. Audio focus is requested for the music stream before starting, and
	 * focus changes go to audioFocusListener. The play-state broadcast is sent only on the change
	 * from paused to playing.
	 */
	public void resumePlayer() {
		boolean nasOnline;
		try {
			nasOnline = HttpConnection.isNasOnline(AppSession.getInstance().getNasAddress());
		} catch (Exception e) {
			if (!isFavorite()) {
				GlobalStateApplication.setErrorCode(503);
				stopPlayback();
				return;
			}
			nasOnline = false;
		}
		if (!nasOnline && !isFavorite()) {
			GlobalStateApplication.setErrorCode(503);
			stopPlayback();
			System.out.println("play 503");
			return;
		}

		audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (resumeOnNext) {
			playCurrent();
			resumeOnNext = false;
		} else {
			player.start2();
			NowPlayingState.getInstance().setRepeat(true);
			NowPlayingState.getInstance().setIndex(currentIndex);
		}
		if (!playing) {
			playing = true;
			broadcastState("com.mirtastar.nas.playstatechanged");
		}
		showNotification();
		if (!cachedReady) {
			setNextMusic();
			cachedReady = true;
		}

		pausedByUser = false;
	}

	/**
	 * Refreshes the notification so its button shows the play icon.
	 */
	public void pauseState() {
		if (player != null) {
			player.pause2();
		}
		playing = false;
		broadcastState("com.mirtastar.nas.playstatechanged");
		showNotification();
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Uses id 1, the same id that showNotification posts under.
	 */
	public void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	/**
	 * Resumes, seeks to the offset saved in NowPlayingState, queues the following track again and
	 * announces the metadata.
	 */
	final void playFromCommand() {
		resumePlayer();
		seekTo(NowPlayingState.getInstance().getOffset());
		setNextMusic();
		broadcastState("com.welvozo.nas.metachanged");
	}

	/**
	 * A negative index clears playing but still calls openPosition; getMusicItemByPosition then
	 * returns null, and openPosition catches the failure and broadcasts play_fail.
	 */
	final void playCurrent() {
		if (playlist.size() == 0) {
			return;
		}
		if (currentIndex < 0) {
			playing = false;
		}
		openPosition(currentIndex);
	}

	/**
	 * For example, sequential repeat-all with 3 items and the current index at 2 gives 0 from
	 * getNextIndex. If the chosen index equals the current one and the list has more than one
	 * item, it is raised by one, e.g. 1 becomes 2. Any exception here is printed and not thrown.
	 */
	final void setNextMusic() {
		try {
			nextPlayIndex = getNextIndex();
			// With repeat-all (1) and more than one item a -1 is retried once; in shuffle mode the
			// first call has already moved playlistIndex or cleared playedIndices, so the second
			// can differ.
			if (nextPlayIndex == -1 && WelvoZoService.repeatMode == 1 && playlist.size() > 1) {
				nextPlayIndex = getNextIndex();
			}
			System.out.println("mNextPlayIndex:" + nextPlayIndex);
			if (nextPlayIndex >= 0) {
				try {
					if ((nextPlayIndex == NowPlayingState.getInstance().getIndex())
							&& playlist.size() > 1) {
						nextPlayIndex++;
					}
					// The queued item's selected flag is cleared only during local playback, that
					// is with no renderer controller active.
					if (RendererManager.getInstance().getCurrentController() == null
							&& nextPlayIndex < playlist.size()) {
						((MusicItem) playlist.get(nextPlayIndex)).selected = false;
						broadcastState("com.welvozo.nas.playlistchanged");
					}

					player.setNextDataSource(
							getMusicItemByPosition(nextPlayIndex).getPath(),
							nextPlayIndex);
				} catch (Exception e) {
					System.out
							.println("getMusicItemByPosition return null in setNextMusic function in MusicService.java");
				}
			} else {
				// With nothing to queue, it clears loadingCancelled and tells listeners that
				// loading is cancelled.
				loadingCancelled = false;
				broadcastState("com.welvozo.nas.loading_cancel");
			}
		} catch (Exception e) {
			System.out.println("error:" + e
					+ " occured in setNextMusic function in MusicService.java");
		}
	}

	/**
	 * Stops the player, removes the notification and releases the player. The field keeps its
	 * reference, and only initPlayer creates a new player.
	 */
	final void pausePlayer() {
		if (player != null) {
			player.stop2();
		}
		cancelNotification();
		playing = false;
		if (player != null) {
			player.release2();
		}
	}

	/**
	 * Reads the index from NowPlayingState, not from currentIndex. It returns null for a negative
	 * or out-of-range index or an empty list.
	 */
	final MusicItem getCurrentMusicItem() {
		int currentIndex = -1;
		try {
			currentIndex = NowPlayingState.getInstance().getIndex();
		} catch (Exception e) {
			System.out.println("error " + e
					+ " occured in getCurrentMusicItem function in MusicService.java");
		}
		return (currentIndex >= 0 && playlist.size() > 0 && currentIndex < playlist
				.size()) ? (MusicItem) playlist.get(currentIndex) : null;
	}

	/**
	 * Fetches the next page of 100 items unless MusicPlayActivity is already loading more. For
	 * example, with a total of 250 and 100 cached, it runs the task with (100, 100).
	 */
	final void reportProgress() {
		if (totalCount > cachedCount && !MusicPlayActivity.loadingMore) {
			LoadPlaylistTask task = new LoadPlaylistTask(this);
			task.execute(cachedCount, 100);
		}
	}

	/**
	 * Posts nothing when there is no current item. Tapping the body sends toggle_notification, the
	 * buttons send togglepause and next, and dismissing it sends
	 * notification_deleted_local_player; commandReceiver handles all of these. All four
	 * PendingIntents use request code 0, and their different actions keep them apart.
	 */
	final void showNotification() {
		MusicItem current = getCurrentMusicItem();
		if (playlist == null || playlist.size() <= 0 || current == null) {
			return;
		}
		RemoteViews notiView = new RemoteViews(this.getPackageName(),
				R.layout.music_notification_view);
		if (isPlaying()) {
			notiView.setImageViewResource(R.id.notification_togglepause,
					R.drawable.playaction_pause);
		} else {
			notiView.setImageViewResource(R.id.notification_togglepause,
					R.drawable.playaction_play);
		}
		notiView.setTextViewText(R.id.notification_title, current.getTitle());
		notiView.setTextViewText(R.id.notification_subtitle, current.getArtist());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.welvozo.nas.toggle_notification"), 0);
		notiView.setOnClickPendingIntent(R.id.notification_togglepause,
				PendingIntent.getBroadcast(
						this,
						0,
						new Intent(
								"com.welvozo.nas.musicservicecommand.togglepause"),
						0));
		notiView.setOnClickPendingIntent(R.id.notification_next, PendingIntent
				.getBroadcast(this, 0, new Intent(
						"com.welvozo.nas.musicservicecommand.next"), 0));
		Intent deleteIntent = new Intent(
				"com.welvozo.nas.notification_deleted_local_player");
		PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0,
				deleteIntent, 0);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.statusbar_playing)
				.setAutoCancel(false).setDeleteIntent(pendingDeleteIntent)
				.setContentIntent(pendingIntent).setContent(notiView);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, notificationBuilder.build());
	}

	/**
	 * Blocks the calling thread 100 ms first. nextPlayIndex is set to index + 1 even for the last
	 * item.
	 */
	public void setCurrentIndex(int index) {
		SystemClock.sleep(100);
		currentIndex = index;
		MusicService.nextPlayIndex = currentIndex + 1;
		NowPlayingState.getInstance().setIndex(currentIndex);
		playCurrent();
	}

	/**
	 * Clears the shuffle history so that playPrevious cannot return to indices from the old list.
	 */
	void addItemsAndPlay(List<TransferState> list, int position) {
		setPlaylist(list);
		playedIndices.clear();
		setCurrentIndex(position);
	}

	/**
	 * Each element is cast to MusicItem, so an element of another type throws partway through,
	 * after the earlier elements have already been added.
	 */
	void addAllItems(List<? extends TransferState> list) {
		for (TransferState state : list) {
			playlist.add((MusicItem) state);
		}
	}

	/**
	 * Queues the following track again, because the appended items can give the former last item a
	 * successor.
	 */
	@Override
	public void appendToPlaylist(List list) {
		super.appendToPlaylist(list);
		setNextMusic();
	}

	final void setStaticIndex(int index) {
		MusicService.nextPlayIndex = index;
	}

	final void removeItem(int position) {
		playlist.remove(position);
	}

	/**
	 * A negative index gives null, and an index past the end gives the last item; with 3 items, 5
	 * returns item 2. On an empty list a non-negative index calls get(-1), which throws, and
	 * openPosition and setNextMusic catch this.
	 */
	final MusicItem getMusicItemByPosition(int posIdx) {
		MusicItem mi = null;
		if (posIdx < 0) {
			return mi;
		}
		if (posIdx >= playlist.size()) {
			mi = (MusicItem) playlist.get(playlist.size() - 1);
		} else if (playlist.size() > 0) {
			mi = (MusicItem) playlist.get(posIdx);
		}
		return mi;
	}

	/**
	 * Clears the shuffle history, broadcasts that the play info was reset, restarts the 60 s
	 * timeout and leaves the foreground, removing any foreground notification.
	 */
	final void stopPlayback() {
		pauseState();
		stopped = false;
		playedIndices.clear();
		cancelNotification();
		if (playing) {
			playing = false;
		}
		broadcastState("com.welvozo.nas.reset_play_info");
		timeoutHandler.removeCallbacksAndMessages(null);
		Message msg = timeoutHandler.obtainMessage();
		timeoutHandler.sendMessageDelayed(msg, 60000);
		stopForeground(true);
	}

	/**
	 * Mode 2 loops the current track in the player, mode 1 wraps around the list in getNextIndex,
	 * and mode 0 ends at the last item. The value is saved under REPEATMODE, which onStartCommand
	 * reads back, and then the following track is queued again.
	 */
	public void setRepeatMode(int mode) {
		repeatChanged = true;
		WelvoZoService.repeatMode = mode;
		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("REPEATMODE", mode).apply();
		if (WelvoZoService.repeatMode == 2) {
			player.setLooping(true);
		} else {
			player.setLooping(false);
		}
		if (loading) {
			broadcastState("com.welvozo.nas.loading");
		}
		setNextMusic();
	}

	public void openPosition(int position) {
		try {
			player.setDataSource(getMusicItemByPosition(position).getPath(), position);
		} catch (Exception e) {
			System.out.println("getMusicItemByPosition return " + e
					+ " in open function in MusicService.java");
			broadcastState("com.welvozo.nas.play_fail");
		}
	}

	/**
	 * Clamps to the range 0 to the duration. For example, -500 becomes 0, and 300000 becomes
	 * 240000 on a 240000 ms track.
	 */
	public int seekTo(int timeMilli) {
		int time = timeMilli;
		if (time < 0) {
			time = 0;
		}
		if (time > player.getDuration()) {
			time = player.getDuration();
		}
		return player.seek(time);
	}

	/**
	 * Each of these getters falls back to a fixed placeholder when there is no current item.
	 */
	public String getSongName() {
		MusicItem mi = getCurrentMusicItem();
		return mi != null ? mi.getTitle() : "Song Name";
	}

	public String getAlbumName() {
		MusicItem mi = getCurrentMusicItem();
		return mi != null ? mi.getAlbum() : "Album Name";
	}

	public String getArtistName() {
		MusicItem mi = getCurrentMusicItem();
		return mi != null ? mi.getArtist() : "Artist Name";
	}

	public String getCoverUrl() {
		MusicItem mi = getCurrentMusicItem();
		return mi != null ? mi.getCoverUrl() : "";
	}

	/**
	 * Decides whether resumePlayer and playNext enforce the NAS reachability check.
	 */
	public boolean isFavorite() {
		MusicItem mi = getCurrentMusicItem();
		return mi != null ? mi.favorite : defaultFavorite;
	}

	public void playPrevious() {
		// In shuffle mode "previous" is the last index playNext pushed onto playedIndices; an empty
		// history keeps the current track.
		if (playMode == 1) {
			if (currentIndex == 0) {
				seekTo(0);
				pauseState();
			}
			if (playedIndices.size() == 0) {
				return;
			} else {
				currentIndex = (Integer) playedIndices.remove(playedIndices.size() - 1);
				NowPlayingState.getInstance().setIndex(currentIndex);
			}
		} else {
			// In sequential mode, with 5 items and repeat-all, index 0 goes to 4. With repeat off,
			// it seeks to 0, pauses, and leaves resumeOnNext set for the next resume.
			currentIndex = NowPlayingState.getInstance().getIndex();
			if (currentIndex > 0) {
				currentIndex--;
				NowPlayingState.getInstance().setIndex(currentIndex);
			} else if (WelvoZoService.repeatMode == 1) {
				currentIndex = playlist.size() - 1;
				NowPlayingState.getInstance().setIndex(currentIndex);
			} else {
				seekTo(0);
				pauseState();

				broadcastState("com.welvozo.nas.reset_play_info");
				resumeOnNext = true;
				return;
			}
		}

		playCurrent();
	}

	/**
	 * Favorites skip the reachability check. The saved offset is reset before the playlist checks.
	 * A negative nextPlayIndex means the list has ended: playback stops, and if the playlist
	 * changed the index moves to the last item. Otherwise the current index is pushed onto the
	 * history that playPrevious pops, and player.playNext2 takes over the switch.
	 */
	public void playNext() {
		boolean nasOnline;
		try {
			if (!isFavorite()) {
				nasOnline = HttpConnection.isNasOnline(AppSession.getInstance().getNasAddress());
			} else {
				nasOnline = false;
			}
		} catch (Exception e) {
			if (!isFavorite()) {
				GlobalStateApplication.setErrorCode(503);
				stopPlayback();
				return;
			}
			nasOnline = false;
		}
		if (!nasOnline && !isFavorite()) {
			GlobalStateApplication.setErrorCode(503);
			stopPlayback();
			System.out.println("next 503");
			return;
		}

		NowPlayingState.getInstance().setOffset(0);
		seekTo(0);

		if (playlist.size() <= 0) {
			Log.d(TAG, "No play list");
			return;
		}

		if (nextPlayIndex < 0) {
			if (MusicPlayActivity.playlistChanged) {
				currentIndex = playlist.size() - 1;
				NowPlayingState.getInstance().setIndex(currentIndex);
			}
			stopPlayback();
			resumeOnNext = true;
			return;
		}

		currentIndex = NowPlayingState.getInstance().getIndex();
		if (currentIndex >= 0) {
			playedIndices.add(currentIndex);
			if (!playing) {
				playing = true;
				broadcastState("com.mirtastar.nas.playstatechanged");
			}
		}
		player.playNext2();
	}

	/**
	 * Returns -1 if the player call throws, for example once onDestroy has set player to null.
	 */
	public int getDuration() {
		int duration = -1;
		try {
			duration = player.getDuration();
		} catch (Exception e) {
		}
		return duration;
	}

	public int getBufferedPosition() {
		int progress = -1;
		try {
			progress = player.getPosition();
		} catch (Exception e) {
		}
		return progress;
	}

	/**
	 * Sticky broadcasts stay delivered, so a receiver registered later still gets the last intent
	 * for each action, with artist, track and playing extras.
	 */
	public void broadcastState(String intentKey) {
		Intent intent = new Intent(intentKey);
		intent.putExtra("artist", getArtistName());
		intent.putExtra("track", getSongName());
		intent.putExtra("playing", isPlaying());
		sendStickyBroadcast(intent);
	}

	/**
	 * Mode 1 means shuffle and builds a new order; the mode is saved under SHUFFLEMODE, then the
	 * following track is queued again.
	 */
	@Override
	public void setPlayMode(int mode) {
		playModeChanged = true;
		playMode = mode;
		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("SHUFFLEMODE", mode).apply();
		if (playMode == 1) {
			buildShuffleOrder(false, false);
		}
		if (loading) {
			broadcastState("com.welvozo.nas.loading");
		}
		setNextMusic();
	}

	/**
	 * Walks shuffleOrder using playlistIndex and rebuilds the order first if the playlist changed.
	 * Past the end, repeat-all rebuilds the order and restarts at slot 0, and any other repeat
	 * mode gives -1. For example, with 4 slots and playlistIndex 3, the increment to 4 triggers
	 * the rebuild and returns slot 0.
	 */
	@Override
	public int nextTrackIndex() {
		if (MusicPlayActivity.playlistChanged) {
			buildShuffleOrder(true, false);
			MusicPlayActivity.playlistChanged = false;
		}
		// skipPending makes one call return the same slot without advancing.
		if (skipPending) {
			skipPending = false;
		} else {
			playlistIndex++;
		}

		int tempNextSongIndex;
		if (playlistIndex < shuffleOrder.size() && playlistIndex >= 0) {
			tempNextSongIndex = (Integer) shuffleOrder.get(playlistIndex);
		} else {
			if (WelvoZoService.repeatMode == 1) {
				buildShuffleOrder(false, true);
				playlistIndex = 0;
				tempNextSongIndex = (Integer) shuffleOrder.get(playlistIndex);
			} else {
				tempNextSongIndex = -1;
			}
		}
		return tempNextSongIndex;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// Each start request replaces the player, so settings made on the previous player, such as
		// looping, do not carry over.
		initPlayer();
		System.out.println("mService onstartcommand");
		if (intent != null) {
			appState = (GlobalStateApplication) getApplicationContext();
			currentIndex = NowPlayingState.getInstance().getIndex();
			totalCount = NowPlayingState.getInstance().getCount();
			cachedCount = NowPlayingState.getInstance().getTotal();
			playlistSource = NowPlayingState.getInstance().getPlayMode();
			playlistName = NowPlayingState.getInstance().getTitle();
			downloadDescription = NowPlayingState.getInstance().getArtist();
			System.out.println("downloadDes:" + downloadDescription);
			defaultFavorite = NowPlayingState.getInstance().isShuffle();
			cachedReady = NowPlayingState.getInstance().isRepeat();
			playlist.clear();
			if (NowPlayingState.getInstance().getItems() != null) {
				playlist.addAll(NowPlayingState.getInstance().getItems());
			}
			if (playlist != null) {
				for (int i = 0; i < playlist.size(); i++) {
					((MusicItem) playlist.get(i)).selected = false;
				}
			}
			repeatMode = NowPlayingState.getInstance().getOffset();
			if (playlist != null) {
				// limit the total to at most 10000 items beyond those not yet held
				int downloadedCount = cachedCount - playlist.size();
				// For example, cachedCount 120 with 100 items held gives 20; a total of 15000 is
				// then capped to 10020.
				if (totalCount - downloadedCount > 10000) {
					totalCount = 10000 + downloadedCount;
				}
			}
			resetPlayState();
			// The saved preferences replace any modes carried by NowPlayingState.
			WelvoZoService.repeatMode = loadRepeatSetting();
			playMode = loadShuffleSetting();
			if (playlist != null) {
				if (playlist.size() > 0) {
					started = true;
					loading = false;
					resetPending = false;
					shuffleMode = false;
					pendingPlay = false;
					playCurrent();
				}
			} else if (playlist != null && playlist.size() > 0) {
				broadcastState("com.welvozo.nas.metachanged");
			}
		}
		if (!defaultFavorite) {
			reportProgress();
		}
		// Each start cancels the pending timeout and schedules a new one 60 s later.
		timeoutHandler.removeCallbacksAndMessages(null);
		Message msg = timeoutHandler.obtainMessage();
		timeoutHandler.sendMessageDelayed(msg, 60000);
		Message progressMsg = progressHandler.obtainMessage();
		progressHandler.sendMessageDelayed(progressMsg, 500);
		// After the system kills the service it recreates it with a null intent, which skips the
		// playlist reload.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Undoes the onCreate setup: audio focus, handlers, receiver, phone listener and wake
		// lock.
		audioManager.abandonAudioFocus(audioFocusListener);
		if (player != null) {
			player.release2();
			player = null;
		}
		timeoutHandler.removeCallbacksAndMessages(null);
		playerHandler.removeCallbacksAndMessages(null);
		progressHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(commandReceiver);
		cancelNotification();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		wakeLock.release();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		hasBinder = true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the app's task removes the notification and stops the service.
		cancelNotification();
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	private void registerPhoneListener() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes go to CallStateListener until onDestroy passes LISTEN_NONE.
		phoneStateListener = new CallStateListener(this);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	private final IBinder binder = new MusicServiceProxy(this);

	/**
	 * The repeat and shuffle modes last chosen, kept in the app's preferences (0 when never set).
	 */
	private int loadRepeatSetting() {
		return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("REPEATMODE", 0);
	}

	private int loadShuffleSetting() {
		return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("SHUFFLEMODE", 0);
	}

	final int getNextIndex() {
		int tempNextSongIndex = -1;
		// In shuffle mode the history is cleared once every item has been played and the playlist
		// is unchanged; with repeat off, the list then ends with -1.
		if (playMode == 1) {
			if (playedIndices.size() >= playlist.size() && !MusicPlayActivity.playlistChanged) {
				playedIndices.clear();
				if (WelvoZoService.repeatMode == 0) {
					return tempNextSongIndex;
				}
			}
			tempNextSongIndex = nextTrackIndex();
		} else {
			currentIndex = NowPlayingState.getInstance().getIndex();
			// At the last item only repeat-all wraps to 0; repeat modes 0 and 2 return -1.
			if (currentIndex >= playlist.size() - 1) {
				if (WelvoZoService.repeatMode != 0) {
					if (WelvoZoService.repeatMode == 1) {
						tempNextSongIndex = 0;
					}
				}
			} else {
				if (playlist.size() > 1) {
					if (MusicService.shuffleMode) {
						if (MusicService.nextPlayIndex >= (playlist.size() - 1)
								|| MusicService.nextPlayIndex == -1) {
							if (WelvoZoService.repeatMode == 1) {
								tempNextSongIndex = 0;
							}
						} else {
							tempNextSongIndex = MusicService.nextPlayIndex + 1;
						}
					} else {
						// For example, with 5 items and current index 1 this gives 2.
						tempNextSongIndex = currentIndex + 1;
					}
				} else {
					tempNextSongIndex = 0;
				}
			}
		}
		return tempNextSongIndex;
	}
}
