/*
 * When the volume alert is cancelled, stops the dismiss task and the timer and clears both fields.
 */
package com.welvozo.util;

import android.content.DialogInterface;

class VolumeCancelListener implements DialogInterface.OnCancelListener {
    final VolumeDialog dialog;

    VolumeCancelListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog1) {
        // The whole body sits under the task check, so a repeat cancel finds null and does
        // nothing.
        if (dialog.dismissTask != null) {
            dialog.dismissTask.cancel();
            dialog.dismissTask = null;
            if (dialog.timer != null) dialog.timer.cancel();
            dialog.timer = null;
        }
    }
}
