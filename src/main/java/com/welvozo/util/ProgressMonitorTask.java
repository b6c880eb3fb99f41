/*
 * Polls the on-disk size of a file that a download task is writing and turns it into a percentage
 * and a rate, until the size reaches the expected total or the task is cancelled. monitorProgress
 * takes the total length and the path, publishes an integer percent on each pass, stores the
 * rounded percent and bytes per second in DownloadQueue static fields, and sleeps 10 ms.
 * reportProgress runs on the UI thread: it updates the notification on multiples of 5 percent and
 * calls notifyProgress at most once a second.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import java.io.File;
import java.math.BigDecimal;

class ProgressMonitorTask extends AsyncTask<String, Integer, String>
{
  long startTime = System.currentTimeMillis();
  long lastUpdate = this.startTime;
  final DownloadQueue owner;

  ProgressMonitorTask(DownloadQueue download)
  {
    this.owner = download;
  }

  private long fileLength(String path)
  {
    return new File(path).length();
  }

  protected String monitorProgress(String[] params)
  {
    long totalLength = Long.parseLong(params[0]);
    double current = fileLength(params[1]);
    // A total of 0 or -1 ends the loop at once, because a file length is never negative.
    while (current < totalLength && !isCancelled()) {
      try {
          double wcs = 100.0D * current / totalLength;

          publishProgress(new Integer[] { (int)wcs });
          // setScale(1, 4) rounds half-up to one decimal, so a percent of 42.37 is stored as 42.4.
          DownloadQueue.bytesTotal = new BigDecimal(wcs).setScale(1, 4).doubleValue();
        double elapsedMillis = System.currentTimeMillis() - this.startTime;

        // The rate is bytes written divided by elapsed seconds: 5,000,000 bytes after 2,500 ms
        // gives 2,000,000; at 0 seconds the previous value is kept.
        double f = elapsedMillis / 1000.0D;
        if (f > 0.0D)
        	DownloadQueue.bytesDone = (current / f);
          current = fileLength(params[1]);
        Thread.sleep(10L);
      } catch (InterruptedException localInterruptedException1) {
        localInterruptedException1.printStackTrace();
      }
    }
    return "calculate end.";
  }

  protected void logResult(String result)
  {
    System.out.println(result);
  }

  protected void reportProgress(Integer[] values)
  {
    // Only multiples of 5 rebuild the notification, so 35 updates it and 36 does not; the content
    // info shows the pending count plus one.
    if (values[0].intValue() % 5 == 0)
    {
      DownloadQueue.notificationBuilder.setProgress(100, values[0].intValue(), false);

      DownloadQueue.notificationBuilder.setContentInfo(Integer.toString(this.owner.countPending() + 1));
      DownloadQueue.notificationManager.notify(this.owner.notificationId, DownloadQueue.notificationBuilder.build());
    }
    long now = System.currentTimeMillis();
    // notifyProgress is throttled to once per 1000 ms, measured from the last call.
    if (now - this.lastUpdate >= 1000L)
    {
      this.owner.notifyProgress();
      this.lastUpdate = now;
    }
  }

  protected String doInBackground(String[] params)
  {
    return monitorProgress(params);
  }

  protected void onPostExecute(String result)
  {
    logResult(result);
  }

  protected void onProgressUpdate(Integer[] values)
  {
    reportProgress(values);
  }
}
