/*
 * A dialog button callback that takes no action on click and only holds a reference to its
 * fragment.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class NullDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	NullDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
	}
}
