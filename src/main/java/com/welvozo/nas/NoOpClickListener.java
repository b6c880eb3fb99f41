/*
 * Dialog click handler that does nothing, so pressing its button simply closes the dialog.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
