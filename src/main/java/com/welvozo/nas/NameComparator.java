/*
 * Orders FileItem2 entries by type, then summary, then title, each compared case-insensitively. A
 * later key is used only when all earlier keys compare equal.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class NameComparator implements Comparator{
	
	final FileBrowserFragment2 fragment;

    NameComparator(FileBrowserFragment2 fragment) {
    	this.fragment = fragment;
	}
    
    public int compareByName(FileItem2 file1, FileItem2 file2){
    	//sort by type first
		if(file1.getType().compareToIgnoreCase(file2.getType())==0){
			//sort by summary then title
			if(file1.getSummary().compareToIgnoreCase(file2.getSummary())==0){
				// Type and summary are equal here; for example, titles "b" and "A" give a positive
				// result, so "A" sorts first.
				return file1.getTitle().compareToIgnoreCase(file2.getTitle());
			}else{
				return file1.getSummary().compareToIgnoreCase(file2.getSummary());
			}
		}else
			return file1.getType().compareToIgnoreCase(file2.getType());
    }

    @Override
    public int compare(Object o1, Object o2) {
    	return compareByName((FileItem2)o1, (FileItem2)o2);
    }
}
