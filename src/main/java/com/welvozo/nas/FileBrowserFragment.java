/*
 * Shows one remote folder listing at a time in a list that loads more rows on scroll. From that
 * list the user can browse, select, rename, create, delete, copy or move, download, share, upload
 * and sort entries. loadFolder starts a FileListTask, and the JSON listing then goes through
 * reloadFolder, which replaces the entries, or appendFolder, which extends them. The current
 * listing lives in the static browserState and the parent listings in the static backStack, so
 * both outlive any one fragment object; folderDepth tracks how many folders deep the user is.
 * Server operations go through operationManager, and handleResult reacts to the outcome stored in
 * lastAction and lastResult.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.util.FileItem2;
import com.welvozo.util.LoadMoreList;
import com.zyxel.zCloud.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class FileBrowserFragment extends BaseFragment {

    // Static so code outside this object can reach the live handler; onResume sets it and onStop
    // clears it to null, so anyone posting to it must check for null.
    public static Handler refreshHandler = null;
	// Name of the last server operation; handleResult compares it with NasOpType names to pick a
	// branch.
	static String lastAction="";
	// Server reply text for lastAction; handleResult matches exact strings such as "OK" or known
	// error sentences against it.
	static String lastResult="";
	  HttpURLConnection httpConnection;
	  HttpsURLConnection httpsConnection;
	 // Current listing shared by all uses of the class; its start field holds the total entry
	 // count parsed from the server reply, not an offset.
	 static final FileListState browserState = new FileListState();
	// Snapshots of parent listings; after each forward navigation its size equals folderDepth, and
	// index i holds the folder seen at depth i.
	private static final Stack backStack = new Stack();
	// The adapter wraps browserState.entries itself, so any sort, clear or add on that list shows
	// after notifyAdapter.
	private static FileListAdapter2 listAdapter=null;
	// Created once at class load and returned by getInstance, so instance fields such as sessionId
	// are first read at that time.
	private static final FileBrowserFragment instance = new FileBrowserFragment();
	// Pool of 8 threads used by the upload permission-check tasks so they run beside other
	// AsyncTasks.
	private static ExecutorService executor = Executors.newFixedThreadPool(8);
	DownloadTask downloadTask;
	  ProgressDialog downloadDialog;
	  private ProgressDialog waitDialog;
	  AlertDialog sortDialog;
	  private View sortDialogView;
	GlobalStateApplication app;
	private com.welvozo.util.DownloadQueue sdCardManager;
	private com.welvozo.util.TaskQueueDbHelper dbHelper;
	private SQLiteDatabase database;
	private ProgressBar progressBar;
	LoadMoreList fileList;
	TextView pathText;
	private TextView emptyText;
	ImageView upImage;
	String newFolderName = "";
	boolean confirmOverwrite = false;
	boolean pasteMode = false;
	private boolean refreshing = false;
	// Destination listing returned by a CHECK request, used for duplicate matching when the local
	// listing is incomplete.
	private ArrayList checkedItems = new ArrayList();
	ArrayList selectedItems = new ArrayList();
	// Depth at which a paste started; -1 means no paste is pending, and markPasteFolder resets it
	// to -1.
	private int pasteFolderLevel = -1;
	  // Set together with selectAllMode so appendFolder also selects rows that arrive after a
	  // select-all.
	  boolean selectAllPending = false;
	  boolean selectAllMode = false;
	    // -1 before any listing has loaded; the first successful reloadFolder raises it to 0, and
	    // each later forward navigation adds 1.
	    int folderDepth = -1;
		// Read once when the object is built; startDownload reads the session again so a download
		// uses current values.
		String sessionId = com.welvozo.util.AppSession.getSession().getSessionId();
		String sessionKey = com.welvozo.util.AppSession.getSession().getSessionKey();
		String serverUrl = "";
	  String excludedPaths="/adv,/cgi-bin/file_download.cgi";
	   // Holds the query string built by startDownload from share and path.
	   String requestParams="";
	   String lastRequest = "";
	// fileNames, fileSources and selectedEntries are parallel lists filled in the same order by
	// collectSelectedDetails, so index i in each refers to the same entry.
	private ArrayList fileNames = new ArrayList();
	private ArrayList fileSources = new ArrayList();
	private ArrayList selectedEntries = new ArrayList();
	private ArrayList nameBuffer = new ArrayList();
	  SortKey sortOrder = SortKey.NAME;
	  
	  private void sortBySize()
	  {
	    // Sorts in place, and the adapter shows the new order after the next notifyAdapter.
	    Collections.sort(browserState.entries, new SizeComparator2(this));
	  }
	
	  private View.OnClickListener pathClickListener = new RefreshClickListener(this);
	  
	  // Must run before setupList, because setupList does nothing while fileList is still null.
	  private void bindViews() {
	    this.fileList = ((LoadMoreList)getActivity().findViewById(R.id.file_browser_list));
	    this.progressBar = ((ProgressBar)getActivity().findViewById(R.id.file_browser_progress));
	    this.pathText = ((TextView)getView().findViewById(R.id.path_text));
	    // Tapping the path text runs RefreshClickListener.
	    this.pathText.setOnClickListener(this.pathClickListener);
	    this.pathText.setSelected(true);
	    this.upImage = ((ImageView)getView().findViewById(R.id.up_image));
	    this.upImage.setOnClickListener(this.upClickListener);
	    this.emptyText = ((TextView)getView().findViewById(R.id.default_filebrowser_textview));
	    // 8 is View.GONE; the empty-folder text starts hidden.
	    this.emptyText.setVisibility(8);
	  }
	  
	  // Loads the next batch from the server when fewer entries are held than the server's total,
	  // and otherwise tells the list that loading is finished.
	  final void loadMore() {
	    int currentSize = browserState.entries.size();
	    // An empty listing never loads more, which avoids a request before the first page has
	    // arrived.
	    if (currentSize == 0) {
	      return;
	    }
	    // Example: total 450 with 200 held asks for more and passes 200 as the count already held;
	    // with 450 held it goes to finishLoadMore.
	    if (currentSize < browserState.start) {
	      new FileListTask(this, browserState.share, browserState.path, 200, currentSize, "grid").execute(new String[0]);
	    } else {
	      finishLoadMore();
	    }
	  }
	  
	  final void finishLoadMore() {
	    // Null until bindViews runs in onResume.
	    if (this.fileList != null) {
	      this.fileList.loadMoreComplete();
	    }
	  }
	  
	  private void showProgress()
	  {
	    if ((this.progressBar != null) && (this.fileList != null)) {
	      // 0 is View.VISIBLE and 8 is View.GONE, so the spinner replaces the list while a full
	      // folder load runs.
	      this.progressBar.setVisibility(0);
	      this.fileList.setVisibility(8);
	    }
	  }
	  
	  final void hideProgress() {
	    if ((this.progressBar != null) && (this.fileList != null)) {
	      this.progressBar.setVisibility(8);
	      this.fileList.setVisibility(0);
	    }
	  }
	  
	  // goBack and onResume use this to tell whether a load is still in progress.
	  private boolean isProgressShown() {
	    if (this.progressBar == null) {
	      return false;
	    }
	    return this.progressBar.isShown();
	  }
	  
	  
	  final void updatePathUi() {
	    // Above depth 0 the up image shows one icon, and at the top level it shows another.
	    if (this.folderDepth > 0) {
	      this.upImage.setImageResource(R.drawable.root);
	    } else {
	      this.upImage.setImageResource(R.drawable.root_none);
	    }
	    // Example: share "public" and path "/docs" show "/public/docs"; at the top level both are
	    // empty and the text is "/".
	    this.pathText.setText("/" + browserState.share + browserState.path);
	  }
	  
	
	  // Clears the external cache once its total size reaches 1 GB
	  final void clearCacheIfFull()
	  {
	    // Sums only the lengths of the entries directly in the cache directory; 1073741824 is 2 to
	    // the 30th power bytes.
	    long size = 0L;
	    File[] files = getActivity().getExternalCacheDir().listFiles();
	    for (File f : files) {
	      size += f.length();
	    }
	    if (size >= 1073741824L) {
	      try {
	        // Deletes every direct entry at once rather than the oldest first, so after a clear
	        // each cached file must be downloaded again.
	        for (File f : files) {
	          f.delete();
	        }
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	  }
	  
	  private void showDownloadDialog() {
	    this.downloadDialog = new ProgressDialog(getActivity());
	    this.downloadDialog.setMax(100);
	    this.downloadDialog.setMessage(getString(R.string.downloading_text) + "...");
	    this.downloadDialog.setTitle(getString(R.string.open_file));
	    this.downloadDialog.setProgressStyle(0);
	    this.downloadDialog.setCancelable(false);
	    // -2 is DialogInterface.BUTTON_NEGATIVE; cancelling goes through CancelTaskListener.
	    this.downloadDialog.setButton(-2, getString(R.string.cancel), new CancelTaskListener(this));
	    
	    this.downloadDialog.show();
	  }
	  
	
	  // Saves a copy of the listing that is about to be replaced, so goBack can restore it without
	  // a server request.
	  private void pushFolderState()
	  {
	    int entryCount = browserState.entries.size();
	    if (entryCount >= 0) {
	      FileListState snapshot = new FileListState();
	      // Copies the list container, so clearing browserState.entries later leaves the snapshot
	      // intact; the item objects themselves are shared.
	      snapshot.entries.addAll(browserState.entries);
	      snapshot.start = browserState.start;
	      snapshot.share = browserState.share;
	      snapshot.path = browserState.path;
	      snapshot.allLoaded = browserState.allLoaded;
	      snapshot.limit = browserState.limit;
	      backStack.push(snapshot);
	    }
	  }
	  
	  private FileListState popFolderState() {
	    // Throws EmptyStackException on an empty stack, so goBack checks the size first.
	    return (FileListState)backStack.pop();
	  }
	  
	  final void notifyAdapter() {
	    if (listAdapter != null) {
	      listAdapter.notifyDataSetChanged();
	    }
	  }
	  

	  
	  
	  // While selecting, the action mode menu is the one redrawn; otherwise the activity menu is
	  // redrawn only when the fragment is visible.
	  final void invalidateMenu() {
	    if (this.actionMode != null) {
	      this.actionMode.invalidate();
	    }
	    else if (isVisible()) {
	      getActivity().invalidateOptionsMenu();
	    } else {
	      System.out.println("invalidateOptionsMenu() get null value.");
	    }
	  }
	  
	  // Checks the paste destination for duplicate names, locally when the whole listing is held
	  // and through a server CHECK request when it is not.
	  final void startOperation() {
	    if (browserState.entries.size() < browserState.start) {
	      // Only part of the destination is loaded, so the server is asked for its contents; the
	      // match then happens in handleResult's CHECK branch.
	      operationManager.checkItem(browserState.share, browserState.path);
	    }
	    else {
	      operationManager.matchItems(browserState.entries, this.selectedItems);
	      if (operationManager.hasMatchedItems()) {
	        showDuplicateDialog();
	      } else {
	        // No clashes found, so the paste goes ahead with the current confirmOverwrite flag.
	        submitPaste(confirmOverwrite, this.selectedItems);
	      }
	    }
	  }
	  
	  // Switches the action mode into paste mode and restarts browsing from the top so the user
	  // can pick a destination.
	  final void startPaste() {
	    selectAllMode = false;
	    pasteMode = true;
	    
	    String selectedText = " " + getString(R.string.selected);
	    
	    this.actionMode.setTitle(getString(R.string.paste) + " " + countSelected() + selectedText);
	    upImage.setVisibility(View.VISIBLE);
	    pathText.setClickable(true);
	    // Records the depth the paste started from; markPasteFolder later flags the back-stack
	    // snapshot at this index.
	    pasteFolderLevel = folderDepth;
	    // Clears the back stack and sets depth to -1, so the following load of the top level
	    // brings depth back to 0.
	    resetState();
	    
	    loadFolder("", "");
	    showToast(getString(R.string.select_dest));
	    
	  }
	  
	  // For each selected entry, shares a cached copy if the external cache has one, and otherwise
	  // downloads it first.
	  final void openSelectedFiles()
	  {
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      if (fi.selected) {
	        // The cache is keyed by file name alone, so two selected files with the same name in
	        // different folders map to the same cached file.
	        File tmpFile = new File(getActivity().getExternalCacheDir(), fi.getName());
	        if (!tmpFile.exists()) {
	          clearCacheIfFull();
	          startDownload(fi.getShare(), fi.getPath(), fi.getName(), fi.getDisplayName());
	        } else {
	          shareFile(Uri.fromFile(new File(tmpFile.getPath())), fi.getDisplayName());
	        }
	      }
	    }
	  }
	  
	  // Returns the index of the last selected entry, or 0 when nothing is selected; example:
	  // entries 2 and 5 selected gives 5.
	  final int lastSelectedIndex()
	  {
	    int result = 0;
	    for (int i = 0; i < browserState.entries.size(); i++) {
	      if (((FileItem2)browserState.entries.get(i)).selected) {
	        result = i;
	      }
	    }
	    return result;
	  }
	  
	  final void deleteSelected() {
	    ArrayList toDelete = new ArrayList();
	    // The wait dialog stays up until handleResult's DELETE branch cancels it.
	    showWaitDialog();
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      if (fi.selected) {
	        toDelete.add(fi);
	      }
	    }
	    // Large deletions only get an extra notice; all selected items are still sent.
	    if (toDelete.size() > 200) {
	      showToast(getString(R.string.delete_file_notify));
	    }
	    operationManager.deleteItems(toDelete);
	  }
	  
	
	  final void collectSelected()
	  {
	    selectedItems.clear();
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      if (fi.selected) {
	        selectedItems.add(fi);
	      }
	    }
	  }
	  
	
	  // Queues the selected entries for download to device storage, but only when external storage
	  // is in use and the storage check passes.
	  final void prepareTransfer()
	  {
	    sdCardManager.refreshStoragePath();
	    if (sdCardManager.isExternalStorageUsed()) {
	      collectSelectedDetails();
	      // Total byte count as a decimal string, passed to the storage check together with the
	      // resolved storage path.
	      String sizeText = totalSize(selectedEntries);
	      String deviceName = sdCardManager.resolveStoragePath(sdCardManager.getStoragePath());
	      if (sdCardManager.isAtOrBefore(sizeText, deviceName)) {
	        doTransfer();
	      } else
	        showToast(getString(R.string.no_space));
	    }
	    else {
	      // Without external storage, selection mode ends before the notice is shown.
	      finishActionMode();
	      showToast(getString(R.string.insert_sd_card_toast));
	    }
	  }
	  
	  private void collectSelectedDetails()
	  {
	    fileNames.clear();
	    fileSources.clear();
	    selectedEntries.clear();
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      if (fi.selected) {
	        fileNames.add(fi.getName());
	        fileSources.add(fi.getDisplayName());
	        selectedEntries.add(fi);
	      }
	    }
	  }
	  
	  private void doTransfer() {
	    try {
	      // Hands the parallel name and source lists to the queue; on success selection mode ends,
	      // and on an exception the error is only printed.
	      sdCardManager.startQueueing(com.welvozo.util.MediaType2.FILE, selectedEntries, fileNames, fileSources);
	      finishActionMode();
	    } catch (Exception e) {
	      System.err.println(e.toString());
	    }
	  }
	  
	  private void showStatus() {
	    operationManager.loadStatus();
	  }
	  
	  // Ends selection mode and reloads the current folder as a refresh, so depth and the back
	  // stack stay the same.
	  final void reloadCurrent() {
	    finishActionMode();
	    loadFolderSilently(browserState.share, browserState.path);
	  }
	  
	  
	  final void selectAll() {
	    // Marks only the entries held now; later batches are covered by selectAllPending in
	    // appendFolder.
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      fi.selected = true;
	    }
	    notifyAdapter();
	    updateTitle();
	  }
	  
	  public static FileBrowserFragment getInstance() {
	    return instance;
	  }
	  
	
	// Adds up each entry's size string; example: "100" and "250" give "350". A size that is not a
	// decimal integer makes Long.parseLong throw NumberFormatException.
	private String totalSize(ArrayList source)
	{
	  long total = 0L;
	  for (int i = 0; i < source.size(); i++) {
	    total += Long.parseLong(((FileItem2)source.get(i)).getSize());
	  }
	  return String.valueOf(total);
	}
	
	// position indexes browserState.entries and must be valid; the field starts with the current
	// name, and RenameDialogListener receives the same position.
	void showRenameDialog(final int position) {
	  View view = LayoutInflater.from(getActivity()).inflate(R.layout.rename_dialog, null);
	  final EditText et = (EditText)view.findViewById(R.id.editText1);
	  et.setText(((FileItem2)browserState.entries.get(position)).getName()); 
	  
	  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	  builder.setTitle(getString(R.string.rename)).setView(view).
	    setPositiveButton(R.string.ok, new RenameDialogListener(this, et, position)).
	    setNegativeButton(R.string.cancel, new IdleDialogListener(this));
	  
	  builder.show();
	}
	  
	  void openFile(Uri path, String contentType) {
	    com.welvozo.util.FileTypeHelper mimeHelper = new com.welvozo.util.FileTypeHelper();
	    // When no view intent can be built for the content type, nothing is opened and no message
	    // is shown.
	    Intent target = mimeHelper.buildViewIntent(contentType, path);
	    if (target != null) {
	      try {
	        startActivity(target);
	      } catch (ActivityNotFoundException anfe) {
	        showToast(getString(R.string.open_failed));
	        anfe.printStackTrace();
	      }
	    }
	  }
	  
	  
	  // The refreshing flag tells reloadFolder that this load replaces the current folder and is
	  // not a forward step.
	  private void loadFolderSilently(String share, String path) {
	    refreshing = true;
	    loadFolder(share, path);
	  }
	  
	 
	// Replaces the listing with the JSON body; on a forward load it first saves the old listing
	// and raises the depth.
	final void reloadFolder(String body, String share, String path) {
	String jsonBody = body;
	String shareName = share;
	String currentPath = path;
	  // An empty body means the load gave no listing; only the spinner is hidden and the current
	  // listing stays.
	  if (!jsonBody.equals("")) {
	    if (!refreshing) {
	      // Example: from depth 0 the next forward load gives depth 1 and pushes the depth-0
	      // listing, keeping the stack size equal to the depth.
	      folderDepth += 1;
	      if (folderDepth > 0) {
	        pushFolderState();
	      }
	    }
	    // Cleared here so only the load started by loadFolderSilently skips the push.
	    refreshing = false;
	    
	    browserState.entries.clear();
	    browserState.entries.addAll(com.welvozo.util.JsonParser.parseFileBrowser(jsonBody));
	    // The parsed total goes into start, which loadMore compares with the number of held
	    // entries.
	    browserState.start = com.welvozo.util.JsonParser.parseTotal(jsonBody);
	    browserState.share = shareName;
	    browserState.path = currentPath;
	    browserState.allLoaded = false;
	    // limit is reset to 0, so the setSelection below scrolls a new folder to its top.
	    browserState.limit = 0;
	    
	    // New pages arrive unsorted, so the saved sort order is applied before the adapter is
	    // told.
	    sortEntries();
	    notifyAdapter();
	    invalidateMenu();
	    hideProgress();
	    fileList.setSelection(browserState.limit);
	  }
	  else {
	    hideProgress();
	  }
	}
	  
	
	  final void startDownload(String share, String path, String name, String display) {
	    // Reads the session again because the values read at construction may have changed.
	    sessionId = com.welvozo.util.AppSession.getSession().getSessionId();
	    sessionKey = com.welvozo.util.AppSession.getSession().getSessionKey();
	    serverUrl = com.welvozo.util.AppSession.getInstance().getUrl();
	    
	    // Drops the first character; example: "/docs/a.txt" becomes "docs/a.txt". An empty path
	    // makes substring throw StringIndexOutOfBoundsException.
	    String pathParam = path.substring(1, path.length());
	    requestParams = com.welvozo.util.UrlUtils.joinQuery(new String[] {
	      "shareName=" + share, "path=" + pathParam });
	    
	    downloadTask = new DownloadTask(this, name, display);
	    downloadTask.execute(new String[0]);
	    // The dialog is shown after the task starts, and its cancel button goes through
	    // CancelTaskListener.
	    showDownloadDialog();
	  }
	  
	
	  // Sends the selection to the current folder: moveItems when the flag is true, copyItems when
	  // it is false.
	  void submitPaste(boolean overwrite, ArrayList selection) {
	    if (overwrite) {
	      operationManager.moveItems(selection, browserState.share, browserState.path);
	    } else {
	      operationManager.copyItems(selection, browserState.share, browserState.path);
	    }
	    
	    showToast(getString(R.string.status_notify));
	    
	  }
	  
	  final void deselectAll() {
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      fi.selected = false;
	    }
	    notifyAdapter();
	    updateTitle();
	  }
	  

	  // Shows the count of selected entries in the action mode title and redraws its menu; outside
	  // selection mode it does nothing.
	  final void updateTitle()
	  {
	    if (actionMode != null) {
	      String suffix = " " + getString(R.string.selected);
	      actionMode.setTitle(countSelected() + suffix);
	      invalidateMenu();
	    }
	  }
	  
	
	  final int countSelected()
	  {
	    int result = 0;
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      // Counts every selected entry, folders included; countSelectedFiles below counts only
	      // those whose isFile is true.
	      result = fi.selected ? result + 1 : result;
	    }
	    return result;
	  }
	  
	
	  private int countSelectedFiles()
	  {
	    int result = 0;
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      if ((fi.selected) && (fi.isFile())) {
	        result++;
	      }
	    }
	    return result;
	  }
	  
	
	  final boolean hasSelectedFiles()
	  {
	    return countSelectedFiles() > 0;
	  }
	  
	
	  // Leaves both selection and paste mode: clears all four flags, unselects every entry and
	  // makes navigation controls usable again.
	  final void resetSelection()
	  {
	    selectAllMode = false;
	    selectAllPending = false;
	    pasteMode = false;
	    confirmOverwrite = false;
	    for (FileItem2 fi : (ArrayList<FileItem2>) browserState.entries) {
	      fi.selected = false;
	    }
	    notifyAdapter();
	    invalidateMenu();
	    upImage.setVisibility(View.VISIBLE);
	    pathText.setClickable(true);
	  }
	  
	  private void showDuplicateDialog()
	  {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // The message lists the names operationManager matched; the overwrite button goes to
	    // ConfirmListListener and skip goes to ConfirmSelectionListener.
	    builder.setTitle(R.string.duplicate_titile)
	      .setMessage(getString(R.string.duplicated_list) + ":" + operationManager.getMatchedNames())
	      .setPositiveButton(R.string.overwrite_file, new ConfirmListListener(this))
	      .setNegativeButton(R.string.skip, new ConfirmSelectionListener(this));
	    
	    builder.show();
	  }
	  
	
	  final void confirmDelete()
	  {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Deletion happens only through RefreshAfterDialogListener on OK.
	    builder.setTitle(R.string.delete_titile)
	      .setMessage(R.string.check_delete)
	      .setPositiveButton(R.string.ok, new RefreshAfterDialogListener(this))
	      .setNegativeButton(R.string.cancel, new NullDialogListener(this));
	    
	    builder.show();
	  }
	  
	  private void showWaitDialog()
	  {
	    // Kept in a field so handleResult can cancel it once the delete result arrives.
	    waitDialog = new ProgressDialog(getActivity());
	    waitDialog.setMax(100);
	    waitDialog.setMessage(
	      getActivity().getString(R.string.waiting_str) + "...");
	    waitDialog.setProgressStyle(0);
	    waitDialog.setCancelable(false);
	    waitDialog.show();
	  }
	  
	
	  // The folder name is entered in the dialog; handleResult reopens the dialog if the server
	  // reports the name is taken.
	  final void showCreateFolderDialog()
	  {
	    View view = LayoutInflater.from(getActivity()).inflate(R.layout.create_folder_dialog, null);
	    final EditText et = (EditText)view.findViewById(R.id.editText1);
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(getString(R.string.create_folder_title)).setView(view)
	      .setPositiveButton(R.string.create, new CreateFolderListener(this, et))
	      .setNegativeButton(R.string.cancel, new QuietDialogListener(this));
	    builder.show();
	  }
	  
	
	  private void showSortDialog()
	  {
	    // The view is kept in a field because highlightSortOption looks up its images.
	    sortDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sorting_file_dialog, null);
	    sortDialog = new AlertDialog.Builder(getActivity()).create();
	    sortDialog.setView(sortDialogView);
	    sortDialog.setTitle(R.string.sorting);
	    
	    highlightSortOption();
	    // Each of the eight images gets its own listener, one per sort key and direction.
	    sortDialogView.findViewById(R.id.image_name).setOnClickListener(new SortByNameListener(this));
	    sortDialogView.findViewById(R.id.image_name_opp).setOnClickListener(new SortByNameOppositeListener(this));
	    sortDialogView.findViewById(R.id.image_type).setOnClickListener(new SortByTypeListener(this));
	    sortDialogView.findViewById(R.id.image_type_opp).setOnClickListener(new SortByTypeOppositeListener(this));
	    sortDialogView.findViewById(R.id.image_date).setOnClickListener(new SortByDateListener(this));
	    sortDialogView.findViewById(R.id.image_date_opp).setOnClickListener(new SortByDateOppositeListener(this));
	    sortDialogView.findViewById(R.id.image_size).setOnClickListener(new SortBySizeListener(this));
	    sortDialogView.findViewById(R.id.image_size_opp).setOnClickListener(new SortBySizeOppositeListener(this));
	    sortDialog.show();
	  }
	  
	
	  private void highlightSortOption()
	  {
	    // Draws a focus border around the image for the current order; an order not listed falls
	    // back to the name image.
	    if (sortOrder == SortKey.NAME) {
	      sortDialogView.findViewById(R.id.image_name).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.NAME_OPPOSITE) {
	      sortDialogView.findViewById(R.id.image_name_opp).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.TYPE) {
	      sortDialogView.findViewById(R.id.image_type).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.TYPE_OPPOSITE) {
	      sortDialogView.findViewById(R.id.image_type_opp).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.DATE) {
	      sortDialogView.findViewById(R.id.image_date).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.DATE_OPPOSITE) {
	      sortDialogView.findViewById(R.id.image_date_opp).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.SIZE) {
	      sortDialogView.findViewById(R.id.image_size).setBackgroundResource(R.drawable.focus_border);
	    }
	    else if (sortOrder == SortKey.SIZE_OPPOSITE) {
	      sortDialogView.findViewById(R.id.image_size_opp).setBackgroundResource(R.drawable.focus_border);
	    }
	    else
	    {
	      sortDialogView.findViewById(R.id.image_name).setBackgroundResource(R.drawable.focus_border);
	    }
	  }
	  
	
	  void shareFile(Uri path, String contentType)
	  {
	    com.welvozo.util.FileTypeHelper mimeHelper = new com.welvozo.util.FileTypeHelper();
	    // When no intent can be built nothing is shown, but selection mode still ends below.
	    Intent intent = mimeHelper.buildShareIntent(contentType, path);
	    if (intent != null) {
	      startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
	    }
	    finishActionMode();
	  }
	  
	
	  void loadFolder(String share, String path)
	  {
	    showProgress();
	    // Passes 0 as the count already held, so the list restarts from its first entry;
	    // reloadFolder takes over when the reply arrives.
	    new FileListTask(this, share, path, 200, 0, "grid").execute(new String[0]);
	  }
	  
	
	  private void startUploadTask(String share)
	  {
	    // Runs on the shared pool with the share name as the only argument.
	    new WritePermissionCheckTask(this).executeOnExecutor(executor, new String[] { share });
	  }
	  
	  private void startUploadOther(String share) {
	    new PermissionCheckTask(this).executeOnExecutor(executor, new String[] { share });
	  }
	  
	
	  // Adds the next batch of a paged listing; unlike reloadFolder it does not sort and does not
	  // touch depth or the back stack.
	  final void appendFolder(String body)
	  {
	    if (!body.equals(""))
	    {
	      ArrayList moreEntries = com.welvozo.util.JsonParser.parseFileBrowser(body);
	      browserState.entries.addAll(moreEntries);
	      notifyAdapter();
	      // Both flags must be set, so rows that arrive after a select-all are selected as well.
	      if ((selectAllMode) && (selectAllPending)) {
	        selectAll();
	      }
	      
	    }
	    else
	    {
	      hideProgress();
	    }
	  }
	  
	
	
	  private void showStatusDialog(String status)
	  {
	    // Only the exact reply "running" gets the progress-style dialog; any other reply,
	    // including an error text, shows the ready message.
	    if (status.equals("running")) {
	      ProgressDialog dialog = new ProgressDialog(getActivity());
	      dialog.setMax(100);
	      dialog.setTitle(R.string.mvcp_status_titile);
	      dialog.setMessage(getString(R.string.status_running));
	      dialog.setProgressStyle(0);
	      dialog.setCancelable(false);
	      // -1 is DialogInterface.BUTTON_POSITIVE.
	      dialog.setButton(-1, getString(R.string.ok), new VoidDialogListener(this));
	      dialog.show();
	    }
	    else
	    {
	      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	      builder.setTitle(R.string.mvcp_status_titile)
	        .setMessage(getString(R.string.status_ready))
	        .setPositiveButton(R.string.ok, new BlankDialogListener(this));
	      
	      builder.show();
	    }
	  }
	  
	
	  private void showErrorDialog2(String message)
	  {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.error).setMessage(message).setCancelable(false)
	      .setPositiveButton(R.string.ok, new SilentDialogListener(this));
	    
	    builder.show();
	  }
	  
	  final void showToast(String text) {
	    // 0 is Toast.LENGTH_SHORT.
	    Toast.makeText(getActivity(), text, 0).show();
	  }
	  
	  private void loadSortOrder()
	  {
	    // Maps the saved sort text to a SortKey; unknown text leaves sortOrder unchanged, and it
	    // starts as NAME.
	    if (app.getText7().equals("Name"))
	    {
	      sortOrder = SortKey.NAME;
	    }
	    else if (app.getText7().equals("Name_opp"))
	    {
	      sortOrder = SortKey.NAME_OPPOSITE;
	    }
	    else if (app.getText7().equals("Type"))
	    {
	      sortOrder = SortKey.TYPE;
	    }
	    else if (app.getText7().equals("Type_opp"))
	    {
	      sortOrder = SortKey.TYPE_OPPOSITE;
	    }
	    else if (app.getText7().equals("Date"))
	    {
	      sortOrder = SortKey.DATE;
	    }
	    else if (app.getText7().equals("Date_opp"))
	    {
	      sortOrder = SortKey.DATE_OPPOSITE;
	    }
	    else if (app.getText7().equals("Size"))
	    {
	      sortOrder = SortKey.SIZE;
	    }
	    else if (app.getText7().equals("Size_opp"))
	    {
	      sortOrder = SortKey.SIZE_OPPOSITE;
	    }
	  }
	  
	  private boolean hasUploadsPending()
	  {
	    // True when UploadQueue holds at least one row with status SUCCESS and type file; onResume
	    // then reloads the current folder.
	    Cursor c = database.query("UploadQueue", null, "status= '" + com.welvozo.util.UploadStatus.SUCCESS.name() + "'AND type= 'file'", null, null, null, null);
	    int count = c.getCount();
	    c.close();
	    return count > 0;
	  }
	  
	  // Reacts to the finished server operation named by lastAction, using the exact reply text in
	  // lastResult.
	  final void handleResult() {
	    if (lastAction.equals(NasOpType.RENAME.name())) {
	      if (lastResult.equals("OK")) {
	        reloadCurrent();
	      } else if (lastResult.equals("A file with that name already exists!")) {
	        showToast(getString(R.string.error_rename_file_exist));
	        showRenameDialog(lastSelectedIndex());
	      } else if (lastResult.equals("A folder with that name already exists!")) {
	        showToast(getString(R.string.error_rename_folder_exist));
	        showRenameDialog(lastSelectedIndex());
	      } else {
	        showErrorDialog2(getString(R.string.error_rename));
	        reloadCurrent();
	      }
	    } else if (lastAction.equals(NasOpType.CREATE.name())) {
	      if (lastResult.equals("OK")) {
	        if (pasteMode) {
	          // In paste mode a created folder is opened at once as a forward step, so it can
	          // serve as the destination.
	          loadFolder(browserState.share, browserState.path + "/" + newFolderName);
	        } else {
	          loadFolderSilently(browserState.share, browserState.path);
	        }
	      } else if (lastResult.endsWith("Access denied.")) {
	        showErrorDialog2(getString(R.string.error_create));
	        reloadCurrent();
	      } else if (lastResult.equals("A folder with that name already exists!")) {
	        showToast(getString(R.string.error_create_folder_exist));
	        showCreateFolderDialog();
	      } else {
	        showErrorDialog2(getString(R.string.error_create));
	        reloadCurrent();
	      }
	    } else if (lastAction.equals(NasOpType.STATUS.name())) {
	      showStatusDialog(lastResult);
	    } else if (lastAction.equals(NasOpType.CHECK.name())) {
	      // The server listing of the destination replaces any earlier CHECK result before
	      // matching.
	      checkedItems.clear();
	      checkedItems.addAll(com.welvozo.util.JsonParser.parseFileBrowser(lastResult));
	      operationManager.matchItems(this.checkedItems, this.selectedItems);
	      if (operationManager.hasMatchedItems()) {
	        showDuplicateDialog();
	      } else {
	        submitPaste(confirmOverwrite, this.selectedItems);
	      }
	    } else if (lastAction.equals(NasOpType.DELETE.name())) {
	      // Cancels the dialog that deleteSelected opened.
	      waitDialog.cancel();
	      if (!lastResult.equals("OK")) {
	        showErrorDialog2(buildErrorText());
	      }
	      reloadCurrent();
	    }
	    else {
	      if (!lastResult.equals("OK")) {
	        showErrorDialog2(buildErrorText());
	      }
	      reloadCurrent();
	      markPasteFolder();
	    }
	  }
	  
	
	  private void markPasteFolder()
	  {
	    // Only the snapshot whose index equals pasteFolderLevel is flagged; example: a paste
	    // started at depth 2 flags index 2 if the stack has more than two entries, and goBack then
	    // reloads that level from the server.
	    for (int i = 0; i < backStack.size(); i++) {
	      if (pasteFolderLevel == i) {
	        ((FileListState)backStack.get(i)).allLoaded = true;
	      }
	    }
	    pasteFolderLevel = -1;
	  }
	  
	
	  private String buildErrorText()
	  {
	    // The two lists are read in parallel, so targets must hold at least as many items as
	    // errors.
	    ArrayList errors = operationManager.getErrorMessages();
	    ArrayList targets = operationManager.getErrorPrefixes();
	    String result = "";
	    for (int i = 0; i < errors.size(); i++) {
	      // Known English endings are replaced by localized text; any other message is shown
	      // unchanged.
	      String message = ((String)errors.get(i)).endsWith("source file/folder does not exist") ? getString(R.string.error_source_not_exist) : ((String)errors.get(i)).endsWith("destination folder does not exist") ? getString(R.string.error_destination_not_exist) : ((String)errors.get(i)).endsWith("A failure occured while deleting!") ? getString(R.string.error_delete) : (String)errors.get(i);
	      
	
	      // Example: one error ending in "source file/folder does not exist" with prefix "/a "
	      // gives "<1> /a " followed by the localized text and a newline.
	      result = result + "<" + (i + 1) + "> " + (String)targets.get(i) + message + "\n";
	    }
	    return result;
	  }
	  
	
	//To Set FileListAdapter to ListView(item) and call initializer listener function
	  private void setupList()
	  {
	    // Skipped while the fragment is not visible, so the list keeps its old adapter until the
	    // next onResume.
	    if ((fileList != null) && (isVisible())) {
	      listAdapter = new FileListAdapter2(this, getActivity(), R.layout.file_list_item, browserState.entries);
	      fileList.setAdapter(listAdapter);
	      fileList.setSelection(browserState.limit);
	      // ReloadCallback handles scroll-to-end requests.
	      fileList.setOnLoadMoreListener(new ReloadCallback(this));
	    }
	  }
	
	  final void sortEntries()
	  {
	    // Each reverse order sorts ascending first and then reverses; an order not listed leaves
	    // the entries unchanged.
	    if (sortOrder == SortKey.NAME) {
	      sortByName();
	    }
	    else if (sortOrder == SortKey.NAME_OPPOSITE) {
	      sortByName();
	      Collections.reverse(browserState.entries);
	    }
	    else if (sortOrder == SortKey.TYPE) {
	      sortByType();
	    }
	    else if (sortOrder == SortKey.TYPE_OPPOSITE) {
	      sortByType();
	      Collections.reverse(browserState.entries);
	    }
	    else if (sortOrder == SortKey.DATE) {
	      sortByDate();
	    }
	    else if (sortOrder == SortKey.DATE_OPPOSITE) {
	      sortByDate();
	      Collections.reverse(browserState.entries);
	    }
	    else if (sortOrder == SortKey.SIZE) {
	      sortBySize();
	    }
	    else if (sortOrder == SortKey.SIZE_OPPOSITE) {
	      sortBySize();
	      Collections.reverse(browserState.entries);
	    }
	  }
	  
	  private void sortByName() {
	    // Relies on the entries' own natural ordering.
	    Collections.sort(browserState.entries);
	  }
	  
	  private void sortByType() {
	    Collections.sort(browserState.entries, new TypeComparator(this));
	  }
	  
	  private void sortByDate() {
	    // The date order uses NameComparator2.
	    Collections.sort(browserState.entries, new NameComparator2(this));
	  }
	  
	
	  // Tapping the up image runs ResetPathListener.
	  private View.OnClickListener upClickListener = new ResetPathListener(this);
	  ActionMode actionMode = null;
	  // Starting selection through the menu passes this callback to the activity, which sets
	  // actionMode.
	  protected ActionMode.Callback actionModeCallback = new SelectionActionModeCallback(this);
	  com.welvozo.util.ThumbnailLoader thumbnailLoader = new com.welvozo.util.ThumbnailLoader();
	  com.welvozo.cache.ImageCache imageCache = new com.welvozo.cache.ImageCache();
	  FileOperations operationManager = new FileOperations();
	  com.welvozo.util.StorageInfo sizeFormatter = new com.welvozo.util.StorageInfo();
	  com.welvozo.util.FileNameValidator nameValidator = new com.welvozo.util.FileNameValidator();
	  com.welvozo.net.FileBrowserRequests apiClient = new com.welvozo.net.FileBrowserRequests();
	  
	  public boolean goBack()
	  {
	    // While a load is in progress, back is consumed and nothing changes, so a reply cannot
	    // land on a different folder.
	    if (isProgressShown()) {
	      return true;
	    }
	    // An empty stack means the top level; returning false lets the caller handle back itself.
	    if (backStack.size() > 0) {
	      browserState.entries.clear();
	      folderDepth -= 1;
	      
	      FileListState previous = popFolderState();
	      browserState.share = previous.share;
	      browserState.path = previous.path;
	      browserState.allLoaded = previous.allLoaded;
	      browserState.limit = previous.limit;
	      // A snapshot not flagged by markPasteFolder is shown from memory; a flagged one is
	      // fetched again so a paste into it appears.
	      if (!browserState.allLoaded) {
	        browserState.entries.addAll(previous.entries);
	        browserState.start = previous.start;
	        updatePathUi();
	        sortEntries();
	        // A new adapter is built on the restored entries, and the saved scroll position is
	        // applied.
	        listAdapter = new FileListAdapter2(this, getActivity(), R.layout.file_list_item, browserState.entries);
	        fileList.setAdapter(listAdapter);
	        fileList.setSelection(browserState.limit);
	        invalidateMenu();
	      } else {
	        loadFolderSilently(browserState.share, browserState.path);
	        // The flag is cleared after the refresh starts, so the restored folder is not reloaded
	        // again on the next back.
	        browserState.allLoaded = false;
	      }
	      return true;
	    }
	    return false;
	  }
	  
	
	  // Returns to the state before the first load; the next reloadFolder starts at depth 0 with
	  // an empty back stack.
	  public void resetState()
	  {
	    backStack.clear();
	    browserState.entries.clear();
	    browserState.allLoaded = false;
	    folderDepth = -1;
	  }
	  

	  protected void enterSelectMode()
	  {
	    selectAllMode = true;
	    notifyAdapter();
	  }
	  
	  protected void finishActionMode() {
	    if (actionMode != null) {
	      actionMode.finish();
	    }
	  }
	  
	  public String getCurrentPath()
	  {
	    // Returns the share name of the current listing.
	    return browserState.share;
	  }
	  
	  public String getCurrentName()
	  {
	    // Returns the path inside the share, not an entry name.
	    return browserState.path;
	  }
	  
	  public int getTotalCount()
	  {
	    // Returns the total count the server reported, which can be larger than getItemCount while
	    // pages are still loading.
	    return browserState.start;
	  }
	  
	  public int getItemCount()
	  {
	    return browserState.entries.size();
	  }
	  
	  public ArrayList getSelectedNames()
	  {
	    // Fills the reused buffer with the name of every held entry, selected or not; each call
	    // returns the same list object and overwrites what an earlier call returned.
	    nameBuffer.clear();
	    for (int i = 0; i < browserState.entries.size(); i++) {
	      nameBuffer.add(((FileItem2)browserState.entries.get(i)).getName());
	    }
	    return nameBuffer;
	  }
	  
	//Override method：When start activity and return a result use
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any returned data counts as a started upload, whatever the request or result code.
	    if (data != null)  
	      showToast(getString(R.string.start_upload_toast)); 
	  }
	  
	//Override method：When setting configurations finish call
	  @Override
	  public void onConfigurationChanged(Configuration newConfig)
	  {
	    notifyAdapter();
	    super.onConfigurationChanged(newConfig);
	  }
	  
	//Override method：Perform first time when the fragment is created
	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	     // Assumes the application object is a GlobalStateApplication; otherwise the cast throws
	     // ClassCastException.
	     this.app = ((GlobalStateApplication)getActivity().getApplicationContext());
	    this.sdCardManager = new com.welvozo.util.DownloadQueue(getActivity());
	    this.dbHelper = new com.welvozo.util.TaskQueueDbHelper(getActivity());
	    // Kept open for hasUploadsPending and closed through dbHelper in onDestroy.
	    this.database = dbHelper.getReadableDatabase();
	  }
	  
	//Override method：To initialize the contents of the option menu
	  @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	  {
	    inflater.inflate(R.menu.nas_main, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	  }
	  
	//Override method：To initialize the view layout of UI(user interface) of fragment
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
	    return inflater.inflate(R.layout.file_browser_fragment, container, false);
	  }
	  
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	    switch (item.getItemId()) {
	    case R.id.action_refresh: 
	      // A refresh while a load is showing its spinner is ignored.
	      if (!progressBar.isShown()) {
	        loadFolderSilently(browserState.share, browserState.path);
	      }
	      break;
	    case R.id.action_upload: 
	      com.welvozo.util.NasDevice target = com.welvozo.util.AppSession.getSession();
	      // Integer.parseInt throws NumberFormatException if the revision text is not an integer.
	      int revision = Integer.parseInt(GlobalStateApplication.getRevision());
	      boolean isRestricted = com.welvozo.util.DeviceUtils.isRestrictedDevice(com.welvozo.util.AppSession.getSession().getDeviceHost());
	      // Revisions above 50632 on hosts that are not restricted run WritePermissionCheckTask;
	      // otherwise model "14" opens UploadActivity through the parent fragment, and other
	      // models run PermissionCheckTask.
	      if (target.getModel().equals("14")) {
	        if ((revision > 50632) && (!isRestricted)) {
	          startUploadTask(browserState.share);
	        } else {
	          Intent intent = new Intent(getActivity(), UploadActivity.class);
	          getParentFragment().startActivityForResult(intent, 0);
	        }
	      } else if ((revision > 50632) && (!isRestricted)) {
	        startUploadTask(browserState.share);
	      } else {
	        startUploadOther(browserState.share);
	      }
	      break;
	    case R.id.action_create_folder: 
	      showCreateFolderDialog();
	      break;
	    case R.id.action_status: 
	      showStatus();
	      break;
	    case R.id.action_select_item: 
	      getActivity().startActionMode(actionModeCallback);
	      invalidateMenu();
	      break;
	    case R.id.action_sorting: 
	      showSortDialog();
	    }
	    
	    return super.onOptionsItemSelected(item);
	  }
	  
	  @Override
	  public void onPrepareOptionsMenu(Menu menu)
	  {
	    super.onPrepareOptionsMenu(menu);
	    if ((menu.findItem(R.id.action_select_item) == null) || 
	      (menu.findItem(R.id.action_upload) == null) || 
	      (menu.findItem(R.id.action_create_folder) == null)) {
	      return;
	    }
	    // Selecting, uploading and creating folders are offered only below depth 0, never in the
	    // top-level listing.
	    if (folderDepth > 0) {
	      menu.findItem(R.id.action_select_item).setVisible(true);
	      menu.findItem(R.id.action_upload).setVisible(true);
	      menu.findItem(R.id.action_create_folder).setVisible(true);
	    } else {
	      menu.findItem(R.id.action_select_item).setVisible(false);
	      menu.findItem(R.id.action_upload).setVisible(false);
	      menu.findItem(R.id.action_create_folder).setVisible(false);
	    }
	  }
	  
	
	  @Override
	  public void onResume()
	  {
	    super.onResume();
	    // Views are found again on every resume because the view hierarchy may have been rebuilt.
	    bindViews();
	    setupList();
	    refreshHandler = new WeakActivityHandler(this);
	    // A negative depth means nothing has loaded yet or the state was reset, so the saved sort
	    // order is read and the top level is fetched.
	    if (folderDepth < 0) {
	      resetState();
	      loadSortOrder();
	      loadFolder("", "");
	    } else {
	      hideProgress();
	      // Right after hideProgress, the current folder is refreshed only when hasUploadsPending
	      // finds a row.
	      if (!progressBar.isShown()) {
	        if (hasUploadsPending()) {
	          loadFolderSilently(browserState.share, browserState.path);
	        }
	      }
	      updatePathUi();
	    }
	    notifyAdapter();
	  }
	  
	  @Override
	  public void onStop()
	  {
	    refreshHandler = null;
	    super.onStop();
	  }
	  
	  @Override
	  public void onDestroy()
	  {
	    dbHelper.close();
	    super.onDestroy();
	  }
}
