/*
 * Cancels the dialog's alert when a run finds three or more idle ticks, then restarts counting at
 * one.
 */
package com.welvozo.util;

import java.util.TimerTask;

class DismissTask extends TimerTask {
    final VolumeDialog dialog;

    DismissTask(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        if (dialog.idleTicks >= 3) {
            dialog.alertDialog.cancel();
            dialog.idleTicks = 0;
        }
        dialog.idleTicks++;
    }
}
