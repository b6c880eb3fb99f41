/*
 * Shows the instant-upload queue stored in a SQLite table as a list, ordered uploading, pending,
 * failed, then successful, with rows inside each group by ascending id. The list, adapter,
 * selection flag and progress figures are static fields shared with the adapter, row listeners,
 * action mode callback and UpdateHandler. Lifecycle sets things up in order: onCreate opens the
 * task manager and database, onStart registers a status receiver, onResume binds views and loads
 * the list, onStop drops the handler and receiver, and onDestroy releases the rest. Broadcasts,
 * handler messages and menu actions all reload through refreshList.
 */
package com.welvozo.nas;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.util.DownloadItem;
import com.welvozo.util.FileTypeHelper;
import com.welvozo.util.InstantUploadManager;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadStatus;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class UploadTaskFragment extends BaseFragment {
	/**
	 * Created in loadAllTasks; refreshList, selectAll, deselectAll and enterSelectionMode call it
	 * directly, so they need onResume to have run first.
	 */
	private static UploadTaskAdapter adapter = null;
	/**
	 * Single shared instance; getInstance always returns it.
	 */
	private static final UploadTaskFragment instance = new UploadTaskFragment();
	private ListView listView;
	private TextView emptyTitleView, emptyHintView;
	/**
	 * Read by the adapter to show checkboxes and by UpdateHandler to pause refreshes while the
	 * user is selecting.
	 */
	public static boolean selectionMode = false;
	/**
	 * The same list object is handed to the adapter; row listeners and the action mode callback
	 * index into it by position.
	 */
	static final ArrayList uploadItems = new ArrayList();

	/**
	 * Set in loadAllTasks and nulled in onStop, so anything posting progress must check for null
	 * first.
	 */
	public static Handler refreshHandler = null;

	private InstantUploadManager taskManager;
	private SQLiteDatabase database;
	private TaskQueueDbHelper databaseHelper;
	/**
	 * Written by UpdateHandler from message data and read by the adapter for every uploading row.
	 */
	static double progressPercent = 0;
	static double transferSpeed = 0;
	FileTypeHelper fileClassifier = new FileTypeHelper();

	public static UploadTaskFragment getInstance() {
		return instance;
	}



	/**
	 * The empty-state views come from the fragment's own root, but the list is looked up in the
	 * activity's view hierarchy, so the fragment must already be attached and laid out, as it is
	 * in onResume.
	 */
	private void bindViews() {
		emptyTitleView = (TextView) getView().findViewById(R.id.textView1);
		emptyHintView = (TextView) getView().findViewById(R.id.textView3);
		listView = (ListView) getActivity().findViewById(R.id.upload_list);
	}



	// Invalidate the action mode.
	// This calls onPrepareActionMode internally.
	private void invalidateActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}

	/**
	 * Each of these checks runs a full query and only compares the row count with zero.
	 */
	private boolean hasFailedTasks() {
		Cursor cursor = database.query("InstantUploadQueue",
				null, "status=?",
				new String[] { UploadStatus.FAILED.name() }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	private boolean hasSuccessfulTasks() {
		Cursor cursor = database.query("InstantUploadQueue",
				null, "status=?",
				new String[] { UploadStatus.SUCCESS.name() }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	private boolean hasTasks() {
		Cursor cursor = database.query("InstantUploadQueue",
				null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Same reload as refreshList, but it also builds a new adapter over the static list and a new
	 * handler, which refreshList depends on.
	 */
	private void loadAllTasks() {
		uploadItems.clear();
		if (hasTasks()) {
			emptyTitleView.setVisibility(View.GONE);
			emptyHintView.setVisibility(View.GONE);
			loadUploadingTasks();
			loadPendingTasks();
			loadFailedTasks();
			loadSuccessfulTasks();
		} else {
			emptyTitleView.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.VISIBLE);
		}
		adapter = new UploadTaskAdapter(this, getActivity(),
				R.layout.download_list_item, uploadItems);
		listView.setAdapter(adapter);
		getActivity().invalidateOptionsMenu();
		// Rebuilt on every resume because onStop clears it.
		refreshHandler = new UpdateHandler(this);
	}

	private void loadUploadingTasks() {
		final String[] projection = { "_id",
				"title",
				"type",
				"status",
				"thumbnail",
				"file_path" };

		Cursor cursor = database.query("InstantUploadQueue",
				projection, "status=?",
				new String[] { UploadStatus.UPLOADING.name() }, null, null,
				"_id DESC");

		// Rows come back newest first, and walking from the last row back gives ascending ids: ids
		// 5, 3, 1 are added as 1, 3, 5.
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			do {
				String id = cursor.getString(0);
				String title = cursor.getString(1);
				String type = cursor.getString(2);
				String status = cursor.getString(3);
				String thumbnail = cursor.getString(4);
				String file_path = cursor.getString(5);
				// Uploading and pending items carry an empty destination path and an empty failure
				// message.
				DownloadItem item = new DownloadItem(id, title, "", status,
						type, file_path, thumbnail, "", false);
				uploadItems.add(item);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	private void loadPendingTasks() {
		final String[] projection = { "_id",
				"title",
				"type",
				"status",
				"thumbnail",
				"file_path" };

		Cursor cursor = database.query("InstantUploadQueue",
				projection, "status=?",
				new String[] { UploadStatus.PENDING.name() }, null, null,
				"_id DESC");

		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			do {
				String id = cursor.getString(0);
				String title = cursor.getString(1);
				String type = cursor.getString(2);
				String status = cursor.getString(3);
				String thumbnail = cursor.getString(4);
				String file_path = cursor.getString(5);
				DownloadItem item = new DownloadItem(id, title, "", status,
						type, file_path, thumbnail, "", false);
				uploadItems.add(item);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	private void loadFailedTasks() {
		final String[] projection = { "_id",
				"title",
				"type",
				"status",
				"thumbnail",
				"failed_msg",
				"file_path" };

		Cursor cursor = database.query("InstantUploadQueue",
				projection, "status=?",
				new String[] { UploadStatus.FAILED.name() }, null, null,
				"_id DESC");

		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			do {
				String id = cursor.getString(0);
				String title = cursor.getString(1);
				String type = cursor.getString(2);
				String status = cursor.getString(3);
				String thumbnail = cursor.getString(4);
				// Failed rows fetch failed_msg as column 5, which moves file_path to column 6.
				String failedmsg = cursor.getString(5);
				String file_path = cursor.getString(6);
				DownloadItem item = new DownloadItem(id, title, "", status,
						type, file_path, thumbnail, failedmsg, false);
				uploadItems.add(item);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	private void loadSuccessfulTasks() {
		final String[] projection = { "_id",
				"title",
				"type",
				"status",
				"thumbnail",
				"file_path",
				"dest_path" };

		Cursor cursor = database.query("InstantUploadQueue",
				projection, "status=?",
				new String[] { UploadStatus.SUCCESS.name() }, null, null,
				"_id DESC");

		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			do {
				String id = cursor.getString(0);
				String title = cursor.getString(1);
				String type = cursor.getString(2);
				String status = cursor.getString(3);
				String thumbnail = cursor.getString(4);
				String file_path = cursor.getString(5);
				String dest_path = cursor.getString(6);
				// The destination path fills the third slot, which the adapter later shows as the
				// status line.
				DownloadItem item = new DownloadItem(id, title, dest_path,
						status, type, file_path, thumbnail, "", false);
				uploadItems.add(item);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	/**
	 * Updating the title also invalidates the mode, so Select all swaps for Deselect all.
	 */
	final void selectAll() {
		for (DownloadItem task : (ArrayList<DownloadItem>) uploadItems) {
			task.selected = true;
		}
		adapter.notifyDataSetChanged();
		updateActionModeTitle();
	}

	final void deselectAll() {
		for (DownloadItem task : (ArrayList<DownloadItem>) uploadItems) {
			task.selected = false;
		}
		adapter.notifyDataSetChanged();
		updateActionModeTitle();
	}

	/**
	 * OK runs deleteSelected through DeleteDialogListener; Cancel does nothing but close.
	 */
	final void showDeleteConfirm() {
		// 1. Instantiate an AlertDialog.Builder with its constructor

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setTitle(R.string.delete_upload_title)
				.setMessage(R.string.delete_download_upload_text)
				.setPositiveButton(R.string.ok, new DeleteDialogListener(this))
				.setNegativeButton(R.string.cancel,
						new CancelDialogListener(this));

		builder.show();
	}

	final void deleteSelected() {
		ArrayList ids = new ArrayList();

		// Ids of selected items are gathered first; with none selected an empty list is passed on.
		for (DownloadItem item : (ArrayList<DownloadItem>) uploadItems) {
			if (item.selected) {
				ids.add(item.get_id());
			}
		}

		// Finishing the mode exits selection mode, which already refreshes, then the list is
		// refreshed again; if cancelUploads throws, the error is printed and the mode stays open.
		try {
			taskManager.cancelUploads(ids);
			finishActionMode();
			refreshList();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Requires loadAllTasks to have created the adapter and bindViews to have set the empty-state
	 * views.
	 */
	public void refreshList() {
		uploadItems.clear();
		if (hasTasks()) {
			emptyTitleView.setVisibility(View.GONE);
			emptyHintView.setVisibility(View.GONE);
			loadUploadingTasks();
			loadPendingTasks();
			loadFailedTasks();
			loadSuccessfulTasks();
		} else {
			emptyTitleView.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
		// The options menu is invalidated only while the fragment is visible, since it may not be
		// attached to an activity otherwise.
		if (this.isVisible()) {
			getActivity().invalidateOptionsMenu();
		} else {
			System.out.println("invalidateOptionsMenu() get null value.");
		}

	}

	protected void enterSelectionMode() {
		selectionMode = true;
		adapter.notifyDataSetChanged();
	}

	// Called when the user exits the action mode
	final void exitSelectionMode() {
		selectionMode = false;
		for (DownloadItem task : (ArrayList<DownloadItem>) uploadItems) {
			task.selected = false;
		}
		if (adapter != null) {
			this.refreshList();
		}
	}

	protected void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Title reads as the count plus the localized word, for example "2 selected", and invalidating
	 * re-runs onPrepareActionMode.
	 */
	public void updateActionModeTitle() {
		if (actionMode != null) {
			String selected = " " + getString(R.string.selected);
			actionMode.setTitle(getSelectedCount() + selected);
			actionMode.invalidate();
		}

	}

	public int getSelectedCount() {
		int count = 0;
		for (DownloadItem item : (ArrayList<DownloadItem>) uploadItems) {
			if (item.selected) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Holds the live action mode, null when none; row listeners test it to decide whether to
	 * select or start a mode.
	 */
	ActionMode actionMode = null;
	protected ActionMode.Callback actionModeCallback = new SelectionActionCallback(
			this);

	/**
	 * Receives the broadcast registered in onStart().
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast of the registered action reloads the whole list from the database.
			refreshList();
		}

	};

	/**
	 * Called by the system when the device configuration changes while your
	 * component is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		// Redraws rows after a configuration change.
		adapter.notifyDataSetChanged();
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Task manager and readable database are opened here and stay open until onDestroy.
		taskManager = new InstantUploadManager(getActivity());
		// Open reader databases.
		databaseHelper = new TaskQueueDbHelper(getActivity());
		database = databaseHelper.getReadableDatabase();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.upload_task, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Retaining the instance keeps the open database and task manager across configuration
		// changes.
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.activity_upload_task,
				container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Database is closed before its helper.
		taskManager.release();
		database.close();
		databaseHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_delete:
			// startActionMode runs onCreateActionMode, which stores the mode, so the following
			// invalidate has a mode to refresh.
			getActivity().startActionMode(actionModeCallback);
			invalidateActionMode();
			break;
		case R.id.action_retry:
			// Both queue actions change database rows, so the list is reloaded straight after.
			taskManager.retryFailed();
			refreshList();
			break;
		case R.id.action_clear:
			taskManager.clearSuccess();
			refreshList();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// findItem returns null when an item is not in the menu, so each toggle is guarded; each
		// item shows only when matching rows exist.
		if (menu.findItem(R.id.action_retry) != null) {
			if (hasFailedTasks()) {
				menu.findItem(R.id.action_retry).setVisible(true);
			} else {
				menu.findItem(R.id.action_retry).setVisible(false);
			}
		}

		if (menu.findItem(R.id.action_delete) != null) {
			if (hasTasks()) {
				menu.findItem(R.id.action_delete).setVisible(true);
			} else {
				menu.findItem(R.id.action_delete).setVisible(false);
			}
		}

		if (menu.findItem(R.id.action_clear) != null) {
			if (hasSuccessfulTasks()) {
				menu.findItem(R.id.action_clear).setVisible(true);
			} else {
				menu.findItem(R.id.action_clear).setVisible(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views must be bound before loading, since loading sets their visibility and the list's
		// adapter.
		bindViews();
		loadAllTasks();
	}

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter
				.addAction("com.welvozo.nas.mainactivity.loging");

		// Registered here and unregistered in onStop, so broadcasts only refresh the list while
		// the fragment is started.
		getActivity().registerReceiver(statusReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		// Dropping the handler first tells progress senders to stop posting before the fragment
		// stops.
		refreshHandler = null;

		super.onStop();

		getActivity().unregisterReceiver(statusReceiver);
	}

}
