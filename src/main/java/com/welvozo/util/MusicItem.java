package com.welvozo.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song: a NAS track (path relative to the NAS, made a full URL with the session's token) or a
 * downloaded one (local == true, path is the local file). As a TransferState the title is the
 * session id, the path the message, and the total bytes the index of the group header the song
 * is listed under.
 */
public class MusicItem implements Parcelable, TransferState {
	public static final Parcelable.Creator CREATOR = new MusicItemCreator();

	private String path = "";
	private String albumArt = "";
	private String title = "";
	private String album = "";
	private String artist = "";
	private String duration = "";
	private long groupHeader = 0;
	private int groupIndex = 0;
	private int groupSize = 0;
	public boolean selected = false;
	public boolean checked = false;
	public boolean broken = false;
	public boolean local = false;
	public boolean corrupted = false;
	public boolean favorite = false;

	public MusicItem(String inPath, String inAlbumArt, String inTitle, String inAlbum, String inArtist,
			String inDuration, boolean inSelected, boolean inLocal) {
		local = inLocal;
		// the player needs no NAS for a downloaded song (MusicService.isFavorite)
		favorite = inLocal;
		path = toUrl(inPath);
		albumArt = toUrl(inAlbumArt);
		title = inTitle;
		album = inAlbum;
		artist = inArtist;
		duration = inDuration;
		selected = inSelected;
	}

	MusicItem(Parcel in) {
		path = in.readString();
		albumArt = in.readString();
		title = in.readString();
		album = in.readString();
		artist = in.readString();
		duration = in.readString();
		groupHeader = in.readLong();
		groupIndex = in.readInt();
		groupSize = in.readInt();
		boolean[] flags = new boolean[6];
		in.readBooleanArray(flags);
		selected = flags[0];
		checked = flags[1];
		broken = flags[2];
		local = flags[3];
		corrupted = flags[4];
		favorite = flags[5];
	}

	// A NAS path becomes <base URL><path>?authtok=<token>; full URLs, local paths and "" stay.
	private String toUrl(String inPath) {
		if (inPath == null || local || inPath.equals("") || inPath.startsWith("http://") || inPath.startsWith("https://"))
			return inPath == null ? "" : inPath;
		NasDevice nd = AppSession.getNasDevice();
		return nd.getBaseUrl() + inPath + "?authtok=" + nd.getAuthToken();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
		out.writeString(albumArt);
		out.writeString(title);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(duration);
		out.writeLong(groupHeader);
		out.writeInt(groupIndex);
		out.writeInt(groupSize);
		out.writeBooleanArray(new boolean[] {selected, checked, broken, local, corrupted, favorite});
	}

	// TRANSFER-STATE
	@Override
	public String getSessionId() {
		return title;
	}

	@Override
	public void setBytesSent(long b) {
		groupHeader = b;
	}

	@Override
	public String getMessage() {
		return path;
	}

	@Override
	public long getTotalBytes() {
		return groupHeader;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public String getItemKey() {
		return path;
	}

	public String getAlbumArtPath() {
		return albumArt;
	}

	public String getAlbumArtUrl() {
		return albumArt;
	}

	public String getCoverUrl() {
		return albumArt;
	}

	public String getIconUrl() {
		return albumArt;
	}

	public String getImageUrl() {
		return albumArt;
	}

	public String getThumbnail() {
		return albumArt;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getSubtitle() {
		return artist;
	}

	public String getDuration() {
		return duration;
	}

	// The extension of the file name in the path, without a query; "" when there is none.
	public String getExtension() {
		String name = path;
		if (name.indexOf('?') >= 0)
			name = name.substring(0, name.indexOf('?'));
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public String getType() {
		return getExtension();
	}

	// Remote from the renderer's side: the file is on the phone, served by it.
	public boolean isRemote() {
		return local;
	}

	public int getTrackNumber() {
		return groupIndex;
	}

	public void setGroupIndex(int index) {
		groupIndex = index;
	}

	public int getSongCount() {
		return groupSize;
	}

	public void setGroupSize(int size) {
		groupSize = size;
	}
}
