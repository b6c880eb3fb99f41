/*
 * Keeps the state of one playback list: its items, the current position, a total count, shuffle
 * and repeat flags, and a name. getInstance lazily creates one shared instance, though the public
 * constructor also allows separate ones. The setters store values exactly as given, so callers
 * keep currentIndex and totalCount consistent with the items.
 */
package com.welvozo.util;

import java.util.ArrayList;
import java.util.List;

public class PlaybackQueue 
{
	private List items = new ArrayList();
	private int currentIndex = 0;
	private int totalCount = 0;
	private boolean shuffled = false;
	private boolean repeat = false;
	private String name = "";
	private static PlaybackQueue instance;
	
	/**
	 * Default constructor
	 */
	public PlaybackQueue() {}
		
	public static PlaybackQueue getInstance()
	{
		if (instance == null) 
			instance = new PlaybackQueue();    
		
		return instance;
	}
	
	public void setCurrentIndex(final int value)
	{
		currentIndex = value;
	}
	
	public void setName(final String value)
	{
		name = value;
	}
	
	/**
	 * Copies the given elements into the existing list. If that throws, the list is replaced with
	 * a new ArrayList and the copy is tried again.
	 */
	public void setItems(final List itms) {
		try
		{
			items.clear();
			items.addAll(itms);
		}
		catch(Exception e)
		{
			items = new ArrayList();
			items.clear();
			items.addAll(itms);
		}
	}
	
	public void setShuffled(boolean shuffle) {
		shuffled = shuffle;
	}
	
	public int getCurrentIndex()
	{
		return currentIndex;
	}
	
	public void setTotalCount(final int value)
	{
		totalCount = value;
	}
			
	public void setRepeat(boolean rep) {
		repeat = rep;
	}
	
	public boolean isShuffled() {
		return shuffled;
	}
	
	public boolean isRepeat() {
		return repeat;
	}
	
	/**
	 * Returns the live list, so changes the caller makes to it alter the queue.
	 */
	public List getItems() {
		return items;
	}

	public void clearItems() {
		if(items != null) {
			items.clear();
		}
	}	

	public int getTotalCount()
	{
		return totalCount;
	}
		
	public String getName()
	{
		return name;
	}
}
