/*
 * Orders file entries case-insensitively by type group, then by MIME type, then by name, so
 * entries of the same group and type sit together. compare casts both arguments to FileItem2, so
 * any other element type throws ClassCastException.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class FileNameComparator implements Comparator
{
    final BrowserFragment owner;

    FileNameComparator(BrowserFragment o)
    {
        owner = o;
    }

    public int compareEntries(FileItem2 a, FileItem2 b)
    {
        if (a.getTypeGroup().compareToIgnoreCase(b.getTypeGroup()) == 0)
        {
            if (a.getMimeType().compareToIgnoreCase(b.getMimeType()) == 0)
                return (a.getName().compareToIgnoreCase(b.getName()));
            else
                return (a.getMimeType().compareToIgnoreCase(b.getMimeType()));

        }
        else
            return (a.getTypeGroup().compareToIgnoreCase(b.getTypeGroup()));
    }

    public int compare(Object a, Object b)
    {
        return compareEntries((FileItem2) a, (FileItem2) b);
    }
}
