/*
 * When the dialog button is pressed, cancels the owning fragment's download task and asks for its
 * running thread to be interrupted too.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class CancelTaskListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	CancelTaskListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.downloadTask.cancel(true);
	}
}
