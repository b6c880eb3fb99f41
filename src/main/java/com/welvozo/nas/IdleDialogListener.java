/*
 * A dialog click listener with an empty onClick; the owning fragment it stores is never read here.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class IdleDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	IdleDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
	}
}
