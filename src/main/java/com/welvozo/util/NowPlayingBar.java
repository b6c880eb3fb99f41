/*
 * Static glue between screens and MusicService. bindPlayer starts and binds the service and
 * remembers each connection so unbindPlayer can release it later. The static field player holds
 * the IMusicPlayerService that every now-playing listener calls, and nothing is wired while it is
 * null. showNowPlaying fills the bar in the current Activity with the title, album art and
 * playback buttons. It also records that Activity so hideNowPlaying can reach the same bar. The
 * static drag fields are shared with NowPlayingTouchListener. The remaining methods format times
 * and pass library queries through to MusicApi.
 */
package com.welvozo.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.net.MusicApi;
import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.nas.IMusicPlayerService;
import com.welvozo.nas.MusicService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class NowPlayingBar {
	/**
	 * These drag fields are written by NowPlayingTouchListener during a drag, and showNowPlaying
	 * resets dragOffset to 0.
	 */
	static float touchStartX = 0;
	static float touchCurrentX = 0;
	static float dragOffset = 0;
	/**
	 * formatTime empties this builder before each use, so one result does not run into the next.
	 */
	private static StringBuilder formatBuilder = new StringBuilder();
	private static Formatter timeFormatter = new Formatter(formatBuilder, Locale.getDefault());
	private static final Object[] formatArgs = new Object[5];
	public static IMusicPlayerService player = null;
    /**
     * Keyed by the ContextWrapper that bindPlayer creates for each call. unbindPlayer finds an
     * entry through the wrapper kept in the returned ContextHolder.
     */
    private static HashMap<Context, ServiceConnectionWrapper> boundConnections = new HashMap<Context, ServiceConnectionWrapper>();	
	
	/** Starts the music service when no renderer is active and binds to it */
    public static ContextHolder bindPlayer(final Activity activity, final ServiceConnection callback, GlobalStateApplication application) {
		// An Activity hosted inside a parent Activity binds through that parent.
		Context parent = activity.getParent();
		if (null == parent) {
			parent = activity;
		}
		ContextWrapper cw = new ContextWrapper(parent);
		// The service is started only when no renderer controller is active. Because bindService
		// below passes flags 0 and not BIND_AUTO_CREATE, the binding connects only if the service
		// is already running.
		if(RendererManager.getInstance().getCurrentController() == null) {
			cw.startService(new Intent(cw, MusicService.class));
		}
		
        ServiceConnectionWrapper sb = new ServiceConnectionWrapper(callback);
        // If the bind fails, nothing is recorded and null is returned, so callers must check for
        // null before unbinding.
        if (cw.bindService((new Intent()).setClass(cw, MusicService.class),sb, 0)) {
            boundConnections.put(cw, sb);
            return new ContextHolder(cw);
        }
		return null;
    }
	
	/**
	 * Same as the full overload, with no connection callback.
	 */
	public static ContextHolder bindPlayer(final Activity activity, GlobalStateApplication application) {
		return bindPlayer(activity, null, application);
	}
	
	public static String queryTitle(int page_size, int page_index, String keyword) {
		return MusicApi.searchTracks(page_size, page_index, keyword);
	}

	/**
	 * The pattern %2$d:%5$02d uses only the total minutes and the two-digit seconds remainder, so
	 * hours fold into minutes. For example, 3725 s gives "62:05" and 59 s gives "0:59".
	 */
	public static String formatTime(Context ctx, int secs){
		int hours, mins;
		formatBuilder.setLength(0);
		hours = secs / 3600;
		mins = secs / 60;
		formatArgs[0] = hours;
		formatArgs[1] = mins;
		formatArgs[2] = mins % 60;
		formatArgs[3] = secs;
		formatArgs[4] = secs % 60;
		String  result =  timeFormatter.format("%2$d:%5$02d", formatArgs).toString();
		return result;
	}
	
	
	/**
	 * Maps the browse type to a MusicApi request. The keyword is used only by INNERARTIST and
	 * INNERFOLDER, which both fetch folder songs. Any other type returns "".
	 */
	public static String queryTitleByType(MediaType type, int page_size, int page_index, String keyword) {
		String json = "";
		switch (type) {
		case SONG:
			json = MusicApi.getAllSongs(page_size, page_index);
			break;
		case ARTIST:
			json = MusicApi.getParentArtists(page_size, page_index);
			break;
		case INNERARTIST:
			json = MusicApi.getFolderSongs(page_size, page_index, keyword);
			break;
		case FOLDER:
			json = MusicApi.getParentFolders(page_size, page_index);
			break;
		case INNERFOLDER:
			json = MusicApi.getFolderSongs(page_size, page_index, keyword);
			break;
		}
		return json;
	}
	
	public static void stopPlayback() {
		if (null != player) {
			try {
				player.stop();
			} catch (final RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Calls pause only while the player reports that it is playing. The activity parameter is not
	 * read.
	 */
	public static void pausePlayback(final Activity activity) {
		if (null != player) {
			try {
				if (player.isPlaying()) {
					player.pause();
				}
			} catch (final RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
    /**
     * A null holder, or one whose wrapper is no longer recorded, is ignored. Removing the entry
     * before unbinding means a second call with the same holder does nothing.
     */
    public static void unbindPlayer(ContextHolder ctx) {
    	if (null != ctx) {
	    	ContextWrapper cw = ctx.context;
	        ServiceConnectionWrapper sb = boundConnections.remove(cw);
	        if (sb != null) {
	            cw.unbindService(sb);
	            if (boundConnections.isEmpty()) {
	            }
	        }
    	}
    }

	public static void hideNowPlaying() {
		// The bar is looked up in the Activity last passed to showNowPlaying. When there is no
		// such Activity or it has no bar view, nothing happens.
		View nowPlaying = (GlobalStateApplication.currentActivity != null) ? GlobalStateApplication.currentActivity.findViewById(R.id.nowplaying) : null;
		if (nowPlaying != null) {
			try {
				nowPlaying.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	public static void showNowPlaying(final Activity context) {
        View nowPlaying = context.findViewById(R.id.nowplaying);
        // The Activity is recorded before the early return, so hideNowPlaying targets this screen
        // even when the bar is not filled in.
        GlobalStateApplication.currentActivity = context;
        final SlideController nowPlayingBar = SlideController.getInstance(nowPlaying);
        dragOffset = 0;

        if (null == nowPlaying || null == player) {
        	return;
        }
		// The drag and tap handling is attached before any remote call, so it is in place even if
		// filling the bar fails.
		nowPlaying.setOnTouchListener(new NowPlayingTouchListener(context, context, nowPlayingBar));
		try {
			TextView titleText = (TextView) nowPlaying.findViewById(R.id.nowplaying_title);
			ImageView icon = (ImageView) nowPlaying.findViewById(R.id.nowplaying_icon);
			// With a non-empty playlist the bar shows the current title and art, wires the main
			// button listeners and becomes visible and clickable. With an empty playlist the title
			// and art are cleared, a second set of listeners is attached, and the visibility is
			// left unchanged.
			if (player.getPlaylist().size() > 0) {
				String title = player.getCurrentTitle();
				titleText.setText(title);
				ImageLoader.getInstance().displayImage(player.getCurrentPath(), icon, GlobalStateApplication.getDefaultMusicOptions());
				final ImageButton playPause = (ImageButton) nowPlaying.findViewById(R.id.nowplaying_play);
				final ImageButton pre = (ImageButton) nowPlaying.findViewById(R.id.nowplaying_back);
				final ImageButton next = (ImageButton) nowPlaying.findViewById(R.id.nowplaying_next);
				// The button shows the action a tap will perform: pause while playing, play
				// otherwise.
				if (player.isPlaying()) {
					playPause.setImageResource(R.drawable.playaction_pause);
				} else {
					playPause.setImageResource(R.drawable.playaction_play);
				}
				playPause.setOnClickListener(new PlayPauseClickListener(playPause));
				pre.setOnClickListener(new BackClickListener());
				next.setOnClickListener(new NextClickListener());
				
				nowPlaying.setVisibility(View.VISIBLE);
				nowPlaying.setOnClickListener(new OpenPlayerClickListener());
			} else {
				titleText.setText("");
				ImageLoader.getInstance().displayImage("", icon, GlobalStateApplication.getDefaultMusicOptions());
				final ImageButton playPause = (ImageButton) nowPlaying.findViewById(R.id.nowplaying_play);
				final ImageButton pre = (ImageButton) nowPlaying.findViewById(R.id.nowplaying_back);
				final ImageButton next = (ImageButton) nowPlaying.findViewById(R.id.nowplaying_next);
				if (player.isPlaying()) {
					playPause.setImageResource(R.drawable.playaction_pause);
				} else {
					playPause.setImageResource(R.drawable.playaction_play);
				}
				playPause.setOnClickListener(new PlayPauseClickListener2(playPause));
				pre.setOnClickListener(new PreviousClickListener());
				next.setOnClickListener(new NextClickListener2());
			}
		} catch (final RemoteException ex) {
			// Any failed remote call hides the bar, rather than leaving it half filled.
			nowPlaying.setVisibility(View.GONE);
		}
	}
}
