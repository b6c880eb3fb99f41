/*
 * Toggles the clicked row's checked flag, but only while the fragment's action mode is running. It
 * keeps the row's checkbox in step with the flag held in the static task list, then refreshes the
 * action-mode title so the count stays current.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.DownloadItem;

class DownloadItemClickListener
  implements View.OnClickListener
{
  final TaskListAdapter adapter;
  final int position;
  
  DownloadItemClickListener(TaskListAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }
  
  public void onClick(View v)
  {
    if (this.adapter.fragment.actionMode != null)
    {
      // The row view's tag holds the holder that TaskListAdapter.getView stored when it inflated
      // the row.
      DownloadViewHolder holder = (DownloadViewHolder)v.getTag();
      if (((DownloadItem)UploadTaskFragment2.tasks.get(this.position)).checked)
      {
        ((DownloadItem)UploadTaskFragment2.tasks.get(this.position)).checked = false;
        holder.checkBox.setChecked(false);
      }
      else
      {
        ((DownloadItem) UploadTaskFragment2.tasks.get(this.position)).checked = true;
        holder.checkBox.setChecked(true);
      }
      this.adapter.fragment.updateActionModeTitle();
    }
  }
}
