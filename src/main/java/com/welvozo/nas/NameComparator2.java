/*
 * Orders file items by category, then date, then name, each compared as text ignoring case.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class NameComparator2 implements Comparator {
	final FileBrowserFragment owner;
	NameComparator2(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	public int compareByName(FileItem2 n1, FileItem2 n2) {
        if (n1.getCategory().compareToIgnoreCase(n2.getCategory()) == 0) {
            // Dates are compared as strings, so their order is lexical; it matches time order only
            // if the date format sorts that way.
            if (n1.getDate().compareToIgnoreCase(n2.getDate()) == 0) {
                return n1.getName().compareToIgnoreCase(n2.getName());
            }
            else return n1.getDate().compareToIgnoreCase(n2.getDate());
        }
        else {
            return n1.getCategory().compareToIgnoreCase(n2.getCategory());
        }
    }
	@Override
	public int compare(Object n1, Object n2) {
		return compareByName((FileItem2) n1, (FileItem2) n2);
	}
}
