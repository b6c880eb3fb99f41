package com.welvozo.util;

import org.apache.http.client.methods.HttpPost;

/**
 * Called while the body is written. The stop flag is cleared after a single abort, so it stops
 * only the request that sees it.
 */
class UploadProgressListener implements ProgressListener {
    final UploadTask task;
    final HttpPost post;

    UploadProgressListener(UploadTask uploadTask, HttpPost httpPost) {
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
