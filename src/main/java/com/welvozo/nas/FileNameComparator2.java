package com.welvozo.nas;

import com.welvozo.util.FileItem2;

import java.util.Comparator;

class FileNameComparator2
  implements Comparator
{
  final FileBrowserFragment2 owner;
  
  FileNameComparator2(FileBrowserFragment2 paramFileBrowserFragment2)
  {
    this.owner = paramFileBrowserFragment2;
  }
  
  /**
   * Orders by group, then extension, then name, all ignoring case. A later key is used only when the
   * earlier ones tie.
   */
  public int compareFiles(FileItem2 first, FileItem2 second)
  {
    int result;
    if (first.getSortGroup().compareToIgnoreCase(second.getSortGroup()) == 0)
    {
      if (first.getExtension().compareToIgnoreCase(second.getExtension()) == 0) {
        return first.getName().compareToIgnoreCase(second.getName());
      }
      result = first.getExtension().compareToIgnoreCase(second.getExtension());
    }
    else {
      result = first.getSortGroup().compareToIgnoreCase(second.getSortGroup());
    }
    return result;
  }
  
  /**
   * Both arguments must be FileItem2, or the cast throws.
   */
  public int compare(Object lhs, Object rhs)
  {
    return compareFiles((FileItem2)lhs, (FileItem2)rhs);
  }
}
