/*
 * Downloads one file in the background by POSTing the fragment's request parameters to its server
 * and streaming the reply into the external cache directory, then opens or shares the file on the
 * UI thread. doInBackground runs download, and onPostExecute passes download's status string to
 * onDownloadFinished. A cancelled task ends in onCancelled instead, which deletes the partial
 * file. The target path, connection and request body are all fields of the owning fragment, so
 * download sets lastRequest before anything else reads it.
 */
package com.welvozo.nas;

import android.net.Uri;
import android.os.AsyncTask;

import com.welvozo.net.AuthClient;
import com.zyxel.zCloud.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings("unchecked")
class DownloadTask extends AsyncTask<String, Void, String> {
    String fileName;
    String displayName;
    final FileBrowserFragment owner;
    public DownloadTask(final FileBrowserFragment owner, String fileName, String displayName) {
    	this.owner = owner;
    	this.fileName = fileName;
    	this.displayName = displayName;
    }

    /**
     * Used by onCancelled to remove a partly written file; a path with no file is skipped.
     */
    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The URL is serverUrl followed by excludedPaths. Returns the localized success string only
     * when the request and the copy finish without an exception. Every exception, including the
     * IOException raised by a failed session check, returns the failed string.
     */
    protected String download(String ...urls) {
        File file = new File(owner.getActivity().getExternalCacheDir(), fileName);
        // Set before connecting so that onCancelled and onDownloadFinished use the same file.
        owner.lastRequest = file.getPath();

        try {
            URL url = new URL(owner.serverUrl + owner.excludedPaths);
            if (owner.serverUrl.startsWith("https://")) {
                owner.httpsConnection = (HttpsURLConnection) url.openConnection();

                owner.httpsConnection.setDoOutput(true);
                owner.httpsConnection.setDoInput(true);
                owner.httpsConnection.setRequestMethod("POST");
                owner.httpsConnection.setUseCaches(false);
                // Waits up to 10 s to connect and up to 60 s for each read.
                owner.httpsConnection.setConnectTimeout(10000);
                owner.httpsConnection.setReadTimeout(60000);

                AuthClient authClient = new AuthClient(owner.serverUrl, owner.serverUrl.startsWith("https://"));
                // The authtok cookie is sent only for a session the server confirms; otherwise an
                // IOException ends the download as failed.
                if (authClient.checkSession(owner.sessionKey)) {
                    String cookie_header =
                        new StringBuilder().append("authtok=").append(owner.sessionKey).toString();
                    owner.httpsConnection.setRequestProperty("Cookie", cookie_header);
                }
                else throw new IOException();

                DataOutputStream o_stream = new DataOutputStream(owner.httpsConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so requestParams must be ASCII
                // to arrive intact.
                o_stream.writeBytes(owner.requestParams);
                InputStream inputStream = owner.httpsConnection.getInputStream();
                try {
                    OutputStream outputStream = new FileOutputStream(owner.lastRequest);
                    try {
                        // Reads in chunks of up to 1024 * 1024 = 1,048,576 bytes; read returns -1
                        // at the end of the stream.
                        byte buffer[] = new byte[1024 * 1024];
                        while (true) {
                            int numRead = inputStream.read(buffer);
                            if (numRead == -1) break;

                            outputStream.write(buffer, 0, numRead);
                            // Checked after each chunk is written, so a cancel stops the copy
                            // within one chunk and leaves a partial file for onCancelled to
                            // delete.
                            if (isCancelled() == true) {
                                break;
                            }
                        }
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
            else {
                owner.httpConnection = (HttpURLConnection) url.openConnection();
                owner.httpConnection.setDoOutput(true);
                owner.httpConnection.setDoInput(true);
                owner.httpConnection.setRequestMethod("POST");
                owner.httpConnection.setUseCaches(false);
                owner.httpConnection.setConnectTimeout(10000);
                owner.httpConnection.setReadTimeout(60000);

                AuthClient authClient = new AuthClient(owner.serverUrl, owner.serverUrl.startsWith("https://"));
                if (authClient.checkSession(owner.sessionKey)) {
                    String cookie_header = new StringBuilder().append("authtok=").append(owner.sessionKey).toString();
                    owner.httpConnection.setRequestProperty("Cookie", cookie_header);
                }
                else throw new IOException();

                DataOutputStream o_stream = new DataOutputStream(owner.httpConnection.getOutputStream());
                o_stream.writeBytes(owner.requestParams);

                InputStream inputStream = owner.httpConnection.getInputStream();
                try {
                    OutputStream outputStream = new FileOutputStream(owner.lastRequest);
                    try {
                        byte buffer[] = new byte[1024 * 1024];
                        while (true) {
                            int numRead = inputStream.read(buffer);
                            if (numRead == -1) break;

                            outputStream.write(buffer, 0, numRead);
                            if (isCancelled() == true) {
                                break;
                            }
                        }
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch(SocketException e) {
            // Each exception type is logged and mapped to the same failed status.
            e.printStackTrace();
            return owner.getString(R.string.status_failed);
        }catch(IOException e){
            e.printStackTrace();
            return owner.getString(R.string.status_failed);
        }
        catch (Exception e) {
            e.printStackTrace();
            return owner.getString(R.string.status_failed);
        }
        return owner.getString(R.string.status_success);
    }

    /**
     * Closes the download dialog, then compares the result with the localized success string,
     * which download returns when it succeeds.
     */
    protected void onDownloadFinished(String result) {
        owner.downloadDialog.cancel();

        if (result.equals(owner.getString(R.string.status_success))) {
            Uri uri = Uri.fromFile(new File(owner.lastRequest));

            // With selectAllMode off the file is opened; with it on the file is shared.
            if (owner.selectAllMode == false) {
                owner.openFile(uri, displayName);
            } else {
                owner.shareFile(uri, displayName);
            }
        }
        else {
            owner.showToast(owner.getString(R.string.download_failed));
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        return download(urls);
    }

    /**
     * Runs instead of onPostExecute after a cancel, so a cancelled download is never opened or
     * shared.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        deleteFile(owner.lastRequest);
        owner.showToast(owner.getString(R.string.download_cancel));
    }
    
    @Override
    protected void onPostExecute(String result) {
    	onDownloadFinished(result);
    }
}
