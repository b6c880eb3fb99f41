package com.welvozo.util;

import org.apache.http.client.methods.HttpPost;

/**
 * Aborts the running upload on request; otherwise it records how many bytes have been written.
 */
class AbortingProgressListener
    implements ProgressListener
{

    AbortingProgressListener(UploadTask2 uploadtask, HttpPost httppost)
    {
        super();
        uploadTask = uploadtask;
        request = httppost;
    }

    @Override
    public void onBytesWritten(long l)
    {
        if(UploadManager.cancelCurrent)
        {
            request.abort();
            if(UploadManager.uploadListener != null)
                UploadManager.uploadListener.cancel(true);
            // The flag is cleared so the cancel acts on one upload only.
            UploadManager.cancelCurrent = false;
        } else
        {
            UploadManager.lastUpdateTime = l;
        }
    }

    final UploadTask2 uploadTask;
    final HttpPost request;
}
