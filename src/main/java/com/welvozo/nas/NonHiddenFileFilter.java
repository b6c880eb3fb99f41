/*
 * Accepts only files that File.isHidden does not report as hidden, which on Android means names
 * not starting with a dot.
 */
package com.welvozo.nas;

import java.io.File;
import java.io.FileFilter;

class NonHiddenFileFilter implements FileFilter {

    final InstantUploadSettingsFragment fragment;

    NonHiddenFileFilter(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean accept(File file) {
        return !file.isHidden();
    }
}
