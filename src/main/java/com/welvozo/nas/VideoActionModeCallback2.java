/*
 * Drives MediaListFragment's multi-select action mode. Creating the mode stores it in the
 * fragment, titles it with the selected count and enters selection. Menu items select, deselect or
 * download, while preparing shows download only when something is ticked and swaps select-all with
 * deselect-all. Destroying clears every flag and drops the stored mode.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

class VideoActionModeCallback2
  implements ActionMode.Callback
{
  final MediaListFragment fragment;
  
  VideoActionModeCallback2(MediaListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {
    case R.id.select_all: 
      this.fragment.selectAll();
      break;
    case R.id.deselect_all: 
      this.fragment.deselectAll();
      break;
    case R.id.download: 
      this.fragment.prepareDownload();
      break;
    default: 
      result = false;
    }
    
    // Returns false for any other item, so the click is not reported as handled.
    return result;
  }
  
  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    mode.getMenuInflater().inflate(R.menu.video_action_mode, menu);
    this.fragment.actionMode = mode;
    this.fragment.actionMode.setTitle(this.fragment.getSelectedCount() + " " + this.fragment.getString(R.string.selected));
    this.fragment.enterActionMode();
    return true;
  }
  
  public void onDestroyActionMode(ActionMode mode)
  {
    this.fragment.clearSelection();
    this.fragment.actionMode = null;
  }
  
  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    if (this.fragment.getSelectedCount() > 0) {
      menu.findItem(R.id.download).setVisible(true);
    }
    else {
      menu.findItem(R.id.download).setVisible(false);
    }
    // The target is the list size minus the container items, since select-all never ticks
    // containers; for example, 10 items with 2 containers and 8 ticked counts as all selected. An
    // empty list gives 0 == 0, so deselect-all shows.
    if (this.fragment.getSelectedCount() == MediaListFragment.listState.items.size() - this.fragment.countSelected())
    {
      this.fragment.allSelected = true;
      menu.findItem(R.id.select_all).setVisible(false);
      menu.findItem(R.id.deselect_all).setVisible(true);
    }
    else
    {
      this.fragment.allSelected = false;
      menu.findItem(R.id.select_all).setVisible(true);
      menu.findItem(R.id.deselect_all).setVisible(false);
    }
    return true;
  }
}
