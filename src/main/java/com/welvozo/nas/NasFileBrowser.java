/*
 * Shows the photo listing of a NAS device in a grid, either as folders or grouped by date, and
 * lets the user search, jump to a month, select photos, copy them to external storage or start
 * uploads. Listings are fetched 50 items at a time by NasListLoader tasks. showItems replaces the
 * static currentState with a first page, and appendItems extends it as the grid scrolls. Before a
 * listing is replaced, a copy is pushed onto savedStates so goBack can restore it. The list state,
 * back stack, adapters and date cache are static, so they outlive the fragment's view and are
 * shared by every instance. onResume must find the views before the grid and spinner are touched,
 * and onStart and onStop register and unregister the sync receiver in pairs.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.net.PhotoApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.BroadcastActions;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.DownloadQueue;
import com.welvozo.util.MediaType2;
import com.welvozo.util.NasDevice;
import com.welvozo.util.PhotoItem;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadStatus;
import com.welvozo.util.UrlUtils;
import com.welvozo.util.ValueLabel;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({ "ValidFragment", "InflateParams","Assert" })
public class NasFileBrowser extends BaseFragment 
{
	// Current listing: the items, the total count on the server, the path or query, the mode, the
	// grid position in page, and the selected and paged item lists read by collectSelected and
	// onActivityResult.
	public static final NasListState currentState = new NasListState();
	// Back stack of listing snapshots, pushed by showItems and popped by goBack.
	private static final Stack savedStates = new Stack();
	
	// Cached entries for the month picker; loadDates fetches them only when this is empty, and
	// loadByDate empties it.
	final static List dateList = new ArrayList();
	// Set by reload so that the next non-empty showItems replaces the listing without pushing it
	// onto the back stack.
	private static boolean refreshing = false;
	// After updateGridAdapter at most one of the two adapters is non-null, and refreshAdapters
	// notifies whichever exists.
	private static PhotoDateGridAdapter headerAdapter = null;
	private static FolderGridAdapter gridAdapter = null;
	private static MenuItem jumpMenuItem = null;
	// Single instance returned by getInstance, through which ViewPagerFragment.resetAll clears the
	// listing state.
	final static NasFileBrowser instance = new NasFileBrowser();
	static String sourceType = "photo";
	// Runs load-more pages and share permission checks; first-page loads use execute on the
	// default executor instead.
	private static ExecutorService executor = Executors.newFixedThreadPool(8);
	private DownloadQueue storageManager;

	private TaskQueueDbHelper databaseHelper;
    private SQLiteDatabase database;   
    private TextView defaultText;
    GridView photoGrid;

    private ProgressBar progressBar;
	ProgressBar loadMoreProgressBar;
	// Cleared whenever the adapter is rebuilt or a load-more finishes.
	boolean loading = false;

	// When both selection flags are set, appendItems also selects newly loaded items;
	// clearSelection resets both.
	boolean allSelected = false;
	boolean selectionPending = false;

	// Initial year and month given to the month picker.
	private int datePickerYear = 0;
	private int datePickerMonth = 0;
	private String searchKeyword;
	public Menu menu3;

	String currentPath = "";
	String currentTitle = "";
	private ArrayList selectedPaths = new ArrayList();
	private ArrayList selectedIds = new ArrayList();
	private ArrayList selectedItems = new ArrayList();
	// Path segments. The upload tasks use the first entry, and goBack drops the last one while in
	// a folder mode.
	ArrayList folderPath = new ArrayList();
	RemoteControlService remoteService = null;
	boolean serviceBound = false;
	// Fills remoteService and serviceBound when the bind started in onResume connects.
	private ServiceConnection serviceConnection = new RemoteServiceConnection2(this);
	ActionMode actionMode = null;
	// The main screen's navigation drawer, closed before the photo viewer opens.
	android.support.v4.widget.DrawerLayout slidingMenu;
	protected ActionMode.Callback actionModeCallback = new ActionModeCallback2(this);
	// Reloads the listing on sync broadcasts; registered in onStart and unregistered in onStop.
	private BroadcastReceiver receiver3 = new PhotoSyncReceiver(this);
	public GlobalStateApplication app;
	
	// The stored browse mode picks the first load; any value other than "Folder" or "Photo_date"
	// starts no load.
	private void loadInitialContent(){
		if(app.getText5().equals("Folder")){
			currentState.mode = PhotoListSource.FOLDER;
			loadFolders();
		}else if(app.getText5().equals("Photo_date")){
			currentState.mode = PhotoListSource.DATE;
			loadByDate();
		}
	}
	
	// True when the upload queue holds photos that finished uploading
	private boolean hasUploadedPhotos(){
		// Only the row count matters, and the cursor is closed before the result is returned.
		String query = "status= '" + UploadStatus.SUCCESS.name() + "'"+"AND type= 'photo'";
		Cursor cursor = database.query("UploadQueue",
				null, query, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
        return count > 0;	
	}
	
	// Needs the inflated view, so it runs in onResume; the other view helpers skip their work
	// while these fields are still null.
	private void findViews(){
		defaultText = (TextView)getView().findViewById(R.id.default_photo_textview);
		defaultText.setVisibility(View.INVISIBLE);
		
		photoGrid = (GridView)getView().findViewById(R.id.photo_grid);
		progressBar = (ProgressBar)getView().findViewById(R.id.photo_progress);
		loadMoreProgressBar = (ProgressBar)getView().findViewById(R.id.load_more_progressBar);
	}
	
	private void hideDefaultText(){
		if(defaultText != null){
			  defaultText.setVisibility(View.GONE);
		  }
	}
	
	// Rebuilds the adapter for the current mode: the date header grid for DATE and JUMPTOMONTH,
	// the plain grid otherwise. It then restores the position from currentState.page and attaches
	// a fresh scroll listener. Nothing happens while the grid is missing or the fragment is not
	// visible.
	private void updateGridAdapter(){
		loading = false; 
		if(photoGrid != null){
			if(isVisible()){
				if (currentState.mode == PhotoListSource.DATE || currentState.mode ==PhotoListSource.JUMPTOMONTH) {
					headerAdapter = new PhotoDateGridAdapter(this, getActivity(), currentState, R.layout.grid_header, R.layout.photo_grid_item);
					photoGrid.setAdapter(headerAdapter);
					photoGrid.setSelection(currentState.page);
					gridAdapter = null;
				}else{
					gridAdapter = new FolderGridAdapter(this,getActivity(), R.layout.photo_grid_item, currentState.items);
					photoGrid.setAdapter(gridAdapter);
					photoGrid.setSelection(currentState.page);
					headerAdapter = null;
				}
				photoGrid.setOnScrollListener(new LoadMoreScrollListener(this));
			}
		}
	}
	
	// Requests the next page, using the current size as the offset. Example: with 50 items shown
	// and a count of 120 it loads items 50 to 99; at 120 of 120 it only hides the load-more
	// spinner.
	final void loadMore()
    {
		int currentSize = currentState.items.size();
		
		if(currentSize == 0 )    	
			return; // Nothing loaded
		
		if(currentSize < currentState.count){ // More to load
			// A listing without a path is the root folder or date listing; otherwise the folder
			// path, search keyword or date is passed on.
			if (currentState.path == "") {			    
		        new NasListLoader(this, 50, currentSize , currentState.mode).executeOnExecutor(executor);
		        showLoadMore();
			}else{
			    new NasListLoader(this, 50, currentSize , currentState.mode, currentState.path).executeOnExecutor(executor);
			    showLoadMore();
			}	
		}else{ // Nothing more to load
			finishLoading();
		}		
    }
	
    private void showLoadMore(){	
    	if(loadMoreProgressBar != null)
    	loadMoreProgressBar.setVisibility(View.VISIBLE);        
    }
    
    private void hideLoadMore(){
    	if(loadMoreProgressBar != null)
    	loadMoreProgressBar.setVisibility(View.GONE);
    }
    
    
    // Judged by the full-screen spinner, not by the load-more spinner or the loading flag.
    boolean isLoading() {
    	if(progressBar == null)
    		return false;
    	else
    		return progressBar.isShown();
    }

    
    private void finishLoading() {
    	hideLoadMore();
        loading = false;
    }

	// Copies the items into a new list, so clearing currentState.items afterwards leaves the
	// snapshot intact; an empty listing is not pushed.
	private void pushState() {
    	if(currentState.items.size() > 0){
	        NasListState state = new NasListState();
	        state.items.addAll(currentState.items);
	        state.path = currentState.path;
	        state.count = currentState.count;
	        state.mode = currentState.mode;
	        state.page = currentState.page;
	        savedStates.push(state);
    	}
    }
	
	@SuppressLint("Assert")
	private NasListState popState() {
       assert savedStates.size() > 0;
       return (NasListState)savedStates.pop();
    }	
	
  // Keeps folderPath in step with the back stack when leaving a folder listing.
  private void removeLastFolderPath(){
	  if((currentState.mode == PhotoListSource.INNERFOLDER || currentState.mode == PhotoListSource.FOLDER) && folderPath.size() > 0){
		  folderPath.remove(folderPath.size()-1);
	  }
  }
	
	private void showNoSearchResult(){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.search_result_title)
			       .setMessage(getString(R.string.no_search_file))
			       .setCancelable(false)
			       .setPositiveButton(R.string.ok, new DismissDialogListener3(this));
			builder.show();
	}
	
	// Option 0 is date and option 1 is folder; a month jump counts as date for the preselected
	// choice.
	private void showSortDialog(){
		ValueLabel[] data = new ValueLabel[]{
				new ValueLabel(getString(R.string.date), R.drawable.navigation_date), 
				new ValueLabel(getString(R.string.folder), R.drawable.sorting_folder)
		};
		DrawableArrayAdapter adapter = new DrawableArrayAdapter(this, getActivity(), android.R.layout.select_dialog_singlechoice, android.R.id.text1, data, data);
		PhotoListSource mode = currentState.mode;
		int selected = mode == PhotoListSource.DATE || mode ==PhotoListSource.JUMPTOMONTH ? 0 : 1;
		
		new AlertDialog.Builder(getActivity())
	    .setTitle(R.string.sorting)
	    .setSingleChoiceItems(adapter, selected, new SortDialogListener(this)).show();
	}
	
		
	
	// The text field is handed to InputDialogListener together with the positive button.
	private void showSearchDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.search);                    
        final EditText edit = new EditText(getActivity());
        edit.setHint(R.string.photo);
        builder.setView(edit);
        builder.setPositiveButton(R.string.search,new InputDialogListener(this,edit));
        builder.setNegativeButton(R.string.cancel,new IgnoreDialogListener2(this));
        builder.show();
	}

	

	private void refreshAdapters(){
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
		
		if(gridAdapter!=null){
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateJumpMenuVisibility(){
		if(jumpMenuItem != null){
			if(currentState.mode == PhotoListSource.DATE || currentState.mode == PhotoListSource.JUMPTOMONTH) {
				jumpMenuItem.setVisible(true);	
			}
			else	{
				jumpMenuItem.setVisible(false);
			}
		}
	}
	
	public static NasFileBrowser getInstance() {
		return instance;
	}

	
	// An empty page only ends the load-more state. A non-empty one is appended and redrawn, and it
	// is also selected when select-all is pending.
	void appendItems(ArrayList items) {
		if (items.size() != 0) {
			currentState.items.addAll(items);	
			
			refreshAdapters();
			if (selectionPending && allSelected)
				selectAll();
			finishLoading();
		} else {
			finishLoading();
		}
	}
	
	// A non-empty result pushes the old listing unless that listing came from a search, a month
	// jump or a reload, then installs the new one at position 0 with a rebuilt adapter. An empty
	// search result shows a dialog and keeps the old listing. Any other empty result clears the
	// list without rebuilding the adapter, and refreshing stays set.
	final void showItems(ArrayList items, int count, String path, PhotoListSource mode) {	
		if (items.size() !=0) {
			if(currentState.mode != PhotoListSource.SEARCH && currentState.mode !=PhotoListSource.JUMPTOMONTH && !refreshing)
			pushState();
			refreshing = false;			
			currentState.items.clear();
			currentState.items.addAll(items);
			currentState.count = count;
			currentState.path = path;
			currentState.mode = mode;
			currentState.page = 0;
			updateGridAdapter();		
			refreshAdapters();
			setLoadingView(false);
			updateJumpMenuVisibility();
		}else{
			if(mode == PhotoListSource.SEARCH){
				showNoSearchResult();
				setLoadingView(false);
			}else{
				currentState.items.clear();
				currentState.items.addAll(items);
				currentState.count = count;
				currentState.path = path;
				currentState.mode = mode;				
				refreshAdapters();
				setLoadingView(false);
			}
		}
		
	}
	
	// Switches between the full-screen spinner and the grid; does nothing before findViews has
	// run.
	void setLoadingView(boolean isLoading){
		if(progressBar != null && photoGrid != null){
			if(isLoading == true){			
				progressBar.setVisibility(View.VISIBLE);  
				photoGrid.setVisibility(View.GONE);
			}else{			
				progressBar.setVisibility(View.GONE);  
				photoGrid.setVisibility(View.VISIBLE);
			}
		}
	}

	// Parses each item's size as a long and adds them up: sizes "100" and "250" give "350". A
	// non-numeric size throws NumberFormatException.
	private String sumIds(ArrayList items) {
		long sum = 0;
		for (int i = 0; i < items.size(); i++) {
			PhotoItem item = (PhotoItem) items.get(i);
			sum += Long.parseLong(item.getSize());
		}
		return String.valueOf(sum);
	}
	
	// True when every item is a folder, so nothing can be selected; also for an empty list.
	public static boolean isAllSelected(){
		return countSelected() == currentState.items.size();		
	}

	// Fetches the months only when the cache is empty; otherwise it opens the picker straight
	// away.
	final void loadDates() {
		if (dateList.size() == 0) {
			LoadFoldersTask task = new LoadFoldersTask(this);
			task.execute();
		} else {
			showDatePicker();
		}
	}
	
	final void showDatePicker() {
		new SortDialogFragment(this, dateList, datePickerYear, datePickerMonth).show(getFragmentManager(), "DatePicker");
	}
	
	final void invalidateActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}
	
	// Both upload checks pass folderPath's first entry, so folderPath must not be empty; the
	// upload action is visible only in INNERFOLDER mode.
	private void runLargeUploadTask(){
		ShareAccessCheckTask task = new ShareAccessCheckTask(this);
		task.executeOnExecutor(executor, new String[] { (String) folderPath.get(0) });
	}
	
	private void runUploadTask(){
		CheckSharePermissionTask2 task = new CheckSharePermissionTask2(this);
		task.executeOnExecutor(executor,  new String[] { (String) folderPath.get(0) });
	}
	
	// Refreshes the storage path first; without external storage it ends selection mode and shows
	// a toast. Otherwise it compares the summed size of the selection against the space resolved
	// from the storage path, and copying starts only if the selection fits.
	final void copySelectedItems() {
		storageManager.refreshStoragePath();
		
		if (!storageManager.isExternalStorageUsed()) {
			finishActionMode();
			showToast(getString(R.string.insert_sd_card_toast));
		} else {
			collectSelectedLists();
			String idSum = sumIds(selectedItems);
			String freeSpace = storageManager.getStoragePath();
			String available = storageManager.resolveStoragePath(freeSpace);

			if (storageManager.isAtOrBefore(idSum, available)) {
				doCopy();
			} else {
				showToast(getString(R.string.no_space));
			}
		}
	}

	// The three lists are filled in the same order, so index i in each refers to the same item.
	private void collectSelectedLists() {
		selectedPaths.clear();
		selectedIds.clear();
		selectedItems.clear();
		for (Object o : currentState.items) {
			PhotoItem item = (PhotoItem) o;
			if (item.selected) {
				selectedPaths.add(item.getPath());
				selectedIds.add(item.getId());
				selectedItems.add(item);
			}
		}
	}

	// If queueing throws, the error is printed and selection mode stays open.
	private void doCopy() {
		try {
			storageManager.startQueueing(MediaType2.PHOTO, selectedItems,selectedPaths, selectedIds);
			finishActionMode();
		} catch (Exception e) {
			System.err.println(e.toString());
		}

	}

	
	// Reloads the current mode. A month jump has no branch, which is why onPrepareOptionsMenu
	// hides refresh in that mode. A search is repeated with the stored raw keyword.
	void reload() {
		refreshing = true;
		if (currentState.mode == PhotoListSource.DATE) {
			loadByDate();
		} else if (currentState.mode == PhotoListSource.FOLDER) {
			loadFolders();
		} else if (currentState.mode == PhotoListSource.INNERFOLDER) {
			openFolder(currentState.path);
		} else if (currentState.mode == PhotoListSource.SEARCH) {
			search(searchKeyword);
		}
	}

	public void openFolder(String path) {
		setLoadingView(true);
    	new NasListLoader(this, 50, 0, PhotoListSource.INNERFOLDER, path).execute();
	}
	
	public void jumpToMonth(String date){
		setLoadingView(true);
		new NasListLoader(this, 50, 0, PhotoListSource.JUMPTOMONTH, date).execute();
	}
	
	// Only raises the pending flag and redraws; no item is marked here.
	protected void requestSelectAll() {
		selectionPending = true;
		refreshAdapters();		
	}

	protected void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	// BIND_AUTO_CREATE creates the service if it is not running, and bind errors are printed.
	// Called on every onResume.
	@Override
    public void bindRemoteService(){
    	try {
    		Intent i = new Intent(getActivity(), RemoteControlService.class);       	
    	    getActivity().bindService(i, serviceConnection, getActivity().BIND_AUTO_CREATE);
    	} catch (Exception ex) {
    	    ex.printStackTrace();
    	}
    }
	
	// Counts the folders, which cannot be selected.
	public static int countSelected() {
        int count = 0;
        for (Object o : currentState.items) {
        	PhotoItem item = (PhotoItem) o;
            if (item.isFolder()) {
                ++count;
            }
        }
        return count;
    }
	
	// Writes into the shared static state, so the selection is visible to every holder of
	// currentState.
	final void collectSelected(){
		currentState.selectedItems.clear();
		for (Object o : currentState.items) {
			PhotoItem item = (PhotoItem) o;
			if (item.selected) {
				currentState.selectedItems.add(item);
			}
		}
	}
	
    // Folders are skipped because they cannot be selected, and the action mode title is updated
    // afterwards.
    final void selectAll() {
        for (Object o : currentState.items) {
        	PhotoItem item = (PhotoItem) o;
            if (!item.isFolder()) {
                item.selected = true;
            }
        }
        refreshAdapters();
        updateSelectionTitle();
    }
    
    final void deselectAll() {
        for (Object o : currentState.items) {
        	PhotoItem item = (PhotoItem) o;
            if (!item.isFolder()) {
                item.selected = false;
            }
        }
        refreshAdapters();
        updateSelectionTitle();
    }
    
    // Unlike deselectAll, this also clears folders and both select-all flags, and it leaves the
    // title alone.
    final void clearSelection() {
		selectionPending = false;
		allSelected = false;
		for (Object o : currentState.items) {
			PhotoItem item = (PhotoItem) o;
			item.selected = false;
		}
		refreshAdapters();
	}
	
    // The keyword is URL-encoded for the request, while the raw keyword is kept for reload.
    public void search(String keyword) {
    	setLoadingView(true);
    	new NasListLoader(this, 50, 0, PhotoListSource.SEARCH, UrlUtils.encodeQueryValue(keyword)).execute();       
		searchKeyword = keyword;
	}
    
    // Returns true while a full load is running, so back is consumed without effect. Otherwise it
    // restores the most recent snapshot. With an empty stack it returns false so the caller can
    // handle back itself.
    public boolean goBack() {
    	boolean hasBackStack = true;
		if (isLoading())
			return hasBackStack;
			
		
		if (savedStates.size() > 0) {
			removeLastFolderPath();
	        currentState.items.clear();
	        NasListState state = popState();
	        currentState.items.addAll(state.items);
	        currentState.path = state.path;
	        currentState.count = state.count;
	        currentState.mode = state.mode;
	        currentState.page = state.page;	        
	        updateGridAdapter();		
			refreshAdapters();
			setLoadingView(false);
			updateJumpMenuVisibility();
		} else {
			setLoadingView(false);
			hasBackStack = false;
		}
		return hasBackStack;
    }
    
    // Clears the month cache and the API cache first, so the month picker and the listing are
    // fetched afresh.
    public void loadByDate() {
    	setLoadingView(true);
    	clearDates();
    	new NasListLoader(this, 50, 0, PhotoListSource.DATE).execute();  
    }
    
    public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
    
    public void loadFolders() {
    	setLoadingView(true);
    	new NasListLoader(this, 50, 0, PhotoListSource.FOLDER).execute();
	}
    
    public int countSelectedItems() {
        int count = 0;
        for (Object o : currentState.items) {
        	PhotoItem item = (PhotoItem) o;
            if (item.selected) {
                ++count;
            }
        }
        return count;
    }
    
     // Mode and count are kept; with no items left, the next onResume starts the initial load
     // again.
     public void clearAll(){
	   	 currentState.items.clear();
         savedStates.clear();
         currentState.path = "";
         folderPath.clear();
     }
    
    public void clearDates(){
    	dateList.clear();
    	PhotoApi.clearCache();
    }
   
    // The upload activity is started from the parent fragment, whose onActivityResult forwards
    // results to the visible child. Request 0 is that upload, and request 2 swaps the items for
    // pageItems. Results without data are ignored.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(data!=null){   		
    		switch (requestCode) {
    		case 0:
    			showToast(getString(R.string.start_upload_toast));
    			break;   		
    		case 2:
    			if(currentState.items.size() > 0){
    				currentState.items.clear();
    			}    			
    			currentState.items.addAll(currentState.pageItems);
    			break;
    		default:
    			
    			break;
    		}
    	}
    }

    // Example: with three items selected, the title is "3" followed by the localized selected
    // text.
    public void updateSelectionTitle() {
    	if(actionMode!=null){
	    	String selectedText = " " + getString(R.string.selected);
	    	actionMode.setTitle(countSelectedItems()+selectedText);
	    	actionMode.invalidate();
    	}
    	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        refreshAdapters();
        super.onConfigurationChanged(newConfig);
    }
    
    // The readable database stays open for the fragment's life and is closed in onDestroy.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        storageManager = new DownloadQueue(getActivity());
        databaseHelper = new TaskQueueDbHelper(getActivity());
        database = databaseHelper.getReadableDatabase();
        app = (GlobalStateApplication) getActivity().getApplicationContext();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
        inflater.inflate(R.menu.nas_photo, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu3 = menu;
        if(app != null)
        app.setDevice(PageType.PhotoFragment);
        
        // The month jump item is added in code, and its visibility follows the current mode.
        jumpMenuItem = menu.add(R.string.jump_to_month);
        jumpMenuItem.setIcon(R.drawable.navigation_date);
        jumpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        jumpMenuItem.setOnMenuItemClickListener(new OptionsMenuItemListener(this));
        updateJumpMenuVisibility();
    }
    
    @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container,
               Bundle savedInstanceState) {      
           return inflater.inflate(R.layout.photo_fragment, container, false);
       }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();

    	// Unbinds only if the connection reported a bound service.
    	if (serviceBound) {
    		remoteService = null;
			serviceBound = false;
			getActivity().unbindService(serviceConnection);
		}
    	databaseHelper.close();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
        switch (item.getItemId()){
           
           case R.id.action_search:
        	   if(defaultText != null){
        		   defaultText.setVisibility(View.INVISIBLE);        		        		   
        	   }
        	   showSearchDialog();
               break;
           case R.id.action_sorting:
        	   if(defaultText != null){
        		   defaultText.setVisibility(View.INVISIBLE);        		        		   
        	   }
        	   showSortDialog();
               break; 
           case R.id.action_refresh:
        	   if(defaultText != null){
        		   defaultText.setVisibility(View.INVISIBLE);        		        		   
        	   }
        	   // Refresh is ignored while a full load is running, so loads do not overlap.
        	   if(progressBar.isShown() == false){
        		   reload();
        	   }
        	   
        	   break;  
           case R.id.action_select_item:
        	   getActivity().startActionMode(actionModeCallback);
        	   invalidateActionMode();
        	   break;
           case R.id.action_upload:
        	  NasDevice device = AppSession.getCurrentDevice();
        	  // parseInt throws if the revision string is not numeric.
        	  int revision = Integer.parseInt(GlobalStateApplication.getRevision());
        	  boolean shareIsEnabled = DeviceUtils.isShareEnabled(AppSession.getCurrentDevice().getShareStatus());
        	  
        	  // For the model code checked here, a disabled share above the revision threshold
        	  // runs the large-upload check; otherwise the upload activity opens directly with
        	  // folderPath. Other models run either the large-upload check or the regular
        	  // permission check under the same condition.
        	  if(device.getModelCode().equals("14")){
        		  if(revision > 50632 && shareIsEnabled == false){
            		  runLargeUploadTask();     		  
            	  }else{
	        		   Intent intent = new Intent(getActivity(), UploadMediaActivity.class);
	        		   intent.putExtra("source_type", sourceType);
	        		   intent.putStringArrayListExtra("path", folderPath);
	        		   getParentFragment().startActivityForResult(intent, 0);
        		    }
        	   }else{
        		   if(revision > 50632 && shareIsEnabled == false){
        			   runLargeUploadTask(); 
        		   }else{
        			   runUploadTask();
        		   }
        	   
        	   }
        	   
        	   break;
        }
        return super.onOptionsItemSelected(item);
    }

    // isAllSelected is true when every item is a folder or the list is empty, so select is hidden
    // then. Upload appears only inside a folder, and refresh is hidden for a month jump.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu); 
        
	    if(menu.findItem(R.id.action_select_item)!=null){
	    	if(isAllSelected()){
	    		menu.findItem(R.id.action_select_item).setVisible(false);
	    	}else{	    		
	    		menu.findItem(R.id.action_select_item).setVisible(true);
	    	}
	    }
	    
    	if(menu.findItem(R.id.action_upload)!=null){
    		if(currentState.mode == PhotoListSource.INNERFOLDER){
    			menu.findItem(R.id.action_upload).setVisible(true);
    		}else{
    			menu.findItem(R.id.action_upload).setVisible(false);
    		}
    	}
    	
	    if(menu.findItem(R.id.action_refresh)!=null){
	    	if(currentState.mode == PhotoListSource.JUMPTOMONTH){
	    		menu.findItem(R.id.action_refresh).setVisible(false);
	    	}else{	    		
	    		menu.findItem(R.id.action_refresh).setVisible(true);
	    	}
    	}    

    }
    
    // findViews must come before updateGridAdapter and setLoadingView. An empty list triggers the
    // initial load. Otherwise the listing is reloaded when the upload queue holds finished photo
    // uploads and no load is running.
    @Override
    public void onResume() {
        super.onResume();
        bindRemoteService();
        findViews();
        if (getActivity() instanceof MainActivity) slidingMenu = ((MainActivity) getActivity()).drawerLayout;
        hideDefaultText();
        updateGridAdapter();
        if(currentState.items.size() <= 0){
        	loadInitialContent();
        }else{
        	
	           setLoadingView(false);	        	
	           if(progressBar.isShown() == false){	        	   	        		  
		          if(hasUploadedPhotos()){
			               reload();	 
		          }
		      }
        }
        refreshAdapters();
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(BroadcastActions.ACTION_SYNC);
    	getActivity().registerReceiver(receiver3, filter);

    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	getActivity().unregisterReceiver(receiver3);

    }
}
