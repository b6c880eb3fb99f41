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

  private long fileLength(String paramString)
  {
    return new File(paramString).length();
  }

  protected String monitorProgress(String[] paramArrayOfString)
  {
    long l2 = Long.parseLong(paramArrayOfString[0]);
    double current = fileLength(paramArrayOfString[1]);
    while (current < l2 && !isCancelled()) {
      try {
          double wcs = 100.0D * current / l2;

          publishProgress(new Integer[] { (int)wcs });
          DownloadQueue.bytesTotal = new BigDecimal(wcs).setScale(1, 4).doubleValue();
        double l1 = System.currentTimeMillis() - this.startTime;

        double f = l1 / 1000.0D;
        if (f > 0.0D)
        	DownloadQueue.bytesDone = (current / f);
          current = fileLength(paramArrayOfString[1]);
        Thread.sleep(10L);
      } catch (InterruptedException localInterruptedException1) {
        localInterruptedException1.printStackTrace();
      }
    }
    return "calculate end.";
  }

  protected void logResult(String paramString)
  {
    System.out.println(paramString);
  }

  protected void reportProgress(Integer[] paramArrayOfInteger)
  {
    if (paramArrayOfInteger[0].intValue() % 5 == 0)
    {
      DownloadQueue.notificationBuilder.setProgress(100, paramArrayOfInteger[0].intValue(), false);

      DownloadQueue.notificationBuilder.setContentInfo(Integer.toString(this.owner.countPending() + 1));
      DownloadQueue.notificationManager.notify(this.owner.notificationId, DownloadQueue.notificationBuilder.build());
    }
    long l = System.currentTimeMillis();
    if (l - this.lastUpdate >= 1000L)
    {
      this.owner.notifyProgress();
      this.lastUpdate = l;
    }
  }

  protected String doInBackground(String[] paramArrayOfString)
  {
    return monitorProgress(paramArrayOfString);
  }

  protected void onPostExecute(String paramString)
  {
    logResult(paramString);
  }

  protected void onProgressUpdate(Integer[] paramArrayOfInteger)
  {
    reportProgress(paramArrayOfInteger);
  }
}
