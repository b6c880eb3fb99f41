/*
 * Runs photos, music and video on the renderer that RendererManager currently holds, and keeps a
 * status-bar notification for the remote player. onStartCommand looks at the app's current page
 * and copies state from the matching shared holder into this service: DataCache for the photo
 * pager, PlaybackQueue for video, and NowPlayingState for music. For music and video, playItemAt
 * calls prepareItem to build the URLs, then playRemoteMedia readies the renderer and launches the
 * item. playNext and playPrevious move the index both here and in the shared holder. Pausing and
 * stopping clear the playing flag, stop the status poll (StatusUpdateTask, run once a second) and
 * redraw notification 2, whose buttons send broadcasts back to the receiver registered in
 * onCreate.
 */
package com.welvozo.nas;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.sessions.LaunchSession;
import com.welvozo.util.RendererManager;
import com.welvozo.util.MediaType3;
import com.welvozo.util.MediaType;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PhotoItem;
import com.welvozo.util.DataCache;
import com.welvozo.util.BroadcastActions;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.PlaybackQueue;
import com.zyxel.zCloud.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class RemoteControlService extends WelvoZoService {
	/**
	 * onStartCommand copies this into pagerActivity each time the current page is the photo pager,
	 * so it must be set before that call.
	 */
	public static PhotoPagerActivity photoPagerInstance;
	/**
	 * stopPlayback refreshes this from the current controller, and releasePlayer clears it.
	 * pausePlayback, playOrResume and seek test it for null, but subscribePlayState uses it
	 * directly.
	 */
	MediaControl mediaControl;
	GlobalStateApplication app;
	public LaunchSession launchSession;
	PhotoPagerActivity pagerActivity;
	private final String tag = "RemoteControlService";
	/**
	 * 1000 ms, the period of the status poll that startStatusTimer schedules.
	 */
	public final static int ONE_SECOND_MS = (int) (TimeUnit.SECONDS.toMillis(1));
	private ServiceBinder binder = new ServiceBinder(this);
	private int total;
	private String folderPath;
	private int count;
	/**
	 * count and offset come from DataCache or NowPlayingState; loadPhotoPage compares their sum
	 * with totalCount.
	 */
	private int offset;
	private PhotoListSource photoSource = PhotoListSource.FOLDER;
	private int startId = -1;
	private PhotoListLoadTask photoLoadTask;
	/**
	 * Held in seconds: loadSlideshowInterval reads it, and startSlideshowTimer multiplies it by
	 * 1000.
	 */
	private int slideshowInterval = 0;
	CountDownTimer slideshowTimer;
	CountDownTimer connectionTimer;
	/**
	 * showPhoto sets this false, and after that resumeOrStart no longer starts a slideshow by
	 * itself while a renderer is connected.
	 */
	boolean autoStart = true;
	boolean slideshowActive = false;
	/**
	 * When true, prepareItem and showPhoto turn paths into http URLs on the server's address and
	 * port. It is copied from DataCache.isRemote, PlaybackQueue.isShuffled,
	 * NowPlayingState.isShuffle or the music item's isRemote.
	 */
	boolean useRemoteSource = false;
	/**
	 * Gates playItemAt: the item is prepared, but it is sent to the renderer only while this is
	 * true. playOrResume sets it to true.
	 */
	private boolean repeat = false;
	/**
	 * Set when playback stops at an end of the list. The next playOrResume, with repeat already
	 * true, launches currentIndex again and then clears it.
	 */
	private boolean pendingPlay = false;
	/**
	 * The photo count known so far including the skipped offset: for example, 30 copied items at
	 * offset 20 gives 50.
	 */
	int totalCount = 0;
	String mimeType;
	/**
	 * Copied from PlaybackQueue.getTotalCount for video and from NowPlayingState.getOffset for
	 * music.
	 */
	private int playlistTotal;

	/**
	 * The service's own copy of DataCache's photo list; showPhoto reads from it on the pager page
	 * and during a slideshow.
	 */
	List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
	private MusicItem musicItem;
	private MediaType mediaType;
	private String title;
	private String artist;
	private String album;
	private String mediaUrl;
	private String thumbnailUrl;
	/**
	 * The thumbnail URL that playRemoteMedia sends with the media; prepareItem resets it to "" and
	 * then rebuilds it.
	 */
	private String displayUrl;
	/**
	 * With a connected renderer and an unchanged DataCache index, resumeOrStart shows the current
	 * photo again instead of starting a slideshow.
	 */
	private boolean resumeOnSelect = false;

	List<MediaItem3> videoItems = new ArrayList<MediaItem3>();// Remote video playlist

	/**
	 * playRemoteMedia sets this true before each launch, and showPhoto clears it once the renderer
	 * has been readied for a photo.
	 */
	private boolean restartPending = false;
	ReloadTask reloadTask;
	BroadcastActions controller;
	boolean playStateDirty = false;
	/**
	 * Set true by playNext and playItemAt, and cleared by pausePlayback, stopPlayback and by
	 * playNext when it stops at the end of the music list.
	 */
	boolean finishedAndPlayNext = false;
	long duration;
	/**
	 * The getters cast these to int; playPrevious treats a position under 5000 as being at the
	 * start of the item.
	 */
	long position;
	/**
	 * Static, so one poll is shared by every instance; startStatusTimer cancels any earlier one
	 * before it schedules a new one.
	 */
	private static Timer timer;
	int extraCount = 0;
	private MediaItem3 mediaItem;
	boolean playing;
	private String subtitle;
	/**
	 * Only the Roku branch of playRemoteMedia reads this flag, and it only clears it.
	 */
	boolean pendingSwitch;
	// Launch retries of ReloadTask since the last successful launch.
	int retryCount = 0;
	boolean mediaLaunched = false;
	boolean photoLaunched = false;
	boolean photoDisplayed = false;
	// When set, logging out of the NAS leaves the renderer connected.
	boolean keepConnectionOnLogout = false;

	/**
	 * Each listener is built once with a reference to this service. subscribePlayState registers
	 * playStateListener, and onSeekFinished uses positionListener.
	 */
	MediaControl.PositionListener positionListener = new PositionChangeListener(this);
	public MediaControl.PlayStateListener playStateListener = new PlayStateChangeListener(this);
	MediaControl.DurationListener durationListener = new MediaDurationListener(this);

	private void loadSlideshowInterval() {
		// pagerActivity must already be set, which onStartCommand does on the photo pager page.
		// The preferences file is named after the package, and the value defaults to 5 seconds.
		SharedPreferences prefs = pagerActivity.getApplication()
				.getSharedPreferences(pagerActivity.getPackageName(),
						Context.MODE_PRIVATE);
		int mSecs = prefs.getInt("SLIDESHOWTIMING", 5);// second
		slideshowInterval = mSecs;
	}

	/**
	 * open player according to mime
	 */
	final void openPlayer() {
		Intent intent = null;
		// "audio/mp3" opens the music player, "video/mp4" opens the remote video player, and a
		// null mime type also opens the music player.
		if (mimeType != null) {
			if (mimeType.equals("audio/mp3")) {
				intent = new Intent(this, MusicPlayActivity.class);
			} else if (mimeType.equals("video/mp4")) {
				intent = new Intent(this, RemoteVideoPlayActivity.class);
			}
		} else {
			// if mimeType is null , it will open music player
			intent = new Intent(this, MusicPlayActivity.class);
		}
		// NEW_TASK is needed because the activity is started from a service context rather than
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	final void playNextPhoto() {
		DataCache.getInstance().setCurrentIndex(DataCache.getInstance().getCurrentIndex());
		// Moves the DataCache index on by one until the last photo; there the pager's slideshow is
		// stopped instead. For example, with 10 photos, index 8 becomes 9, and index 9 stops the
		// slideshow.
		int nextPage = DataCache.getInstance().getCurrentIndex();
		if (nextPage < (photoItems.size() - 1)) {
			pagerActivity.setPage(nextPage + 1);
			DataCache.getInstance().setCurrentIndex(nextPage + 1);
		} else {
			pagerActivity.stopSlideshow();
		}
		// if program is not in photopager activity , it will show photo
		if (RendererManager.getInstance().getCurrentController() != null
				&& app.getCurrentPage() != PageType.PhotoPagerActivity) {
			showPhoto();
		}
	}

	final void startSlideshowTimer() {
		// SlideshowTimer gets the interval in milliseconds with a one-second tick: the default of
		// 5 gives 5000 and 1000.
		slideshowTimer = new SlideshowTimer(this,
				(slideshowInterval * 1000), 1000)
				.start();
	}

	private void startConnectionTimer() {

		// 20000 ms in total with a 1000 ms tick; showPhoto starts this just before it asks the
		// renderer to display an image.
		connectionTimer = new ConnectionTimer(this, 20000, 1000).start();
	}
	/**
	 * Readies the connected device for a new item and launches mediaUrl on it. Roku is stopped
	 * only when BroadcastActions.stopRequested is set, FireTV is paused, DIAL and Chromecast are left
	 * as they are, and every other type is stopped first. Any exception is printed and swallowed,
	 * so callers get no failure signal.
	 */
	final void playRemoteMedia() {
		try {
			if (RendererManager.getInstance().getCurrentController() != null) {
				if (RendererManager.getInstance().getCurrentController().getServiceName().equals("Roku")) {
					if (BroadcastActions.stopRequested) {
						stopPlayback();
						System.out.println("5");
						BroadcastActions.stopRequested = false;
					} else {
						if (pendingSwitch) {
							pendingSwitch = false;
						}
					}
				} else if (RendererManager.getInstance().getCurrentController().getServiceName().equals("FireTV")) {
					pausePlayback();
					playStateDirty = false;
				} else {
					if (RendererManager.getInstance().getCurrentController().getServiceName().equals("DIAL")
							|| RendererManager.getInstance().getCurrentController().getServiceName().equals("DIAL, Chromecast")
							|| RendererManager.getInstance().getCurrentController().getServiceName().equals("Chromecast")) {
						playStateDirty = false;
					} else {
						stopPlayback();
						System.out.println("6");
						playStateDirty = false;

					}
				}
			}
			// The controller is stored so that seek and reconnectRenderer can use the renderer
			// that received the last launch.
			restartPending = true;
			controller = RendererManager.getInstance().getCurrentController();
			if (controller.getMediaPlayer() != null) {
				// The launch result goes to MediaLaunchListener, and all values sent come from the
				// last prepareItem call.
				controller.getMediaPlayer().playMedia(mediaUrl, mimeType, title, subtitle, displayUrl, false,
						new MediaLaunchListener(this));
			}
		} catch (Exception err) {
			System.out.println("got problem");
		}
	}

	final void startStatusTimer() {
		// Cancelling first keeps only one polling task alive when play is pressed more than once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// A delay of 0 makes the first status poll run at once, then once a second after that.
		timer.schedule(new StatusUpdateTask(this), 0, ONE_SECOND_MS);

	}

	final void loadPhotoPage() {
		// More photos are loaded only when the expected count runs past what is held. For example,
		// count 50 and offset 20 against totalCount 60 gives 70 > 60, so the task starts, with 50
		// and totalCount passed to it.
		if ((count + offset) > totalCount) {
			photoLoadTask = new PhotoListLoadTask(this, 50, totalCount, photoSource,
					folderPath);
			photoLoadTask.execute();
		}
	}

	private MusicItem getCurrentMusicItem() {
		// Returns null instead of throwing when the music index is negative or past the end, so
		// showNotification can skip drawing.
		int index = NowPlayingState.getInstance().getIndex();
		if (index < 0 || playlist.size() <= 0 || index >= playlist.size()) {
			return null;
		}
		return (MusicItem) playlist.get(index);

	}

	private MediaItem3 getCurrentVideoItem() {
		// Same bounds rule as for music, but it uses PlaybackQueue's index over videoItems.
		int index = PlaybackQueue.getInstance().getCurrentIndex();
		if (index < 0 || videoItems.size() <= 0 || index >= videoItems.size()) {
			return null;
		}
		return videoItems.get(index);
	}

	private String writeDefaultIcon(int drawableID, String type) {
		// Writes the drawable as a PNG at quality 100 to the external cache as
		// default_icon_<type>.png, and replaces it on each call.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableID);

		File path = getExternalCacheDir();

		String imageName = "default_icon_" + type + ".png";
		File mypath = new File(path, imageName);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed; a missing file is only logged.
		String imageFile = path.getAbsolutePath().toString() + "/" + imageName;
		Log.i("file", "Your IMAGE ABSOLUTE PATH:-" + imageFile);
		File refImage = new File(imageFile);
		if (!refImage.exists()) {

			Log.e("file", "no image file at location :" + imageFile);

		}
		return imageFile;
	}

	private void showMediaLoadError(Context context) {
		// The dialog's only button uses EmptyDialogListener, built with this service.
		new AlertDialog.Builder(context).setTitle(R.string.error)
				.setMessage(R.string.media_load_fail)
				.setPositiveButton(R.string.ok, new EmptyDialogListener(this)).show();
	}

	private void prepareItem(int item) {
		// mimeType must be non-null. "audio/mp3" reads from playlist, and any other type reads
		// from videoItems. item is not checked against the list size, only the list being
		// non-empty.
		currentIndex = item;
		if (mimeType.equals("audio/mp3")) {
			if (playlist.size() > 0) {
				musicItem = (MusicItem) playlist.get(item);
				mediaUrl = musicItem.getFilePath();
				thumbnailUrl = musicItem.getThumbnail();
				title = musicItem.getTitle();
				album = musicItem.getAlbum();
				// Only music items update useRemoteSource; a video keeps whatever value was set
				// before.
				useRemoteSource = musicItem.isRemote();
			}
		} else {
			if (videoItems.size() > 0) {
				mediaItem = videoItems.get(item);
				mediaUrl = mediaItem.getUrl();
				thumbnailUrl = mediaItem.getThumbnailUrl();
				title = mediaItem.getId();
			}

		}

		// Reset so that a remote item with a null thumbnail leaves with an empty display URL
		// through the early return below.
		displayUrl = "";
		if (useRemoteSource) {
			try {
				InetAddress address = app.getServerAddress();
				// The item path becomes the file part of an http URL on the server's host and
				// port.
				mediaUrl = new URL("http", address.getHostAddress(),
						app.getServerPort(), mediaUrl).toString();
				if (thumbnailUrl == null) {
					return;
				}

				String[] results = new String[2];
				if (mimeType.equals("audio/mp3")) {
					if (thumbnailUrl.equals("")) {
						results[1] = writeDefaultIcon(R.drawable.default_music, "music");
					} else {
						results = thumbnailUrl.split("file://");
					}
				} else {
					if (thumbnailUrl.equals("file://null")) {
						results[1] = writeDefaultIcon(R.drawable.default_video, "video");
					} else {
						results = thumbnailUrl.split("file://");
					}
				}
				displayUrl = new URL("http", address.getHostAddress(),
						app.getServerPort(), results[1]).toString();

				// For Roku and AirPlay, only the last path segment of both URLs is URL-encoded;
				// see encodeFileName.
				if (RendererManager.getInstance().getCurrentController() != null && (RendererManager.getInstance().getCurrentController().getServiceName().equals("Roku") ||RendererManager.getInstance().getCurrentController().getServiceName().equals("AirPlay"))) {
					mediaUrl = encodeFileName(mediaUrl);
		
					displayUrl = encodeFileName(displayUrl);

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			System.out.println(mediaUrl);
		} else {
			// A local item uses its thumbnail as it is. When that is null or empty, the default
			// icon's path is Base64-encoded (URL-safe, no line wraps) and used as the file part of
			// a server URL.
			displayUrl = thumbnailUrl;
			if (displayUrl == null || displayUrl.equals("")) {
				InetAddress address = app.getServerAddress();
				try {
					String albumIcon = "";
					// get icon name to distinguish music and video
					if (mimeType.equals("audio/mp3")) {
						albumIcon = writeDefaultIcon(R.drawable.default_music, "music");
					} else {
						albumIcon = writeDefaultIcon(R.drawable.default_video, "video");
					}
					displayUrl = new URL("http", address.getHostAddress(),
							app.getServerPort(), Base64.encodeToString(
									albumIcon.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE))
							.toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Set here as well as in onStartCommand, so a client that binds first can call methods
		// that use app.
		app = (GlobalStateApplication) getApplicationContext();
		Log.d(tag, "onBind");

		return binder;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; notification buttons and other screens
	 * reach the service through these broadcasts.
	 */
	private BroadcastReceiver receiver = new RemoteControlBroadcastReceiver(this);

	@Override
	public void onCreate() {
		Log.d(tag, "onCreate");
		super.onCreate();
		// Three of these actions are the ones sent by the notification's PendingIntents in
		// showNotification.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mirtastar.nas.photopagerviewchanged");
		filter.addAction("com.welvozo.nas.mainactivity.logout");
		filter.addAction("com.welvozo.nas.mainactivity.exit");
		filter.addAction("com.welvozo.nas.musicservicecommand.remoteplayer.togglepause");
		filter.addAction("com.welvozo.nas.remoteplayer.musicservicecommand.next");
		filter.addAction("com.welvozo.nas.notification_deleted_remote_player");
		filter.addAction("com.welvozo.nas.remoteplayer.toggle_notification");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// The receiver is removed first, so no broadcast arrives while the notification and the
		// status poll are being torn down.
		unregisterReceiver(receiver);
		cancelNotification();
		stopStatusTimer();
		Log.d(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		app = (GlobalStateApplication) getApplicationContext();
		PageType page = app.getCurrentPage();
		// The record of played indices is cleared on every start command.
		playedIndices.clear();
		System.out.println("onstartcommand remote player");

		if (intent != null) {
			try {
				if (page == PageType.PhotoPagerActivity) {
					// An earlier photo load is cancelled before the lists are refilled, so stale
					// pages are not added to the new list.
					if (photoLoadTask != null) {
						photoLoadTask.cancel(true);

					}

					pagerActivity = photoPagerInstance;
					currentIndex = DataCache.getInstance().getCurrentIndex();
					count = DataCache.getInstance().getCount();
					offset = DataCache.getInstance().getOffset();
					photoSource = DataCache.getInstance().getSourceType();
					folderPath = DataCache.getInstance().getFolderPath();
					useRemoteSource = DataCache.getInstance().isRemote();
					resumeOnSelect = DataCache.getInstance().isResume();

					// The list is copied rather than shared, so later changes in DataCache are not
					// seen until the next start command.
					photoItems.clear();
					photoItems.addAll(DataCache.getInstance().getItems());
					cancelNotification();
					totalCount = photoItems.size() + offset;
					mimeType = DataCache.getInstance().getMimeType();
					loadSlideshowInterval();
					// Only local photo lists are paged in from here; remote ones are used as
					// copied from DataCache.
					if (!useRemoteSource) {
						loadPhotoPage();
					}

				} else if ((page == PageType.VideoFragment && PlaybackQueue.getInstance().getItems().size() > 0)
						|| (page == PageType.Downloaded_VideoFragment && PlaybackQueue.getInstance().getItems().size() > 0)
						|| page == PageType.RemoteVideoPlayActivity) {
					if (slideshowActive) {
						stopSlideshow();
					}
					currentIndex = PlaybackQueue.getInstance().getCurrentIndex();
					useRemoteSource = PlaybackQueue.getInstance().isShuffled();
					repeat = PlaybackQueue.getInstance().isRepeat();
					if (videoItems != null) {
						videoItems.clear();
					}
					videoItems
							.addAll(PlaybackQueue.getInstance().getItems());
					playlistTotal = PlaybackQueue.getInstance().getTotalCount();
					mimeType = PlaybackQueue.getInstance().getName();
					if (repeat) {
						playItemAt(currentIndex);
					}

				} else if (page != PageType.RemoteVideoPlayActivity) {

					if (NowPlayingState.getInstance().getItems().size() > 0) {
						if (slideshowActive) {
							stopSlideshow();
						}
						currentIndex = NowPlayingState.getInstance().getIndex();
						count = NowPlayingState.getInstance().getCount();
						total = NowPlayingState.getInstance().getTotal();
						mediaType = NowPlayingState.getInstance().getPlayMode();
						folderPath = NowPlayingState.getInstance().getTitle();
						artist = NowPlayingState.getInstance().getArtist();
						useRemoteSource = NowPlayingState.getInstance().isShuffle();
						repeat = NowPlayingState.getInstance().isRepeat();
						playlist.clear();
						playlist
								.addAll(NowPlayingState.getInstance().getItems());

						playlistTotal = NowPlayingState.getInstance().getOffset();
						mimeType = NowPlayingState.getInstance().getAlbum();
						subtitle = "";

						repeatMode = getRepeatMode();
						playMode = getPlayMode();
						if (playlist != null) {
							for (int i = 0; i < playlist.size(); i++) {
								((MusicItem) playlist.get(i)).selected = false;
							}
						}
						sendStickyAction("com.welvozo.nas.playlistchanged");
						if (playlist.size() > 0) {
							playItemAt(currentIndex);
						}
						// MainActivity.instance must be set; any exception, this one included, is
						// caught below and only logged.
						MainActivity.instance.refreshList();
					}
				}

			} catch (Exception e) {
				System.out.println("error " + e.getMessage()
						+ " occured in onstarcommand in RemoteControlService.java");
			}

		}
		Log.d(tag, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// While a renderer is connected the service keeps running after all clients unbind, so
		// remote playback can go on.
		if (RendererManager.getInstance().getCurrentController() == null) {
			stopSelf();
		}

		Log.d(tag, "onUnbind");
		return super.onUnbind(intent);
	}

	public int getPosition() {
		// The cast truncates to int.
		return (int) position;
	}

	public int getDuration() {
		return (int) duration;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pausePlayback() {
		// Does nothing, not even redrawing the notification, when no media control has been
		// obtained yet.
		if (mediaControl != null) {
			mediaControl.pause(null);
			sendStickyAction("com.welvozo.nas.playstatechanged");
			playing = false;
			playStateDirty = false;
			finishedAndPlayNext = false;
			stopStatusTimer();
			showNotification();
		}
	}

	public void stopPlayback() {
		if (RendererManager.getInstance().getCurrentController() != null) {
			// Unlike pausePlayback, this reads the media control again from the current controller
			// before it stops.
			mediaControl = RendererManager.getInstance().getCurrentController().getMediaControl();
			if (mediaControl != null) {
				mediaControl.stop(null);
				sendStickyAction("com.welvozo.nas.playstatechanged");
				playing = false;
				playStateDirty = false;
				finishedAndPlayNext = false;
				stopStatusTimer();
				showNotification();
			}
		}
	}

	public void playOrResume() {

		// With a media control and repeat true, playback resumes and polling restarts, and an item
		// left pending at a list end is launched again. Otherwise repeat is switched on and
		// currentIndex is launched through playItemAt.
		if (mediaControl != null) {
			if (repeat) {
				mediaControl.play(null);
				sendStickyAction("com.welvozo.nas.playstatechanged");
				playing = true;
				startStatusTimer();

				if (pendingPlay) {
					playItemAt(currentIndex);
				}
			} else {
				repeat = true;
				playItemAt(currentIndex);
			}
		} else {
			repeat = true;
			playItemAt(currentIndex);
		}
		pendingPlay = false;
		showNotification();
	}

	public void playNext() {
		finishedAndPlayNext = true;
		System.out.println("next isFinishedAndPlayNext:" + finishedAndPlayNext);
		if (RendererManager.getInstance().getCurrentController() != null) {

			// In play mode 0 the index is read from the shared holder that matches the renderer's
			// media type, and it is incremented unless sequentialPlay is set. Other modes take
			// nextTrackIndex.
			if (getPlayMode() == 0) {
				if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music)) {
					currentIndex = NowPlayingState.getInstance().getIndex();
				} else {
					currentIndex = PlaybackQueue.getInstance().getCurrentIndex();
				}
				if (!MusicPlayActivity.sequentialPlay) {
					currentIndex++;
				}
				System.out.println("mPlayIndex in normal mode:" + currentIndex);
			} else {
				currentIndex = nextTrackIndex();
				System.out.println("mPlayIndex in shuffle mode:" + currentIndex);
			}
			// The saved start offset or total count is zeroed, so the next item does not reuse the
			// last one's value.
			if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music)) {
				NowPlayingState.getInstance().setOffset(0);
			} else if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Video)) {
				PlaybackQueue.getInstance().setTotalCount(0);
			}
			position = 0;
			if (mimeType.equals("audio/mp3")) {

				if (playMode == 0) {
					// Music in order: an index inside the list is played. Past the end, repeat
					// mode 1 wraps to 0. For example, with 5 songs, index 4 becomes 5, which wraps
					// to 0; in other modes playback stops and the index is left on 4 with
					// pendingPlay set.
					if (currentIndex < playlist.size()) {

						if (currentIndex != -1) {
							NowPlayingState.getInstance().setIndex(currentIndex);
							playItemAt(currentIndex);
						} else {
							if (playMode == 1) {
								if (playedIndices.size() > 0) {
									currentIndex = (Integer) playedIndices.get(playedIndices.size() - 1);
								}
								if (currentIndex < 0) {
									currentIndex = 0;
								}
							} else {
								currentIndex = playlist.size() - 1;
							}

							pendingPlay = true;
						}
					} else {

						if (getRepeatMode() == 1) {
							NowPlayingState.getInstance().setIndex(0);
							currentIndex = NowPlayingState.getInstance().getIndex();
							playItemAt(currentIndex);
						} else {
							if (playMode == 1) {
								if (playedIndices.size() > 0) {
									currentIndex = (Integer) playedIndices.get(playedIndices.size() - 1);
								}
							} else {
								if (getRepeatMode() == 0
										|| getRepeatMode() == 2) {
									if (playMode != 1) {
										currentIndex = playlist.size() - 1;
									}
								}
							}
							playStateDirty = false;
							finishedAndPlayNext = false;
							stopPlayback();
							System.out.println("1");
							pendingPlay = true;
							RendererManager.getInstance().getCurrentController().notifyStopped();
							cancelNotification();
							System.out.println("stop player!!!!");
						}
					}
				} else {
					// An index of -1 stops playback and moves the index back to the last entry in
					// playedIndices, or to 0 if that leaves it negative.
					if (currentIndex != -1) {
						NowPlayingState.getInstance().setIndex(currentIndex);
						playItemAt(currentIndex);
					} else {
						if (playedIndices.size() > 0) {
							currentIndex = (Integer) playedIndices.get(playedIndices.size() - 1);
						}
						if (currentIndex < 0) {
							currentIndex = 0;
						}
						stopPlayback();
						System.out.println("2");
						pendingPlay = true;
						RendererManager.getInstance().getCurrentController().notifyStopped();
						cancelNotification();
						System.out.println("stop player!!!!");
					}
				}
			} else {
				if (getPlayMode() == 0) {
					currentIndex = PlaybackQueue.getInstance().getCurrentIndex();
					// In normal mode the video index is read again here and incremented unless
					// sequentialPlay is set; shuffle mode keeps the index chosen above.
					if (!MusicPlayActivity.sequentialPlay) {
						currentIndex++;
					}
				}
				// Past the end of the videos, playback is paused rather than stopped, and the
				// index is left on the last video with pendingPlay set.
				if (currentIndex < videoItems.size()) {
					PlaybackQueue.getInstance().setCurrentIndex(currentIndex);
					playItemAt(currentIndex);
				} else {
					pausePlayback();
					RendererManager.getInstance().getCurrentController().notifyStopped();
					currentIndex = videoItems.size() - 1;
					pendingPlay = true;
				}
			}
		}
	}

	public void playPrevious() {
		if (RendererManager.getInstance().getCurrentController() != null) {
			if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music)) {
				NowPlayingState.getInstance().setOffset(0);
			} else if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Video)) {
				PlaybackQueue.getInstance().setTotalCount(0);
			}

			// Under 5000 the previous item is played; otherwise the current one restarts through
			// seek(0). For example, position 3200 at index 2 plays index 1, and position 7000
			// seeks to 0.
			if (getPosition() < 5000) {
				if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music)) {
					currentIndex = NowPlayingState.getInstance().getIndex();
					NowPlayingState.getInstance().setIndex(--currentIndex);
				} else if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Video)) {
					currentIndex = PlaybackQueue.getInstance().getCurrentIndex();
					PlaybackQueue.getInstance().setCurrentIndex(--currentIndex);
				}

				// The index is read back from the shared holder after it is decremented, so both
				// copies agree before the launch.
				if (currentIndex >= 0) {

					if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music)) {
						currentIndex = NowPlayingState.getInstance().getIndex();
					} else if (RendererManager.getInstance().getCurrentController().getMediaType()
							.equals(MediaType3.Video)) {
						currentIndex = PlaybackQueue.getInstance().getCurrentIndex();
					}
					playItemAt(currentIndex);
				} else if (repeatMode == 1 && mimeType.equals("audio/mp3")) {
					currentIndex = playlist.size() - 1;
					NowPlayingState.getInstance().setIndex(currentIndex);
					if (currentIndex >= 0) {
						playItemAt(NowPlayingState.getInstance().getIndex());
					}
				} else {
					currentIndex = 0;
					if (RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music)) {
						NowPlayingState.getInstance().setIndex(0);
					} else {
						PlaybackQueue.getInstance().setCurrentIndex(0);
					}
					position = 0;
					pausePlayback();
					RendererManager.getInstance().getCurrentController().notifyStopped();
					pendingPlay = true;
				}
			} else {
				seek(0);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getDisplayUrl() {
		return displayUrl;
	}

	public void showNotification() {

		// mimeType must be non-null. Only "audio/mp3" and "video/mp4" with a non-empty list and an
		// in-range index produce a notification.
		if (mimeType.equals("audio/mp3")) {
			if (playlist == null || playlist.size() <= 0) {
				return;
			}
		} else {
			if (mimeType.equals("video/mp4")) {
				if (videoItems == null || videoItems.size() <= 0) {
					return;
				}
			} else {
				return;
			}
		}
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.music_notification_view);

		// set play and pause button
		if (isPlaying()) {
			views.setImageViewResource(R.id.notification_togglepause,
					R.drawable.playaction_pause);
		} else {
			views.setImageViewResource(R.id.notification_togglepause,
					R.drawable.playaction_play);
		}

		if (mimeType.equals("audio/mp3")) {
			MusicItem mMusicItem = getCurrentMusicItem();
			if (mMusicItem == null) {
				return;
			}
			views.setTextViewText(R.id.notification_title, mMusicItem.getTitle());
			views.setTextViewText(R.id.notification_subtitle, mMusicItem.getAlbum());

		} else {
			MediaItem3 mVideoItem = getCurrentVideoItem();
			if (mVideoItem == null) {
				return;
			}
			views.setTextViewText(R.id.notification_title, mVideoItem.getId());
			views.setTextViewText(R.id.notification_subtitle, "");
		}
		Intent remotePlayerIntent = new Intent(
				"com.welvozo.nas.remoteplayer.toggle_notification");

		// All four PendingIntents use request code 0, but their intents have different actions, so
		// each is a separate PendingIntent.
		PendingIntent pendingRemotePlayer = PendingIntent.getBroadcast(this, 0,
				remotePlayerIntent, 0);

		Intent intent = new Intent("com.welvozo.nas.musicservicecommand.remoteplayer.togglepause");

		views.setOnClickPendingIntent(R.id.notification_togglepause,
				PendingIntent.getBroadcast(this, 0, intent, 0));

		Intent nextIntent = new Intent("com.welvozo.nas.remoteplayer.musicservicecommand.next");

		views.setOnClickPendingIntent(R.id.notification_next,
				PendingIntent.getBroadcast(this, 0, nextIntent, 0));

		Intent deleteIntent = new Intent("com.welvozo.nas.notification_deleted_remote_player");
		PendingIntent pendingDeleteintent = PendingIntent.getBroadcast(this, 0,
				deleteIntent, 0);

		// create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.statusbar_playing).setAutoCancel(false)
				.setDeleteIntent(pendingDeleteintent)
				.setContentIntent(pendingRemotePlayer).setContent(views);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Id 2 is also the id that cancelNotification removes.
		notificationManager.notify(2, builder.build());
	}

	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);

	}

	@Override
	public void resetPlayback() {
		super.resetPlayback();
		// the renderer's copy of the songs; the phone's player takes up NowPlayingState's list
		clearPlaylist();
		// Marking the renderer NotPlaying matters because playNext and playPrevious branch on its
		// media type.
		if (RendererManager.getInstance().getCurrentController() != null) {
			RendererManager.getInstance().getCurrentController().setMediaType(MediaType3.NotPlaying);

		}
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setRepeatMode(int mode) {
		// repeatMode is static, so this value is shared by every instance.
		RemoteControlService.repeatMode = mode;
	}

	public void seek(long pos) {
		// controller must be non-null whenever mediaControl is, and the seek is skipped when the
		// device lacks the Seek capability.
		if (mediaControl != null
				&& controller.getDevice().hasCapability(MediaControl.Seek)) {
			mediaControl.seek(pos, new SeekResponseListener(this));
		}
	}

	public void replaceVideoItems(List<MediaItem3> videoList) {
		// Clears first, so the list ends as an exact copy; videoList must be non-null.
		clearVideoItems();
		videoItems.addAll(videoList);
	}

	public void removeVideoItem(MediaItem3 mediaItem) {
		videoItems.remove(mediaItem);
	}

	public List getVideoItems() {
		return videoItems;
	}

	public void playItemAt(int position) {
		// prepareItem always runs, but the renderer gets the item only when repeat is true.
		finishedAndPlayNext = true;
		System.out.println("playPos isFinishedAndPlayNext:"
				+ finishedAndPlayNext);

		prepareItem(position);
		if (repeat) {
			playRemoteMedia();
		}
	}

	public void resumeOrStart() {
		// With no renderer connected a slideshow timer always starts. With one connected it starts
		// only while autoStart is true, unless the old page is resumed.
		if (RendererManager.getInstance().getCurrentController() != null) {// device
													// connected
			if (resumeOnSelect && currentIndex == DataCache.getInstance().getCurrentIndex()) {// resume
																	// old
																	// image
																	// page
				showPhoto();
			} else {// show slideshow from new image page
				if (autoStart) {
					startSlideshow();
				}

			}
		} else {
			startSlideshow();
		}

	}

	public void startSlideshow() {
		// Both timers are cancelled before the new slideshow timer starts, so there is only one
		// tick source.
		if (slideshowTimer != null) {
			slideshowTimer.cancel();
		}
		if (connectionTimer != null) {
			connectionTimer.cancel();
		}

		startSlideshowTimer();

	}

	public void stopSlideshow() {
		if (slideshowTimer != null) {
			slideshowTimer.cancel();
		}
		if (connectionTimer != null) {
			connectionTimer.cancel();
		}

		// Only the flag is cleared here; the pager's own slideshow state is left as it is.
		setSlideshowActive(false);

	}

	public void setSlideshowActive(boolean slideshowActive) {
		this.slideshowActive = slideshowActive;
	}

	public void clearVideoItems() {
		videoItems.clear();
	}

	public boolean isSlideshowActive() {
		return slideshowActive;
	}

	public void showPhoto() {

		// Readies the renderer for a photo: Roku is left alone, DIAL and Chromecast are left
		// playing, AirPlay is paused, and any other type is stopped.
		if (RendererManager.getInstance().getCurrentController() != null) {
			if (!RendererManager.getInstance().getCurrentController().getServiceName().equals("Roku")) {
				if (RendererManager.getInstance().getCurrentController().getServiceName().equals("DIAL")
						|| RendererManager.getInstance().getCurrentController().getServiceName().equals("DIAL, Chromecast")
						|| RendererManager.getInstance().getCurrentController().getServiceName().equals("Chromecast")) {
					restartPending = false;
				} else {
					// stop player when play slide show
					if (RendererManager.getInstance().getCurrentController().getServiceName().equals("AirPlay")) {
						pausePlayback();
						restartPending = false;
					} else {
						stopPlayback();
						System.out.println("3");
						restartPending = false;
					}
				}
			}
		}

		controller = RendererManager.getInstance().getCurrentController();
		autoStart = false;

		if (RendererManager.getInstance().getCurrentController() != null) {

			// The index comes from DataCache and is not checked against the list it is used on.
			int index = DataCache.getInstance().getCurrentIndex();
			String photoUrl = "";
			// The pager and a running slideshow read from the service's own copy. Otherwise the
			// photo comes from DataCache, and an empty list returns without sending anything.
			if (app.getCurrentPage() == PageType.PhotoPagerActivity) {
				photoUrl = photoItems.get(index).getFilePath();
				photoItems.get(index).prepare();
				photoItems.get(index).refresh();

			} else {
				if (slideshowActive) {
					photoUrl = photoItems.get(index).getFilePath();
					photoItems.get(index).prepare();
					photoItems.get(index).refresh();

				} else {

					if (DataCache.getInstance().getItems() != null
							&& DataCache.getInstance().getItems().size() > 0) {
						photoUrl = ((PhotoItem) DataCache.getInstance().getItems().get(index)).getFilePath();
						((PhotoItem) DataCache.getInstance().getItems().get(index)).prepare();
						((PhotoItem) DataCache.getInstance().getItems().get(index)).refresh();
					} else {
						return;
					}

				}
			}
			InetAddress address = app.getServerAddress();
			// Without a server address the slideshow is stopped, but the photo path is still sent
			// as it is.
			if (address != null) {
				if (useRemoteSource) {
					try {
						photoUrl = new URL("http", address.getHostAddress(),
								app.getServerPort(), photoUrl).toString();
						System.out.println(photoUrl);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

				}
			} else {
				if (slideshowActive) {
					if (app.getCurrentPage() == PageType.PhotoPagerActivity) {
						pagerActivity.stopSlideshow();
					} else {
						stopSlideshow();
					}

				}
			}
			if (controller.getMediaPlayer() != null) {
				// The connection timer starts before displayImage, so its 20-second count covers
				// the launch.
				startConnectionTimer();
				MediaInfo mediaInfo = new MediaInfo.Builder(photoUrl,
						"image/jpeg").build();

				controller.getMediaPlayer().displayImage(mediaInfo,
						new PhotoLaunchListener(this));

				DataCache.getInstance().setCurrentIndex(index);
			}
		}

	}

	public void subscribePlayState() {
		// mediaControl must be non-null here; the status poll starts together with the play-state
		// subscription.
		mediaControl.subscribePlayState(playStateListener);
		startStatusTimer();
	}

	public void stopStatusTimer() {
		// playing is cleared only when a poll was actually running.
		if (timer != null) {
			timer.cancel();
			timer = null;
			playing = false;
		}
	}

	protected String encodeFileName(String uriInString) {
		String newName = "";
		int folderSlash = uriInString.lastIndexOf("/");
		try {
			newName = URLEncoder.encode(
					uriInString.substring(folderSlash + 1, uriInString.length()),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out
			.println("error:"
					+ e
					+ " occured in encodeUri function in RemoteControlService.java");
		}
		return uriInString.substring(0, folderSlash + 1) + newName;
	}

	/**
	 * A launch the renderer refused for good: a music item is marked broken and the player screen
	 * is told.
	 */
	void handleLaunchFailure(int index) {
		// The broken mark is applied only for music with an index inside the playlist; the failure
		// broadcast is sent in every case.
		if ("audio/mp3".equals(mimeType) && index >= 0 && index < playlist.size()) {
			((MusicItem) playlist.get(index)).broken = true;
		}
		sendStickyAction("com.welvozo.nas.play_fail");
	}

	/**
	 * After a seek, succeeded or not, the position is fetched at once.
	 */
	void onSeekFinished() {
		if (mediaControl != null) {
			mediaControl.getPosition(positionListener);
		}
	}

	/**
	 * Refills the service's lists from the shared playlists.
	 */
	void restorePlaylists() {
		// Each list is replaced only when its shared source is non-null.
		if (NowPlayingState.getInstance().getItems() != null) {
			playlist.clear();
			playlist.addAll(NowPlayingState.getInstance().getItems());
		}
		if (PlaybackQueue.getInstance().getItems() != null) {
			videoItems.clear();
			videoItems.addAll(PlaybackQueue.getInstance().getItems());
		}
	}

	/**
	 * Ends the media session on the renderer: the launch session is closed, polling stops and the
	 * notification goes.
	 */
	void releasePlayer() {
		if (launchSession != null) {
			// Closed with no listener, so the result of closing is not seen.
			launchSession.close(null);
			launchSession = null;
		}
		mediaControl = null;
		playing = false;
		stopStatusTimer();
		cancelNotification();
	}

	/**
	 * Connects again to the renderer last used, when there is one.
	 */
	void reconnectRenderer() {
		// Uses the controller stored by the last playRemoteMedia or showPhoto, not the current one
		// from RendererManager.
		if (controller != null) {
			controller.connect();
		}
	}
}
