/*
 * Shows a paged list of videos in one of four views: all videos, folders, the inside of a folder,
 * or search results. Every load runs FileListTask3 for pages of 50. The items, view type, query
 * and paging values live in the static listState; pushState saves a copy onto the static
 * stateStack, and goBack restores it. Action mode lets the user tick items and queue them through
 * DownloadQueue after a storage check. The refresh receiver is registered from onStart to onStop,
 * and onResume rebinds the views and restores or reloads the list.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.util.AppSession;
import com.welvozo.util.BroadcastActions;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.DownloadQueue;
import com.welvozo.util.LoadMoreList;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.MediaType2;
import com.welvozo.util.NasDevice;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadStatus;
import com.welvozo.util.ValueLabel;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({"ValidFragment", "InflateParams"})
public class MediaListFragment
  extends BaseFragment
{
	// Static, so it outlives any one view. loadMore treats start as the number of items available,
	// and bindAdapter uses limit as the position to scroll to.
	static final ListState2 listState = new ListState2();
	// Holds snapshots of listState; pushState adds them and goBack takes them off, last in first
	// out.
	private static final Stack stateStack = new Stack();
	// Static, so refreshList on any instance notifies whichever adapter bindAdapter created last.
	private static VideoListAdapter listAdapter = null;
	public Menu menu;
	GlobalStateApplication app;
	boolean allSelected = false;
	boolean inActionMode = false;
	// Shared instance returned by getInstance.
	static final MediaListFragment instance = new MediaListFragment();
	static String sourceType = "video";
	// Shared pool of 8 threads that runs AccessCheckTask and SharePermissionTask, both started
	// from the upload menu item.
	private static ExecutorService executor = Executors.newFixedThreadPool(8);
	LoadMoreList listView;
	private ProgressBar progressBar;
	private TextView emptyText;
	// collectSelected fills these three lists together, so the same index refers to the same
	// ticked item in each.
	private ArrayList selectedTitles = new ArrayList();
	private ArrayList selectedPaths = new ArrayList();
	private ArrayList selectedItems = new ArrayList();
	// showSizeWarning and startUpload read entry 0, so the list must hold at least one path before
	// the upload item is used; popPath removes the last entry when leaving a folder view.
	ArrayList pathList = new ArrayList();
	com.welvozo.net.VideoApi api;
	// Set in the callback's onCreateActionMode and cleared in its onDestroyActionMode; null means
	// no selection mode is running.
	ActionMode actionMode = null;
	protected ActionMode.Callback actionModeCallback = new VideoActionModeCallback2(this);
	private TaskQueueDbHelper dbHelper;
	private SQLiteDatabase database;
	private DownloadQueue uploadManager;
	// reload sets this to true before it repeats the current view's query.
	static boolean refreshing = false;
	private String keyword;
	
	  // Receives the refresh broadcast; it is registered only between onStart and onStop.
	  private BroadcastReceiver receiver= new StickyBroadcastReceiver(this);
	public MediaListFragment()
	{
		api = new com.welvozo.net.VideoApi();
	}
	
	  // 8 is View.GONE, so the text takes no space; this does nothing before findViews has run.
	  void hideEmptyText()
	  {
	    if (this.emptyText != null) {
	      this.emptyText.setVisibility(8);
	    }
	  }
	
	// Does nothing until findViews has set listView and the fragment is visible. The new adapter
	// wraps listState.items itself, so later changes to that list show after refreshList. The list
	// then scrolls to limit, and the load-more listener calls back into loadMore.
	final void bindAdapter()
	{
		if (listView != null && isVisible())
		{
			// The adapter context comes from this object's own activity.
			listAdapter = new VideoListAdapter(this, this
					.getActivity(), R.layout.video_list_item,
					listState.items);
			listView.setAdapter(listAdapter);
			listView.setSelection(listState.limit);
	
			listView.setOnLoadMoreListener(new VideoLoadMoreListener(this));
		}
	}
	
	// Requests a page of 50 starting at the current item count, but only when some items exist and
	// fewer than listState.start are loaded. For example, with 50 of 120 loaded it fetches from
	// 50; with 120 of 120 it only ends the load-more indicator. An empty list starts nothing.
	final void loadMore()
	{
		int start = listState.items.size();
		if (start != 0)
		{
			if (start < listState.start)
			{
				// An empty query uses the constructor without a query; otherwise the query is
				// passed on so folder and search views continue with the same target.
				if (listState.query.equals("")) new FileListTask3(this, 50, start, listState.loadType).execute(new String[0]);
				else {
					new FileListTask3(this, 50, start, listState.loadType, listState.query).execute(new String[0]);
				}
			}
			else stopLoadMore();
		}
	}
	
	// 0 is VISIBLE and 8 is GONE, so the spinner replaces the list until showList swaps them back.
	private void showProgress() {
		if ((progressBar != null) && (listView != null))
		{
			progressBar.setVisibility(0);
			listView.setVisibility(8);
		}
	}
	
	final void showList()
	{
		if ((progressBar != null) && (listView != null))
		{
			progressBar.setVisibility(8);
			listView.setVisibility(0);
		}
	}
	
	// Serves as the busy flag: a shown spinner means a load is running, so goBack, the refresh
	// item and onResume hold off.
	boolean isProgressShown()
	{
		if (progressBar == null) return false;
		return progressBar.isShown();
	}
	
	final void stopLoadMore()
	{
		if (listView != null) listView.onLoadMoreComplete();
	}
	
	// Copies the items into a new list so that later clears of listState.items leave the snapshot
	// intact. An empty list is not saved at all.
	final void pushState()
	{
		if (listState.items.size() > 0)
		{
			ListState2 state = new ListState2();
			state.items.addAll(listState.items);
			state.query = listState.query;
			state.start = listState.start;
			state.loadType = listState.loadType;
			state.limit = listState.limit;
			stateStack.push(state);
		}
	}
	
	// goBack checks that the stack is not empty before calling this; popping an empty Stack throws
	// EmptyStackException.
	@SuppressLint("Assert")
	private ListState2 popState()
	{
		assert (stateStack.size() > 0);
		return (ListState2)stateStack.pop();
	}
	
	// Drops the last path entry only in a folder or inner-folder view; in those views pathList
	// must not be empty.
	private void popPath() {
		if ((listState.loadType == ListType.INNERFOLDER) || (listState.loadType == ListType.FOLDER)) pathList.remove(pathList.size() - 1);
	}
	
	// The dialog cannot be cancelled, so only its OK button closes it.
	final void showNoResultDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.search_result_title)
		.setMessage(getString(R.string.no_search_file))
		.setCancelable(false)
		.setPositiveButton(R.string.ok, new NoResultDialogListener(this));
		
		dialog.show();
	}
	
	// Compares countSelected, which counts container items, with the size of the whole list. An
	// empty list gives 0 == 0 and returns true.
	final boolean isAllSelected()
	{
		int selected = countSelected();
		return selected == listState.items.size();
	}
	
	// Counts items whose isContainer() is true; getSelectedCount is the one that counts ticked
	// items.
	final int countSelected()
	{
		int count = 0;
		for (MediaItem3 item : (ArrayList<MediaItem3>) listState.items)
		{
			if (item.isContainer()) count++;
		}
		return count;
	}
	
	// Skips containers, so select-all never ticks them; deselectAll skips them in the same way.
	final void selectAll()
	{
		for (MediaItem3 item : (ArrayList<MediaItem3>) listState.items)
		{
			if (!item.isContainer()) item.enabled = true;
		}
		refreshList();
		updateActionTitle();
	}
	
	final void deselectAll()
	{
		for (MediaItem3 item : (ArrayList<MediaItem3>) listState.items)
		{
			if (!item.isContainer()) item.enabled = false;
		}
		refreshList();
		updateActionTitle();
	}
	
	// Unlike deselectAll, this clears every item's flag, containers included, and also resets both
	// mode flags.
	final void clearSelection()
	{
		inActionMode = false;
		allSelected = false;
		
		for (MediaItem3 item : (ArrayList<MediaItem3>) listState.items)
		{
			item.enabled = false;
		}
		refreshList();
	}
	
	final void refreshList()
	{
		if (listAdapter != null) listAdapter.notifyDataSetChanged();
	}
	
	// Refreshes the storage path first so the check uses the current storage. If external storage
	// is in use, it gathers the ticked items and queues them only when
	// uploadManager.isAtOrBefore(totalSize, resolveStoragePath result) holds; otherwise it shows
	// the no-space toast and leaves action mode open. Without external storage, it closes action
	// mode and asks for an SD card.
	final void prepareDownload()
	{
		uploadManager.refreshStoragePath();
		if (uploadManager.isExternalStorageUsed())
		{
			collectSelected();
			String totalSize = totalSize(selectedItems);
			String availableSize = uploadManager.resolveStoragePath(uploadManager.getStoragePath());
			
			boolean isSpaceEnough = uploadManager.isAtOrBefore(totalSize, availableSize);
			
			if (isSpaceEnough) doDownload();
			else {
				showToast(getString(R.string.no_space));
			}
		}
		else
		{
			finishActionMode();
			showToast(getString(R.string.insert_sd_card_toast));
		}
	}
	
	// Clears all three lists first so a second run does not repeat items. Each enabled item then
	// adds getId to selectedTitles, getExtension to selectedPaths and itself to selectedItems, in
	// list order.
	private void collectSelected()
	{
		selectedTitles.clear();
		selectedPaths.clear();
		selectedItems.clear();
		
		for (MediaItem3 item : (ArrayList<MediaItem3>) listState.items)
		{
			if (item.enabled)
			{
				selectedTitles.add(item.getId());
				selectedPaths.add(item.getExtension());
				selectedItems.add(item);
			}
		}
	}
	
	// Action mode is finished only when queueing returns normally; any exception is printed to
	// standard error and the mode stays open.
	private void doDownload()
	{
		try
		{
			uploadManager.startQueueing(MediaType2.VIDEO, selectedItems, selectedTitles, selectedPaths);
			finishActionMode();
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}
	
	private void showSortDialog()
	{
		// Index 0 is the all-videos choice and index 1 is the folder choice;
		// ShareTypeClickListener receives the index that was picked.
		ValueLabel labels[] = { 
				new ValueLabel(getString(R.string.all), R.drawable.list_video), 
				new ValueLabel(getString(R.string.folder), R.drawable.sorting_folder) };
		IconArrayAdapter2 adapter = new IconArrayAdapter2(
				this, getActivity(), android.R.layout.select_dialog_singlechoice, android.R.id.text1, labels, labels);
		

		// Any view other than ALL, including search and inner folder, preselects the folder
		// choice.
		int selectedTypeIndex = (getListType().equals(ListType.ALL)) ? 0 : 1;
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.sorting)
		.setSingleChoiceItems(adapter, selectedTypeIndex, new ShareTypeClickListener(this)).show();
	}
	
	private void showSearchDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.search);
		
		EditText keywordEditText = new EditText(getActivity());
		keywordEditText.setHint(R.string.video);
		alert.setView(keywordEditText);
		
		alert.setPositiveButton(R.string.search, new NameInputClickListener(this, keywordEditText));
		alert.setNegativeButton(R.string.cancel, new CancelClickListener2(this));
		alert.show();
	}
	
	public static MediaListFragment getInstance() {
		return instance;
	}
	
	// Parses each item's getTitle() as a long and sums them, returning the total as a decimal
	// string. For example, "1500" and "2500" give "4000". A value that is not a number throws
	// NumberFormatException out of prepareDownload.
	private String totalSize(ArrayList items)
	{
		long total = 0L;
		for (int i = 0; i < items.size(); i++) {
			total += Long.parseLong(((MediaItem3)items.get(i)).getTitle());
		}
		return String.valueOf(total);
	}
	
	final void invalidateActionMode()
	{
		if (actionMode != null) actionMode.invalidate();
	}
	
	// Runs AccessCheckTask on the shared pool with the first path entry; startUpload below does
	// the same with SharePermissionTask.
	private void showSizeWarning()
	{
		new AccessCheckTask(this).executeOnExecutor(executor, new String[] { (String)pathList.get(0) });
	}
	
	private void startUpload()
	{
		new SharePermissionTask(this).executeOnExecutor(executor, new String[] { (String)pathList.get(0) });
	}
	
	// Called from the refresh menu item and from onResume. A loadType other than the four handled
	// starts nothing but still sets refreshing.
	private void reload()
	{
		refreshing = true;
		// Repeats the current view's query. SEARCH reuses the query of the displayed list.
		if (listState.loadType == ListType.ALL) loadAll();
		else if (listState.loadType == ListType.FOLDER) loadFolders();
		else if (listState.loadType == ListType.INNERFOLDER) openFolder(listState.query);
		else if (listState.loadType == ListType.SEARCH) search(listState.query);
	}
	
	// Uses the view name stored in the application; any value other than "Folder" or "Video_all"
	// loads nothing, and the list stays empty.
	private void restoreList() {
		if (app.getText6().equals("Folder"))
		{
			listState.loadType = ListType.FOLDER;
			loadFolders();
		} else if (app.getText6().equals("Video_all"))
		{
			listState.loadType = ListType.ALL;
			loadAll();
		}
	}
	
	// Counts UploadQueue rows with SUCCESS status and type video, closing the cursor before it
	// returns; onResume reloads when this is true.
	private boolean hasUploadedVideos()
	{
		Cursor c = database.query("UploadQueue", null, "status= '" + UploadStatus.SUCCESS.name() + "'AND type= 'video'", null, null, null, null);
		int result = c.getCount();
		c.close();
		return result > 0;
	}
	
	// 4 is INVISIBLE, which hides the text but keeps its space. The list is found through the
	// activity and the other two through the fragment's own view, so getView() must already be
	// non-null, as it is from onResume on.
	private void findViews()
	{
		emptyText = ((TextView)getView().findViewById(R.id.default_video_textview));
		emptyText.setVisibility(4);
		listView = ((LoadMoreList)getActivity().findViewById(R.id.video_list));
		progressBar = ((ProgressBar)getView().findViewById(R.id.video_progress));
	}
	
	public void openFolder(String folder)
	{
		showProgress();
		new FileListTask3(this, 50, 0, ListType.INNERFOLDER, folder ).execute(new String[0]);
	}
	
	public void search(String query)
	{
		showProgress();
		new FileListTask3(this, 50, 0, ListType.SEARCH, query).execute(new String[0]);
		// Saved as the most recent search query.
		keyword = query;
	}
	
	public ListType getListType() {
		return listState.loadType;
	}
	
	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	// Returns true while a load is running without changing anything, and also after restoring a
	// saved state. It returns false only when idle with nothing saved, which leaves the back press
	// to the caller.
	public boolean goBack() {
		boolean backable = true;
		if (!isProgressShown())
		{
			if (stateStack.size() > 0)
			{
				// This must run before listState is overwritten, because popPath tests the view
				// being left, not the one being restored.
				popPath();
				listState.items.clear();
				ListState2 state = popState();
				listState.items.addAll(state.items);
				listState.query = state.query;
				listState.start = state.start;
				listState.loadType = state.loadType;
				listState.limit = state.limit;
				bindAdapter();
				refreshList();
			}
			else
			{
				backable = false;
			}
		}
		return backable;
	}
	
	public void loadAll() {
		showProgress();
		new FileListTask3(this, 50, 0, ListType.ALL).execute(new String[0]);
	}
	
	public void loadFolders() {
		showProgress();
		new FileListTask3(this, 50, 0, ListType.FOLDER).execute(new String[0]);
	}
	
	// Leaves loadType, start and limit as they were; only the items, the saved states, the query
	// and the path are cleared.
	public void reset()
	{
		listState.items.clear();
		stateStack.clear();
		listState.query = "";
		pathList.clear();
	}
	
	protected void enterActionMode() {
		inActionMode = true;
		refreshList();
	}
	
	protected void finishActionMode() {
		if (actionMode != null) actionMode.finish();
	}
	
	// Produces a title such as "3 selected", then invalidates the mode so onPrepareActionMode
	// re-evaluates which menu items are visible.
	public void updateActionTitle()
	{
		if (actionMode != null)
		{
			String title = " " + getString(R.string.selected);
			actionMode.setTitle(getSelectedCount() + title);
			actionMode.invalidate();
		}
	}
	
	// Counts every item whose enabled flag is set, containers included.
	public int getSelectedCount() {
		int count = 0;
		for (MediaItem3 item : (ArrayList<MediaItem3>) listState.items)
		{
			if (item.enabled) count++;
		}
		return count;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result shows the toast, whatever the request or result code.
		if (data != null)
		{
			showToast(getString(R.string.start_upload_toast));
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		refreshList();
		super.onConfigurationChanged(newConfig);
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		uploadManager = new DownloadQueue(getActivity());
		
		dbHelper = new TaskQueueDbHelper(getActivity());
		// The database stays open for the fragment's life; onDestroy closes it through the helper.
		database = dbHelper.getReadableDatabase();
		
		app = ((GlobalStateApplication)getActivity().getApplicationContext());
	}
	
	public void onDestroy()
	{
		dbHelper.close();
		super.onDestroy();
	}
	
	public void onCreateOptionsMenu(Menu Videomenu, MenuInflater inflater)
	{
		menu = Videomenu;
		inflater.inflate(R.menu.nas_video, Videomenu);
		super.onCreateOptionsMenu(Videomenu, inflater);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.video_fragment,container, false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.action_search:
			if (emptyText != null)
			{
				emptyText.setVisibility(4);
			}
			showSearchDialog();
			break;
		case R.id.action_sorting:
			if (emptyText != null)
			{
				emptyText.setVisibility(4);
			}
			showSortDialog();
			break;
		case R.id.action_refresh:
			if (emptyText != null)
			{
				emptyText.setVisibility(4);
			}
			// A refresh request while the spinner shows is ignored, so two loads of the same view
			// never overlap from here.
			if (!progressBar.isShown()) reload();
			break;
		case R.id.action_select_item:
			// The mode returned here is not stored; the callback's onCreateActionMode stores it.
			getActivity().startActionMode(this.actionModeCallback);
			invalidateActionMode();
			break;
		case R.id.action_upload:
			NasDevice currentDevice = AppSession.getCurrentDevice();
			// The revision must parse as an int, or this throws NumberFormatException.
			int version = Integer.parseInt(GlobalStateApplication.getRevision());
			boolean isLegacy = DeviceUtils.isLegacyFirmware(AppSession.getCurrentDevice().getFirmwareVersion());

			// For model type "14", a revision above 50632 with non-legacy firmware runs the access
			// check; otherwise UploadMediaActivity opens with the path list, started from the
			// parent fragment so the result goes there. Other models run the access check under
			// the same condition and the share-permission task otherwise.
			if (currentDevice.getModelType().equals("14")) {
				if ((version > 50632) && (!isLegacy)) showSizeWarning();
				else {
					Intent intent = new Intent(getActivity(), UploadMediaActivity.class);
					intent.putExtra("source_type", sourceType);
					intent.putStringArrayListExtra("path", pathList);
					
					getParentFragment().startActivityForResult(intent, 0);
				}
			}
			else if ((version > 50632) && (!isLegacy)) showSizeWarning();
			else {
				startUpload();
			}
		}
		
		// Every case reaches this line, so the method returns the superclass result even when an
		// item was handled above.
		return super.onOptionsItemSelected(item);
	}
	
	// The select item is hidden when isAllSelected is true, and the upload item is shown only
	// inside a folder.
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		if (app != null)
		{
			app.setDevice(PageType.VideoFragment);
		}
		if (menu.findItem(R.id.action_select_item) != null)
		{
			if (isAllSelected())
			{
				menu.findItem(R.id.action_select_item).setVisible(false);
			}
			else menu.findItem(R.id.action_select_item).setVisible(true);
		}
		
		if (menu.findItem(R.id.action_upload) != null)
		{
			if (listState.loadType == ListType.INNERFOLDER) menu.findItem(R.id.action_upload).setVisible(true);
			else {
				menu.findItem(R.id.action_upload).setVisible(false);
			}
		}
	}
	
	public void onResume()
	{
		super.onResume();
		findViews();
		hideEmptyText();
		bindAdapter();
		
		// An empty list is rebuilt from the saved view name; otherwise it is shown and reloaded
		// when no load is running and a successful video upload exists in the queue.
		if (listState.items.size() <= 0) {
			restoreList();
		}
		else
		{
			showList();
			
			if ((!progressBar.isShown()) && (hasUploadedVideos())) reload();
		}
		refreshList();
	}
	
	public void onStart()
	{
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.ACTION_REFRESH);
		// Paired with the unregister in onStop, so the receiver only listens while the fragment is
		// started.
		getActivity().registerReceiver(receiver, filter);
	}
	
	public void onStop()
	{
		super.onStop();
		getActivity().unregisterReceiver(receiver);
	}
}
