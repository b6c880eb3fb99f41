/*
 * On a long press with no action mode running, starts one, stores it in the fragment and
 * invalidates it so its menu is prepared again. Returns true only in that case, so a press during
 * an active mode is left unconsumed.
 */
package com.welvozo.nas;

import android.view.View;

class DownloadItemLongClickListener
  implements View.OnLongClickListener
{
  final TaskListAdapter adapter;
  
  DownloadItemLongClickListener(TaskListAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public boolean onLongClick(View v)
  {
    boolean result = false;
    if (this.adapter.fragment.actionMode != null)
    {
      result = false;
    }
    else
    {
      this.adapter.fragment.actionMode = this.adapter.fragment.getActivity().startActionMode(this.adapter.fragment.actionCallback);
      this.adapter.fragment.invalidateActionMode();
      result = true;
    }
    return result;
  }
}
