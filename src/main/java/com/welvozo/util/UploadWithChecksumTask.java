/*
 * Uploads one queued file from the first cursor row in the background, sending a checksum from
 * GlobalStateApplication.computeFileMd5 alongside it, and reports the outcome to UploadManager.
 * The row is marked uploading, and the file and its checksum are posted as multipart form data.
 * The JSON reply is accepted only when the server reports success and confirms the checksum. The
 * resulting status and message go back to the queue, and onPostExecute hands the status to
 * onUploadFinished to choose the next step.
 */
package com.welvozo.util;

import android.database.Cursor;
import android.os.AsyncTask;

import com.welvozo.net.AuthClient;
import com.welvozo.nas.GlobalStateApplication;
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

class UploadWithChecksumTask extends AsyncTask
{

    public UploadWithChecksumTask(UploadManager manager, Cursor cursor)
    {
        super();
        result = "";
        this.manager = manager;
        this.cursor = cursor;
    }

    /**
     * Returns "" when the cursor has no rows, else the final queue status name; the seven columns
     * are read by position.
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
            // This boundary has to equal the "abcdefg" handed to the entity, otherwise the parts
            // cannot be separated.
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=abcdefg");
            httppost.setHeader("Cookie", (new StringBuilder("authtok=")).append(authToken).toString());
            String response = "";
            // Cleared so byte counts from an earlier upload are not carried into this one.
            UploadManager.lastUpdateTime = 0L;
            try
            {
                // Given the request so a pending cancel can abort it while the body is being
                // written.
                ProgressMultipartEntity progressmultipartentity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "abcdefg", Charset.forName("UTF-8"), new AbortingProgressListener(this, httppost));
                manager.nasClient = new AuthClient(targetIp, targetIp.startsWith("https://"));
                // When the session check fails nothing is posted, response stays "" and parsing
                // throws, so the row is stored as FAILED with the disconnect message.
                if(manager.nasClient.checkSession(authToken))
                {
                    // The checksum of the local file goes out as the "md5sum" part, and the
                    // reply's "md5sum" field decides success below.
                    String md5 = GlobalStateApplication.computeFileMd5(filePath);
                    File file = new File(filePath);
                    FileBody filebody = new FileBody(file);
                    progressmultipartentity.addPart("rformat", new StringBody("extjs"));
                    progressmultipartentity.addPart("target_path", new StringBody((new StringBuilder("/")).append(shareFolder).append("/").append(targetFolder).toString(), Charset.forName("UTF-8")));
                    progressmultipartentity.addPart("md5sum", new StringBody(md5));
                    progressmultipartentity.addPart("file_path", filebody);
                    // Taken once all four parts are added, so the listener sees the full body
                    // length.
                    contentLength = progressmultipartentity.getContentLength();
                    httppost.setEntity(progressmultipartentity);
                    // Launched before execute so progress updates run during the upload; the catch
                    // cancels it if the request throws.
                    UploadManager.uploadListener = new UploadListener(manager);
                    UploadManager.uploadListener.executeOnExecutor(UploadManager.uploadExecutor, new Long[] {
                            Long.valueOf(contentLength)
                    });
                    HttpParams httpparams = defaulthttpclient.getParams();
                    httpparams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    HttpConnectionParams.setConnectionTimeout(httpparams, 10000);
                    HttpConnectionParams.setSoTimeout(httpparams, 60000);
                    // BasicResponseHandler yields the body as a string and throws for status 300
                    // and above; that reaches the catch and leaves response empty.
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
            // Stays FAILED unless the reply has "success" true and "md5sum" reads "true".
            result = UploadStatus.FAILED.name();
            String message = manager.activity.getString(R.string.nas_disconnect);
            try
            {
                JSONObject jsonobject = (JSONObject)(new JSONTokener(response)).nextValue();
                boolean success = jsonobject.getBoolean("success");
                boolean succeeded;
                if(success)
                    succeeded = true;
                else
                    succeeded = false;
                if(succeeded)
                {
                    // On this path "msg" and "md5sum" must both be present: getString throws
                    // JSONException for either missing key, which leaves the row FAILED.
                    message = ((JSONObject)(new JSONTokener(response)).nextValue()).getString("msg");
                    String md5Confirmed = ((JSONObject)(new JSONTokener(response)).nextValue()).getString("md5sum");
                    if(md5Confirmed.equals("true"))
                    {
                        result = UploadStatus.SUCCESS.name();
                        message = "";
                    } else
                    {
                        // For example {"success":true,"msg":"","md5sum":"false"} reaches here: the
                        // server accepted the file but the row ends FAILED with the checksum
                        // message.
                        message = manager.activity.getString(R.string.checksum_not_mapping);
                    }
                } else
                {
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
     * Called on the main thread with uploadFile's result. Success or a stop request advances the
     * queue; anything else, "" included, starts the retry timer. stopCurrent is then cleared.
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
     * Belongs to this task and is closed by uploadFile once a row has been processed.
     */
    Cursor cursor;
    long contentLength;
    final UploadManager manager;
    /**
     * Initially "" so a cursor without rows returns a status other than SUCCESS or FAILED.
     */
    String result;
}
