package com.welvozo.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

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
  String filePath = "";
  final SQLiteDatabase database;
  String basePath;
  final MediaDbHelper dbHelper;
  final DownloadQueue owner;

  FileDownloadTask(DownloadQueue download)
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
    this.database.insert(DownloadQueue.currentFolder, null, localContentValues);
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
    this.database.update(DownloadQueue.currentFolder, localContentValues, "path= ? AND extension= ?", new String[] { this.filePath, DownloadQueue.currentExtension });
  }

  private boolean recordExists()
  {
    String selection = DownloadQueue.currentExtension;
    Cursor localCursor = this.database.query(DownloadQueue.currentFolder, null, "path= ? AND extension= ?", new String[] { this.filePath, selection }, null, null, null);
    localCursor.moveToFirst();
    if (localCursor.getCount() > 0)
    {
      localCursor.close();
      return true;
    }
    localCursor.close();
    return false;
  }

  protected String downloadFile(String[] paramArrayOfString) {
	  System.out.println("use downloadFile function!!!");
    OutputStream output = null;
    InputStream input = null;
    String model = paramArrayOfString[0];
    String Share = paramArrayOfString[1];
    String body = paramArrayOfString[2];
    this.filePath = (this.basePath + Share + "/" + model);
    this.owner.deviceHost = this.owner.httpClient.buildUrl(this.owner.remoteIp, DownloadQueue.currentModel);
    HttpsURLConnection localHttpsURLConnection = null;
    HttpURLConnection localHttpURLConnection = null;

    long fileLength = 0L;
    try
    {
      URL localURL = new URL(this.owner.remoteIp+this.owner.deviceHost);
    	if (this.owner.remoteIp.startsWith("https://")){
    		localHttpsURLConnection = (HttpsURLConnection)localURL.openConnection();
    		localHttpsURLConnection.setHostnameVerifier(new AllowAllHostnameVerifier(this.owner));
    		SSLContext sslcontext = SSLContext.getInstance("TLS");
    	    TrustManager[] arrayOfTrustManager = new TrustManager[1];
    	    arrayOfTrustManager[0] = new FileDownloadTrustManager(this);
    	    sslcontext.init(null, arrayOfTrustManager, null);
    	    localHttpsURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
    	    localHttpsURLConnection.setDoOutput(true);
    	    localHttpsURLConnection.setDoInput(true);
    	    localHttpsURLConnection.setRequestMethod("POST");
    	    localHttpsURLConnection.setUseCaches(false);
    	    localHttpsURLConnection.setConnectTimeout(10000);
    	    localHttpsURLConnection.setReadTimeout(60000);
    	    localHttpsURLConnection.setRequestProperty("Cookie", "authtok=" + this.owner.authToken);
    	    DataOutputStream os = new DataOutputStream(localHttpsURLConnection.getOutputStream());
    	    os.writeBytes(body);
    	    fileLength = localHttpsURLConnection.getContentLength();
    	    if (fileLength == -1L && localHttpsURLConnection.getHeaderField("Content-Length") != null){
    	    	fileLength = Long.parseLong(localHttpsURLConnection.getHeaderField("Content-Length"));
    	    }
    	}
    	else{
    		localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
    		localHttpURLConnection.setDoOutput(true);
    		localHttpURLConnection.setDoInput(true);
    		localHttpURLConnection.setRequestMethod("POST");
    		localHttpURLConnection.setUseCaches(false);
    		localHttpURLConnection.setConnectTimeout(10000);
    		localHttpURLConnection.setReadTimeout(60000);
    		localHttpURLConnection.setRequestProperty("Cookie", "authtok=" + this.owner.authToken);
    		DataOutputStream os = new DataOutputStream(localHttpURLConnection.getOutputStream());
    		os.writeBytes(body);
    		fileLength = localHttpURLConnection.getContentLength();
    		if (fileLength == -1L && localHttpURLConnection.getHeaderField("Content-Length") != null){
    			fileLength = Long.parseLong(localHttpURLConnection.getHeaderField("Content-Length"));
    		}
  	}

      String content = this.owner.resolveStoragePath(this.owner.storagePath);
      if (!this.owner.isAtOrBefore(String.valueOf(fileLength), content)) throw new Exception();

      if (this.owner.remoteIp.startsWith("https://")){
    	  input = localHttpsURLConnection.getInputStream();
      }
      else{
    	  input = localHttpURLConnection.getInputStream();
      }
      
      output = new FileOutputStream(this.filePath);

      byte[] data = new byte[1048576];
      int count;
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
      e.printStackTrace();
      try { if (output != null) output.close(); } catch (Exception ignored) {}
      try { if (input != null) input.close(); } catch (Exception ignored) {}
      if (DownloadQueue.mainTask != null) {
    	  DownloadQueue.mainTask.cancel(true);
      }
      return DownloadState.FAILED.name();
    }

    return DownloadState.SUCCESS.name();
  }

  protected void onDownloadResult(String paramString)
  {
    if (paramString.equals(DownloadState.SUCCESS.name()))
    {
      if (recordExists())
        updateRecord();
      else
        insertRecord();
      this.owner.updateStatus(DownloadState.SUCCESS.name(), DownloadQueue.currentId);
      this.owner.clearCompleted();
      this.owner.cancelNotification();
      this.owner.notifyProgress();
      DownloadQueue.queueBusy = false;
      this.owner.startNextDownload();
    }
    else if (paramString.equals(DownloadState.FAILED.name()))
    {
      this.owner.updateStatus(DownloadState.FAILED.name(), DownloadQueue.currentId);
      this.owner.deleteFile(this.filePath);
      this.owner.cancelNotification();
      this.owner.notifyProgress();
      DownloadQueue.queueBusy = false;
      this.owner.startRetryTimer();
    }
  }

  protected String doInBackground(String[] paramArrayOfString)
  {
    return downloadFile(paramArrayOfString);
  }

  protected void onCancelled()
  {
    super.onCancelled();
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

  protected void onPostExecute(String paramString)
  {
    onDownloadResult(paramString);
    this.dbHelper.close();
  }
}
