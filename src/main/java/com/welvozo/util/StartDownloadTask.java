package com.welvozo.util;

import android.os.AsyncTask;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.net.AuthClient;

class StartDownloadTask extends AsyncTask<String, Object, Boolean>
{
  String mediaType = "";
  String shareName = "";
  String fileName = "";
  String remotePath = "";
  final DownloadQueue owner;

  StartDownloadTask(DownloadQueue download) {
    this.owner = download;
  }

  /**
   * params are, in order, the media type, the share name, the file name and the remote path.
   */
  protected Boolean login(String[] params) {
    this.mediaType = params[0];
    this.shareName = params[1];
    this.fileName = params[2];
    this.remotePath = params[3];

    this.owner.progressCallback = new AuthClient(this.owner.remoteIp, this.owner.remoteIp.startsWith("https://"));

    return Boolean.valueOf(this.owner.progressCallback.checkSession(this.owner.authToken));
  }

  protected void onLoginResult(Boolean loginSuccess) {
    if (loginSuccess.booleanValue())
    {
      this.owner.resetProgress();
      this.owner.updateStatus(DownloadState.DOWNLOADING.name(), DownloadQueue.currentId);


      if (this.mediaType.equals(MediaType2.FILE.name())) {
        // The first character of remotePath is dropped, so "/Music/a.mp3" becomes
        // "path=Music/a.mp3"; the share name in the body comes from currentAlbum.
        String body = UrlUtils.joinQuery(new String[] { "shareName=" + DownloadQueue.currentAlbum, "path=" + this.remotePath.substring(1, this.remotePath.length()) });

        DownloadQueue.fileTask = new FileDownloadTask(this.owner);
        DownloadQueue.fileTask.executeOnExecutor(DownloadQueue.executor, new String[] { DownloadQueue.currentTitle, this.fileName, body });
      }
      else{
          DownloadQueue.mediaTask = new MediaDownloadTask(this.owner);
          // For media, remotePath is the full download URL and fileName is the save folder;
          // "false" marks a queued item.
          DownloadQueue.mediaTask.executeOnExecutor(DownloadQueue.executor, new String[] { this.remotePath, this.fileName, "false" });
      }

      this.owner.showDownloadNotification(DownloadQueue.currentTitle);
      this.owner.updateTimestamp();
      this.owner.notifyProgress();

      if ((this.mediaType.equals(MediaType2.MUSIC.name())) && (!this.shareName.equals("")))
      {
        this.owner.new AlbumArtCheckTask().executeOnExecutor(DownloadQueue.executor, new String[] { this.shareName, this.fileName });
      }
      else if ((this.mediaType.equals(MediaType2.VIDEO.name())) && (!this.shareName.equals("")))
      {
          // The thumbnail uses execute(), not DownloadQueue.executor, with shareName as its URL
          // and "true" for thumbnail mode.
          DownloadQueue.thumbnailTask = new MediaDownloadTask(this.owner);
          this.owner.thumbnailTask.execute(new String[] { this.shareName, this.fileName, "true" });
      }

    }
    else
    {
      GlobalStateApplication.setErrorCode(10000);
      this.owner.updateStatus(DownloadState.FAILED.name(), DownloadQueue.currentId);
      // On failure the busy flag is cleared and progress is refreshed, but no other download is
      // started from here.
      DownloadQueue.queueBusy = false;
      this.owner.notifyProgress();
    }
  }

  protected Boolean doInBackground(String[] params)
  {
    return login(params);
  }

  protected void onPostExecute(Boolean loginSuccess)
  {
    onLoginResult(loginSuccess);
  }
}
