package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the upload task list from the database on every matching broadcast.
 */
class TaskStatusReceiver extends BroadcastReceiver {
	final UploadTaskFragment2 fragment;

	TaskStatusReceiver(UploadTaskFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.refreshList();
	}
}
