/*
 * Stores the slideshow timing chosen from a four-item dialog list and updates its label. Items 0
 * to 3 map to 1, 3, 5 and 7, so item 2 saves 5 under SLIDESHOWTIMING.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SlideshowTimingListener implements DialogInterface.OnClickListener {

    final InstantUploadSettingsFragment fragment;
    final SharedPreferences.Editor editor;

    SlideshowTimingListener(InstantUploadSettingsFragment fragment, SharedPreferences.Editor editor){
        this.fragment = fragment;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                fragment.slideshowTiming = 1;
                fragment.updateTimingText(fragment.slideshowTiming);
                editor.putInt("SLIDESHOWTIMING", fragment.slideshowTiming);
                // commit writes the preference synchronously on the calling thread, before the
                // dialog is dismissed.
                editor.commit();
                break;
            case 1:
                fragment.slideshowTiming = 3;
                fragment.updateTimingText(fragment.slideshowTiming);
                editor.putInt("SLIDESHOWTIMING", fragment.slideshowTiming);
                editor.commit();
                break;
            case 2:
                fragment.slideshowTiming = 5;
                fragment.updateTimingText(fragment.slideshowTiming);
                editor.putInt("SLIDESHOWTIMING", fragment.slideshowTiming);
                editor.commit();
                break;
            case 3:
                fragment.slideshowTiming = 7;
                fragment.updateTimingText(fragment.slideshowTiming);
                editor.putInt("SLIDESHOWTIMING", fragment.slideshowTiming);
                editor.commit();
                break;
        }
        // Dismissed for every which, including values outside 0 to 3, which save nothing.
        fragment.timingDialog.dismiss();
    }
}
