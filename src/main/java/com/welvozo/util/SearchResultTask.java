/*
 * Before enqueuing, checks each selected name and extension pair against the download queue and
 * the local database, collecting matches into the owner's queuedTitles and duplicateTitles. names
 * and extensions are parallel lists read at the same index. handleResult uses the combined size of
 * both lists to choose between showing the duplicate dialog and enqueuing the shares directly with
 * a toast.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;

class SearchResultTask extends AsyncTask<ArrayList<String>, Object, Integer>
{
  MediaType2 type;
  ArrayList shares;
  List names;
  List extensions;
  final DownloadQueue owner;

  public SearchResultTask(DownloadQueue download, MediaType2 type, ArrayList shares, List names, List extensions)
  {
    this.owner = download;
    this.type = type;
    this.shares = shares;
    this.names = names;
    this.extensions = extensions;
  }

  protected Integer scan(ArrayList<String>[] params)
  {
    for (int i = 0; i < this.names.size(); i++)
    {
      // FILE entries are recorded by bare name, while other types use name + "." + extension, so
      // "song" with "mp3" becomes "song.mp3".
      if (this.owner.isInQueue((String)this.names.get(i), (String)this.extensions.get(i), this.type.name()))
        if (this.type == MediaType2.FILE)
          this.owner.queuedTitles.add(this.names.get(i));
        else
          this.owner.queuedTitles.add((String)this.names.get(i) + "." + (String)this.extensions.get(i));
      if (this.owner.isInDatabase(this.owner.typeToFolder(this.type.name()), (String)this.names.get(i), (String)this.extensions.get(i)))
        if (this.type == MediaType2.FILE)
          this.owner.duplicateTitles.add(this.names.get(i));
        else
          this.owner.duplicateTitles.add((String)this.names.get(i) + "." + (String)this.extensions.get(i));
    }
    // The lists are not cleared here, so the count also includes anything already in them.
    return Integer.valueOf(this.owner.queuedTitles.size() + this.owner.duplicateTitles.size());
  }

  protected void handleResult(Integer count)
  {
    super.onPostExecute(count);
    // The progress dialog is dismissed before either the duplicate dialog or the enqueue path
    // runs.
    this.owner.progressDialog.cancel();
    if (count.intValue() > 0)
      this.owner.showDuplicateDialog(this.type, this.shares);
    else
    {
      this.owner.enqueueItems(this.type, this.shares);
      this.owner.showToast(this.owner.activity.getString(R.string.download_toast));
    }
  }

  protected Integer doInBackground(ArrayList<String>[] params)
  {
    return scan(params);
  }

  protected void onPostExecute(Integer count)
  {
    handleResult(count);
  }
}
