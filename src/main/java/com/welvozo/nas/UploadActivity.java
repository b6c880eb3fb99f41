package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.net.FileBrowserRequests;
import com.welvozo.util.ActivityHelper;
import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.FileNameValidator;
import com.welvozo.util.FileTypeHelper;
import com.welvozo.util.MediaItem2;
import com.welvozo.util.StorageInfo;
import com.welvozo.util.UploadManager;
import com.welvozo.util.ValueLabel;
import com.zyxel.zCloud.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A user interface for selecting files, video ,photo and picture to be uploaded to user specified folder 
 *
 */
@SuppressLint("InflateParams")
public class UploadActivity extends WelvoZoActivity {

	/**
	 * Static, so the list outlives the activity; resetState clears it on create.
	 */
	final static ArrayList fileItems = new ArrayList();
	private static FileListAdapter4 fileAdapter = null;
	static ExecutorService executor = Executors.newFixedThreadPool(8); 
	UploadManager uploadManager ;
	FileNameValidator util = new FileNameValidator();
	FileBrowserRequests appStore = new FileBrowserRequests();
	FileTypeHelper storageInfo = new FileTypeHelper();
	//internal and sd card storage
 	StorageInfo pathResolver = new StorageInfo();
	private TextView pathText;
	private ListView fileList;
	private int depth = -1;
	/**
	 * Holds at most 50 levels; depth indexes it directly, so going deeper than index 49 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] pathHistory = new String[50];
	private boolean skipPush = false;
	boolean selectMode = false;
	ArrayList selectedItems = new ArrayList();
	/** Folder path and name to save to*/
	String currentPath = "";
	String currentName = "";
	private int fileTotal = 0;
	private int fileIndex = 0;
	/** File names found in the target folder. */
	ArrayList pendingFiles = new ArrayList();
	String tempPath = "";
	String tempName = "";
	
	//-- storage state: internal, sd card, emulated sd card
	private boolean emulatedSdCard = false;
	private boolean isSdCard = false;
	private String internalPath = "";
	private String externalPath = "";
	
	//-- toolbar view
	ActionMode actionMode = null;
	//-- end of views
	
	/** parse file name */
	public String getFileExtension(File file) {
		
		// lastIndexOf gives -1 when there is no dot, so start is 0 and the whole name comes back:
		// "photo.jpg" gives "jpg", "archive.tar.gz" gives "gz", "README" gives "README".
		int start = file.getName().lastIndexOf(".")+1;
		int end = file.getName().length();
		return file.getName().substring(start, end);//file ext

	}
	
	/** format date */
	private String formatDate(long millis) {

		Calendar calendar = Calendar.getInstance();
		// The argument is a millisecond value (File.lastModified), and the result is in the
		// device's default time zone, since neither Calendar nor the formatter is given another
		// zone.
		calendar.setTimeInMillis(millis);
		Date date = calendar.getTime();
		SimpleDateFormat formatterUTC = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		return formatterUTC.format(date);
	}
	
	/** save internal storage path */
	private void saveStoragePosition(String path) {

		// Mode 0 is MODE_PRIVATE. The same package-named file also holds the keys written by
		// saveExternalStorage and read by loadStorageList.
		SharedPreferences pref = getApplication().getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("INTERNALPATH", internalPath);
		editor.putBoolean("ISSDCARD", isSdCard);
		editor.putBoolean("ISEMULATEDSDCARD", emulatedSdCard);
		editor.putString("STORAGEPOSITION", path);
		// commit writes synchronously, so loadStorageList can read these keys straight after.
		editor.commit();
	}
	
	/** show internal storage information */
	private String readInternalStorage(String path){

		pathResolver.updateStats(path);
		return pathResolver.getTotalText();
	}
	
	/** show sd card storage information */
	private String readSdCardStorage(String path){

		pathResolver.updateStatsForPath(path);
		return pathResolver.getTotalSize();
	}
	
