/*
 * Holds one listing page's items, count, share, path and view name.
 */
package com.welvozo.nas;

import java.util.ArrayList;

class FolderPage{
    final ArrayList items = new ArrayList();
    int count = 0;
    String share = "";
    String path = "";
    String view = "";
}
