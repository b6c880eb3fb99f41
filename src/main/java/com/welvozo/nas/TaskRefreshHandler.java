/*
 * Applies progress messages to the upload task list. It copies a two-value double array from
 * message.obj into UploadTaskFragment2's static fields, then redraws the list. The fragment is
 * held weakly, and the handler does nothing once the fragment is gone or while selection mode is
 * on.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TaskRefreshHandler extends Handler
{
	private final WeakReference fragmentRef;
	  
	public TaskRefreshHandler(UploadTaskFragment2 fragment)
	{
		fragmentRef = new WeakReference(fragment);
	}
	
	@Override
	public void handleMessage(Message message)
	{
		UploadTaskFragment2 fragment = (UploadTaskFragment2)fragmentRef.get();
		if(fragment != null && !UploadTaskFragment2.selectionMode)
		{
			if (message != null)
			{
				double[] data = (double[])message.obj;
				UploadTaskFragment2.scrollOffsetY = data[0];
				UploadTaskFragment2.scrollOffsetX = data[1];
			}
	
			fragment.refreshList();
		}
	}
}
