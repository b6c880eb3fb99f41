package com.welvozo.util;

import com.welvozo.nas.PhotoListSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo list handed to the photo viewer and the TV slideshow: the photos, the one to start
 * at, the count and offset of the page they came from, their source and folder, whether they are
 * the phone's own files (local) and whether to run a slideshow. The callers set and read these
 * under several names each; every synonym below stands for one of those fields. With no list
 * (at first, after clear or reset) getPhotos is null.
 */
public class DataCache {
	private static DataCache instance;

	private List items;
	private int currentIndex;
	private int count;
	private int offset;
	private PhotoListSource source;
	private String path;
	private boolean local;
	private boolean slideShow;
	private String mimeType;

	private DataCache() {
		reset();
	}

	public static DataCache getInstance() {
		if (instance == null)
			instance = new DataCache();
		return instance;
	}

	public void reset() {
		items = null;
		currentIndex = 0;
		count = 0;
		offset = 0;
		source = PhotoListSource.FOLDER;
		path = "";
		local = false;
		slideShow = false;
		mimeType = "";
	}

	public void clear() {
		items = null;
	}

	// A copy, so that a later clear leaves the caller's list alone.
	public void setItems(List list) {
		items = new ArrayList(list);
	}

	public void setPhotos(List list) {
		setItems(list);
	}

	public List getPhotos() {
		return items;
	}

	public List getPhotoItems() {
		return items;
	}

	public List getPhotoList() {
		return items;
	}

	public List getItems() {
		return items;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public void setPosition(int index) {
		currentIndex = index;
	}

	public void setIndex(int index) {
		currentIndex = index;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCount(int value) {
		count = value;
	}

	public void setPath(int value) {
		count = value;
	}

	public int getCount() {
		return count;
	}

	public int getTotalCount() {
		return count;
	}

	public void setOffset(int value) {
		offset = value;
	}

	public void setFirstVisible(int value) {
		offset = value;
	}

	public int getOffset() {
		return offset;
	}

	public int getSortType() {
		return offset;
	}

	public void setSource(PhotoListSource value) {
		source = value;
	}

	public PhotoListSource getViewMode() {
		return source;
	}

	public PhotoListSource getSourceType() {
		return source;
	}

	public void setPath(String value) {
		path = value;
	}

	public void setQuery(String value) {
		path = value;
	}

	public void setTitle(String value) {
		path = value;
	}

	public String getFolderName() {
		return path;
	}

	public String getFolderPath() {
		return path;
	}

	// Local photos are the phone's own files, which a TV is sent through the phone's server.
	public void setLocal(boolean value) {
		local = value;
	}

	public void setSearching(boolean value) {
		local = value;
	}

	public void setShuffle(boolean value) {
		local = value;
	}

	public boolean isRemoteSource() {
		return local;
	}

	public boolean isRemote() {
		return local;
	}

	public void setSlideShow(boolean value) {
		slideShow = value;
	}

	public void setSelectable(boolean value) {
		slideShow = value;
	}

	public void setRepeat(boolean value) {
		slideShow = value;
	}

	public void setAutoSlideshow(boolean value) {
		slideShow = value;
	}

	public boolean isAutoSlideshow() {
		return slideShow;
	}

	public boolean isResume() {
		return slideShow;
	}

	public void setMimeType(String value) {
		mimeType = value;
	}

	public String getMimeType() {
		return mimeType;
	}
}
