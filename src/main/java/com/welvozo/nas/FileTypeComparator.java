/*
 * Orders file entries case-insensitively by kind, then by date string, then by name.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class FileTypeComparator implements Comparator
{
    final BrowserFragment owner;

    FileTypeComparator(BrowserFragment o)
    {
        owner = o;
    }

    public int compareEntries(FileItem2 a, FileItem2 b)
    {
        if (a.getKind().compareToIgnoreCase(b.getKind()) == 0)
        {
            // Dates are compared as text, so the order is chronological only when the date format
            // sorts lexically.
            if (a.getDate().compareToIgnoreCase(b.getDate()) == 0)
                return (a.getName().compareToIgnoreCase(b.getName()));
            else
                return (a.getDate().compareToIgnoreCase(b.getDate()));
        }
        else
            return (a.getKind().compareToIgnoreCase(b.getKind()));
    }

    public int compare(Object a, Object b)
    {
        return compareEntries((FileItem2) a, (FileItem2) b);
    }
}
