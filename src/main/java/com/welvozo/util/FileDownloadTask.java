/*
 * Downloads one queued file by POSTing a form body to a URL built from the owner's remote address,
 * saves the response under basePath + folder + title, then records it in the local media database.
 * doInBackground runs downloadFile off the UI thread; it checks the reported length against
 * storage, streams 1 MiB chunks, and starts a ProgressMonitorTask that polls the growing file.
 * onPostExecute passes the SUCCESS or FAILED name to onDownloadResult. The row values come from
 * static "current" fields on DownloadQueue, read when the result is handled, so they must still
 * describe this download then. Either outcome clears the owner's busy flag, then starts the next
 * download on success or a retry timer on failure.
 */
package com.welvozo.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class FileDownloadTask extends AsyncTask<String, Object, String>
{
  /**
   * Set in downloadFile before any connection is made; the failure and cancel paths delete
   * whatever path it holds.
   */
  String filePath = "";
  final SQLiteDatabase database;
  String basePath;
  final MediaDbHelper dbHelper;
  final DownloadQueue owner;

  FileDownloadTask(DownloadQueue owner)
  {
    this.owner = owner;
    this.basePath = this.owner.storagePath;
    this.dbHelper = new MediaDbHelper(this.owner.activity);
    // The database is opened when the task is constructed and closed through dbHelper.close() in
    // onPostExecute or onCancelled.
    this.database = this.dbHelper.getWritableDatabase();
  }

  private void insertRecord()
  {
    ContentValues values = new ContentValues();
    values.put("title", DownloadQueue.currentTitle);
    values.put("artist", DownloadQueue.currentArtist);
    values.put("album", DownloadQueue.currentAlbum);
    values.put("path", this.filePath);
    values.put("date_modified", DownloadQueue.currentTimestamp);
    values.put("duration", DownloadQueue.currentDuration);
    values.put("extension", DownloadQueue.currentExtension);
    // Rows go into the table named by DownloadQueue.currentFolder and are found again by their
    // path and extension pair.
    this.database.insert(DownloadQueue.currentFolder, null, values);
  }

  private void updateRecord()
  {
    ContentValues values = new ContentValues();
    values.put("title", DownloadQueue.currentTitle);
    values.put("artist", DownloadQueue.currentArtist);
    values.put("album", DownloadQueue.currentAlbum);
    values.put("path", this.filePath);
    values.put("date_modified", DownloadQueue.currentTimestamp);
    values.put("duration", DownloadQueue.currentDuration);
    values.put("extension", DownloadQueue.currentExtension);
    // Only rows matching both this filePath and the current extension are rewritten, the same pair
    // that recordExists checks.
    this.database.update(DownloadQueue.currentFolder, values, "path= ? AND extension= ?", new String[] { this.filePath, DownloadQueue.currentExtension });
  }

  private boolean recordExists()
  {
    String extension = DownloadQueue.currentExtension;
    Cursor cursor = this.database.query(DownloadQueue.currentFolder, null, "path= ? AND extension= ?", new String[] { this.filePath, extension }, null, null, null);
    // The result of moveToFirst is not used; getCount alone decides, and the cursor is closed on
    // both branches.
    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      cursor.close();
      return true;
    }
    cursor.close();
    return false;
  }

  protected String downloadFile(String[] params) {
	  System.out.println("use downloadFile function!!!");
    OutputStream output = null;
    InputStream input = null;
    String title = params[0];
    String saveDir = params[1];
    String body = params[2];
    // Example: basePath "/b/", saveDir "Music", title "a.mp3" gives "/b/Music/a.mp3"; no separator
    // is added after basePath, so it must already end with one.
    this.filePath = (this.basePath + saveDir + "/" + title);
    // deviceHost is rebuilt for every download from remoteIp and the current model, and the
    // request URL is remoteIp followed by it.
    this.owner.deviceHost = this.owner.httpClient.buildUrl(this.owner.remoteIp, DownloadQueue.currentModel);
    HttpsURLConnection httpsConnection = null;
    HttpURLConnection httpConnection = null;

    long fileLength = 0L;
    try
    {
      URL url = new URL(this.owner.remoteIp+this.owner.deviceHost);
    	// An https address gets the hostname verifier and a TLS context built on
    	// FileDownloadTrustManager; otherwise a plain HttpURLConnection gets the same POST setup.
    	if (this.owner.remoteIp.startsWith("https://")){
    		httpsConnection = (HttpsURLConnection)url.openConnection();
    		httpsConnection.setHostnameVerifier(new AllowAllHostnameVerifier(this.owner));
    		SSLContext sslcontext = SSLContext.getInstance("TLS");
    	    TrustManager[] trustManagers = new TrustManager[1];
    	    trustManagers[0] = new FileDownloadTrustManager(this);
    	    sslcontext.init(null, trustManagers, null);
    	    httpsConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
    	    httpsConnection.setDoOutput(true);
    	    httpsConnection.setDoInput(true);
    	    httpsConnection.setRequestMethod("POST");
    	    httpsConnection.setUseCaches(false);
    	    // Connect waits at most 10 s and each read at most 60 s; the session token travels as
    	    // the authtok cookie.
    	    httpsConnection.setConnectTimeout(10000);
    	    httpsConnection.setReadTimeout(60000);
    	    httpsConnection.setRequestProperty("Cookie", "authtok=" + this.owner.authToken);
    	    DataOutputStream os = new DataOutputStream(httpsConnection.getOutputStream());
    	    // Writing the body sends the POST, and the getContentLength call that follows reads
    	    // the response headers.
    	    os.writeBytes(body);
    	    fileLength = httpsConnection.getContentLength();
    	    // getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE,
    	    // so the raw header is parsed as a long to cover files over 2 GiB.
    	    if (fileLength == -1L && httpsConnection.getHeaderField("Content-Length") != null){
    	    	fileLength = Long.parseLong(httpsConnection.getHeaderField("Content-Length"));
    	    }
    	}
    	else{
    		httpConnection = (HttpURLConnection)url.openConnection();
    		httpConnection.setDoOutput(true);
    		httpConnection.setDoInput(true);
    		httpConnection.setRequestMethod("POST");
    		httpConnection.setUseCaches(false);
    		httpConnection.setConnectTimeout(10000);
    		httpConnection.setReadTimeout(60000);
    		httpConnection.setRequestProperty("Cookie", "authtok=" + this.owner.authToken);
    		DataOutputStream os = new DataOutputStream(httpConnection.getOutputStream());
    		os.writeBytes(body);
    		fileLength = httpConnection.getContentLength();
    		if (fileLength == -1L && httpConnection.getHeaderField("Content-Length") != null){
    			fileLength = Long.parseLong(httpConnection.getHeaderField("Content-Length"));
    		}
  	}

      String freeSpace = this.owner.resolveStoragePath(this.owner.storagePath);
      // If isAtOrBefore rejects the length against the value derived from the storage path, the
      // throw goes to the catch and the task returns FAILED before any file is created.
      if (!this.owner.isAtOrBefore(String.valueOf(fileLength), freeSpace)) throw new Exception();

      if (this.owner.remoteIp.startsWith("https://")){
    	  input = httpsConnection.getInputStream();
      }
      else{
    	  input = httpConnection.getInputStream();
      }
      
      // FileOutputStream creates the target file or truncates an existing one.
      output = new FileOutputStream(this.filePath);

      byte[] data = new byte[1048576];
      int count;
      // The monitor starts only once the file exists, because it compares the file's size on disk
      // with fileLength; keeping it in the static mainTask lets the catch cancel it.
      DownloadQueue.mainTask = new ProgressMonitorTask(this.owner);
      DownloadQueue.mainTask.executeOnExecutor(DownloadQueue.executor, new String[] { Long.toString(fileLength), this.filePath });
      while ((count = input.read(data)) != -1)
      {
        output.write(data, 0, count);
          if (isCancelled())
          {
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
      // Any failure here, whether I/O, HTTP, header parsing or the space check, closes the streams
      // quietly and cancels the progress monitor so it stops polling.
      e.printStackTrace();
      IoUtils.closeSilently(output);
      IoUtils.closeSilently(input);
      if (DownloadQueue.mainTask != null) {
    	  DownloadQueue.mainTask.cancel(true);
      }
      return DownloadState.FAILED.name();
    }

    return DownloadState.SUCCESS.name();
  }

  protected void onDownloadResult(String result)
  {
    // The result is matched against enum names; any other string leaves the queue untouched.
    if (result.equals(DownloadState.SUCCESS.name()))
    {
      // Upsert: an existing row for the same path and extension is updated rather than duplicated.
      if (recordExists())
        updateRecord();
      else
        insertRecord();
      this.owner.updateStatus(DownloadState.SUCCESS.name(), DownloadQueue.currentId);
      this.owner.clearCompleted();
      this.owner.cancelNotification();
      this.owner.notifyProgress();
      // The busy flag is reset before startNextDownload runs, so the queue is already marked idle
      // when the next item is requested.
      DownloadQueue.queueBusy = false;
      this.owner.startNextDownload();
    }
    else if (result.equals(DownloadState.FAILED.name()))
    {
      this.owner.updateStatus(DownloadState.FAILED.name(), DownloadQueue.currentId);
      // On failure the partial file is deleted, and a retry timer is started instead of advancing
      // the queue.
      this.owner.deleteFile(this.filePath);
      this.owner.cancelNotification();
      this.owner.notifyProgress();
      DownloadQueue.queueBusy = false;
      this.owner.startRetryTimer();
    }
  }

  protected String doInBackground(String[] params)
  {
    return downloadFile(params);
  }

  protected void onCancelled()
  {
    super.onCancelled();
    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the helper is closed
    // here as well; the queue advances only if the owner reports no active download.
    this.dbHelper.close();
    this.owner.deleteFile(this.filePath);
    this.owner.cancelNotification();
    this.owner.notifyProgress();
    if (!this.owner.hasActiveDownload())
    {
      DownloadQueue.queueBusy = false;
      this.owner.startNextDownload();
    }
  }

  protected void onPostExecute(String result)
  {
    onDownloadResult(result);
    // The helper is closed only after the result handler, which still reads and writes the
    // database.
    this.dbHelper.close();
  }
}
