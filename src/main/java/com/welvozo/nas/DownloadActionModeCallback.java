/*
 * Drives the multi-select action mode of a DownloadTaskFragment. Creating the mode inflates its
 * menu, stores the mode on the host, titles it with the selected count and switches the host into
 * selection mode. Destroying it clears the selection and the stored mode. onPrepareActionMode
 * toggles menu items from the current selection, and item clicks call the host's select, deselect
 * and delete-confirm methods.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

/** MultiSelect menu */
class DownloadActionModeCallback implements ActionMode.Callback
{
    final DownloadTaskFragment host;

    DownloadActionModeCallback(DownloadTaskFragment dl)
    {
        this.host = dl;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.select_all:
                host.selectAll();
                return true;

            case R.id.deselect_all:
                host.deselectAll();
                return true;

            case R.id.action_delete:
                host.showDeleteConfirm();
                return true;

            default:
                // Unhandled items return false so the framework can process them.
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.downloadtask_action_mode, menu);
        // Stored so the host can reach the live mode; onDestroyActionMode sets it back to null.
        host.actionMode = mode;
        host.actionMode.setTitle(host.countSelected() + " " + host.getString(R.string.selected));
        host.enterSelectionMode();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        host.clearSelection();
        host.actionMode  = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Only one of select-all and deselect-all is shown. Deselect-all appears when every item
        // in the static downloadItems list is selected, for example 3 of 3; otherwise select-all
        // appears, for example 2 of 3.
        if(menu.findItem(R.id.select_all) != null && menu.findItem(R.id.deselect_all) != null)
        {
            if (host.countSelected() == DownloadTaskFragment.downloadItems.size())
            {
                menu.findItem(R.id.select_all).setVisible(false);
                menu.findItem(R.id.deselect_all).setVisible(true);
            }
            else
            {
                menu.findItem(R.id.select_all).setVisible(true);
                menu.findItem(R.id.deselect_all).setVisible(false);
            }
        }
        if(menu.findItem(R.id.action_delete) != null)
        {
            // Delete is hidden when nothing is selected, so showDeleteConfirm is reached only with
            // at least one selection.
            if (host.countSelected() == 0)
            {
                menu.findItem(R.id.action_delete).setVisible(false);
            }
            else
            {
                menu.findItem(R.id.action_delete).setVisible(true);
            }
        }
        // Returning true tells the framework the menu may have changed.
        return true;
    }
}
