package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

/**
 * Drives the contextual action bar for multi-select and keeps fragment.actionMode in step with the
 * mode's lifetime.
 */
class ActionModeCallback implements ActionMode.Callback {
	final FileBrowserFragment2 fragment;
	
	ActionModeCallback(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}
	
	// Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.download_filebrowser_action_mode, menu);
        
        // Stored here as well, so the title and later null checks see this mode even before
        // startActionMode returns.
        fragment.actionMode = mode;
		// set title, show selected number
    	fragment.actionMode.setTitle(fragment.countSelected()+" "+fragment.getString(R.string.selected));
    	fragment.onActionModeStarted();
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With nothing selected every item action is hidden; rename and share show only for
        // exactly one selected item.
        if(fragment.countSelected()==0){
        	menu.findItem(R.id.copy).setVisible(false);
        	menu.findItem(R.id.delete).setVisible(false);
        	menu.findItem(R.id.rename).setVisible(false);
        	menu.findItem(R.id.share).setVisible(false);
        }else{
        	if(fragment.countSelected()==1){
        		menu.findItem(R.id.rename).setVisible(true);
        		menu.findItem(R.id.share).setVisible(true);
        	}else {
        		menu.findItem(R.id.rename).setVisible(false);
        		menu.findItem(R.id.share).setVisible(false);
			}
        	menu.findItem(R.id.copy).setVisible(true);
        	menu.findItem(R.id.delete).setVisible(true);
        }
        
        // selectedItems is indexed by list position, so a count equal to its size means all rows
        // are selected, leaving only deselect-all.
        if(fragment.countSelected()==FileBrowserFragment2.items.size()){
        	menu.findItem(R.id.select_all).setVisible(false);
        	menu.findItem(R.id.deselect_all).setVisible(true);
        }else{
        	menu.findItem(R.id.select_all).setVisible(true);
        	menu.findItem(R.id.deselect_all).setVisible(false);
        }
        
        return false;
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Known ids return true to mark the click handled; any other id returns false.
        switch (item.getItemId()) {
            case R.id.copy:
                fragment.copySelected();
                return true;
            case R.id.delete:
                fragment.deleteSelected();
                return true;
            case R.id.rename:
                fragment.renameSelected();
                return true;
            case R.id.share:
                fragment.shareSelected();
                return true;
            case R.id.select_all:
                fragment.selectAll();
                return true;
            case R.id.deselect_all:
                fragment.clearSelection();
                return true;
            default:
                return false;
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    	// Selection is cleared and the reference dropped, so later row clicks open files instead
    	// of toggling checkboxes.
    	fragment.deselectAll();
        fragment.actionMode = null;
    }
}
