/*
 * Parcelable.Creator for MusicItem: createFromParcel rebuilds one item through MusicItem's Parcel
 * constructor, and newArray allocates a MusicItem[] of the requested size.
 */
package com.welvozo.util;

import android.os.Parcel;
import android.os.Parcelable;

final class MusicItemCreator implements Parcelable.Creator {
    public MusicItem createMusicItem(Parcel parcel){
    	return new MusicItem(parcel);
    }
    public MusicItem[] newMusicItemArray(int size){
    	return new MusicItem[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	return createMusicItem(parcel);
    }

    @Override
    public Object[] newArray(int size) {
    	return newMusicItemArray(size);
    }
}
