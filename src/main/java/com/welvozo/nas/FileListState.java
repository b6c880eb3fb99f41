/*
 * Paging state of one folder listing: loaded entries, start offset, limit, share, path, and
 * whether all entries are loaded.
 */
package com.welvozo.nas;

import java.util.ArrayList;

class FileListState
{
    final ArrayList entries;
    int start;
    int limit;
    String share;
    String path;
    boolean allLoaded;

    FileListState()
    {
        super();
        entries = new ArrayList();
        start = 0;
        limit = 0;
        share = "";
        path = "";
        allLoaded = false;
    }
}
