/*
 * Shows the rows of the "Queue" table of a SQLite database as a list, with downloading entries
 * first, then pending, then failed, and lets the user retry failed entries or select and delete
 * entries. On resume the views are bound and the list is rebuilt into a static item list that
 * backs a new adapter; after a retry or a delete, refreshView refills that same list and only
 * notifies the adapter. Selection lives in each item's checked flag, and the action mode's title
 * shows the count. A login broadcast receiver is registered in onStart and unregistered in onStop,
 * and the database opened in onCreate is closed in onDestroy.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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

import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DownloadTaskFragment extends BaseFragment {

	/**
	 * Created in onCreate and replaced with a fresh instance each time retry is chosen from the
	 * menu.
	 */
	private com.welvozo.util.DownloadQueue queueManager;
	private com.welvozo.util.TaskQueueDbHelper databaseHelper;
	private SQLiteDatabase database;
	
	private TextView emptyTitleView;
	private TextView emptyMessageView;
	private ListView downloadList; 
	/**
	 * Static and final, so one list is shared by every instance. It is handed to the adapter in
	 * loadDownloadList, and refreshView only clears, refills and notifies, so it must stay this
	 * same list object.
	 */
	final static ArrayList downloadItems = new ArrayList();
	private static DownloadListAdapter adapter = null;
	/**
	 * Set to a new ProgressHandler on each list load and to null in onStop, so code outside that
	 * reads it must expect null.
	 */
	public static Handler handler = null;
	static double progressDone = 0;
	static double progressTotal = 0;
	public static boolean inSelectionMode = false;
	
	ActionMode actionMode = null;
	protected ActionMode.Callback actionCallback =new DownloadActionModeCallback(this);
	/**
	 * Single instance created when the class loads and returned by getInstance.
	 */
	private static final DownloadTaskFragment instance = new DownloadTaskFragment();
	/**
	 * Registered in onStart and unregistered in onStop, so each start is paired with exactly one
	 * unregister.
	 */
	private BroadcastReceiver loginReceiver = new LoginReceiver(this);
	
	public static DownloadTaskFragment getInstance() {
		return instance;
	}
	
	/**
	 * Needs the fragment's view, so it runs from onResume. The empty-state texts are found in the
	 * fragment's view, but the list is found in the activity's view hierarchy.
	 */
	private void bindViews() {
		emptyTitleView = (TextView)getView().findViewById(R.id.textView1);
		emptyMessageView = (TextView)getView().findViewById(R.id.textView3);
		downloadList = (ListView)getActivity().findViewById(R.id.download_list);
	}
	
	final void invalidateActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}
	
	/**
	 * Must run before refreshView, updateSelectionTitle's callers or onConfigurationChanged, since
	 * those use the adapter created here without a null check; it also replaces the progress
	 * handler.
	 */
	private void loadDownloadList() {
		downloadItems.clear();
		// Any row, whatever its status, hides the empty-state texts; only the three loaders below
		// add items.
		if(hasQueuedItems())
		{
			emptyTitleView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.GONE);
			// The order of these three calls sets the order of the list: downloading, then
			// pending, then failed.
			loadDownloadingItems();
			loadPendingItems();
			loadFailedItems();
		}
		else
		{
			emptyTitleView.setVisibility(View.VISIBLE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
		
		adapter = new DownloadListAdapter(this, getActivity(), R.layout.download_list_item, downloadItems);
		downloadList.setAdapter(adapter);
		handler = new ProgressHandler(this);
	}
	
	/**
	 * Returns true when at least one row carries the FAILED status name; it decides whether the
	 * retry menu item is shown. The initial true is always overwritten.
	 */
	private boolean hasFailedItems() {
		boolean hasFailedItems = true;
		final Cursor cursor = database.query("Queue", null, 
				"status=?", 
				new String[]{com.welvozo.util.DownloadState.FAILED.name()}, null, null, null);
		final int numberOfFailedItems = cursor.getCount();
		if (numberOfFailedItems > 0) {
			hasFailedItems = true;
		} else {
			hasFailedItems = false;
		}
		cursor.close();

		return hasFailedItems;
	}
	
	/**
	 * Returns true when the table has any row; the sort order given to the query does not change
	 * the count.
	 */
	private boolean hasQueuedItems() {
		boolean hasQueuedItems = true;
		final Cursor cursor = database.query(
				  "Queue", null, 
				null, null, null, null,
				 "_id DESC");
		final int numberOfQueueItems = cursor.getCount();
		if (numberOfQueueItems > 0) {
			hasQueuedItems = true;
		} else {
			hasQueuedItems = false;
		}
		cursor.close();

		return hasQueuedItems;
	}
	
	/**
	 * The query sorts by _id descending and the cursor is walked from last to first, so items are
	 * appended in ascending _id order: ids 9, 7, 3 come back in that order and are added as 3, 7,
	 * 9.
	 */
	private void loadDownloadingItems() {
		final String[] columns = new String[]{
				"_id", 
				"title",
				"artist",
				"status",
				"type",
				"albumart_url",
				"file_url"
				};
		final Cursor cursor = database.query("Queue", columns, "status=?", 
				new String[]{com.welvozo.util.DownloadState.DOWNLOADING.name()}, null, null,
				"_id DESC");
		final int downloadingItemTotal = cursor.getCount();
		// Without this guard, an empty result would leave moveToLast with no row, and the reads in
		// the do-block would fail.
		if (downloadingItemTotal > 0) {
			cursor.moveToLast();
			do {
				final String id = cursor.getString(0);
		        final String title = cursor.getString(1);
		        final String artist = cursor.getString(2);
		        final String status = cursor.getString(3);
		        final String type = cursor.getString(4);
		        final String albumArtUrl = cursor.getString(5);
		        final String fileUrl = cursor.getString(6);
				
		        // The constructor takes fileUrl before albumArtUrl, the reverse of the column
		        // order; the empty string and false fill its last two arguments.
		        final com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(
		        		id, title, artist, status, type, fileUrl, albumArtUrl,"",false);
		        downloadItems.add(item);
			} while(cursor.moveToPrevious());
		}
		cursor.close();		
	}
	
	/**
	 * Same query and reverse walk as loadDownloadingItems, but for PENDING rows, so pending items
	 * follow the downloading ones in ascending _id order.
	 */
	private void loadPendingItems() {
		final String[] columns = new String[]{
				"_id", 
				"title",
				"artist",
				"status",
				"type",
				"albumart_url",
				"file_url"
				};
		final Cursor cursor = database.query("Queue", columns, "status=?", 
				new String[]{com.welvozo.util.DownloadState.PENDING.name()}, null, null,
				"_id DESC");
		final int pengdingItemTotal = cursor.getCount();
		if (pengdingItemTotal > 0) {
			cursor.moveToLast();
			do {
				final String id = cursor.getString(0);
		        final String title = cursor.getString(1);
		        final String artist = cursor.getString(2);
		        final String status = cursor.getString(3);
		        final String type = cursor.getString(4);
		        final String albumArtUrl = cursor.getString(5);
		        final String fileUrl = cursor.getString(6);
				
		        final com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(
		        		id, title, artist, status, type, fileUrl, albumArtUrl,"",false);
		        downloadItems.add(item);
			} while(cursor.moveToPrevious());
		}
		cursor.close();		
	}
	
	/**
	 * Same as loadPendingItems for FAILED rows; these items are appended last.
	 */
	private void loadFailedItems() {
		final String[] columns = new String[]{
				"_id", 
				"title",
				"artist",
				"status",
				"type",
				"albumart_url",
				"file_url"
				};
		final Cursor cursor = database.query("Queue", columns, "status=?", 
				new String[]{com.welvozo.util.DownloadState.FAILED.name()}, null, null,
				"_id DESC");
		final int pengdingItemTotal = cursor.getCount();
		if (pengdingItemTotal > 0) {
			cursor.moveToLast();
			do {
				final String id = cursor.getString(0);
		        final String title = cursor.getString(1);
		        final String artist = cursor.getString(2);
		        final String status = cursor.getString(3);
		        final String type = cursor.getString(4);
		        final String albumArtUrl = cursor.getString(5);
		        final String fileUrl = cursor.getString(6);
				
		        final com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(
		        		id, title, artist, status, type, fileUrl, albumArtUrl,"",false);
		        downloadItems.add(item);
			} while(cursor.moveToPrevious());
		}
		cursor.close();		
	}
	
	/**
	 * Checks every loaded item, redraws the list and refreshes the action-mode title with the new
	 * count.
	 */
	final void selectAll() {
		for (final com.welvozo.util.DownloadItem item : (ArrayList<com.welvozo.util.DownloadItem>) downloadItems) {
			item.checked = true;
		}
		adapter.notifyDataSetChanged();
		updateSelectionTitle();
	}
	
	final void deselectAll() {
		for (final com.welvozo.util.DownloadItem item : (ArrayList<com.welvozo.util.DownloadItem>) downloadItems) {
			item.checked = false;
		}
		adapter.notifyDataSetChanged();
		updateSelectionTitle();
	}
	
	/**
	 * Leaves selection mode and unchecks every item. The refresh is skipped while no adapter
	 * exists yet, because refreshView uses it directly.
	 */
	final void clearSelection() {
		inSelectionMode = false;
		for (final com.welvozo.util.DownloadItem item : (ArrayList<com.welvozo.util.DownloadItem>) downloadItems) {
			item.checked = false;
		}
		if (adapter != null) {
			refreshView();
		}
	}
	
	/**
	 * Asks for confirmation before deleting; both button listeners receive this fragment.
	 */
	final void showDeleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_download_title).setMessage(R.string.delete_download_upload_text)
			   .setPositiveButton(R.string.ok, new ConfirmDialogListener2(this))
			   .setNegativeButton(R.string.cancel, new DismissDialogListener2(this));
		builder.show();	
	}
	
	/**
	 * Collects the ids of the checked items and passes them to a new DownloadQueue to cancel. Any
	 * exception is only printed, and it also skips ending the action mode and reloading the list.
	 */
	final void deleteSelectedItems() {
		final ArrayList selectedIds = new ArrayList();
		for (final com.welvozo.util.DownloadItem item : (ArrayList<com.welvozo.util.DownloadItem>) downloadItems) {
			if(item.checked)
			{
				selectedIds.add(item.getId());
			}
		}
		
		try{
			final com.welvozo.util.DownloadQueue queueHelper = new com.welvozo.util.DownloadQueue(getActivity());
			queueHelper.cancelQueuedList(selectedIds);
			finishActionMode();
			refreshView();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}
	
	/**
	 * Rebuilds the list the way loadDownloadList does, but keeps the existing adapter and only
	 * notifies it. It then has the activity rebuild the options menu, so retry and delete
	 * visibility follow the new table contents. While the fragment is not visible, the menu update
	 * is skipped.
	 */
	public void refreshView() {
		downloadItems.clear();
		if(hasQueuedItems())
		{
			emptyTitleView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.GONE);
			loadDownloadingItems();
			loadPendingItems();
			loadFailedItems();
		}
		else
		{
			emptyTitleView.setVisibility(View.VISIBLE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		if (isVisible()) {
			getActivity().invalidateOptionsMenu();
			} else {
			System.out.println("invalidateOptionsMenu() get null value.");
			}
	}

	/**
	 * Sets the flag and redraws, so the adapter can render rows in their selectable form.
	 */
	protected void enterSelectionMode() {
		inSelectionMode = true;
		adapter.notifyDataSetChanged();
	}
	
	protected void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	/**
	 * Builds the title from the count and the localized word, for example "2" + " selected" when
	 * two items are checked; nothing happens while no action mode is set.
	 */
	public void updateSelectionTitle() {
		if (actionMode != null) {
			final String text = " " + getString(R.string.selected);
			actionMode.setTitle(countSelected() + text);
			actionMode.invalidate();
		}
	}
	
	public int countSelected() {
		int selected = 0;
		for (final com.welvozo.util.DownloadItem i : (ArrayList<com.welvozo.util.DownloadItem>) downloadItems) {
			if (i.checked) {
				selected += 1;
			}
		}
		return selected;
	}
	
	/**
	 * Redraws the rows for the new configuration; this assumes the adapter already exists.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		adapter.notifyDataSetChanged();	
	    super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Opens the readable database that every has- and load- query here uses; it stays open until
	 * onDestroy.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		queueManager =  new com.welvozo.util.DownloadQueue(getActivity());
		databaseHelper = new com.welvozo.util.TaskQueueDbHelper(getActivity());
		database = databaseHelper.getReadableDatabase();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.download_task, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Keeps this fragment object across activity recreation, so fields such as the open
		// database survive.
		setRetainInstance(true);
		final View rootView = inflater.inflate(R.layout.activity_download_task, container, false);
		return rootView;
	}
	
	@Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Never changes, so every item handled here reports the click as consumed.
		boolean doRefresh = true;
		switch (item.getItemId()) {
		case R.id.action_retry:
			// A fresh DownloadQueue is built on the current activity for each retry, and the list
			// is reloaded afterwards.
			queueManager = new com.welvozo.util.DownloadQueue(getActivity());
			queueManager.retryFailed();
			this.refreshView();
			break;
		case R.id.action_delete:
			getActivity().startActionMode(actionCallback);
			// Has an effect only once actionMode holds a mode; while it is null the call does
			// nothing.
			this.invalidateActionMode();
			break;
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
		return doRefresh;
	}
	
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem item1 = menu.findItem(R.id.action_retry);
		final MenuItem item2 = menu.findItem(R.id.action_delete);
		
		if (item1 != null) {
			if (hasFailedItems()) {
				item1.setVisible(true);
			} else {
				item1.setVisible(false);
			}
		}
		if (item2 != null) {
			if (hasQueuedItems()) {
				item2.setVisible(true);
			} else {
				item2.setVisible(false);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Views are bound before the list is loaded, because loadDownloadList writes to them.
		this.bindViews();
		loadDownloadList();
	}
	
	@Override
	public void onStart() {
		super.onStart();
        final IntentFilter filter = new IntentFilter();
        // This is the action that LoginTask2 and PermissionTask broadcast after a successful
        // login.
        filter.addAction("com.welvozo.nas.mainactivity.loging");
        getActivity().registerReceiver(loginReceiver, filter);
	}
	
	@Override
	public void onStop() {
		// Cleared on each stop; the next list load creates a new one.
		handler =  null;
		super.onStop();
		getActivity().unregisterReceiver(loginReceiver);
	}
	
}
