/*
 * Drives playback for MusicService with two pairs of players: a platform MediaPlayer pair and an
 * FFmpeg pair. The static MusicService.started flag picks the pair: true uses mediaPlayer and
 * nextMediaPlayer, false uses ffmpegPlayer and nextFFmpegPlayer. setDataSource prepares the
 * current track, and setNextDataSource preloads the following one on the next player with its own
 * listeners. playNextMusic then swaps the two, so the old current player is reused for the next
 * preload. Most of the coordination with the listener classes runs through static MusicService
 * fields such as nearEnd, completionRequested, loadingCancelled, prepared, flag and count.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import wseemann.media.FFmpegMediaPlayer;

/**
 * Holds the current and preloaded players of both engines, together with the listener instances
 * registered on them.
 */
@SuppressLint("TrulyRandom")
class MultiPlayer {
	/**
	 * Temporary holders for the outgoing current player during the swap in playNextMusic; that
	 * player then becomes the new next player.
	 */
	private MediaPlayerCompletionWrapper formerPlayer;
	private FFmpegCompletionWrapper formerFFmpegPlayer;

	/**
	 * Only one of these two current players is used at a time, chosen by MusicService.started; the
	 * FFmpeg one can be null if it could not be created.
	 */
	MediaPlayerCompletionWrapper mediaPlayer;
	FFmpegCompletionWrapper ffmpegPlayer;
	/**
	 * These players preload the following track, and playNextMusic moves them into the current
	 * slots.
	 */
	MediaPlayerCompletionWrapper nextMediaPlayer;
	FFmpegCompletionWrapper nextFFmpegPlayer;
	/**
	 * The listener objects are created once in the constructor and re-registered on whichever
	 * player is being prepared, so the same instances serve both players of a pair.
	 */
	MediaPlayer.OnErrorListener mediaErrorListener;
	FFmpegMediaPlayer.OnErrorListener ffmpegErrorListener;
	FFmpegMediaPlayer.OnErrorListener nextFFmpegErrorListener;
	MediaPlayer.OnErrorListener nextMediaErrorListener;
	MediaPlayer.OnPreparedListener mediaPreparedListener;
	FFmpegMediaPlayer.OnPreparedListener ffmpegPreparedListener;
	MediaPlayer.OnPreparedListener nextMediaPreparedListener;
	FFmpegMediaPlayer.OnPreparedListener nextFFmpegPreparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	FFmpegMediaPlayer.OnCompletionListener ffmpegCompletionListener;
	MediaPlayer.OnBufferingUpdateListener bufferingListener;
	FFmpegMediaPlayer.OnBufferingUpdateListener ffmpegBufferingListener;

	/**
	 * Download task for remote 'mid' items; a new task replaces the field on each download.
	 */
	private MediaFileDownloadTask midTask;
	/**
	 * URL last given to setDataSource for a non-mid track; 'mid' items leave it unchanged.
	 */
	String currentUrl;
	private Handler handler;
	/**
	 * Playlist position last passed to setDataSource.
	 */
	private int index;
	final MusicService service;

