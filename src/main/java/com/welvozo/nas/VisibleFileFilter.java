/*
 * File filter that accepts every file the platform does not report as hidden; on Android that
 * drops names starting with a dot.
 */
package com.welvozo.nas;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter
 */
class VisibleFileFilter implements FileFilter {

    final UploadActivity activity;

    VisibleFileFilter(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    public boolean accept(File file) {
        return !file.isHidden();
    }
}
