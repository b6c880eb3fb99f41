/*
 * Holds a name, a value and an untyped list of children, and orders items by name through
 * compareTo.
 */
package com.welvozo.util;

import java.util.List;

@SuppressWarnings("rawtypes")
public class NamedItem implements Comparable
{
	private String name;
	private String value;
	private List children;
	
	public NamedItem() { }
	
	public NamedItem(String n, String v) 
	{
		name = n;
		value = v;
	}
	
	public String getName() { return name; }
	
	public String getValue() {return value;}
	
	public void setChildren(List e) { children = e; }
	
	public List getChildren() { return children; }
	
	@SuppressWarnings("unchecked")
	public int compareByName(NamedItem other) { return name.compareTo(other.name); }
	
	@Override
	public int compareTo(Object other) { return compareByName((NamedItem)other); }
}
