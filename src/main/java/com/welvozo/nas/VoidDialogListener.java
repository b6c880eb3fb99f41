/*
 * A dialog click listener with an empty body that keeps its owning fragment.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class VoidDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	VoidDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
	}
}
