/*
 * Handles each progress callback from an upload body: it either stops the upload when a cancel is
 * pending or records how many bytes have been written so far.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;

class AbortingProgressListener
    implements ProgressListener
{

    AbortingProgressListener(AsyncTask uploadTask, HttpPost request)
    {
        super();
        this.uploadTask = uploadTask;
        this.request = request;
    }

    @Override
    public void onBytesWritten(long bytesWritten)
    {
        if(UploadManager.cancelCurrent)
        {
            request.abort();
            if(UploadManager.uploadListener != null)
                UploadManager.uploadListener.cancel(true);
            // Reset so one cancel request aborts only the current upload.
            UploadManager.cancelCurrent = false;
        } else
        {
            UploadManager.lastUpdateTime = bytesWritten;
        }
    }

    final AsyncTask uploadTask;
    final HttpPost request;
}
