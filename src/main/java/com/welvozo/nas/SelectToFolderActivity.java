package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.net.FileBrowserRequests;
import com.welvozo.util.ActivityHelper;
import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.FileNameValidator;
import com.welvozo.util.JsonParser;
import com.welvozo.util.LoadMoreList;
import com.welvozo.util.NasDevice;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Select target folder
 */
@SuppressLint("InflateParams")
public class SelectToFolderActivity extends WelvoZoActivity{
	
	/** state of a folder**/
	static final FolderPage browseState = new FolderPage();
	/** stack of page states**/
	private static final Stack stateStack = new Stack();
	/** Adapter for folder ListView. */
	private FolderListAdapter folderAdapter = null;
	int pageOffset = 0;
	FileNameValidator util = new FileNameValidator();
	FileBrowserRequests appStore = new FileBrowserRequests();
	/**
	 * One static pool of 8 threads is shared by every instance of this activity.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(8);
	private int stackDepth = -1;
	private boolean skipPush = false;
	String folderName = "";
	String folderPath = "";
	String folderTitle = "";
	/** The progress bar. */
	private ProgressBar progressBar;
	/** The folder ListView. */
	private LoadMoreList fileList;
	/** View showing the current share and path. */
	private TextView pathText;
	/** up button */
	private ImageView upImage;
	
	/** Set the selected share and path as the result */
	final void returnSelection(String share, String path) {

		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("shareName", share);
		b.putString("path", path);
		i.putExtras(b);
		// Only the result is set; the caller decides when to finish.
		setResult(RESULT_OK, i);
	}
	
	/** Called when a new folder contents has been loaded. */
	final void onFolderLoaded(final String jsonString, final String shareName, final String pathName) {
		
		// Parse and display the new folder list
		if (!jsonString.equals("")) {
			// skipPush is set only by openFolder (the back path), which has already stepped
			// stackDepth down, so a reload after going back neither counts a level nor pushes a
			// page.
			if (!skipPush) {
				stackDepth++;
				// stackDepth goes -1 to 0 on the first (share list) load, then +1 per level. The
				// page being left is saved only from depth 1 on, so the stack holds one page for
				// each level above the share list.
				if (stackDepth > 0)
					pushState();
			}
			skipPush = false;
			// update browse state
			browseState.items.clear();
			browseState.items.addAll(JsonParser.parseFileList(jsonString));
			browseState.count = JsonParser.parseTotal(jsonString);
			browseState.share = shareName;
			browseState.path = pathName;
			// folderName is only ever cleared in resetState, so view carries that value for every
			// page.
			browseState.view = folderName;
			refreshList();
			invalidateOptionsMenu();
			hideProgress();
		} else {
			skipPush = false;
			// Dismiss the progress bar
			hideProgress();
		}
	}
	
	/** open folder */
	final void loadFolder(String shareName, String pathName) {
		showProgress();
		// Asks for the first 200 entries (offset 0); later pages come from loadNextPage.
		new LoadFileListTask(this, shareName, pathName, 200, 0, "grid", AppSession.getDevice().getSessionId()).execute();
	}
	
	private void openFolder(String shareName, String pathName) {
		
		skipPush = true;
		loadFolder(shareName, pathName);
	}
	
