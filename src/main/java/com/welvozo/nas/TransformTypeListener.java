/*
 * Stores the slideshow transform type chosen from a seven-item dialog list. Each item index from 0
 * to 6 is saved as that same number under SLIDESHOWTRANSFORMTYPE, and the dialog is then
 * dismissed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class TransformTypeListener implements DialogInterface.OnClickListener {

    final InstantUploadSettingsFragment fragment;
    /**
     * Supplied by the caller; every choice is written and committed through this editor.
     */
    final SharedPreferences.Editor editor;

    TransformTypeListener(InstantUploadSettingsFragment fragment, SharedPreferences.Editor editor){
        this.fragment = fragment;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each case sets the field first, then updates the label and commits, so which 4 stores 4.
        switch(which){
            case 0:
                fragment.slideshowTransformType = 0;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                // commit writes the preference synchronously before returning.
                editor.commit();
                break;
            case 1:
                fragment.slideshowTransformType = 1;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                editor.commit();
                break;
            case 2:
                fragment.slideshowTransformType = 2;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                editor.commit();
                break;
            case 3:
                fragment.slideshowTransformType = 3;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                editor.commit();
                break;
            case 4:
                fragment.slideshowTransformType = 4;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                editor.commit();
                break;
            case 5:
                fragment.slideshowTransformType = 5;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                editor.commit();
                break;
            case 6:
                fragment.slideshowTransformType = 6;
                fragment.updateTransformText();
                editor.putInt("SLIDESHOWTRANSFORMTYPE", fragment.slideshowTransformType);
                editor.commit();
                break;
        }
        // Runs for every which. A value outside 0 to 6 leaves the stored type unchanged but still
        // closes the dialog.
        fragment.transformDialog.dismiss();
    }
}
