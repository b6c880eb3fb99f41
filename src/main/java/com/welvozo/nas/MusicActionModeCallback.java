/*
 * Drives the multi-select action mode of an ItemListFragment's music list. Creating the mode
 * inflates its menu, stores the mode in the fragment, titles it with the selected count and
 * enables select mode. Destroying it clears the selection and the stored mode. onPrepareActionMode
 * shows or hides the play, download, add-to-now-playing, select-all and deselect-all items from
 * the selection count, and records in allSelected whether every selectable item is chosen. Item
 * clicks call the matching fragment method.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.welvozo.util.MediaType;
import com.zyxel.zCloud.R;

/** MultiSelect menu */

class MusicActionModeCallback implements ActionMode.Callback
{
    final ItemListFragment fragment;

    MusicActionModeCallback(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.select_all:
                fragment.selectAll();
                return true;

            case R.id.deselect_all:
                fragment.deselectAll();
                return true;

            case R.id.play_selected:
                fragment.playSelected();
                return true;
            case R.id.addListToNowPlaying:
                fragment.addToNowPlaying();
                // Adding to now playing ends the mode. The null check covers a mode that has
                // already been destroyed, and finishing runs onDestroyActionMode, which clears the
                // selection.
                if(fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case R.id.download:
                fragment.saveOrUpload();

                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.music_action_mode, menu);
        fragment.actionMode = mode;
        fragment.actionMode.setTitle(fragment.getSelectedCount() + " " + fragment.getString(R.string.selected));
        fragment.enableSelectMode();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        fragment.clearSelection();
        fragment.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {

        // The three actions on selected items appear only when at least one item is selected.
        if(fragment.getSelectedCount() > 0) {
            menu.findItem(R.id.play_selected).setVisible(true);

            menu.findItem(R.id.download).setVisible(true);
            menu.findItem(R.id.addListToNowPlaying).setVisible(true);
        }else{
            menu.findItem(R.id.play_selected).setVisible(false);
            menu.findItem(R.id.download).setVisible(false);
            menu.findItem(R.id.addListToNowPlaying).setVisible(false);
        }

        // In the inner-artist list the selectable total is headerItems minus folders; other lists
        // use musicItems minus folders. For example, 12 music items with 2 folders means 10
        // selections count as all selected.
        if (fragment.musicState.listType == MediaType.INNERARTIST)
        {
            if (fragment.getSelectedCount() == fragment.musicState.headerItems.size() - fragment.countFolders())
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
        else
        {
            if (fragment.getSelectedCount() == fragment.musicState.musicItems.size() - fragment.countFolders())
            {
                // allSelected is updated only in this branch, so in the inner-artist list it keeps
                // its previous value.
                fragment.allSelected = true;
                menu.findItem(R.id.select_all).setVisible(false);
                menu.findItem(R.id.deselect_all).setVisible(true);
            }
            else
            {
                fragment.allSelected = false;
                menu.findItem(R.id.select_all).setVisible(true);
                menu.findItem(R.id.deselect_all).setVisible(false);
            }
        }
        return true;
    }
}