	/**
	 * Both MediaPlayer wrappers are created directly. The FFmpeg wrappers are created inside
	 * blocks that catch Error as well as Exception, so a failed construction leaves the field null
	 * and the constructor carries on.
	 */
	public MultiPlayer(MusicService service) {
		this.service = service;
		mediaPlayer = new MediaPlayerCompletionWrapper();
		nextMediaPlayer = new MediaPlayerCompletionWrapper();
		currentUrl = "";
		index = 0;
		mediaErrorListener = new MediaPlayerErrorListener(this);
		ffmpegErrorListener = new FfmpegErrorListener(this);
		nextFFmpegErrorListener = new FfmpegNextErrorListener(this);
		nextMediaErrorListener = new NextMediaPlayerErrorListener(this);
		mediaPreparedListener = new MediaPlayerPreparedListener(this);
		ffmpegPreparedListener = new FfmpegPreparedListener(this);
		nextMediaPreparedListener = new NextMediaPlayerPreparedListener(this);
		nextFFmpegPreparedListener = new NextFfmpegPreparedListener(this);
		completionListener = new MediaCompletionListener(this);
		ffmpegCompletionListener = new FFmpegCompletionListener(this);
		bufferingListener = new MediaBufferingListener(this);
		ffmpegBufferingListener = new BufferingProgressListener(this);
		try {
			ffmpegPlayer = new FFmpegCompletionWrapper();
		} catch (Error e) {
			System.out
					.println("got "
							+ e
							+ " when try to create current FFmpegPlayer's instance in in Multiplayer constructor MultiPlayer class.");
		} catch (Exception e) {
			System.out
					.println("got "
							+ e
							+ " when try to create current FFmpegPlayer's instance in in Multiplayer constructor MultiPlayer class.");
		}

		try {
			nextFFmpegPlayer = new FFmpegCompletionWrapper();
		} catch (Error e) {
			System.out
					.println("got "
							+ e
							+ " when try to create next FFmpegPlayer's instance in in Multiplayer constructor MultiPlayer class.");
		} catch (Exception e) {
			System.out
					.println("got "
							+ e
							+ " when try to create next FFmpegPlayer's instance in in Multiplayer constructor MultiPlayer class.");
		}

		mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
		nextMediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
		// Gives the next MediaPlayer the same audio session id as mediaPlayer, so both players run
		// under one session across swaps.
		nextMediaPlayer.setAudioSessionId(getAudioSessionId());
		// If nextFFmpegPlayer could not be created, this call throws a NullPointerException, which
		// is caught and logged.
		try {
			nextFFmpegPlayer.setWakeMode(service,
					PowerManager.PARTIAL_WAKE_LOCK);
		} catch (Error e) {
			System.out
					.println("got "
							+ e
							+ " when try to create next FFmpegPlayer's instance in in Multiplayer constructor MultiPlayer class.");
		} catch (Exception e) {
			System.out
					.println("got "
							+ e
							+ " when try to set wake mode in current ffmpeg player in in Multiplayer constructor MultiPlayer class.");
		}
		try {
			nextFFmpegPlayer.setAudioSessionId(getAudioSessionId());
		} catch (Error e) {
			System.out
					.println("got "
							+ e
							+ " when try to create next FFmpegPlayer's instance in in Multiplayer constructor MultiPlayer class.");
		} catch (Exception e) {
			System.out
					.println("got "
							+ e
							+ " when try to set setAudioSessionId in current ffmpeg player in in Multiplayer constructor MultiPlayer class.");
		}
	}

