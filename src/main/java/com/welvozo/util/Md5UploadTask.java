/*
 * Uploads the manager's current file to the NAS as a multipart POST that also carries the file's
 * MD5 sum. The background step marks the item uploading, checks the session token, starts an
 * UploadProgressTask that polls the bytes written, sends the body and turns the JSON reply into
 * SUCCESS or FAILED. The main-thread step then starts the next upload or schedules a retry.
 */
package com.welvozo.util;

import android.os.AsyncTask;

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

import com.welvozo.net.AuthClient;

class Md5UploadTask extends AsyncTask {
    /**
     * Size of the full multipart body, handed to the progress monitor as its 100% mark.
     */
    long contentLength;
    final InstantUploadManager owner;
    String resultStatus = "";

    Md5UploadTask(InstantUploadManager manager) {
        owner = manager;
    }

    protected String uploadInBackground(Void... args) {
        owner.resetProgress();
        owner.updateStatus(UploadStatus.UPLOADING.name(), "", InstantUploadManager.currentUploadId, InstantUploadManager.currentFileName);
        owner.showUploadingNotification(InstantUploadManager.currentTitle);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("http.conn-manager.max-total", 30);
        httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
        // With expect-continue off, the client sends the body at once instead of waiting for a 100
        // Continue reply.
        httpParams.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        HttpClient httpclient = new DefaultHttpClient(cm, httpParams);
        // The URL is the target address plus owner.errorMessage, which CreateFolderTask sets to
        // the MD5 upload path just before starting this task.
        HttpPost httppost = new HttpPost(InstantUploadManager.currentTargetIp + owner.errorMessage);
        httppost.setHeader("Connection", "Keep-Alive");
        httppost.setHeader("Content-Type", "multipart/form-data; boundary=" + "abcdefg");
        httppost.setHeader("Cookie", "authtok=" + InstantUploadManager.currentTargetToken);
        String result = "";
        // Zeroed before the listener or monitor can read it, so progress starts from nothing
        // rather than from the previous file's count.
        InstantUploadManager.lastUploadTime = 0L;
        try {
            ProgressMultipartEntity multiPartEntity = new ProgressMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, "abcdefg",
                    Charset.forName("UTF-8"), new Md5UploadProgressListener(this, httppost));
            owner.uploadClient = new AuthClient(InstantUploadManager.currentTargetIp, InstantUploadManager.currentTargetIp.startsWith("https://"));
            // If the session check fails, nothing is sent and result stays empty. Parsing an empty
            // string below throws, so the item ends FAILED with the disconnect message.
            if (owner.uploadClient.checkSession(InstantUploadManager.currentTargetToken)) {
                String md5sum = GlobalStateApplication.computeFileMd5(InstantUploadManager.currentFilePath);
                File sourceFile = new File(InstantUploadManager.currentFilePath);
                FileBody sourceBody = new FileBody(sourceFile, InstantUploadManager.currentTitle, InstantUploadManager.currentMimeType, Charset.forName("UTF-8").toString());
                multiPartEntity.addPart("rformat", new StringBody("extjs"));
                multiPartEntity.addPart("target_path", new StringBody("/" + InstantUploadManager.currentShareFolder + "/" + InstantUploadManager.currentTargetFolder, Charset.forName("UTF-8")));
                multiPartEntity.addPart("md5sum", new StringBody(md5sum));
                multiPartEntity.addPart("file_path", sourceBody);
                // Read after all four parts are added, so it covers the whole body whose written
                // bytes the listener reports.
                contentLength = multiPartEntity.getContentLength();
                httppost.setEntity(multiPartEntity);
                InstantUploadManager.fileUploadTask = new UploadProgressTask(owner);
                InstantUploadManager.fileUploadTask.executeOnExecutor(InstantUploadManager.uploadExecutor, new Long[]{contentLength});
                httpParams = httpclient.getParams();
                httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 60000);
                // BasicResponseHandler returns the body for status codes below 300 and throws for
                // the rest, which lands in the catch.
                result = (String) httpclient.execute(httppost, new BasicResponseHandler());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Aborting the post and cancelling the monitor stops both sides of the transfer;
            // result keeps the empty value it had before.
            httppost.abort();
            InstantUploadManager.fileUploadTask.cancel(true);
        }
        // The connection manager is created for each task, so it is shut down after every attempt,
        // whatever the outcome.
        httpclient.getConnectionManager().shutdown();
        String message = owner.context.getString(R.string.nas_disconnect);
        // These are the defaults for a missing or unparsable reply: FAILED with the NAS disconnect
        // text.
        resultStatus = UploadStatus.FAILED.name();
        try {
            // success true with md5sum "true" gives SUCCESS and no message. success true with any
            // other md5sum gives FAILED with the checksum_not_mapping text. success false gives
            // FAILED with the server's msg. A missing key throws into the catches, keeping FAILED
            // and the last message assigned.
            if (((JSONObject) new JSONTokener(result).nextValue()).getBoolean("success")) {
                message = ((JSONObject) new JSONTokener(result).nextValue()).getString("msg");
                if (((JSONObject) new JSONTokener(result).nextValue()).getString("md5sum").equals("true")) {
                    message = "";
                    resultStatus = UploadStatus.SUCCESS.name();
                } else {
                    message = owner.context.getString(R.string.checksum_not_mapping);
                }
            } else {
                message = ((JSONObject) new JSONTokener(result).nextValue()).getString("msg");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        owner.updateStatus(resultStatus, message, InstantUploadManager.currentUploadId, InstantUploadManager.currentFileName);
        owner.cancelNotification();
        return resultStatus;
    }

    /**
     * A failure still moves on to the next item when hasUploadingItem was set, and otherwise
     * schedules a retry. The flag is then cleared, so it governs only this one result.
     */
    protected void onUploadFinished(String uploadResult) {
        owner.notifyProgress();
        InstantUploadManager.uploading = false;
        if (uploadResult.equals(UploadStatus.SUCCESS.name())) {
            owner.startNextUpload();
        } else if (InstantUploadManager.hasUploadingItem) {
            owner.startNextUpload();
        } else {
            owner.scheduleRetry();
        }
        InstantUploadManager.hasUploadingItem = false;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return uploadInBackground((Void[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUploadFinished((String) result);
    }
}