	/** Navigates to the current directory of the File Browser. */
	private void loadDirectory(String newDir) {
		scanDirectory(newDir);
		fileAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.upload_to_nas);
		getActionBar().setIcon(R.drawable.navigation_upload);
	}

	/** load file list */
	private void scanDirectory(String newDir) {
		
		//--- for each file, sort by folder and name
		File[] files = new File(newDir).listFiles(new VisibleFileFilter(this));
		// listFiles returns null for an unreadable path or a non-directory. The loop then throws a
		// NullPointerException, which the catch below absorbs, so nothing is added.
		List dirList = new ArrayList();
		List fileList = new ArrayList();
		MediaItem2 item = null;
		try {
			for (File file : files) {
				if (file.isDirectory()) {
					item = new MediaItem2(true, file.getName(), "", "folder",
							file.getPath(), "",
							formatDate(file.lastModified()), "", false);
					dirList.add(item);
				} else {
					// parse file name
					String fileExt = getFileExtension(file);
					item = new MediaItem2(false, file.getName(),
							String.valueOf(file.length()), "file",
							file.getPath(), fileExt, formatDate(file.lastModified()),
							fileExt, false);
					fileList.add(item);
				}
			}
		} catch (Exception e) {
			System.err.println(e);
		}
		//sort list
		Collections.sort(dirList);
		Collections.sort(fileList);
		// folder first 
		fileItems.addAll(dirList);
		fileItems.addAll(fileList);
	}
	
	/** update action bar label */
	final void invalidateActionMode() {
		// Update the selection title bar
		if (actionMode != null)
			actionMode.invalidate();
	}
	
	/** open folder */
	final void openDirectory(String newDir) {
		// Cleared first because scanDirectory only appends.
		fileItems.clear();
		// skipPush comes from navigateUp, which has already set depth to the level being reopened.
		if(!skipPush)
			depth++;
		else
			skipPush = false;// push new state in other method
		pathText.setText(newDir);
		// Overwrites the slot for this depth, discarding any deeper entry's meaning for later back
		// steps.
		pathHistory[depth] = newDir;
		loadDirectory(newDir);
	}

	/** load setting used by selected file uploading */
	final void loadUploadSettings() {
		//new firmware > 50632 and not a legacy model
		int swVer = Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
		boolean isLegacyModel = DeviceUtils.isLegacyModel(AppSession.getDevice().getModel());
		// Only firmware strictly above 50632 on a non-legacy model reads the target state from
		// BrowserFragment; anything else uses FileBrowserFragment.
		if (swVer > 50632 && !isLegacyModel) {
			currentPath = BrowserFragment.getInstance().getCurrentPath();
			currentName = BrowserFragment.getInstance().getCurrentName();
			fileTotal = BrowserFragment.getInstance().getTotalCount();
			pendingFiles = BrowserFragment.getInstance().getItemNames();
			fileIndex = BrowserFragment.getInstance().getItemCount();
		}else{
			//legacy
			currentPath = FileBrowserFragment.getInstance().getCurrentPath();
			currentName = FileBrowserFragment.getInstance().getCurrentName();
			fileTotal = FileBrowserFragment.getInstance().getTotalCount();
			pendingFiles = FileBrowserFragment.getInstance().getSelectedNames();
			fileIndex = FileBrowserFragment.getInstance().getItemCount();
		}
	}

	/** parse files json object */
	final void parseFileList(String jsonString) {

		JSONObject fileDict = null;
		JSONArray files = null;
		try {
			fileDict = (JSONObject) new JSONTokener(jsonString).nextValue();
			// get items json array
			files = new JSONArray(fileDict.getString("files"));
		} catch (JSONException err) {
			err.printStackTrace();
		}
		// parse file type
		if (files != null){
			try {
				for (int i = 0; i < files.length(); i++) {
					
					JSONObject file = files.getJSONObject(i);
					String fileType = file.getString("_file_type");
					String fileName = file.getString("_file_name");
					// Names are appended to whatever pendingFiles already holds; they are the
					// existing names in the target folder, used for the duplicate check.
					pendingFiles.add(fileName);
				}
			} catch (JSONException err) {
				err.printStackTrace();
			}
		}
		// Setting both to the list size makes fileIndex equal fileTotal, so the next uploadNext
		// stops fetching and enqueues.
		fileTotal = pendingFiles.size();
		fileIndex = pendingFiles.size();
	}
	
	/** Binds the views  */
	private void bindViews(){
		pathText = (TextView) findViewById(R.id.path_text);
		fileList = (ListView) findViewById(R.id.file_browser_list);
	}

	/** Shows an alert when a folder with an existing name already exists */
	final void showFolderExistsError(String errMsg) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		//invalid folder name error
		alertDialog
				.setTitle(getString(R.string.error))
				.setMessage(
						getString(R.string.error_create_folder_exist)
								+ getString(R.string.create_folder_exist_text))
				.setPositiveButton(R.string.ok,
						new DismissDialogListener4(this))
				.setNegativeButton(R.string.cancel,
						new ResetSelectionDialogListener(this));

		alertDialog.show();

	}

	/** Sets up the adapter for the ListView for root sd card and folders */
	private void setupList() {
		
		fileAdapter = new FileListAdapter4(this, this, R.layout.file_list_item, fileItems);
		fileList.setAdapter(fileAdapter);
	}
	
	/** Shows an alert with the given error message. */
	final void showErrorDialog(String message) { 
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog

				.setTitle(R.string.error)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new MoveConfirmListener(this));

		alertDialog.show();
	}
	
	/** parse errmsg0 from json response */
	final String parseErrorMessage(final String jsonString) {

		String strError = "";
		try {
			JSONObject resp = new JSONObject(jsonString);
			strError = resp.getString("errmsg0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strError;

	}

	// -- end of folder list
	
	/** Load storage list and reload view */
	private void resetAndRefresh() {
		loadStorageList();
		fileAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	private void loadStorageInfo() {

		pathResolver.initStorage(this);
		internalPath = pathResolver.getPath2();
		//external removable path
		externalPath = pathResolver.getExternalPath();
		emulatedSdCard = pathResolver.isRemovable();
		//sd card is inserted
		isSdCard = pathResolver.isMounted();
		// With an emulated card the internal entry points at the app's own files directory instead
		// of the resolved internal path.
		if (emulatedSdCard) {
			internalPath = getFilesDir().getPath();
		}
		
		if (isSdCard) {
			// A mounted card with no resolvable path is treated as no card at all.
			if(externalPath.equals("")){
				isSdCard = false;
				//no sd card inserted
				saveStoragePosition("internal");
			}else{
				//save sd card info for next incoming
				saveExternalStorage();
			}
		} else {
			//no sdcard, use internal storage only
			saveStoragePosition("internal");
		}
	}
	
	private void saveExternalStorage(){
		
		//save the storage position
		SharedPreferences pref = getApplication().getSharedPreferences(getPackageName(), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("INTERNALPATH", internalPath);
		editor.putString("EXTERNALPATH", externalPath);
		editor.putBoolean("ISSDCARD", isSdCard);
		editor.putBoolean("ISEMULATEDSDCARD", emulatedSdCard);
		editor.commit();
	}
	
	/** read internal & sd card info, load to file list */
	private void loadStorageList() {

		loadStorageInfo();
		SharedPreferences pref = getApplication().getSharedPreferences(getPackageName(), 0);
		// Re-read from preferences; the default true applies only if loadStorageInfo wrote
		// nothing, and it writes ISSDCARD on every branch.
		isSdCard = pref.getBoolean("ISSDCARD", true);
		//device internal path
		internalPath = pref.getString("INTERNALPATH", "");
		//sd card path
		externalPath = pref.getString("EXTERNALPATH", "");
		//phone entry
		String internal = readInternalStorage(internalPath);
		MediaItem2 item = new MediaItem2(true,
				getString(R.string.phone), internal, "internal", 
				internalPath, "", "", "", false);
		fileItems.add(item);
		if (isSdCard) {
			//sd card entry
			String external = readSdCardStorage(externalPath);
			item = new MediaItem2(true,
					getString(R.string.sd_card), external, "sd_card", 
					externalPath, "", "", "", false);
			fileItems.add(item);
		}
	}
	
	/** Clear list and reload view */
	private void goToStorageRoot() {
		fileItems.clear();

		if(!skipPush)
			depth++;
		else
			skipPush = false;// push new state in other method

		pathText.setText(getString(R.string.storage_path));
		// The storage list is always depth 0 once reached through here after resetState.
		pathHistory[depth] = getString(R.string.storage_path);
		resetAndRefresh();
	}
	
	private void navigateUp() {

		// Back from a folder reopens the saved path, back into depth 0 rebuilds the storage list,
		// and back from the storage list (depth -1) finishes the activity.
		depth--;
		skipPush = true;
		if (depth > 0) {
			openDirectory(pathHistory[depth]);
		} else if (depth == 0) {
			goToStorageRoot();
		} else {
			setResult(RESULT_OK);
			ActivityHelper.finishActivity(this);
		}
	}
	
	/** Sets the result intent. */
	final void setUploadResult() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", "start upload");
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}
	
	/** call when ready to upload to nas */
	final void uploadNext() {
		// While fileIndex is below fileTotal the target folder listing is fetched first; once they
		// meet, the selection is handed over with pendingFiles so existing names can be checked.
		if (fileIndex < fileTotal) {
			new LoadFileListTask2(this).executeOnExecutor(
					executor, currentPath, currentName,
					AppSession.getDevice().getSessionId());
		} else {
			// We reached the last page
			setUploadResult();
			//start uploading the selected files
			uploadManager.checkDuplicatesAndEnqueue(selectedItems, currentPath, currentName, pendingFiles);
		}
	}
	
	/** Show folder selection dialog*/
	final void showSortDialog() {
		
		ValueLabel[] items = {
				new ValueLabel(getString(R.string.cur_folder), R.drawable.sorting_folder),
				new ValueLabel(getString(R.string.new_folder), R.drawable.sorting_newfolder)
	    	  };
		
		FileItemArrayAdapter adapter = new FileItemArrayAdapter(this, this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items, items);
				 	
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getString(R.string.upload_title) + " /"
				+ currentPath + currentName);
		
		// Item 0 (current folder) starts checked.
		alertDialog.setSingleChoiceItems(adapter, 0,
				new UploadChoiceDialogListener(this)).show();
	}
	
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
						new FolderNameDialogListener(this,editInput1))
				.setNegativeButton(R.string.cancel,
						new CancelDialogListener5(this));

		// Show the dialog box
		alertDialog2.show();
	}
	
	/** Deselects all items in the list. */
	final void clearSelection() {
		selectMode = false;
		for (Iterator i = fileItems.iterator(); i.hasNext();) {
			MediaItem2 item = (MediaItem2) i.next();
			item.selected = false;
		}
		
		if(fileAdapter != null)
			fileAdapter.notifyDataSetChanged();
	}
	
	/** Selects all files and folder in the list. */
	final void selectAllItems() {
		for (Iterator i = fileItems.iterator(); i.hasNext();) {
			MediaItem2 item = (MediaItem2) i.next();
			item.selected = true;
		}
		fileAdapter.notifyDataSetChanged();
		updateSelectionTitle();
	}
	
	/** Deselects all files and folder in the list. */
	final void deselectAllItems() {
		for (Iterator i = fileItems.iterator(); i.hasNext();) {
			MediaItem2 item = (MediaItem2) i.next();
			item.selected = false;
		}
		fileAdapter.notifyDataSetChanged();
		updateSelectionTitle();
	}

	/** Collect selected list for upload*/
	final void collectSelected() {
		selectedItems.clear();
		for (Iterator i = fileItems.iterator(); i.hasNext();) {
			MediaItem2 item = (MediaItem2) i.next();
			if (item.selected == true)
				selectedItems.add(item);
		}
	}

	/**
	 * Updates the selection count text in the title to reflect the current
	 * number of items selected.
	 */
	public void updateSelectionTitle() {
		
		if (actionMode != null) {
			String selected = countSelected() + " "
					+ getString(R.string.selected);
			actionMode.setTitle(selected);
			actionMode.invalidate();
		}
	}
	
	public int countSelected() {
		
		int count = 0;

		for (Iterator i = fileItems.iterator(); i.hasNext();) {
			MediaItem2 item = (MediaItem2) i.next();
			if (item.selected == true)
				count++;
		}
		return count;
	}
	
	/** Reset state of list */
	public void resetState() {

		fileItems.clear();
		depth = -1;
		// Same length (50), all slots null.
		pathHistory = new String[pathHistory.length];
		skipPush = false;

		currentPath = "";
		currentName = "";
		fileTotal = 0;
		pendingFiles.clear();
	}
	
	/** Enter selection mode and refresh the list */
	protected void enterSelectMode() {
		selectMode = true;
		fileAdapter.notifyDataSetChanged();
	}
	
	/** Shows a toast with the given string. */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/** action mode callback for item selection */
	protected ActionMode.Callback actionModeCallback = new UploadActionModeCallback(this);
	
	@Override
	public void onBackPressed() {
		//returns to the previous folder
		navigateUp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		//new firmware > 50632 and not a legacy model
		int swVer = Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
		boolean isLegacyModel = DeviceUtils.isLegacyModel(AppSession.getDevice().getModel());
		if (swVer > 50632 && !isLegacyModel) {
			// Same firmware and legacy test as loadUploadSettings; only the toast text differs.
			showToast(getString(R.string.new_fw_upload_toast));
		}else{
			showToast(getString(R.string.upload_toast));
		}

		uploadManager = new UploadManager(this);

		resetState();
		setupActionBar();
		bindViews();
		//using adapter to set up listview
		setupList();
		// Called after resetState, so depth goes from -1 to 0.
		goToStorageRoot();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_OK with no data intent, unlike setUploadResult, which attaches "start
			// upload".
			setResult(RESULT_OK);
			ActivityHelper.finishActivity(UploadActivity.this);
			break;
		case R.id.action_select_item:			
			// Start the CAB (Contextual Action Bar)
			startActionMode(actionModeCallback);
			// Change the title of the upper action bar
			invalidateActionMode();
			break;
		
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Depth 0 is the storage list, where items are storage roots, so selection is offered only
		// inside a folder.
		if (depth < 1) {
			// External and Internal storage list, hide upload button
			menu.findItem(R.id.action_select_item).setVisible(false);
		} else {
			// folder list
			menu.findItem(R.id.action_select_item).setVisible(true);
		}

		return true;
	}
}
