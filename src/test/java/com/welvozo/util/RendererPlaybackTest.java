/*
 * Each test starts by declaring one renderer for discovery and binding RemoteControlService and
 * MusicService into the app. It then connects the renderer through RendererDialog and queues three
 * songs of known length in NowPlayingState before the service starts the first one. The tests
 * drive playback through the service, the music screen's buttons and volume broadcasts, then read
 * the renderer's side back through its MediaControl and VolumeControl capabilities. Work from the
 * renderer lands on the main looper, so the helpers poll with waitFor and idle the looper between
 * checks. Broadcasts the app sent are checked with sent.
 */
package com.welvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageButton;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.nas.MainActivity;
import com.welvozo.nas.MusicPlayActivity;
import com.welvozo.nas.MusicService;
import com.welvozo.nas.RemoteControlService;
import com.welvozo.nas.RemoteVideoPlayActivity;
import com.zyxel.zCloud.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Casting to a TV renderer (the Connect SDK stand-in, renderer declared by the connectsdk.renderers
 * property) through the app's own classes: the renderer dialog finds and connects it, the remote
 * control service plays its queue on it, and the player screens hear of it by broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class RendererPlaybackTest {
	/**
	 * The duration registered for every track, so running the clock past it ends a track.
	 */
	static final long TRACK_MS = 4000;

	Application app;
	MainActivity main;
	BroadcastActions controller;
	ConnectableDevice tv;
	RemoteControlService service;
	List<MusicItem> songs = new ArrayList<MusicItem>();

	/**
	 * Polls up to 300 times, 10 ms apart (about three seconds), running main-looper work between
	 * tries. It then fails if the condition still does not hold.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.call());
		// answers the renderer posted along with the change
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The URL the renderer is playing now, read from its DeviceService capability.
	 */
	String media() {
		return tv.getCapability(DeviceService.class).getMediaUrl();
	}

	/**
	 * Asks the renderer for its volume when volume is true, or for its position otherwise, and
	 * waits for an answer. An error comes back as the ServiceCommandError itself.
	 */
	Object ask(final boolean volume) throws Exception {
		final Object[] answer = new Object[1];
		MediaControl.PositionListener listener = new MediaControl.PositionListener() {
			public void onSuccess(Object o) { answer[0] = o; }
			public void onError(ServiceCommandError e) { answer[0] = e; }
		};
		if (volume) {
			tv.getCapability(VolumeControl.class).getVolume(new VolumeControl.VolumeListener() {
				public void onSuccess(Object o) { answer[0] = o; }
				public void onError(ServiceCommandError e) { answer[0] = e; }
			});
		} else {
			tv.getCapability(MediaControl.class).getPosition(listener);
		}
		waitFor(new Callable<Boolean>() { public Boolean call() { return answer[0] != null; } });
		return answer[0];
	}

	/**
	 * Keeps only the first status the subscription reports, so later changes do not overwrite the
	 * answer being waited on.
	 */
	MediaControl.PlayStateStatus state() throws Exception {
		final Object[] answer = new Object[1];
		tv.getCapability(MediaControl.class).subscribePlayState(new MediaControl.PlayStateListener() {
			public void onSuccess(Object o) { if (answer[0] == null) answer[0] = o; }
			public void onError(ServiceCommandError e) { answer[0] = e; }
		});
		waitFor(new Callable<Boolean>() { public Boolean call() { return answer[0] != null; } });
		return (MediaControl.PlayStateStatus) answer[0];
	}

	/**
	 * Waits until the renderer's media URL equals the file path of the song at index.
	 */
	void playingSong(final int index) throws Exception {
		waitFor(new Callable<Boolean>() { public Boolean call() { return songs.get(index).getFilePath().equals(media()); } });
	}

	@Before
	public void connectAndQueue() throws Exception {
		// Declares a renderer as name, then service type; the dialog then finds exactly this one.
		System.setProperty(DiscoveryManager.RENDERERS_PROPERTY, "Living room TV|DLNA");
		app = RuntimeEnvironment.getApplication();
		// the screens bind the two services in this process
		service = Robolectric.buildService(RemoteControlService.class).create().get();
		// Any bindService for this intent gets this instance's binder, so the screens and the test
		// drive the same service object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RemoteControlService.class),
				new ComponentName(app, RemoteControlService.class), service.onBind(new Intent()));
		MusicService music = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
				new ComponentName(app, MusicService.class), music.onBind(new Intent()));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// discover: the dialog lists the phone itself and the declared renderer
		final RendererDialog dialog = new RendererDialog(main);
		waitFor(new Callable<Boolean>() { public Boolean call() { return dialog.renderers.size() == 2; } });
		// The phone's own row holds null rather than a device.
		assertNull(dialog.renderers.get(0));
		tv = (ConnectableDevice) dialog.renderers.get(1);
		assertEquals("Living room TV", tv.getFriendlyName());

		// connect: a tap on its row
		dialog.adapter.getView(1, null, dialog.listView).performClick();
		// Connecting finishes on the main looper, so the looper is idled before the controller is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		controller = RendererManager.getInstance().getCurrentController();
		assertNotNull(controller);
		assertTrue(tv.isConnected());
		assertEquals("DLNA", controller.getServiceName());
		assertTrue(sent(BroadcastActions.ACTION_CONNECTED));

		for (int i = 0; i < 3; i++) {
			String url = "http://127.0.0.1:9/music/song" + i + ".mp3";
			// Registers a TRACK_MS duration for each URL with the metadata shadow, so a track's
			// length is known without a real file.
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
					MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(TRACK_MS));
			songs.add(new MusicItem(url, "http://127.0.0.1:9/art/" + i + ".jpg", "Song " + i, "Album", "Artist", "4", false, false));
		}
		// The queue gets a copy, so the test's own songs list stays the expected order.
		NowPlayingState.getInstance().setItems(new ArrayList<MusicItem>(songs));
		NowPlayingState.getInstance().setIndex(0);
		NowPlayingState.getInstance().setOffset(0);
		NowPlayingState.getInstance().setRepeat(true);
		NowPlayingState.getInstance().setAlbum("audio/mp3");

		// Both modes start at 0. The later tests show that repeat mode 0 stops past the end,
		// repeat mode 1 wraps to the first track, and play mode 1 shuffles.
		service.setRepeatMode(0);
		service.setPlayMode(0);
		// The start command plays index 0 of the queue on the connected renderer, and setup waits
		// until song 0 is its media.
		service.onStartCommand(new Intent(), 0, 1);
		playingSong(0);
	}

	@After
	public void disconnect() {
		// Stops the service's status timer so it does not keep running into the next test.
		service.stopStatusTimer();
		// Disconnects only if a controller is still present; lostRendererIsReported has already
		// removed it.
		if (RendererManager.getInstance().getCurrentController() != null)
			RendererManager.getInstance().getCurrentController().disconnect();
		shadowOf(Looper.getMainLooper()).idle();
		System.clearProperty(DiscoveryManager.RENDERERS_PROPERTY);
	}

	/**
	 * True if the application shadow recorded any broadcast with this action during the test.
	 */
	boolean sent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	@Test
	public void playPauseSeekVolumeOnTheRenderer() throws Exception {
		// Setup started song 0, so the renderer is playing and the track change has been
		// broadcast.
		assertEquals(MediaControl.PlayStateStatus.Playing, state());
		assertEquals(controller, RendererManager.getInstance().getCurrentController());
		assertEquals(MediaType3.Music, controller.getMediaType());
		assertTrue(sent("com.welvozo.nas.metachanged"));

		service.pausePlayback();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaControl.PlayStateStatus.Paused, state());
		assertFalse(service.isPlaying());

		// Seeking while paused: the position reads 1500 and stays there after one second of looper
		// time.
		service.seek(1500);
		assertEquals(Long.valueOf(1500), ask(false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("paused stays put", Long.valueOf(1500), ask(false));

		service.playOrResume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying());
		assertEquals(MediaControl.PlayStateStatus.Playing, state());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After resuming, one second of looper time moves the position from 1500 to 2500.
		assertEquals(Long.valueOf(2500), ask(false));

		// the video screen's receiver sets the renderer's volume from the volume dialog's level
		RemoteVideoPlayActivity video = Robolectric.buildActivity(RemoteVideoPlayActivity.class).setup().get();
		int max = ((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		app.sendBroadcast(new Intent(VolumeDialog.ACTION_VOLUME_CHANGED).putExtra("curr_volume", max / 2));
		shadowOf(Looper.getMainLooper()).idle();
		// The screen sends stream steps from 0 to max, and the renderer holds a fraction. For
		// example, if max were 15, step 7 would read back as 7 / 15, about 0.467.
		assertEquals((float) (max / 2) / max, (Float) ask(true), 0.0001f);
		// The controller keeps the step count, not the fraction.
		assertEquals(max / 2, controller.getVolume());
		// Volume up at max still reads 1.0 on the renderer.
		app.sendBroadcast(new Intent(VolumeDialog.ACTION_VOLUME_UP).putExtra("curr_volume", max));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("capped at the maximum", 1f, (Float) ask(true), 0.0001f);
		// The video screen finishes when it receives this action.
		app.sendBroadcast(new Intent("com.mirtastar.nas.remotevideoactivity_finish"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
	}

	@Test
	public void musicScreenButtonsDriveTheRenderer() throws Exception {
		MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen stays open while the renderer's queue is running.
		assertFalse(screen.isFinishing());
		// Next, then previous, move the renderer to song 1 and back to song 0.
		screen.findViewById(R.id.music_next_btn).performClick();
		playingSong(1);
		screen.findViewById(R.id.music_previous_btn).performClick();
		playingSong(0);

		// the launched song plays, so the first press pauses
		ImageButton play = (ImageButton) screen.findViewById(R.id.music_start_btn);
		screen.findViewById(R.id.music_start_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaControl.PlayStateStatus.Paused, state());
		// While paused the button shows the play drawable, compared by the resource it was created
		// from.
		assertEquals(R.drawable.playaction_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaControl.PlayStateStatus.Playing, state());
		assertEquals("the play-state broadcast turns the button to pause", R.drawable.playaction_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void queueOrderNextPreviousAndTheEnd() throws Exception {
		// previous on the first track without repeat stays on the first track
		service.playPrevious();
		// The index is read at once; staying on song 0 leaves nothing to wait for.
		assertEquals(0, NowPlayingState.getInstance().getIndex());
		service.playNext();
		playingSong(1);
		service.playNext();
		playingSong(2);
		// early in a track previous goes back one track
		service.playPrevious();
		playingSong(1);
		// a finished track moves on by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 100));
		playingSong(2);
		// past the end without repeat the renderer stops and the screens are told
		service.playNext();
		// Idle is the renderer's state once it has stopped.
		waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return state() == MediaControl.PlayStateStatus.Idle; } });
		assertTrue(sent(BroadcastActions.ACTION_REMOTE_STOPPED));
		// with repeat-all it wraps to the first track
		service.setRepeatMode(1);
		service.playNext();
		playingSong(0);
	}

	@Test
	public void shufflePlaysEveryTrackOnce() throws Exception {
		// Play mode 1 is shuffle.
		service.setPlayMode(1);
		List<String> heard = new ArrayList<String>();
		// Song 0 was already heard from setup, so two more skips must reach the other two songs.
		heard.add(media());
		for (int i = 0; i < 2; i++) {
			final String before = media();
			service.playNext();
			// Each skip waits until the media URL differs from the one before it.
			waitFor(new Callable<Boolean>() { public Boolean call() { return !before.equals(media()); } });
			heard.add(media());
		}
		List<String> all = new ArrayList<String>();
		for (MusicItem song : songs)
			all.add(song.getFilePath());
		// Sorted, the heard URLs must equal song0, song1 and song2 in order, so no track repeats
		// and none is missed.
		Collections.sort(heard);
		assertEquals(all, heard);
	}

	@Test
	public void lostRendererIsReported() throws Exception {
		// Disconnects the device itself rather than going through the controller.
		tv.disconnect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent(BroadcastActions.ACTION_DISCONNECTED));
		assertTrue("a lost renderer is shown once by the player screens", BroadcastActions.deviceDisconnected);
		// The static flag is reset so a later test starts with no loss reported.
		BroadcastActions.deviceDisconnected = false;
		// The lost renderer's controller is dropped from the manager, so teardown finds none to
		// disconnect.
		assertTrue(RendererManager.getInstance().getControllers().isEmpty());
	}
}
