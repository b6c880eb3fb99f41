/*
 * Negative-button listener for the search dialog; onClick is empty, so pressing it only closes the
 * dialog.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {
    final FirstTabFragment fragment;

    CancelClickListener3(FirstTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
