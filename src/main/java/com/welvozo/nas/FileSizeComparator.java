/*
 * Orders file entries case-insensitively by kind first, then by numeric size ascending. Name
 * breaks ties between entries of equal size.
 */
package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class FileSizeComparator implements Comparator
{
    final BrowserFragment owner;

    FileSizeComparator(BrowserFragment o)
    {
        owner = o;
    }

    public int compareEntries(FileItem2 a, FileItem2 b)
    {
        if (a.getKind().compareToIgnoreCase(b.getKind()) == 0)
        {
            // Sizes are parsed as longs, so "900" sorts before "1000", unlike a text comparison; a
            // non-numeric size throws NumberFormatException.
            long num1 = Long.parseLong(a.getSize());
            long num2 = Long.parseLong(b.getSize());

            if (num1 == num2)
                return (a.getName().compareToIgnoreCase(b.getName()));
            else if (num1 < num2)
                return -1;
            else if (num1 == num2)
                return 0;
            else
                return 1;
        }
        else
            return (a.getKind().compareToIgnoreCase(b.getKind()));
    }

    public int compare(Object a, Object b)
    {
        return compareEntries((FileItem2) a, (FileItem2) b);
    }
}
