/*
 * Keeps the music playlist and works out which playlist index plays next through a shuffled order
 * of indices. playMode, repeatMode and skipPending are static, so all instances and callers share
 * them. buildShuffleOrder must run before nextTrackIndex reads shuffleOrder, either through
 * setPlayMode(1) or the player-visible check in nextTrackIndex. onBind returns null, so the
 * service offers no binding.
 */
package com.welvozo.nas;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WelvoZoService extends Service {
    // When set, the next call to nextTrackIndex keeps the current position
    public static boolean skipPending = false;
    public static int playMode = 0;
    public static int repeatMode = 0;

    public List playlist = new ArrayList();
    public List shuffleOrder;
    public List playedIndices;

    // Position in shuffleOrder of the item playing in shuffle mode.
    public int playlistIndex = 0;
    public  int currentIndex = 0;

    public WelvoZoService() {
        playedIndices = new ArrayList();
    }

    public void clearPlaylist() {
        if(playlist != null) {
            playlist.clear();
        }
    }

    public void setPlayMode(int mode) {
        // Only mode 1 rebuilds the order, not reversed and without repeat, so index 0 is left out
        // of it; other modes just store the value.
        playMode = mode;

        if(playMode == 1) {
            buildShuffleOrder(false, false);
        }
    }

    public void removeItem(MusicItem mi) {
        // Removes the first element equal to mi. shuffleOrder is not rebuilt, so its indices still
        // describe the list as it was.
        playlist.remove(mi);
    }

    public void sendStickyAction(String action) {
        Intent intent = new Intent(action);
        sendStickyBroadcast(intent);
    }

    public void setPlaylist(List playlist) {
        // The items are copied into the service's own list, but NowPlayingState gets the caller's
        // list. Pass a list other than getPlaylist(), because the clear runs before the copy.
        clearPlaylist();
        this.playlist.addAll(playlist);
        NowPlayingState.getInstance().setItems(playlist);
    }

    /**
     * Fills indices min..max. Reversed without repeat gives 0..n-1. Not reversed gives 1..n-1
     * without repeat and 0..n-1 with it. Reversed with repeat sets both to -1, and that single
     * entry is then set to 0. For n = 4, not reversed and no repeat, the result is a shuffle of 1,
     * 2, 3. An empty playlist gives an empty order in every case except reversed with repeat.
     */
    public void buildShuffleOrder(boolean reversed, boolean repeat) {
        int max;
        int min;

        if(reversed) {
            if(repeat) {
                max = -1;
                min = -1;
            } else {
                max = playlist.size() - 1;
                min = 0;
            }
        } else {
            if(repeat) {
                min = 0;
            } else {
                min = 1;
            }
            max = playlist.size() - 1;
        }

        shuffleOrder = new ArrayList();

        for(int i=min;i<=max;i++) {
            shuffleOrder.add(Integer.valueOf(i));
        }

        Collections.shuffle(shuffleOrder);

        // reshuffle until the order does not start with the highest index
        if(shuffleOrder.size() >= 2) {
            while(((Integer) shuffleOrder.get(0)).intValue() == max) {
                Collections.shuffle(shuffleOrder);
            }
            
        } else if(shuffleOrder.size() == 1) {
            shuffleOrder.set(0, Integer.valueOf(0));
        }

        // -1 makes the next increment in nextTrackIndex land on position 0, and the played history
        // starts over with the new order.
        playlistIndex = -1;
        playedIndices.clear();
    }

    /**
     * Ends the current session: no item is current and the shuffle history starts over.
     */
    public void resetPlayback() {
        // playlistIndex and shuffleOrder keep their values.
        currentIndex = 0;
        playedIndices.clear();
    }

    public List getPlaylist() {
        return playlist;
    }

    public void appendToPlaylist(List list) {
        // Adds to the service's list, passes that same list to NowPlayingState and sends a sticky
        // playlist-changed broadcast, which setPlaylist does not send.
        playlist.addAll(list);
        NowPlayingState.getInstance().setItems(playlist);
        sendStickyAction("com.welvozo.nas.playlistchanged");
    }

    /**
     * Returns a playlist index, or -1. A set player-visible flag rebuilds the order reversed
     * without repeat and clears the flag. A pending skip is consumed without advancing the
     * position. In range, the entry at the position is returned. Past the end with repeatMode 1, a
     * new order over 0..n-1 is built and its first entry returned. For example, a rebuild followed
     * by a pending skip leaves the position at -1.
     */
    public int nextTrackIndex() {
    	int nextMusicIndex = -1;
    	if(MusicPlayActivity.isVisible)
    	{
    		buildShuffleOrder(true, false);
    		MusicPlayActivity.isVisible = false;
    	}
    	
    	if(WelvoZoService.skipPending) {
            WelvoZoService.skipPending = false;
            
        } else {
        	++playlistIndex;
        	
        }
    	
        // Prints each entry; a shuffleOrder that was never built throws NullPointerException here.
        for (Object object : shuffleOrder) {
			System.out.println("nextMusicIndex:" + object);
		}
        
        if (playlistIndex < shuffleOrder.size() && playlistIndex >= 0) {
        	
        	nextMusicIndex = (Integer) shuffleOrder.get(playlistIndex);
        	
        } else if(repeatMode == 1) {
            buildShuffleOrder(false, true);
            playlistIndex = 0;
            if(!shuffleOrder.isEmpty()) {
                nextMusicIndex = (Integer) shuffleOrder.get(playlistIndex);
            }
        }
    	
        
        return nextMusicIndex;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getPlaylistSize() {
        return playlist.size();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
