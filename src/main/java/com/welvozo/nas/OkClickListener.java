/*
 * Positive-button listener for the no-results dialog; onClick is empty, so OK only dismisses the
 * dialog and leaves the list unchanged.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final FirstTabFragment fragment;

    OkClickListener(FirstTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