	private void createFolderNewFirmware(String shareName){
		new CheckShareAccessTask(this).executeOnExecutor(executor, shareName);
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.destination_folder_actionbar);
		getActionBar().setIcon(R.drawable.folder);
	}
	
	private void createFolderLegacy(String path){
		new CheckUserPermissionTask(this).executeOnExecutor(executor, path);
	}
	
	/** Shows the create folder dialog. */
	final void showCreateFolderDialog() {

		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.create_folder_dialog, null);
		final EditText editInput1 = (EditText) dialogView
				.findViewById(R.id.editText1);

		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

		// Create folder dialog
		alertDialog2
				.setTitle(getString(R.string.create_folder_title))
				.setView(dialogView)
				.setPositiveButton(
						R.string.create,
						new CreateFolderConfirmListener(this,editInput1))
				.setNegativeButton(R.string.cancel,
						new NoOpFolderDialogListener(this));

		// Show the alert dialog
		alertDialog2.show();

	}

	/** Shows a folder creation dialog error. */
	final void showCreateError(String err) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Error dialog
		alertDialog
				.setTitle(getString(R.string.error))
				.setPositiveButton(R.string.ok, new SaveFolderSelectionListener(this))
				.setNegativeButton(R.string.cancel,
						new CancelFolderDialogListener(this));

		// Matched against the exact server text; any other message is shown as received.
		if (err.equals("A folder with that name already exists!")) {
			alertDialog.setMessage(getString(R.string.error_create_folder_exist)
					+ getString(R.string.create_folder_exist_text));
		} else if (err.endsWith("Access denied.")){
			alertDialog.setMessage(getString(R.string.error_create));
		} else {
			alertDialog.setMessage(err);
		}

		// Show the Alert Dialog box
		alertDialog.show();

	}
	
	/** parse errmsg0 from json response */
	final String parseErrorMessage(final String jsonString) {

		String strError = "";
		try {
			JSONObject resp = new JSONObject(jsonString);
			// getString throws when errmsg0 is missing, so a response without it yields "".
			strError = resp.getString("errmsg0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strError;

	}

	/** Binds the views. */
	private void bindViews() {

		progressBar = (ProgressBar) findViewById(R.id.file_browser_progress);
		fileList = (LoadMoreList) findViewById(R.id.file_browser_list);
		upImage = (ImageView) findViewById(R.id.up_image);
		upImage.setOnClickListener(upClickListener);
		pathText = (TextView) findViewById(R.id.path_text);
		pathText.setOnClickListener(pathClickListener);
		pathText.setSelected(true);

	}
	
	/**
	 * Sets up the adapter and load-more listener for the ListView.
	 */
	private void setupList() {

		if (fileList != null) {
			// Set up the adapter for the folder list
			folderAdapter = new FolderListAdapter(this, this,
					R.layout.select_folder_list, browseState.items);
			// The adapter is rebuilt on each create, always over the same static items list.
			fileList.setAdapter(folderAdapter);
			fileList.setOnLoadMoreListener(new ActivityRefreshCallback(this));
		}
	}

	/** Called when a new set of folder has been loaded. */
	final void appendFolders(final String jsonString) {

		// Parse and display the new page of folder
		if (!jsonString.equals("")) {
			ArrayList newItems = JsonParser.parseFileList(jsonString);
			browseState.items.addAll(newItems);
			refreshList();
		} else {
			// Dismiss the progress bar
			hideProgress();
		}
	}
	
	final void loadNextPage(){
		
		// Nothing is fetched while pageOffset is 0. Otherwise the next 200 entries from pageOffset
		// are requested while it is below the total reported by the server.
		if (pageOffset != 0) {
			// We still have pages left to load
			if (pageOffset < browseState.count) {
				new LoadFileListTask(this, browseState.share, browseState.path, 200, pageOffset, "grid" , AppSession.getDevice().getSessionId()).execute();
			} else {
				// We reached the last page
				stopLoadMore();
			}
		}
	}

	final void stopLoadMore() {

		if (fileList != null)
			fileList.onLoadMoreComplete();
	}

	/** Shows the progress bar in the UI */
	private void showProgress() {

		if (progressBar != null && fileList != null) {
			// Update progress bar visibility
			progressBar.setVisibility(View.VISIBLE);
			fileList.setVisibility(View.GONE);
		}
	}

	/** Hides the progress bar in the UI */
	final void hideProgress() {

		if (progressBar != null && fileList != null) {
			// Update progress bar visibility
			progressBar.setVisibility(View.GONE);
			fileList.setVisibility(View.VISIBLE);
		}
	}

	/** Returns whether the progress bar is currently shown in the UI */
	private boolean isProgressShown() {

		if (progressBar == null)
			return false;

		return progressBar.isShown();
	}
	
	/** update share name and path text */
	final void updateHeader(){
		
		if (stackDepth > 0)
			upImage.setImageResource(R.drawable.root);
		else
			upImage.setImageResource(R.drawable.root_none);
		// Path is appended straight after the share, e.g. share "Public" and path "/docs" give
		// "/Public/docs"; both empty gives "/".
		pathText.setText("/" + browseState.share + browseState.path);
	}
	
	/** Notifies the DataSetChanged to the adapter. */
	private void refreshList() {
		if (folderAdapter != null) {
			folderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * browseState and stateStack are static and outlive the activity, so each onCreate must clear
	 * them before the adapter is bound to the shared list.
	 */
	final void resetState(){
		stateStack.clear();
		browseState.items.clear();
		browseState.share = "";
		browseState.path = "";
		browseState.view = "";
		folderName = "";
		stackDepth = -1;
	}
	
	private void pushState(){
		// Pushes a copy, because browseState is the single static object reused for every page and
		// would otherwise be overwritten by the next load.
		if (browseState.items.size() >= 0) {
			FolderPage state = new FolderPage();
			state.items.addAll(browseState.items);
			state.count = browseState.count;
			state.share = browseState.share;
			state.path = browseState.path;
			state.view = browseState.view;
			stateStack.push(state);
		}
	}
	
	private FolderPage popState() {
	
		// Stack.pop throws EmptyStackException on an empty stack; goBack checks the size first.
		return (FolderPage)stateStack.pop();
	}
	
	/**
	 * Handles the navigation Up by one button.
	 */
	public boolean goBack() {
		// If we're currently displaying the progress bar, "back" does nothing
		boolean handled = true;
		// While a load is in progress back is reported as handled but does nothing, so no second
		// request can start and shift the depth.
		if (!isProgressShown()) {
			if (stateStack.size() > 0) {
				browseState.items.clear();
				// Depth is lowered here and openFolder sets skipPush, so onFolderLoaded does not
				// raise it again.
				stackDepth--;
				FolderPage state = popState();
				browseState.share = state.share;
				browseState.path = state.path;
				browseState.view = state.view;
				invalidateOptionsMenu();
				// The parent is reloaded from the server rather than restored from the popped
				// items, so its count and entries are fresh.
				openFolder(browseState.share, browseState.path);
			} else {
				// At the share list false lets the caller apply the default back behaviour.
				handled = false;
			}
		}
		return handled;
	}
	
	/** Shows a toast with the given string. */
	public void showToast(String message) {
		Toast.makeText(this, message,
				Toast.LENGTH_SHORT).show();
	}
	
	//-- listeners
	
	private View.OnClickListener pathClickListener = new ActivityActionListener(this);
	
	private View.OnClickListener upClickListener = new ResetAndLoadListener(this);
	
	//-- end of listeners
	//-- override android.app.Activity methods
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Update the file list adapter
		refreshList();
		super.onConfigurationChanged(configuration);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_to_folder_activity);
		resetState();
		setupActionBar();
		bindViews();
		setupList();
		//first page
		loadFolder("","");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.select_to_folder_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Finish the current activity
			setResult(RESULT_OK);
			ActivityHelper.finishActivity(this);
			break;
		case R.id.action_create_folder:
			showCreateFolderDialog();
			break;
		case R.id.action_ok:
			NasDevice nas = AppSession.getDevice();
			// parseInt throws NumberFormatException if the firmware version is not a plain
			// integer.
			int swVer = Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
			boolean isLegacyModel = DeviceUtils.isLegacyModel(AppSession.getDevice().getModel());
			// Device type "14" on old firmware or a legacy model returns the selection at once;
			// all other cases go through an access or permission check task first.
			if (nas.getDeviceType().equals("14")) {
				if (swVer > 50632 && !isLegacyModel) {
					createFolderNewFirmware(browseState.share);
				} else {
					//return the selection 
					returnSelection(browseState.share, browseState.path);
					finish();
				}
			} else {
				if (swVer > 50632 && !isLegacyModel) {
					createFolderNewFirmware(browseState.share);
				} else {
					createFolderLegacy(browseState.share);
				}
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Create and OK appear only inside a share (depth 1 or more); a share alone cannot be
		// chosen as the target.
		if (stackDepth > 0) {
			//inside a folder
			menu.findItem(R.id.action_create_folder).setVisible(true);
			menu.findItem(R.id.action_ok).setVisible(true);
		} else {
			//at the share list
			menu.findItem(R.id.action_create_folder).setVisible(false);
			menu.findItem(R.id.action_ok).setVisible(false);
		}

		return true;
	}



}
