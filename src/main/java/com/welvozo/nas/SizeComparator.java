/*
 * Orders FileItem2 entries by type case-insensitively, then by size ascending, then by title.
 * Sizes are parsed as longs only when the types match, so an unparseable size throws only in that
 * case.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class SizeComparator implements Comparator{
	
	final FileBrowserFragment2 fragment;

    SizeComparator(FileBrowserFragment2 fragment) {
    	this.fragment = fragment;
	}
    
    public int compareBySize(FileItem2 file1, FileItem2 file2){
    	long lf1,lf2;
    	//sort by type first
    	if(file1.getType().compareToIgnoreCase(file2.getType())==0){
    		lf1 = Long.parseLong(file1.getSize());
    		lf2 = Long.parseLong(file2.getSize());
    		//sort by file size then title
			if(lf1==lf2){
				return file1.getTitle().compareToIgnoreCase(file2.getTitle());
			}else{
				// For sizes 512 and 2048 this returns -1, and for 2048 and 512 it returns 1; equal
				// sizes were already sent to the title comparison.
				if(lf1<lf2) return -1;
				if(lf1==lf2) return 0;
				return 1;
			}
		}else
			return file1.getType().compareToIgnoreCase(file2.getType());
    }

    @Override
    public int compare(Object o1, Object o2) {
    	return compareBySize((FileItem2)o1, (FileItem2)o2);
    }
}
