/*
 * Orders file items by kind, then by numeric size, then by name ignoring case.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class SizeComparator2 implements Comparator {
	final FileBrowserFragment owner;
	SizeComparator2(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
    public int compareBySize(FileItem2 n1, FileItem2 n2) {
        if (n1.getKind().compareToIgnoreCase(n2.getKind()) == 0) {
            // Sizes are parsed as long, so "900" sorts before "1024" even though text order would
            // put it after; a size that is not a number throws NumberFormatException.
            long size1 = Long.parseLong(n1.getSize());
            long size2 = Long.parseLong(n2.getSize());
            if (size1 == size2) return n1.getName().compareToIgnoreCase(n2.getName());
            else if (size1 < size2) return -1;
            else if (size1 == size2) return 0;
            else return 1;
        }
        else {
            return n1.getKind().compareToIgnoreCase(n2.getKind());
        }
    }
	@Override
	public int compare(Object n1, Object n2) {
		return compareBySize((FileItem2) n1, (FileItem2) n2);
	}
}
