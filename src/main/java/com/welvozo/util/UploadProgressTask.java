/*
 * Polls the shared byte counter written by the upload's progress listener every 10 ms until it
 * reaches the total or the task is cancelled. It stores percent done and bytes per second in
 * manager fields. Each percent value is published to the main thread, which refreshes the
 * notification and, at most once a second, asks the manager to report progress.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import java.math.BigDecimal;

class UploadProgressTask extends AsyncTask {
    long lastUpdate;
    final InstantUploadManager owner;
    long startTime = System.currentTimeMillis();

    UploadProgressTask(InstantUploadManager manager) {
        owner = manager;
        lastUpdate = startTime;
    }

    protected String monitorProgress(Long... totalBytes) {
        long total = totalBytes[0].longValue();
        while (InstantUploadManager.lastUploadTime < total && !isCancelled()) {
            try {
                // Dividing as floats before scaling keeps the fraction: 30 of 120 bytes gives 25,
                // where integer division first would give 0.
                int progressPercent = (int) ((((float) InstantUploadManager.lastUploadTime) / ((float) total)) * 100.0f);
                publishProgress(new Integer[]{Integer.valueOf(progressPercent)});
                // Here 100 times the bytes is divided as longs, so the value is whole, such as
                // 25.0; setScale(1, 4) only rounds half up to one decimal place.
                InstantUploadManager.uploadProgress = new BigDecimal(100 * InstantUploadManager.lastUploadTime / total).setScale(1, 4).doubleValue();
                double elapsedSeconds = ((double) (System.currentTimeMillis() - startTime)) / 1000.0d;
                if (elapsedSeconds > 0.0d) {
                    InstantUploadManager.uploadTotal = ((double) InstantUploadManager.lastUploadTime) / elapsedSeconds;
                }
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return "calculate end.";
    }

    protected void onMonitorFinished(String statusMessage) {
        System.out.println(statusMessage);
    }

    protected void updateNotification(Integer... progress) {
        // Only percentages divisible by 5 refresh the notification. Its count reads successes plus
        // failures plus one over the queue size, so 2 finished of 10 shows 3/10.
        if (progress[0].intValue() % 5 == 0) {
            InstantUploadManager.notificationBuilder.setProgress(100, progress[0].intValue(), false);
            InstantUploadManager.notificationBuilder.setContentInfo(Integer.toString(owner.getSuccessCount() + owner.getFailedCount() + 1) + "/" + Integer.toString(owner.getQueueCount()));
            InstantUploadManager.notificationManager.notify(owner.notificationId, InstantUploadManager.notificationBuilder.build());
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdate >= 1000) {
            owner.notifyProgress();
            lastUpdate = currentTime;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return monitorProgress((Long[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onMonitorFinished((String) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateNotification((Integer[]) values);
    }
}
