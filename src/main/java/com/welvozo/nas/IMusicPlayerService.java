/*
 * Declares the remote interface of a music playback service, covering playlist editing, transport
 * control, position and state queries, and the repeat and shuffle settings. It extends IInterface,
 * and every method throws RemoteException. Callers can therefore reach it across a process
 * boundary, and must handle any call failing when the service is unreachable.
 */
package com.welvozo.nas;

import android.os.IInterface;
import android.os.RemoteException;

import com.welvozo.util.MusicItem;

import java.util.List;

public interface IMusicPlayerService extends IInterface {

    public void setPlaylist(List items) throws RemoteException;

    public void clearPlaylist() throws RemoteException;

    public List getPlaylist() throws RemoteException;

    public void addItem(MusicItem item) throws RemoteException;

    public void removeItem(int index) throws RemoteException;

    public int getItemId(int index) throws RemoteException;

    public MusicItem getCurrentItem() throws RemoteException;

    public int getPlaylistSize() throws RemoteException;

    public void release() throws RemoteException;

    public void stop() throws RemoteException;

    public void pause() throws RemoteException;

    public void resume() throws RemoteException;

    public void next() throws RemoteException;

    public void previous() throws RemoteException;

    /**
     * setPlaylistAt and appendPlaylist add an int-offset form and an append form to setPlaylist;
     * all three take untyped Lists.
     */
    public void setPlaylistAt(List items, int offset) throws RemoteException;

    public void appendPlaylist(List items) throws RemoteException;

    public int getPosition() throws RemoteException;

    public int getDuration() throws RemoteException;

    public int getBufferPercent() throws RemoteException;

    public int getPlaybackState() throws RemoteException;

    public boolean isPlaying() throws RemoteException;
    
    public String getCurrentTitle() throws RemoteException;
    
    public String getCurrentArtist() throws RemoteException;
    
    public String getCurrentAlbum() throws RemoteException;
    
    public String getCurrentPath() throws RemoteException;

    public void setPlaybackIndex(int index) throws RemoteException;

    public void seekTo(int pos) throws RemoteException;

    /**
     * Repeat and shuffle are set here as int modes and also as booleans through setModes, while
     * isLooping is read apart from getRepeatMode.
     */
    public void setRepeatMode(int nextRepeatMode) throws RemoteException;

    public void setShuffleMode(int nextShuffleMode) throws RemoteException;

    public int getRepeatMode() throws RemoteException;

    public int getShuffleMode() throws RemoteException;

    public int getSessionId() throws RemoteException;

    public void skipForward() throws RemoteException;

    public void skipBackward() throws RemoteException;

    public void setModes(boolean repeatmode, boolean shufflemode) throws RemoteException;

    public boolean isLooping() throws RemoteException;

    public boolean isItemCached(int offset) throws RemoteException;
}
