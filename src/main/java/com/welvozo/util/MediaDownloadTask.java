/*
 * Downloads media by GET from a full URL and saves it under basePath + type folder, in one of two
 * modes chosen by the third parameter. With "false" it handles a queued item: it writes a database
 * row and advances the queue. With "true" it fetches a companion thumbnail and publishes the
 * thumbnail's file name and path through DownloadQueue static fields. Those fields,
 * internalPathDefault and externalPathDefault, are shared between a main task and its thumbnail
 * task: a row written while internalPathDefault is non-empty gets an albumart_path, and failure
 * handlers delete the published path. downloadMedia sizes the file, checks it against storage, and
 * streams it while ProgressMonitorTask polls it; the result handlers then touch the queue only in
 * "false" mode.
 */
package com.welvozo.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class MediaDownloadTask extends AsyncTask<String, Object, String>
{
  /**
   * Set from params[2] in downloadMedia; "false" marks a queued item and "true" a thumbnail.
   */
  String cacheFlag;
  String filePath = "";
  String basePath;
  final SQLiteDatabase database;
  final MediaDbHelper dbHelper;
  final DownloadQueue owner;

  MediaDownloadTask(DownloadQueue download)
  {
    this.owner = download;
    this.basePath = this.owner.storagePath;
    this.dbHelper = new MediaDbHelper(this.owner.activity);
    this.database = this.dbHelper.getWritableDatabase();
  }

  private void insertRecord()
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("title", DownloadQueue.currentTitle);
    localContentValues.put("artist", DownloadQueue.currentArtist);
    localContentValues.put("album", DownloadQueue.currentAlbum);
    localContentValues.put("path", this.filePath);
    localContentValues.put("date_modified", DownloadQueue.currentTimestamp);
    localContentValues.put("duration", DownloadQueue.currentDuration);
    localContentValues.put("extension", DownloadQueue.currentExtension);
    // albumart_path places the thumbnail name in this file's directory: for "/b/Video/clip.mp4",
    // cutting at the last "/" gives "/b/Video", and the name is appended to that.
    int i = this.filePath.lastIndexOf("/");
    if (!DownloadQueue.internalPathDefault.equals(""))
      localContentValues.put("albumart_path", this.filePath.substring(0, i) + "/" + DownloadQueue.internalPathDefault);
    this.database.insert(DownloadQueue.currentFolder, null, localContentValues);
  }

  /**
   * Keeps names at 252 characters at most while keeping the suffix. Example: a 260-character title
   * with ".mp4" keeps its first 248 characters plus ".mp4". Thumbnail mode uses thumbnailSuffix
   * instead of the URL's extension.
   */
  private String buildFileName(String extension) {
    String name;
    if (this.cacheFlag.equals("false"))
      if (DownloadQueue.currentTitle.length() + extension.length() > 252)
        name = DownloadQueue.currentTitle.substring(0, 252 - extension.length()) + extension;
      else
        name = DownloadQueue.currentTitle + extension;
    else {
      if (DownloadQueue.currentTitle.length() + DownloadQueue.thumbnailSuffix.length() > 252)
        name = DownloadQueue.currentTitle.substring(0, 252 - DownloadQueue.thumbnailSuffix.length()) + DownloadQueue.thumbnailSuffix;
      else
        name = DownloadQueue.currentTitle + DownloadQueue.thumbnailSuffix;
      // The published name is what insertRecord and updateRecord use to build albumart_path.
      DownloadQueue.internalPathDefault = name;
    }
    return name;
  }

  private void updateRecord()
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("title", DownloadQueue.currentTitle);
    localContentValues.put("artist", DownloadQueue.currentArtist);
    localContentValues.put("album", DownloadQueue.currentAlbum);
    localContentValues.put("path", this.filePath);
    localContentValues.put("date_modified", DownloadQueue.currentTimestamp);
    localContentValues.put("duration", DownloadQueue.currentDuration);
    localContentValues.put("extension", DownloadQueue.currentExtension);
    int i = this.filePath.lastIndexOf("/");
    if (!DownloadQueue.internalPathDefault.equals(""))
      localContentValues.put("albumart_path", this.filePath.substring(0, i) + "/" + DownloadQueue.internalPathDefault);
    // Rows are rewritten only where both the path and the current extension match, the same pair
    // recordExists looks up.
    this.database.update(DownloadQueue.currentFolder, localContentValues, "path= ? AND extension= ?", new String[] { this.filePath, DownloadQueue.currentExtension });
  }

  private boolean recordExists()
  {
    String szWhere = DownloadQueue.currentExtension;
    // szWhere holds the current extension; the result of moveToFirst is ignored and getCount alone
    // decides.
    Cursor localCursor = this.database.query(DownloadQueue.currentFolder, null, "path= ? AND extension= ?", new String[] { this.filePath, szWhere }, null, null, null);
    localCursor.moveToFirst();
    if (localCursor.getCount() > 0)
    {
      localCursor.close();
      return true;
    }
    localCursor.close();
    return false;
  }
  protected String downloadMedia(String[] params) {
	  System.out.println("use downloadMediaFile function!!!");
    OutputStream output = null;
    InputStream input = null;

    long fileLength = 0L;
    HttpsURLConnection localHttpsURLConnection = null;
    HttpURLConnection localHttpURLConnection = null;
    String url = params[0];
    String type = params[1];
    this.cacheFlag = params[2];
    // Every run, in either mode, resets this field, so a later run clears a name that an earlier
    // thumbnail run set.
    DownloadQueue.internalPathDefault = "";
    try
    {
      URL localURL = new URL(url);
      // https uses AllowAllHostnameVerifier and a TLS context built on MediaDownloadTrustManager;
      // no request method is set on either branch, so the request is the default GET.
      if (url.startsWith("https://"))
      {
        localHttpsURLConnection = (HttpsURLConnection)localURL.openConnection();
        localHttpsURLConnection.setHostnameVerifier(new AllowAllHostnameVerifier(this.owner));
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        TrustManager[] arrayOfTrustManager = new TrustManager[1];
        arrayOfTrustManager[0] = new MediaDownloadTrustManager(this);
        sslcontext.init(null, arrayOfTrustManager, null);
        localHttpsURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
        localHttpsURLConnection.setConnectTimeout(10000);
        localHttpsURLConnection.setReadTimeout(60000);
        localHttpsURLConnection.setChunkedStreamingMode(0);
        localHttpsURLConnection.connect();
        }
        else {
          localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
          localHttpURLConnection.setConnectTimeout(10000);
          localHttpURLConnection.setReadTimeout(60000);
          localHttpURLConnection.connect();
        }

      // The extension comes from the last path segment: ".../a/song.flac" gives "song.flac" and
      // then ".flac"; a segment with no dot gives "".
      Uri localUri = Uri.parse(url);
      String extName = localUri.getLastPathSegment();
      int i = extName.lastIndexOf(".");
      extName = i >= 0 ? extName.substring(i) : "";
      String fileName = buildFileName(extName);

      if (url.startsWith("https://")){
	    	// Same fallback as the file task: when getContentLength returns -1, the Content-Length
	    	// header is parsed as a long if it is present.
	    	fileLength = localHttpsURLConnection.getContentLength();
	    	if (fileLength == -1L && localHttpsURLConnection.getHeaderField("Content-Length") != null)
	    		fileLength = Long.parseLong(localHttpsURLConnection.getHeaderField("Content-Length"));
      }
      else{
    	    fileLength = localHttpURLConnection.getContentLength();
    	    if (fileLength == -1L && localHttpURLConnection.getHeaderField("Content-Length") != null)
    	    	fileLength = Long.parseLong(localHttpURLConnection.getHeaderField("Content-Length"));
    	    }

      String content = this.owner.resolveStoragePath(this.owner.storagePath);
      // A rejected length throws into the catch, which returns FAILED before the output file is
      // opened.
      if (!this.owner.isAtOrBefore(String.valueOf(fileLength), content))
        throw new Exception();

      if (url.startsWith("https://")){
        input = localHttpsURLConnection.getInputStream();
   	  }
   	  else{
        input = localHttpURLConnection.getInputStream();
   	  }
         // Example: basePath "/b/", type "Video", name "clip.mp4" gives "/b/Video/clip.mp4".
         this.filePath = (this.basePath + type + "/" + fileName);
      if (this.cacheFlag.equals("true"))
        DownloadQueue.externalPathDefault = this.filePath;
      output = new FileOutputStream(this.filePath);

      byte[] data = new byte[1048576];
      int count;
      DownloadQueue.mainTask = new ProgressMonitorTask(this.owner);
      // The monitor polls this file's size against fileLength; the static mainTask reference lets
      // the catch cancel it.
      DownloadQueue.mainTask.executeOnExecutor(DownloadQueue.executor, new String[] { Long.toString(fileLength), this.filePath });
      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
          if (isCancelled()) {
            output.flush();
            output.close();
            input.close();
        }
      }
      output.flush();
      output.close();
      input.close();
    }
    catch (Exception e)
    {
      // Streams and connections are released in finally after both success and failure;
      // closeSilently swallows errors from streams that were already closed.
      e.printStackTrace();
      if (DownloadQueue.mainTask != null){
    	  DownloadQueue.mainTask.cancel(true);
      }
      return DownloadState.FAILED.name();
    }
    finally
    {
      IoUtils.closeSilently(output);
      IoUtils.closeSilently(input);
      if (localHttpsURLConnection != null) localHttpsURLConnection.disconnect();
      if (localHttpURLConnection != null) localHttpURLConnection.disconnect();
    }

    return DownloadState.SUCCESS.name();
  }

  protected void onMediaResult(String result)
  {
    // Only a queued item updates status, the database and the queue; a thumbnail run only deletes
    // its own file when it fails.
    if (this.cacheFlag.equals("false"))
    {
      if (result.equals(DownloadState.SUCCESS.name()))
      {
        if (recordExists()) {
          updateRecord();
          } else {
        	  insertRecord();
        	  }
        this.owner.updateStatus(DownloadState.SUCCESS.name(), DownloadQueue.currentId);
        this.owner.clearCompleted();
        this.owner.cancelNotification();
        this.owner.notifyProgress();
        DownloadQueue.queueBusy = false;
        this.owner.startNextDownload();
      }
      else if (result.equals(DownloadState.FAILED.name()))
      {
        this.owner.updateStatus(DownloadState.FAILED.name(), DownloadQueue.currentId);
        this.owner.deleteFile(this.filePath);
        // A failed main download also removes the thumbnail file published in externalPathDefault
        // and clears that field.
        this.owner.deleteFile(DownloadQueue.externalPathDefault);
        DownloadQueue.externalPathDefault = "";
        this.owner.cancelNotification();
        this.owner.notifyProgress();
        DownloadQueue.queueBusy = false;
        this.owner.startRetryTimer();
      }
    }
    else if (result.equals(DownloadState.FAILED.name()))
    {
      this.owner.deleteFile(DownloadQueue.externalPathDefault);
      DownloadQueue.externalPathDefault = "";
    }
  }

  protected String doInBackground(String[] params)
  {
    return downloadMedia(params);
  }

  protected void onCancelled()
  {
    super.onCancelled();
    this.owner.cancelNotification();
    // A cancelled thumbnail run only clears the notification and closes the helper; the queue is
    // left alone.
    if (this.cacheFlag.equals("false"))
    {
      this.owner.deleteFile(this.filePath);
      this.owner.deleteFile(DownloadQueue.externalPathDefault);
      DownloadQueue.externalPathDefault = "";
      this.owner.notifyProgress();
      if (!this.owner.hasActiveDownload())
      {
        DownloadQueue.queueBusy = false;
        this.owner.startNextDownload();
      }
    }
    this.dbHelper.close();
  }

  protected void onPostExecute(String result)
  {
    onMediaResult(result);
    this.dbHelper.close();
  }
}
