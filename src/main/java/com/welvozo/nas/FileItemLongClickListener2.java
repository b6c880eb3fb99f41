/*
 * On a long press, enters selection mode by starting an action mode; FileItemClickListener2 checks
 * that action mode's reference.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class FileItemLongClickListener2 implements View.OnLongClickListener {
	final FileListHolder owner;
	FileItemLongClickListener2(final FileListHolder owner) {
    	this.owner = owner;
    }
	
    @Override
    public boolean onLongClick(View v) {
        // If selection mode is already on, returning false leaves the long press unconsumed.
        if (owner.fragment.actionMode != null) {
            return false;
        }
        owner.fragment.actionMode = owner.fragment.getActivity().startActionMode(owner.fragment.actionModeCallback);
        owner.fragment.enterSelectionMode();
        return true;
    }
}