	/**
	 * Resets the player and points it at a local file or an http(s) URL. It then registers the
	 * current-track listeners and starts asynchronous preparation, which reports back through
	 * mediaPreparedListener or mediaErrorListener. For network sources outside favorites, it first
	 * checks the server; when the server is down it sets error 503, stops playback, broadcasts
	 * loading_cancel and returns without preparing.
	 */
	@SuppressLint("TrulyRandom")
	void setDataSourceMedia(MediaPlayer player, String url) {
		try {
			boolean netAlive = false;
			// reset puts the player back into its idle state, the only state in which MediaPlayer
			// accepts setDataSource.
			player.reset();
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				try {
					player.setDataSource(service, Uri.fromFile(new File(url)));
				} catch (Exception e) {
					// When the local file cannot be set as the source, MusicBrokenTask is started
					// on MusicService.executor.
					new MusicBrokenTask(this).executeOnExecutor(
							MusicService.executor, new String[0]);
					System.out
							.println("error "
									+ e
									+ " occured when play downloaded file in setDataSourceImpl_MediaPlayer function in MusicService.java");
				}
				System.out.println("play downloaded file");
			} else {
				try {
					// Favorites skip the server check, so netAlive stays false, but the guard
					// below lets them through.
					if (!service.isFavorite()) {
						netAlive = HttpConnection.isNasOnline(AppSession
								.getInstance().getServerUrl());
					}
				} catch (Exception e) {
					// An exception from the check is handled like an unreachable server.
					if (!service.isFavorite()) {
						GlobalStateApplication.setErrorCode(503);
						service.stopPlayback();
						service.broadcastState("com.welvozo.nas.loading_cancel");
					}
				}
				if (!netAlive && !service.isFavorite()) {
					GlobalStateApplication.setErrorCode(503);
					service.stopPlayback();
					service.broadcastState("com.welvozo.nas.loading_cancel");
					System.out.println("network got problem");
					return;
				} else {
					if (url.startsWith("https://")) {
						if (url.startsWith("https://")) {
							// the NAS may present a certificate that is not in the system store
							TrustManager[] trustManager = { new TrustAllManager2(
									this) };
							SSLContext sslContext = null;
							try {
								sslContext = SSLContext.getInstance("TLS");
								sslContext.init(null, trustManager,
										new SecureRandom());
								HttpsURLConnection
										.setDefaultSSLSocketFactory(sslContext
												.getSocketFactory());
							} catch (Exception e) {
							}
						}
					}
				}
				player.setDataSource(service, Uri.parse(url));
			}
			// Listeners are registered on every call because this object may have been preloaded
			// as the next player with the next-track listeners.
			player.setOnCompletionListener(completionListener);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(mediaPreparedListener);
			player.setOnErrorListener(mediaErrorListener);
			player.setOnBufferingUpdateListener(bufferingListener);
			player.prepareAsync();
		} catch (IOException e) {
			System.out
					.println("IOException in setDataSourceImpl function in MusicService.java");
		} catch (IllegalArgumentException e) {
			System.out
					.println("IllegalArgumentException in setDataSourceImpl function in MusicService.java");
		} catch (Exception e) {
			System.out
					.println("Exception in setDataSourceImpl function in MusicService.java");
		}
	}

	/**
	 * FFmpeg version of setDataSourceMedia. It parses local paths with Uri.parse as well, runs the
	 * server check even for favorites (only the failure handling is skipped for them), and does no
	 * TLS setup.
	 */
	void setDataSourceFFmpeg(FFmpegMediaPlayer player, String url) {

		// This reset sits outside the try, so anything it throws reaches the caller; setDataSource
		// catches only Error around this call.
		player.reset();
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				System.out.println("ff next is download ");
			} else {
				boolean netAlive = false;
				try {
					netAlive = HttpConnection.isNasOnline(AppSession
							.getInstance().getServerUrl());
				} catch (Exception e) {
					if (!service.isFavorite()) {
						GlobalStateApplication.setErrorCode(503);
						service.stopPlayback();
						service.broadcastState("com.welvozo.nas.loading_cancel");
					}
				}
				if (!netAlive && !service.isFavorite()) {
					GlobalStateApplication.setErrorCode(503);
					service.stopPlayback();
					service.broadcastState("com.welvozo.nas.loading_cancel");
					System.out.println("network got problem");
					return;
				}
				System.out.println("ff next is online ");
			}

			player.setDataSource(service, Uri.parse(url));
			player.setOnCompletionListener(ffmpegCompletionListener);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC); 
			player.setOnPreparedListener(ffmpegPreparedListener);
			player.setOnErrorListener(ffmpegErrorListener);
			player.setOnBufferingUpdateListener(ffmpegBufferingListener);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			System.out
					.println("error:"
							+ e
							+ " occured in setDataSourceImpl_FFMpegPlayer function in MusicService.java");
		} catch (SecurityException e) {
			System.out
					.println("error:"
							+ e
							+ " occured in setDataSourceImpl_FFMpegPlayer function in MusicService.java");
		} catch (IllegalStateException e) {
			System.out
					.println("error:"
							+ e
							+ " occured in setDataSourceImpl_FFMpegPlayer function in MusicService.java");
		} catch (IOException e) {
			System.out
					.println("error:"
							+ e
							+ " occured in setDataSourceImpl_FFMpegPlayer function in MusicService.java");
		}

	}

	/**
	 * Preloads the following track into the given player. It uses the same local/network split and
	 * offline handling as setDataSourceMedia, but registers the next-track prepared and error
	 * listeners and does no https setup.
	 */
	void setNextDataSourceMedia(MediaPlayer player, String url) {
		try {
			boolean netAlive = false;
			player.reset();
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				try {
					player.setDataSource(service, Uri.fromFile(new File(url)));
				} catch (Exception e) {
					// When a local next file cannot be set as the source, PlayNextTask is started
					// on the executor.
					new PlayNextTask(this).executeOnExecutor(
							MusicService.executor, new String[0]);
					System.out
							.println("error "
									+ e
									+ " occured when prepare next downloaded file in setDataSourceImpl_MediaPlayer_next function in MusicService.java");
				}
				System.out.println("next is download");
			} else {
				try {
					if (!service.isFavorite()) {
						netAlive = HttpConnection.isNasOnline(AppSession
								.getInstance().getServerUrl());
					}
				} catch (Exception e) {
					if (!service.isFavorite()) {
						GlobalStateApplication.setErrorCode(503);
						service.stopPlayback();
						service.broadcastState("com.welvozo.nas.loading_cancel");
					}
				}

				if (!netAlive && !service.isFavorite()) {
					GlobalStateApplication.setErrorCode(503);
					service.stopPlayback();
					service.broadcastState("com.welvozo.nas.loading_cancel");
					System.out.println("network got problem");
					return;
				}
				player.setDataSource(service, Uri.parse(url));
				System.out.println("next is online ");
			}

			player.setAudioStreamType(AudioManager.STREAM_MUSIC); 

			// Cleared before preparing; playNext2 and both completion listeners swap to the next
			// player only while loadingCancelled is true.
			MusicService.loadingCancelled = false;
			MusicService.shuffleMode = false;
			// No buffering listener is registered here, so a preloading player does not write
			// service.position; playNextMusic adds it after the swap.
			player.setOnPreparedListener(nextMediaPreparedListener);
			player.setOnErrorListener(nextMediaErrorListener);
			// The shared completion listener is already in place when this player becomes current.
			player.setOnCompletionListener(completionListener);
			player.prepareAsync();

		} catch (IOException e) {
			System.out
					.println("IOException in setDataSourceImpl_next function in MusicService.java");
		} catch (IllegalArgumentException e) {
			System.out
					.println("IllegalArgumentException in setDataSourceImpl_next function in MusicService.java");
		} catch (Exception e) {
			System.out
					.println("Exception in setDataSourceImpl_next function in MusicService.java");
		}
	}

	/**
	 * FFmpeg version of setNextDataSourceMedia. Here reset runs only after the network check
	 * passes, and shuffleMode is not touched. Exceptions other than the two caught ones reach
	 * setNextDataSource, which catches Exception and Error.
	 */
	void setNextDataSourceFFmpeg(FFmpegMediaPlayer player, String url) {
		try {

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				System.out.println("next is download ");
			} else {
				boolean netAlive = false;
				try {
					netAlive = HttpConnection.isNasOnline(AppSession
							.getInstance().getServerUrl());
				} catch (Exception e) {
					if (!service.isFavorite()) {
						GlobalStateApplication.setErrorCode(503);
						service.stopPlayback();
						service.broadcastState("com.welvozo.nas.loading_cancel");
					}
				}
				if (!netAlive && !service.isFavorite()) {
					GlobalStateApplication.setErrorCode(503);
					service.stopPlayback();
					service.broadcastState("com.welvozo.nas.loading_cancel");
					System.out.println("network got problem");
					return;
				}
				System.out.println("next is online ");
			}
			player.reset();
			player.setDataSource(service, Uri.parse(url));
			player.setAudioStreamType(AudioManager.STREAM_MUSIC); 

			MusicService.loadingCancelled = false;
			player.setOnPreparedListener(nextFFmpegPreparedListener);
			player.setOnErrorListener(nextFFmpegErrorListener);
			player.setOnCompletionListener(ffmpegCompletionListener);
			player.prepareAsync();
		} catch (IOException e) {
			System.out
					.println("IOException in setDataSourceImpl_next function in MusicService.java");
		} catch (IllegalArgumentException e) {
			System.out
					.println("IllegalArgumentException in setDataSourceImpl_next function in MusicService.java");
		}
	}

	/**
	 * Seeks the active player and returns the requested position. It returns -1 when the FFmpeg
	 * seek throws an Exception, and the unchanged position when it throws an Error. Example:
	 * seek(30000) returns 30000, or -1 after an IllegalStateException on the FFmpeg path. On the
	 * MediaPlayer path an exception reaches the caller.
	 */
	public int seek(int whereto) {
		if (MusicService.started) {
			mediaPlayer.seekTo(whereto);
		} else {
			try {
				ffmpegPlayer.seekTo(whereto);
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in seek function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in seek function in MultiPlayer class.");
				whereto = -1;
			}
		}

		return whereto;
	}

	/**
	 * Starts whichever current player MusicService.started selects; failures are only logged, so
	 * callers cannot tell whether playback began.
	 */
	public void start2() {

		if (MusicService.started) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				System.out.println("start():" + e.getMessage());
			}
		} else {
			try {
				ffmpegPlayer.start();
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in start() function in MultiPlayer class.");
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	}

	/**
	 * Only the MediaPlayer gets the volume, even when the FFmpeg pair is active.
	 */
	public void setVolume(float vol) {
		mediaPlayer.setVolume(vol, vol);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Loads the current track at playlist position index. When no remote controller is active, it
	 * first deselects the item at currentIndex. It then sends remote 'mid' items to
	 * MediaFileDownloadTask, local 'mid' files to the MediaPlayer whatever started says, and other
	 * types to the player that started selects.
	 */
	public void setDataSource(String url, int index) {
		// The size check skips the deselect when currentIndex is past the end; e.g. with 3 items
		// and currentIndex 3, nothing is deselected.
		if (RendererManager.getInstance().getCurrentController() == null
				&& service.currentIndex < service.playlist.size()) {
			((MusicItem) service.playlist.get(service.currentIndex)).selected = false;
			service.broadcastState("com.welvozo.nas.playlistchanged");
		}

		this.index = index;
		if (service.getMusicItemByPosition(index).getType()
				.equalsIgnoreCase("mid")) {
			// Any URL beginning with 'http' takes the download path.
			if (url.startsWith("http") || url.startsWith("https")) {
				midTask = new MediaFileDownloadTask(this);
				midTask.executeOnExecutor(
						MusicService.executor,
						new String[] {
								url,
								service.downloadDescription,
								service.getMusicItemByPosition(index).getTitle(),
								"yes" });
			} else {
				setDataSourceMedia(mediaPlayer, url);
			}
		} else {
			if (MusicService.started == true) {
				setDataSourceMedia(mediaPlayer, url);
			} else {
				try {
					setDataSourceFFmpeg(ffmpegPlayer, url);
				} catch (Error e) {
					System.out
							.println("got "
									+ e
									+ " when try to use current FFmpegPlayer's instance in setDataSource function in MultiPlayer class.");
				}
			}
			currentUrl = url;
		}
		// Repeat mode 2 turns on looping for the MediaPlayer even when the FFmpeg player is the
		// active one.
		if (WelvoZoService.repeatMode == 2) {
			mediaPlayer.setLooping(true);
		}

	}

	/**
	 * Has an effect only on the MediaPlayer path, where it also clears shuffleMode; on the FFmpeg
	 * path the call does nothing.
	 */
	public void setLooping(boolean looping) {
		if (MusicService.started == true) {
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(looping);
			}
			MusicService.shuffleMode = false;
			System.out.println("set loop");
		}
	}

	/**
	 * Resets rather than stops, so the active player goes back to idle and needs a new data source
	 * before it can play again.
	 */
	public void stop2() {
		if (MusicService.started) {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.reset();
				}

			} catch (Exception e) {
				System.out
						.println("error:"
								+ e
								+ " occured when playing music through media player in stop function in MusicService.java");
			}
		} else {
			try {
				if (ffmpegPlayer != null) {
					ffmpegPlayer.reset();
				}
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in stop() function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got:"
								+ e
								+ "  when playing music through ffmpeg player in stop function in MusicService.java");
			}
		}

	}

	/**
	 * Preloads the track at playlist position index into the next player of the active pair; a
	 * null url does nothing. Routing mirrors setDataSource, except that currentUrl is not updated.
	 */
	public void setNextDataSource(String url, int index) {

		if (url != null) {
			if (service.getMusicItemByPosition(index).getType()
					.equalsIgnoreCase("mid")) {
				if (url.startsWith("http") || url.startsWith("https")) {
					midTask = new MediaFileDownloadTask(this);
					midTask.executeOnExecutor(
							MusicService.executor,
							new String[] {
									url,
									service.downloadDescription,
									service.getMusicItemByPosition(index)
											.getTitle(), "no" });
				} else {
					setNextDataSourceMedia(nextMediaPlayer, url);
				}
			} else {
				if (MusicService.started == true) {
					setNextDataSourceMedia(nextMediaPlayer, url);
				} else {
					try {
						setNextDataSourceFFmpeg(nextFFmpegPlayer, url);
					} catch (Error e) {
						System.out
								.println("got "
										+ e
										+ " in setNextDataSource function in MultiPlayer class.");
					} catch (Exception e) {
						System.out
								.println("got "
										+ e
										+ " in setNextDataSource function in MultiPlayer class.");
					}
				}
			}
			// In repeat mode 2 the next MediaPlayer is also set to loop, so it keeps looping once
			// swapped in.
			if (WelvoZoService.repeatMode == 2) {
				nextMediaPlayer.setLooping(true);
			}
		}
	}

	/**
	 * Resets, releases and nulls only the current player of the active pair; the next player and
	 * the other pair are left as they are.
	 */
	public void release2() {
		stop2();
		if (MusicService.started) {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

			} catch (Exception e) {
				System.out
						.println("error:"
								+ e
								+ " occured when playing music through media player in release function in MusicService.java");
			}
		} else {
			try {
				if (ffmpegPlayer != null) {
					ffmpegPlayer.release();
					ffmpegPlayer = null;
				}
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in release() function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got "
								+ e
								+ " when playing music through ffmpeg player in release function in MusicService.java");
			}
		}
	}

	/**
	 * Pauses the active current player only while it reports playing, so a player that is already
	 * paused or only prepared is not touched.
	 */
	public void pause2() {
		if (MusicService.started) {
			if (service.player.mediaPlayer != null
					&& service.player.mediaPlayer
							.isPlaying()) {
				try {
					mediaPlayer.pause();

				} catch (Exception e) {
					System.out
							.println("error:"
									+ e
									+ " occured when playing music through media player in pause function in MusicService.java");
				}
			}
		} else {
			try {
				if (service.player.ffmpegPlayer != null
						&& service.player.ffmpegPlayer
								.isPlaying()) {
					ffmpegPlayer.pause();
				}
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in pause() function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got "
								+ e
								+ " when playing music through ffmpeg player in pause function in MusicService.java");
			}
		}
	}

	/**
	 * Handles a skip to the next track. It sets completionRequested so the completion listener
	 * will act. If prepared and loadingCancelled are both true, it fires the current player's
	 * onCompletion directly. Otherwise it stops the current player, sets nextPending and
	 * broadcasts a loading state.
	 */
	public void playNext2() {

		MusicService.completionRequested = true;
		// the next track is prepared (NextMediaPlayerPreparedListener): it plays at once
		if (MusicService.prepared && MusicService.loadingCancelled == true) {
			if (MusicService.started) {
				// onCompletion is called directly on the wrapper, without waiting for the track to
				// end.
				mediaPlayer.onCompletion(mediaPlayer);
			} else {
				try {
					ffmpegPlayer.onCompletion(ffmpegPlayer);
				} catch (Error e) {
					System.out
							.println("got "
									+ e
									+ " when try to use current FFmpegPlayer's instance in if statement in playNext() function in MultiPlayer class.");
				} catch (Exception e) {
					System.out
							.println("got"
									+ e
									+ " when playing music through ffmpeg player in playNext function in MusicService.java");
					return;
				}
			}
			// Cleared so that a second skip before another preload is ready takes the
			// stop-and-wait path below.
			MusicService.prepared = false;
			return;
		}
		if (MusicService.started) {
			// Unlike the FFmpeg branch, this stop has no try, so an exception from it reaches the
			// caller.
			mediaPlayer.stop();
			if (nextMediaPlayer == null) {
				return;
			}
		} else {
			try {
				ffmpegPlayer.stop();
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in else statement in playNext() function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got "
								+ e
								+ " when playing music through ffmpeg player in playNext function in MusicService.java");
				return;
			}

			if (nextFFmpegPlayer == null) {
				return;
			}
		}

		// it plays once prepared (NextMediaPlayerPreparedListener)
		MusicService.nextPending = true;
		service.broadcastState("com.welvozo.nas.loading");
	}

	/**
	 * Swaps the players. It stops the current player, promotes the next player to current, and
	 * keeps the old current one as the new next player, so the two objects alternate roles from
	 * track to track. It then resumes playback, moves the buffering listener, recomputes
	 * currentIndex from nextPlayIndex, asks setNextMusic for the following track, and broadcasts
	 * metadata and play-state changes.
	 */
	public void playNextMusic() {

		if (MusicService.started) {

			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			if (nextMediaPlayer == null)
				return;

		} else {

			if (ffmpegPlayer != null) {
				ffmpegPlayer.stop();
			}

			if (nextFFmpegPlayer == null)
				return;

		}

		// the prepared next player becomes the current one
		if (MusicService.started) {
			// The outgoing player is kept so it can be reused for the next preload.
			formerPlayer = mediaPlayer;
			mediaPlayer = nextMediaPlayer; 
		} else {
			formerFFmpegPlayer = ffmpegPlayer;
			ffmpegPlayer = nextFFmpegPlayer;
		}

		// resumePlayer runs after the swap, when the current field already refers to the promoted
		// player.
		service.resumePlayer();

		if (MusicService.started) {
			// Buffering updates move to the new current player; next players are prepared without
			// a buffering listener.
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		} else {
			try {
				ffmpegPlayer.setOnBufferingUpdateListener(ffmpegBufferingListener);
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in else statement in playNextMusic function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got:"
								+ e
								+ " when playing music through ffmpeg player in else statement in playNextMusic function in MusicService.java");
				return;
			}
		}
		if (MusicService.started) {
			// The former current player becomes the next player for the following setNextMusic
			// preload.
			nextMediaPlayer = formerPlayer;
		} else {
			nextFFmpegPlayer = formerFFmpegPlayer;
		}

		// When a removal leaves nextPlayIndex one past the end, the index is clamped to the last
		// item; e.g. with size 4 and nextPlayIndex 4, currentIndex becomes 3.
		if (MusicPlayActivity.removeRequested
				&& MusicService.nextPlayIndex == service.playlist.size()) {
			service.currentIndex = service.playlist.size() - 1;
			MusicPlayActivity.removeRequested = false;
		} else if (service.getPlaylistSize() == 0) {
			if (MusicPlayActivity.removeRequested
					&& MusicService.nextPlayIndex > 0) {
				// A pending removal lowers nextPlayIndex by one, e.g. from 5 to 4; an index of 0
				// is left alone.
				MusicService.nextPlayIndex--;
				System.out.println("removed index:"
						+ MusicService.nextPlayIndex);
			}
			if (MusicService.nextPlayIndex != -1) {
				service.currentIndex = MusicService.nextPlayIndex;
			}
		} else {
			if (MusicPlayActivity.removeRequested
					&& MusicService.nextPlayIndex > 0) {
				MusicService.nextPlayIndex--;
				System.out.println("removed index:"
						+ MusicService.nextPlayIndex);
			}
			service.currentIndex = MusicService.nextPlayIndex;
		}

		// Keeps the shared NowPlayingState index in step with the service.
		NowPlayingState.getInstance().setIndex(service.currentIndex);

		// setNextMusic runs only after currentIndex has been updated.
		service.setNextMusic();

		service.broadcastState("com.welvozo.nas.metachanged");
		service.broadcastState("com.mirtastar.nas.playstatechanged");

		// Clears the switching flag once the swap and the broadcasts are done.
		MusicService.switching = false;

	}

	/**
	 * Returns the duration of the active player and caches it in MusicService.flag, which
	 * getPosition uses for its near-end test. While the player is not playing, or if the FFmpeg
	 * call fails, the last cached value is returned; that value may belong to an earlier track. On
	 * the MediaPlayer path an exception reaches the caller.
	 */
	public int getDuration() {
		if (MusicService.started) {

			if (mediaPlayer.isPlaying()) { 
				MusicService.flag = mediaPlayer
						.getDuration();
				return MusicService.flag;
			}
		} else {
			try {
				if (ffmpegPlayer.isPlaying()) { 
					MusicService.flag = ffmpegPlayer
							.getDuration();
					return MusicService.flag;
				}
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in duration function in MultiPlayer class.");
			} catch (Exception e) {
				System.out
						.println("got "
								+ e
								+ " occured when playing music through ffmpeg player in duration function in MusicService.java");
			}
		}
		return MusicService.flag;
	}

	/**
	 * Returns the current position and caches it in MusicService.count. It sets nearEnd when the
	 * position is within 5000 of the cached duration in flag. Example: flag 180000 and count
	 * 176000 give 4000 <= 5000, so nearEnd becomes true.
	 */
	public int getPosition() {
		// -1 is returned when a player call throws, or on the FFmpeg path when the player is null.
		int result = -1;

		// The MediaPlayer path reads the position only while playing, skips the near-end test in
		// repeat mode 2, and never clears nearEnd. The FFmpeg path reads the position in any state
		// and clears nearEnd when farther than 5000 from the end.
		if (MusicService.started) {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) { 
					MusicService.count = mediaPlayer
							.getCurrentPosition();
					if (MusicService.flag - MusicService.count <= 5000
							&& WelvoZoService.repeatMode != 2) {
						MusicService.nearEnd = true;

					}
				}
				result = MusicService.count;
			} catch (Exception e) {
				System.out.println("exceptionMediaPlayer:" + e.getMessage());
			}
		} else {
			try {
				if (ffmpegPlayer != null) {
					MusicService.count = ffmpegPlayer.getCurrentPosition();
					if (MusicService.flag - MusicService.count <= 5000) {
						MusicService.nearEnd = true;
					} else {
						MusicService.nearEnd = false;
					}
					result = MusicService.count;
				}
			} catch (Error e) {
				System.out
						.println("got "
								+ e
								+ " when try to use current FFmpegPlayer's instance in position function in MultiPlayer class.");
			} catch (Exception e) {
				System.out.println("exceptionFFmpeg:" + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Returns -1 once release2 has nulled mediaPlayer.
	 */
	public int getAudioSessionId() {
		return (mediaPlayer != null ? mediaPlayer.getAudioSessionId() : -1);
	}

}
