/*
 * Uploads one queued file, taken from the first cursor row, on a background thread and reports the
 * result to UploadManager. uploadFile marks the row as uploading and posts the file as multipart
 * form data to the row's address plus manager.requestUrl. It turns the JSON reply into a SUCCESS
 * or FAILED status and message, and writes that back to the queue. onPostExecute then passes the
 * status to onUploadFinished, which picks the next upload or a retry.
 */
package com.welvozo.util;

import android.database.Cursor;
import android.os.AsyncTask;

import com.welvozo.net.AuthClient;
import com.zyxel.zCloud.R;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class UploadTask2 extends AsyncTask
{

    public UploadTask2(UploadManager manager, Cursor cursor)
    {
        super();
        result = "";
        this.manager = manager;
        this.cursor = cursor;
    }

    /**
     * Returns "" for an empty cursor, otherwise the status name stored in the queue. Columns are
     * read by position, so the cursor must yield id, path, folder, share, title, address and token
     * in that order.
     */
    protected String uploadFile(Void avoid[])
    {
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            String queueId = cursor.getString(0);
            String filePath = cursor.getString(1);
            String targetFolder = cursor.getString(2);
            String shareFolder = cursor.getString(3);
            String title = cursor.getString(4);
            String targetIp = cursor.getString(5);
            String authToken = cursor.getString(6);
            manager.updateQueueStatus(UploadStatus.UPLOADING.name(), "", queueId);
            manager.showUploadNotification(title);
            SchemeRegistry schemeregistry = new SchemeRegistry();
            schemeregistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeregistry.register(new Scheme("https", new TlsSocketFactory(), 443));
            HttpParams basichttpparams = new BasicHttpParams();
            basichttpparams.setParameter("http.conn-manager.max-total", Integer.valueOf(30));
            basichttpparams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
            basichttpparams.setParameter("http.protocol.expect-continue", Boolean.valueOf(false));
            HttpProtocolParams.setVersion(basichttpparams, HttpVersion.HTTP_1_1);
            ThreadSafeClientConnManager threadsafeclientconnmanager = new ThreadSafeClientConnManager(basichttpparams, schemeregistry);
            HttpClient defaulthttpclient = new DefaultHttpClient(threadsafeclientconnmanager, basichttpparams);
            HttpPost httppost = new HttpPost((new StringBuilder(String.valueOf(targetIp))).append(manager.requestUrl).toString());
            httppost.setHeader("Connection", "Keep-Alive");
            // The boundary here must match the "abcdefg" given to the entity, or the server cannot
            // split the parts.
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=abcdefg");
            httppost.setHeader("Cookie", (new StringBuilder("authtok=")).append(authToken).toString());
            String response = "";
            // Reset so progress from a previous upload does not carry over into this one.
            UploadManager.lastUpdateTime = 0L;
            try
            {
                // The listener gets the request so that a cancel during writing can abort it
                // mid-body.
                ProgressMultipartEntity progressmultipartentity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "abcdefg", Charset.forName("UTF-8"), new AbortingProgressListener(this, httppost));
                manager.nasClient = new AuthClient(targetIp, targetIp.startsWith("https://"));
                // If the session check fails nothing is sent, response stays "" and the parse
                // below throws, so the row ends FAILED with the disconnect message.
                if(manager.nasClient.checkSession(authToken))
                {
                    File file = new File(filePath);
                    FileBody filebody = new FileBody(file);
                    progressmultipartentity.addPart("rformat", new StringBody("extjs"));
                    progressmultipartentity.addPart("target_path", new StringBody((new StringBuilder("/")).append(shareFolder).append("/").append(targetFolder).toString(), Charset.forName("UTF-8")));
                    progressmultipartentity.addPart("file_path", filebody);
                    // Measured after every part is added so the progress listener gets the full
                    // body size.
                    contentLength = progressmultipartentity.getContentLength();
                    httppost.setEntity(progressmultipartentity);
                    // Progress reporting starts before execute so it runs while the body is
                    // written; the catch cancels it if sending throws.
                    UploadManager.uploadListener = new UploadListener(manager);
                    UploadManager.uploadListener.executeOnExecutor(UploadManager.uploadExecutor, new Long[] {
                            Long.valueOf(contentLength)
                    });
                    HttpParams httpparams = defaulthttpclient.getParams();
                    httpparams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    HttpConnectionParams.setConnectionTimeout(httpparams, 10000);
                    HttpConnectionParams.setSoTimeout(httpparams, 60000);
                    // BasicResponseHandler returns the body as text and throws for status codes of
                    // 300 or more, which lands in the catch with response still empty.
                    response = (String)defaulthttpclient.execute(httppost, new BasicResponseHandler());
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                httppost.abort();
                if(UploadManager.uploadListener != null)
                    UploadManager.uploadListener.cancel(true);
            }
            defaulthttpclient.getConnectionManager().shutdown();
            // FAILED is the default; only a reply whose "success" is true overrides it.
            result = UploadStatus.FAILED.name();
            String message = manager.activity.getString(R.string.nas_disconnect);
            try
            {
                JSONObject jsonobject1 = (JSONObject)(new JSONTokener(response)).nextValue();
                boolean success = jsonobject1.getBoolean("success");
                boolean succeeded;
                if(success)
                    succeeded = true;
                else
                    succeeded = false;
                if(succeeded)
                {
                    result = UploadStatus.SUCCESS.name();
                    message = "";
                } else
                {
                    // A missing "msg" throws JSONException, leaving the disconnect message in
                    // place.
                    message = ((JSONObject)(new JSONTokener(response)).nextValue()).getString("msg");
                }
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
            manager.updateQueueStatus(result, message, queueId);
            manager.cancelNotification();
            cursor.close();
        }
        return result;
    }

    /**
     * Runs on the main thread with the value uploadFile returned. A success or a stop request
     * moves on to the next queued file; any other result, including "" from an empty cursor,
     * starts the retry timer.
     */
    protected void onUploadFinished(String status)
    {
        manager.sendProgress();
        UploadManager.taskRunning = false;
        if(status.equals(UploadStatus.SUCCESS.name()))
        {
            manager.startNextUpload();
        } else
        {
            if(UploadManager.stopCurrent)
                manager.startNextUpload();
            else
                manager.startRetryTimer();
        }
        UploadManager.stopCurrent = false;
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        // the parameter is unused (Robolectric hands this raw task an Object[], not the Void[] it got)
        return uploadFile(null);
    }

    @Override
    protected void onPostExecute(Object status)
    {
        onUploadFinished((String)status);
    }

    /**
     * Owned by this task and closed at the end of uploadFile when it has rows.
     */
    Cursor cursor;
    long contentLength;
    final UploadManager manager;
    /**
     * Starts as "" so an empty cursor yields a status that is neither SUCCESS nor FAILED.
     */
    String result;
}
