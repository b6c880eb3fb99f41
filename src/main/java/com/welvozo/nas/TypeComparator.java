/*
 * Orders file items by kind, then extension, then name, with every key compared as text ignoring
 * case.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class TypeComparator implements Comparator {
	final FileBrowserFragment owner;
	TypeComparator(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
    public int compareByExtension(FileItem2 n1, FileItem2 n2) {
        if (n1.getKind().compareToIgnoreCase(n2.getKind()) == 0) {
            // The name decides only when kind and extension both tie, so items sharing an
            // extension are listed alphabetically, ignoring case.
            if (n1.getExtension().compareToIgnoreCase(n2.getExtension()) == 0) {
                return n1.getName().compareToIgnoreCase(n2.getName());
            }
            else return n1.getExtension().compareToIgnoreCase(n2.getExtension());
        }
        else {
            return n1.getKind().compareToIgnoreCase(n2.getKind());
        }
    }
	@Override
	public int compare(Object n1, Object n2) {
		return compareByExtension((FileItem2) n1, (FileItem2) n2);
	}
}
