/*
 * Turns each player command into a synchronous Binder transaction on the wrapped IBinder. Every
 * method starts a request with args(), which writes the interface token, then appends its
 * arguments in a fixed order. It hands the parcel to call(), which sends it, recycles it, checks
 * the reply for a service exception and returns the reply. Helpers read at most one value from the
 * reply and recycle it. Booleans travel as ints, and an optional MusicItem travels as a presence
 * flag followed by its fields.
 */
package com.welvozo.nas;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welvozo.util.MusicItem;

import java.util.List;

/**
 * Client side of the music player Binder interface, for a service in another process: each call
 * is parceled under the transaction code MusicPlayServiceStub unpacks it with.
 */
class MusicPlayServiceProxy implements IMusicPlayerService {
    /**
     * Written at the head of every request by args(); it must match the descriptor the service
     * side uses for this interface.
     */
    private static final String DESCRIPTOR = "com.welvozo.nas.IMusicPlayService";

    private final IBinder remote;

    MusicPlayServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel args() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Sends the call and returns the reply, past its exception header; the caller recycles it.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        // The reply is obtained before the transaction so it can be handed back. Flag 0 makes
        // transact block until the service has answered. readException rethrows any exception the
        // service wrote into the reply, so a returned parcel holds only the result.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw e;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled in every case, so no caller may touch its parcel after
            // call().
            data.recycle();
        }
    }

    private void run(int code) throws RemoteException {
        // No arguments and no result: the reply is recycled unread.
        call(code, args()).recycle();
    }

    private void runWithInt(int code, int value) throws RemoteException {
        Parcel data = args();
        data.writeInt(value);
        call(code, data).recycle();
    }

    private void runWithList(int code, List items) throws RemoteException {
        Parcel data = args();
        // writeTypedList writes the count, then each item; a null list goes out as count -1.
        data.writeTypedList(items);
        call(code, data).recycle();
    }

    private int getInt(int code) throws RemoteException {
        Parcel reply = call(code, args());
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private String getString(int code) throws RemoteException {
        Parcel reply = call(code, args());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    public void setPlaylistAt(List items, int offset) throws RemoteException {
        Parcel data = args();
        // The list goes first, then the offset, and the reading side must take them in this order.
        data.writeTypedList(items);
        data.writeInt(offset);
        call(1, data).recycle();
    }

    public boolean isPlaying() throws RemoteException {
        // Booleans come back as ints, and any nonzero value is true.
        return getInt(2) != 0;
    }

    public void pause() throws RemoteException {
        run(3);
    }

    public void next() throws RemoteException {
        run(4);
    }

    public void previous() throws RemoteException {
        run(5);
    }

    public void setPlaybackIndex(int index) throws RemoteException {
        runWithInt(6, index);
    }

    public void stop() throws RemoteException {
        run(7);
    }

    public void resume() throws RemoteException {
        run(8);
    }

    public void setPlaylist(List items) throws RemoteException {
        runWithList(9, items);
    }

    public void release() throws RemoteException {
        run(10);
    }

    public void seekTo(int pos) throws RemoteException {
        runWithInt(11, pos);
    }

    public void addItem(MusicItem item) throws RemoteException {
        Parcel data = args();
        // A flag of 1 precedes the item's fields, while 0 alone stands for null.
        if (item != null) {
            data.writeInt(1);
            item.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(12, data).recycle();
    }

    public void setModes(boolean repeatmode, boolean shufflemode) throws RemoteException {
        Parcel data = args();
        // Both booleans go as 1 or 0, repeat before shuffle.
        data.writeInt(repeatmode ? 1 : 0);
        data.writeInt(shufflemode ? 1 : 0);
        call(13, data).recycle();
    }

    public int getDuration() throws RemoteException {
        return getInt(14);
    }

    public int getPosition() throws RemoteException {
        return getInt(15);
    }

    public int getPlaylistSize() throws RemoteException {
        return getInt(16);
    }

    public boolean isLooping() throws RemoteException {
        return getInt(17) != 0;
    }

    public int getItemId(int index) throws RemoteException {
        // getInt() sends no arguments, so this call builds its own request carrying the index.
        Parcel data = args();
        data.writeInt(index);
        Parcel reply = call(18, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    public int getPlaybackState() throws RemoteException {
        return getInt(19);
    }

    public String getCurrentTitle() throws RemoteException {
        return getString(20);
    }

    public String getCurrentArtist() throws RemoteException {
        return getString(21);
    }

    public String getCurrentAlbum() throws RemoteException {
        return getString(22);
    }

    public String getCurrentPath() throws RemoteException {
        return getString(23);
    }

    public void setRepeatMode(int nextRepeatMode) throws RemoteException {
        runWithInt(24, nextRepeatMode);
    }

    public int getRepeatMode() throws RemoteException {
        return getInt(25);
    }

    public void setShuffleMode(int nextShuffleMode) throws RemoteException {
        runWithInt(26, nextShuffleMode);
    }

    public void removeItem(int index) throws RemoteException {
        runWithInt(27, index);
    }

    public int getShuffleMode() throws RemoteException {
        return getInt(28);
    }

    public List getPlaylist() throws RemoteException {
        Parcel reply = call(29, args());
        try {
            // Reads a count and then each item through MusicItem.CREATOR; a count of -1 yields
            // null instead of a list.
            return reply.createTypedArrayList(MusicItem.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    public boolean isItemCached(int offset) throws RemoteException {
        Parcel data = args();
        data.writeInt(offset);
        Parcel reply = call(30, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    public int getBufferPercent() throws RemoteException {
        return getInt(31);
    }

    public void appendPlaylist(List items) throws RemoteException {
        runWithList(32, items);
    }

    public int getSessionId() throws RemoteException {
        return getInt(33);
    }

    public void clearPlaylist() throws RemoteException {
        run(34);
    }

    public MusicItem getCurrentItem() throws RemoteException {
        Parcel reply = call(35, args());
        try {
            // Mirrors addItem: flag 0 means no current item and returns null; otherwise the item's
            // fields follow the flag.
            return reply.readInt() != 0 ? (MusicItem) MusicItem.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    public void skipForward() throws RemoteException {
        run(36);
    }

    public void skipBackward() throws RemoteException {
        run(37);
    }
}
