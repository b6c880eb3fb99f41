package com.welvozo.util;

import android.os.AsyncTask;

import java.math.BigDecimal;

/**
 * Watches the running upload of UploadManager: polls the bytes written (lastUpdateTime) every
 * 10 ms until they reach the total given to execute, or the task is cancelled. It keeps the
 * current and overall percentages, moves the notification's bar on multiples of 5 percent and
 * sends the progress to the task screen at most once a second.
 */
class UploadListener extends AsyncTask<Long, Integer, String>
{
	final UploadManager manager;
	private long lastUpdate = System.currentTimeMillis();

	UploadListener(UploadManager manager)
	{
		this.manager = manager;
	}

	@Override
	protected String doInBackground(Long... totalBytes)
	{
		long total = totalBytes[0].longValue();
		while(UploadManager.lastUpdateTime < total && !isCancelled())
		{
			double percent = 100.0 * UploadManager.lastUpdateTime / total;
			UploadManager.currentProgress = new BigDecimal(percent).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			int rows = manager.getTotalCount();
			if(rows > 0)
				UploadManager.totalProgress = new BigDecimal((100.0 * (manager.getSuccessCount() + manager.getFailedCount()) + percent) / rows).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			publishProgress(Integer.valueOf((int) percent));
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				return "upload progress interrupted";
			}
		}
		return "upload progress end";
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		if(progress[0].intValue() % 5 == 0 && UploadManager.notificationBuilder != null && UploadManager.notificationManager != null)
		{
			UploadManager.notificationBuilder.setProgress(100, progress[0].intValue(), false);
			UploadManager.notificationManager.notify(manager.notificationId, UploadManager.notificationBuilder.build());
		}
		long now = System.currentTimeMillis();
		if(now - lastUpdate >= 1000)
		{
			manager.sendProgress();
			lastUpdate = now;
		}
	}
}
