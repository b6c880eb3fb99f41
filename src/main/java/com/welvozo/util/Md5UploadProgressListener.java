package com.welvozo.util;

import org.apache.http.client.methods.HttpPost;

/**
 * Called while the body is written. The stop flag is cleared after a single abort, so it stops
 * only the request that sees it.
 */
class Md5UploadProgressListener implements ProgressListener {
    final Md5UploadTask task;
    final HttpPost post;

    Md5UploadProgressListener(Md5UploadTask uploadTask, HttpPost httpPost) {
        task = uploadTask;
        post = httpPost;
    }

    // Aborts the request when a stop was requested, otherwise records the bytes written so far.
    @Override
    public void onBytesWritten(long bytesWritten) {
        if (InstantUploadManager.resumeRequired) {
            post.abort();
            InstantUploadManager.fileUploadTask.cancel(true);
            InstantUploadManager.resumeRequired = false;
            return;
        }
        InstantUploadManager.lastUploadTime = bytesWritten;
    }
}
