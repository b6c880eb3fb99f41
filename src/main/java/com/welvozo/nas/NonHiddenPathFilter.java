/*
 * Accepts only files that File.isHidden does not report as hidden, so on Android names starting
 * with a dot are skipped.
 */
package com.welvozo.nas;

import java.io.File;
import java.io.FileFilter;

class NonHiddenPathFilter implements FileFilter {

    final InstantUploadSettingsFragment fragment;

    NonHiddenPathFilter(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean accept(File file) {
        return !file.isHidden();
    }
}
