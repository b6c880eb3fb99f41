/*
 * Process-wide record of the current play queue and its metadata: index, count, total, offset,
 * title, artist, album, shuffle, repeat and play mode. It is normally reached through getInstance,
 * which creates the single shared instance on first use. The setters only store values and the
 * getters return them; nothing checks one field against another, so index is not kept inside the
 * bounds of items.
 */
package com.welvozo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeping the latest playing items 
 */
public class NowPlayingState {
	/**
	 * This list object is kept. setItems refills it in place, and getItems hands out this same
	 * list, so a caller's changes to it change the queue.
	 */
	private List items;
	/**
	 * Index of current playing items
	 */
	private int index;	
	private int count;
	/**
	 * track total number
	 */
	private int total;
	private int offset;
	private String title;
	private String artist;
	private String album;
	private boolean shuffle;
	private boolean repeat;
	private static NowPlayingState instance;
	/**
	 * The play mode is null until setPlayMode is called, because the constructor does not set it.
	 */
	private MediaType playMode;
		
	public NowPlayingState() {
		this.items = new ArrayList<String>();
		this.index = 0;
		this.count = 0;
		this.total = 0;
		this.offset = 0;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.shuffle = false;
		this.repeat = false;
	}
	
	public static NowPlayingState getInstance() {
		if (null == instance) {
			instance = new NowPlayingState(); 
		}
		return instance;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setPlayMode(MediaType playMode) {
		this.playMode = playMode;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Copies the given elements into the queue rather than keeping the caller's list, so later
	 * changes to the argument do not reach the queue. If clearing or adding fails, the queue is
	 * replaced by a fresh ArrayList and filled again.
	 */
	public void setItems(List items) {
		try {
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception e) {
			this.items = new ArrayList();
			this.items.clear();
			this.items.addAll(items);
		}
	}
	
	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}
	public int getIndex() {
		return this.index;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setRepeat(boolean bol){
		this.repeat = bol;
	}
	
	public int getCount() {
		return this.count;
	}
	
	/**
	 * Set track total number
	 * @param newTotal
	 */
	public void setTotal(int newTotal) {
		this.total = newTotal;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public int getTotal() {
		return this.total;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public MediaType getPlayMode() {
		return this.playMode;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getArtist() {
		return this.artist;
	}
	
	public String getAlbum() {
		return this.album;
	}
	
	public boolean isShuffle() {
		return this.shuffle;
	}
	public boolean isRepeat(){
		return this.repeat;
	}
	
	public List getItems() {
		return (List) this.items;
	}
	
	/**
	 * Empties the queue in place, so earlier results of getItems also become empty.
	 */
	public void clearItems() {
		if (null != items) {
			this.items.clear();
		}
	}
	
	public int getOffset() {
		return this.offset;
	}
}
