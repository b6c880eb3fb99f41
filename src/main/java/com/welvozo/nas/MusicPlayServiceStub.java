/*
 * Implements the receiving side of a Binder interface for a music player service: incoming
 * transactions are decoded and forwarded to abstract playback and playlist methods that a subclass
 * supplies. asInterface lets a client obtain the interface from an IBinder, handing back the local
 * object in the same process or wrapping a remote binder in MusicPlayServiceProxy. Each
 * transaction code maps to one interface method, and arguments are read from the data parcel in
 * the fixed order the sender wrote them. Replies carry an exception header followed by any result,
 * so caller and receiver must agree on codes, argument order and encodings.
 */
package com.welvozo.nas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welvozo.util.MusicItem;

import java.util.List;

/**
 * Abstract, so a subclass provides the actual player behaviour; this class only turns parcels into
 * calls and results back into parcels.
 */
public abstract class MusicPlayServiceStub extends Binder
  implements IMusicPlayerService
{
  public MusicPlayServiceStub()
  {
    // Registering under this descriptor lets queryLocalInterface in the same process return this
    // object; enforceInterface below rejects parcels whose leading token does not match the same
    // string.
    attachInterface(this, "com.welvozo.nas.IMusicPlayService");
  }

  /**
   * Returns null for a null binder, the local object when caller and service share a process (no
   * parceling), and otherwise a new MusicPlayServiceProxy around the remote binder.
   */
  public static IMusicPlayerService asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.welvozo.nas.IMusicPlayService");
    // The instanceof check ensures that an object registered under this descriptor but not
    // implementing the interface is wrapped rather than cast.
    if ((localInterface != null) && ((localInterface instanceof IMusicPlayerService)))
      return (IMusicPlayerService)localInterface;
    return new MusicPlayServiceProxy(binder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Every case except the descriptor query first checks the interface token, then reads its
    // arguments in order, calls the subclass, writes the no-exception header and finally any
    // result.
    switch (code)
    {
    default:
      // Codes not listed here are passed to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    case 1598968902:
      // Answers a descriptor query with the bare string, with no interface check and no exception
      // header.
      reply.writeString("com.welvozo.nas.IMusicPlayService");
      return true;
    case 1:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      // The list is read before the int, so the sender must write them in that order.
      setPlaylistAt(data.createTypedArrayList(MusicItem.CREATOR), data.readInt());
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      boolean playing = isPlaying();
      reply.writeNoException();
      // Booleans travel as ints, 1 for true and 0 for false.
      int playingFlag = 0;
      if (playing)
        playingFlag = 1;
      reply.writeInt(playingFlag);
      return true;
    case 3:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      pause();
      reply.writeNoException();
      return true;
    case 4:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      next();
      reply.writeNoException();
      return true;
    case 5:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      previous();
      reply.writeNoException();
      return true;
    case 6:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      setPlaybackIndex(data.readInt());
      reply.writeNoException();
      return true;
    case 7:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      stop();
      reply.writeNoException();
      return true;
    case 8:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      resume();
      reply.writeNoException();
      return true;
    case 9:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      setPlaylist(data.createTypedArrayList(MusicItem.CREATOR));
      reply.writeNoException();
      return true;
    case 10:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      release();
      reply.writeNoException();
      return true;
    case 11:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      seekTo(data.readInt());
      reply.writeNoException();
      return true;
    case 12:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      // a leading non-zero int marks a present item
      MusicItem addedItem = data.readInt() != 0 ? (MusicItem)MusicItem.CREATOR.createFromParcel(data) : null;
      addItem(addedItem);
      reply.writeNoException();
      return true;
    case 13:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      // Two ints in sequence, for example 1 then 0, become setModes(true, false); swapping them on
      // the sending side swaps the flags.
      boolean firstFlag = data.readInt() != 0;
      boolean secondFlag = data.readInt() != 0;
      setModes(firstFlag, secondFlag);
      reply.writeNoException();
      return true;
    case 14:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int duration = getDuration();
      reply.writeNoException();
      reply.writeInt(duration);
      return true;
    case 15:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int position = getPosition();
      reply.writeNoException();
      reply.writeInt(position);
      return true;
    case 16:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int playlistSize = getPlaylistSize();
      reply.writeNoException();
      reply.writeInt(playlistSize);
      return true;
    case 17:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      boolean looping = isLooping();
      reply.writeNoException();
      int loopingFlag = 0;
      if (looping)
        loopingFlag = 1;
      reply.writeInt(loopingFlag);
      return true;
    case 18:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int itemId = getItemId(data.readInt());
      reply.writeNoException();
      reply.writeInt(itemId);
      return true;
    case 19:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int playbackState = getPlaybackState();
      reply.writeNoException();
      reply.writeInt(playbackState);
      return true;
    case 20:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      String title = getCurrentTitle();
      reply.writeNoException();
      reply.writeString(title);
      return true;
    case 21:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      String artist = getCurrentArtist();
      reply.writeNoException();
      reply.writeString(artist);
      return true;
    case 22:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      String album = getCurrentAlbum();
      reply.writeNoException();
      reply.writeString(album);
      return true;
    case 23:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      String path = getCurrentPath();
      reply.writeNoException();
      reply.writeString(path);
      return true;
    case 24:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      setRepeatMode(data.readInt());
      reply.writeNoException();
      return true;
    case 25:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int repeatMode = getRepeatMode();
      reply.writeNoException();
      reply.writeInt(repeatMode);
      return true;
    case 26:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      setShuffleMode(data.readInt());
      reply.writeNoException();
      return true;
    case 27:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      removeItem(data.readInt());
      reply.writeNoException();
      return true;
    case 28:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int shuffleMode = getShuffleMode();
      reply.writeNoException();
      reply.writeInt(shuffleMode);
      return true;
    case 29:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      List playlist = getPlaylist();
      reply.writeNoException();
      // writeTypedList writes the element count and then each MusicItem; a null list is written as
      // count -1.
      reply.writeTypedList(playlist);
      return true;
    case 30:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      boolean cached = isItemCached(data.readInt());
      reply.writeNoException();
      // Same 1/0 encoding as the other boolean results.
      int cachedFlag = 0;
      if (cached)
        cachedFlag = 1;
      reply.writeInt(cachedFlag);
      return true;
    case 31:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int bufferPercent = getBufferPercent();
      reply.writeNoException();
      reply.writeInt(bufferPercent);
      return true;
    case 32:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      appendPlaylist(data.createTypedArrayList(MusicItem.CREATOR));
      reply.writeNoException();
      return true;
    case 33:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      int sessionId = getSessionId();
      reply.writeNoException();
      reply.writeInt(sessionId);
      return true;
    case 34:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      clearPlaylist();
      reply.writeNoException();
      return true;
    case 35:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      MusicItem currentItem = getCurrentItem();
      reply.writeNoException();
      // Mirrors the marker in case 12: 1 followed by the item's fields, or just 0 when there is no
      // current item, so the reader can rebuild null.
      if (currentItem != null)
      {
        reply.writeInt(1);
        currentItem.writeToParcel(reply, 1);
        return true;
      }
      reply.writeInt(0);
      return true;
    case 36:
      data.enforceInterface("com.welvozo.nas.IMusicPlayService");
      skipForward();
      reply.writeNoException();
      return true;
    // Case 37 has no body of its own and leaves the switch, so control falls to the statements
    // after it.
    case 37:
    }
    // Every other branch, the default included, returns inside the switch, so only code 37 reaches
    // this point and calls skipBackward.
    data.enforceInterface("com.welvozo.nas.IMusicPlayService");
    skipBackward();
    reply.writeNoException();
    return true;
  }
}
