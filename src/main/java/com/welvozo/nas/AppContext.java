/*
 * Shows the downloaded videos stored in the local Video table as a list, with title search,
 * multi-select deletion and restoration of the scroll position. Rows are read from SQLite into the
 * videos list, and FileListHolder renders them. Selection is the enabled flag on each MediaItem3,
 * toggled through an action mode whose callback calls back into selectAll, deselectAll and
 * deleteSelected. The static listState and stateStack hold the first visible row, so exitSearch
 * can return to where the full list was. Loading, searching and deleting each end by rebuilding
 * the adapter, because the list object may have been replaced.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.LoadMoreList;
import com.welvozo.util.MediaDbHelper;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.PathProvider;
import com.zyxel.zCloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class AppContext extends BaseFragment {
	/**
	 * Shared instance returned by getInstance; bindAdapter takes the adapter's activity from it.
	 */
	static final AppContext instance = new AppContext();
	/**
	 * First visible row of the list. FileListHolder.getView writes it on each row draw,
	 * bindAdapter scrolls back to it, and refresh and new searches reset it to 0.
	 */
	static final CounterHolder listState = new CounterHolder();
	/**
	 * Copies of listState pushed while the full list renders and popped by exitSearch; the latest
	 * push is on top.
	 */
	private static final Stack stateStack = new Stack();
	/**
	 * Shared by all instances and null until bindAdapter first runs, so the methods that redraw
	 * through it need a bound list.
	 */
	private static FileListHolder adapter = null;
	
	public Menu menu2;
	GlobalStateApplication app;

	ListView listView;
	TextView emptyView;
	/**
	 * Rows shown by the adapter, each a MediaItem3 whose enabled flag marks it as selected;
	 * loadVideosFromDb replaces this object, while searchVideos refills it in place.
	 */
	ArrayList videos = new ArrayList();
	private PathProvider storage;
	private String lastQuery;
	/**
	 * True while videos holds search results rather than the whole table; it chooses the branch in
	 * reloadList and onResume, and it stops getView from calling pushListState.
	 */
	boolean searching = false;
	/**
	 * Read by FileListHolder to decide whether row check boxes are shown.
	 */
	boolean selectionMode = false;
	// when set, a search without results reloads the full list instead of showing a dialog
	private boolean suppressReload = false;

	/**
	 * Set by the callback's onCreateActionMode and cleared in onDestroyActionMode; null means no
	 * selection is in progress.
	 */
	ActionMode actionMode = null;
	protected ActionMode.Callback actionModeCallback = new VideoActionModeCallback(this);

	private BroadcastReceiver refreshReceiver = new VideoFragmentReceiver(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Redraws rows for the new configuration; assumes bindAdapter has already created the
		// adapter.
		adapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	public static AppContext getInstance() {
		return instance;
	}

	// Search for videos that match user query
	void searchVideos(String inputText) {
		MediaDbHelper helper = new MediaDbHelper(getActivity());
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] columns = { "title", "path", "duration", "albumart_path" };
		// Doubling single quotes keeps the SQL literal closed, e.g. Bob's becomes Bob''s; % and _
		// typed by the user still act as LIKE wildcards.
		String filteredText = inputText.replace("'", "''");
		String selection = "title LIKE '%" + filteredText + "%'";
		Cursor cursor = db.query("Video", columns, selection, null, null, null, null);

		if (cursor.moveToFirst()) {
			// The list is cleared only once a match exists, so a search without hits leaves the
			// current rows in place.
			videos.clear();
			do {
				MediaItem3 item3 = new MediaItem3("item", cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), false);
				videos.add(item3);
			} while (cursor.moveToNext());
			
			this.emptyView.setVisibility(View.GONE);
			
			searching = true;
		} else {
			// Set by deleteSelected when it ran during a search. Example: while searching cat,
			// both matches are deleted; reloadList clears videos and reruns the search, which now
			// finds nothing, so the empty list is replaced by the whole table and loadVideosFromDb
			// ends search mode.
			if (suppressReload) {
				if (videos.size() == 0) {
					videos = loadVideosFromDb();					
				}
				
				// One-shot flag, reset so that later empty searches show the dialog again.
				suppressReload = false;
			} else {
				showNoResultsDialog();
			}
		}
		
		cursor.close();
		db.close();
		// Lets onPrepareOptionsMenu re-check whether the list is empty.
		getActivity().invalidateOptionsMenu();
		// Remembered so reloadList and onResume can rerun the same search.
		lastQuery = inputText;
		hideLoading();
	}

	final void openVideo(String itemPath) {
		Uri uri = Uri.fromFile(new File(itemPath));
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);
	}

					
	final void selectAll() {
		for (MediaItem3 item : (ArrayList<MediaItem3>) videos) {
			item.enabled = true;
		}

		adapter.notifyDataSetChanged();
		updateActionModeTitle();
	}

	final void deselectAll() {
		for (MediaItem3 item : (ArrayList<MediaItem3>) videos) {
			item.enabled = false;
		}

		adapter.notifyDataSetChanged();
		updateActionModeTitle();
	}
	
	final void deleteSelected() {
		suppressReload = false;

		// Each checked item loses its video file, its thumbnail file and its table row.
		for (MediaItem3 item : (ArrayList<MediaItem3>) videos) {
			if (item.enabled) {
				deleteFile(item.getUrl());
				deleteFile(item.getThumbnailUrl());
				deleteFromDatabase(item.getUrl());
			}
		}
		
		// Records whether the deletion happened inside a search; searchVideos uses this to fall
		// back to the full list when no match is left.
		suppressReload = searching;
		
		// Finishing the action mode runs onDestroyActionMode, which clears the selection flags
		// before the list is reloaded.
		this.finishAndReload();
	}

	private void deleteFromDatabase(String itemPath) {
		MediaDbHelper helper = new MediaDbHelper(getActivity());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same quote doubling as the search; the row is matched on its exact path.
		String filteredPath = itemPath.replace("'", "''");
		db.delete("Video", "path='" + filteredPath + "'", null);
		db.close();
	}

	private void deleteFile(String itemPath) {
		// remove file:// from the beginning of the URI
		String path = itemPath.startsWith("file://") ? itemPath.substring(7) : itemPath;
		File file = new File(path);

		if (file != null) {
			file.delete();
		}
	}

	private void finishAndReload() {
		finishActionMode();
		reloadList();
	}

	private void notifyAdapter() {
		// Skips the redraw when no list has been bound yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	final void exitSelectionMode() {
		selectionMode = false;

		// Clears every selection so the next action mode starts at zero.
		for (MediaItem3 item : (ArrayList<MediaItem3>) videos) {
			item.enabled = false;
		}

		this.notifyAdapter();
	}

	final void refreshActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}
	
	private void findEmptyView() {
		emptyView = (TextView)getView().findViewById(R.id.default_video_textview);
	}

	private void ensureStorageDirectory() { 
		// The storage root comes from the app's private preferences: STORAGEPOSITION equal to
		// internal picks INTERNALPATH, and any other value picks EXTERNALPATH. STORAGEPOSITION
		// must be present, because its value is compared without a null check.
		SharedPreferences prefs = this.getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String storageType = prefs.getString("STORAGEPOSITION", null);
		String path = "";
		
		if (storageType.equals("internal")) {
			path = prefs.getString("INTERNALPATH", "");
		} else {
			path = prefs.getString("EXTERNALPATH", "");
		}
		
		// Joined by plain string concatenation, with no separator added between the root and the
		// relative path.
		path += storage.getRelativePath();
		File directory = new File(path);

		if (!directory.exists()) {
			// mkdir creates only the last directory, so the root must already exist; its result is
			// not checked.
			directory.mkdir();
		}
	}

	private void showNoResultsDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be cancelled, so the user must tap OK, and its listener does nothing.
		alertDialogBuilder.setTitle(R.string.search_result_title)
				.setMessage(getString(R.string.no_search_file))
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new NoResultsDialogListener(this));
		alertDialogBuilder.show();
	}

	private void showSearchDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.search);
		EditText searchInput = new EditText(getActivity());
		searchInput.setHint(R.string.video);
		alertDialogBuilder.setView(searchInput);
		// The text field is handed to the listener, which reads it only when Search is tapped.
		alertDialogBuilder.setPositiveButton(R.string.search, new SearchDialogListener(this, searchInput));
		alertDialogBuilder.setNegativeButton(R.string.cancel, new SearchCancelListener(this));
		alertDialogBuilder.show();
	}

	private void showLoading() {
		// Views are looked up on the activity, so the fragment's layout must already be attached.
		ProgressBar progress = (ProgressBar)getActivity().findViewById(R.id.video_progress);
		progress.setVisibility(View.VISIBLE);
		LoadMoreList listView = (LoadMoreList)getActivity().findViewById(R.id.video_list);
		listView.setVisibility(View.GONE);
	}

	final void hideLoading() {
		ProgressBar progress = (ProgressBar)getActivity().findViewById(R.id.video_progress);
		progress.setVisibility(View.GONE);
		LoadMoreList listView = (LoadMoreList)getActivity().findViewById(R.id.video_list);
		listView.setVisibility(View.VISIBLE);
	}

	final void bindAdapter() {
		this.hideLoading();
		// A new adapter is made each time because FileListHolder keeps the list object it was
		// given, and videos may have been replaced since.
		listView = (LoadMoreList) getActivity().findViewById(R.id.video_list);
		adapter = new FileListHolder(this, AppContext.getInstance().getActivity(), R.layout.video_list_item, videos);
		listView.setAdapter(adapter);
		// Scrolls back to the saved first visible row, which is 0 after a refresh or a new search.
		listView.setSelection(listState.count);
		adapter.notifyDataSetChanged();
	}

	private ArrayList loadVideosFromDb() {
		ArrayList itemsToReturn = new ArrayList();
		// Loading the whole table always ends search mode.
		searching = false;
		MediaDbHelper helper = new MediaDbHelper(getActivity());
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] columns = { "title", "path", "duration", "albumart_path" }; 
		// There is no selection, so every row of the Video table is read.
		Cursor cursor = db.query("Video", columns, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				MediaItem3 item3 = new MediaItem3("item", cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), false);
				itemsToReturn.add(item3);
			} while (cursor.moveToNext());

			this.emptyView.setVisibility(View.GONE);
		} else {
			// The empty text is shown only when the table itself has no rows.
			this.emptyView.setVisibility(View.VISIBLE);
		}

		cursor.close();
		db.close();
		getActivity().invalidateOptionsMenu();
		return itemsToReturn;
	}

	private void clearVideos() {
		videos.clear();	
	}
	
	private void reloadList() {
		this.showLoading();
		// Cleared first, so a search that finds nothing shows an empty list unless the
		// suppressReload fallback applies.
		this.clearVideos();
		
		// In search mode the last query is rerun; bindAdapter also calls hideLoading, so the list
		// ends up visible on both branches.
		if (searching) {
			searchVideos(lastQuery);
			bindAdapter();
			hideLoading();
		} else {
			videos = loadVideosFromDb();
			bindAdapter();
		}
	}
	
	final void pushListState() {
		// Nothing is saved for an empty list. getView calls this for each row drawn outside a
		// search, so the stack gains one copy per row rendered and the top holds the latest
		// position.
		if (videos.size() > 0) {
			CounterHolder counter = new CounterHolder();
			counter.count = listState.count;
			stateStack.push(counter);
		}
	}
	
	@SuppressLint("Assert")
	private CounterHolder popListState() {
		// pop throws EmptyStackException when nothing was pushed, as when the full list was empty
		// before the search.
		assert(stateStack.size() > 0);
		CounterHolder counter = (CounterHolder)stateStack.pop();
		return counter;
	}
	
	/**
	 * Returns true when a search was active and has been left, after restoring the pre-search
	 * scroll position and reloading the full table; returns false otherwise, so the caller handles
	 * the event.
	 */
	public boolean exitSearch() {
		if (searching) {
			searching = false;
			CounterHolder counter = popListState();
			listState.count = counter.count;
			reloadList();
			return true;
		} else {
			return false;
		}
	}

	protected void enterSelectionMode() {
		selectionMode = true;
		// The redraw shows the check box on every row.
		adapter.notifyDataSetChanged();
	}
	
	protected void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	public void updateActionModeTitle() {
		if (actionMode != null) {
			String string = getString(R.string.selected);

			// The title reads as the count followed by the localized word, e.g. 2 and the selected
			// string; invalidate reruns onPrepareActionMode to update the menu.
			actionMode.setTitle(getSelectedCount() + " " + string);
			actionMode.invalidate();
		}
	}

	public int getSelectedCount() {
		int count = 0;

		for (MediaItem3 item : (ArrayList<MediaItem3>) videos) {
			count = item.enabled ? count + 1 : count;
		}

		return count;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both are needed later: storage by ensureStorageDirectory, and app by the refresh
		// receiver.
		this.storage = new PathProvider(getActivity());
		app = (GlobalStateApplication)getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menu2 = menu;
		super.onCreateOptionsMenu(menu, menuInflater);
		if (app != null) {
			// Marks this page as current; VideoFragmentReceiver acts only while this value is set.
			app.setDevice(PageType.Downloaded_VideoFragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_fragment, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			showSearchDialog();
			break;
		case R.id.action_refresh:
			// A refresh starts again at the top row.
			listState.count = 0;
			reloadList();
			break;
		case R.id.action_select_item:
			// The callback's onCreateActionMode stores the mode, so actionMode is already set when
			// refreshActionMode runs.
			getActivity().startActionMode(this.actionModeCallback);
			refreshActionMode();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_select_item);
		
		// Items are adjusted only when the menu holds all three. Select and search are hidden for
		// an empty list, and sorting is always hidden.
		if (item != null) {
			MenuItem item2 = menu.findItem(R.id.action_search);
			
			if (item2 != null) {
				MenuItem item3 = menu.findItem(R.id.action_sorting);
				
				if (item3 != null) {
					if (videos.size() > 0) {
						menu.findItem(R.id.action_select_item).setVisible(true);
						menu.findItem(R.id.action_search).setVisible(true);
					} else {
						menu.findItem(R.id.action_select_item).setVisible(false);
						menu.findItem(R.id.action_search).setVisible(false);
					}
					
					menu.findItem(R.id.action_sorting).setVisible(false);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ArrayList itemsFromDb;
		ensureStorageDirectory();
		// Needs the inflated layout from onCreateView.
		findEmptyView();

		if (searching) {
			// An empty list means the results are gone, so the stored query is run again;
			// otherwise the existing results are rebound.
			if (videos.size() == 0) {
				searchVideos(lastQuery);
			}

			bindAdapter();
			hideLoading();
		} else {
			itemsFromDb = loadVideosFromDb();

			// The list is always replaced with the videos now stored in the table.
			videos = itemsFromDb;
			bindAdapter();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.REFRESH_ACTION);
		// Registered in onStart and unregistered in onStop, so refresh broadcasts are handled only
		// while the fragment is started.
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(refreshReceiver);
	}
}
