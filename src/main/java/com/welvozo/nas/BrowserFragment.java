/*
 * A fragment that browses NAS folders through paged listings, keeps a history of the folders it
 * has visited, and drives selection, paste (copy/move), delete, rename, create-folder, open/share
 * and device-transfer actions on the listed items. showFolderContents installs a fresh folder
 * listing into the shared static browseState, and appendFolderContents adds a further page to it.
 * The adapter displays that same list, and the sort methods reorder it in place. Opening a folder
 * raises folderDepth and pushes a snapshot of the parent onto stateStack, and goBack pops one.
 * Server operations go through transferManager, and handleStatusResponse reads their outcome from
 * the static lastOperation/lastResult pair to reload, report errors or poll the status.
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
import android.os.CountDownTimer;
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

import com.welvozo.util.AppSession;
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

@SuppressLint({"ValidFragment", "InflateParams"})
public class BrowserFragment extends BaseFragment {
    // Assigned a new RefreshHandler in onResume and cleared in onStop, so it is non-null only
    // while the fragment is between those two callbacks.
    public static Handler refreshHandler = null;
    // handleStatusResponse compares this with NasOpType names to pick its branch; lastResult then
    // holds "OK", a status word, an error string or a JSON listing.
    static String lastOperation = "";
    static String lastResult = "";
    // Holds the current folder. status and message are the two path parts shown as "/" + status +
    // message, pageCount is the parsed total, loaded marks the folder for a reload on return, and
    // pageIndex is the scroll position. It is static, so it outlives any fragment instance.
    static final ListState browseState = new ListState();
    // Holds snapshots of parent folders. Pushes happen only while folderDepth is above zero, so
    // index i holds the folder that was shown at depth i.
    private static final Stack stateStack = new Stack();
    private static FileListAdapter3 fileAdapter = null;
    private static final BrowserFragment instance = new BrowserFragment();
    // PermissionCheckTask2 runs on this pool of eight threads through executeOnExecutor rather
    // than wherever plain execute() would place it.
    private static ExecutorService executor = Executors.newFixedThreadPool(8);

    // handleStatusResponse reads this for a successful CREATE in paste mode and opens the new
    // folder under the current path.
    String folderName = "";
    // transferItems uses this flag to choose between moveItems (true) and copyItems (false).
    boolean isMoveOperation = false;
    boolean inPasteMode = false;
    // appendFolderContents auto-selects a new page only when both this flag and selectAllRequested
    // are true; resetSelection clears both.
    boolean selectAllPending = false;
    boolean selectAllRequested = false;
    // -1 means no listing has loaded yet. The root listing raises it to 0, and each opened
    // subfolder adds one. onPrepareOptionsMenu shows select, upload and create only above 0.
    int folderDepth = -1;
    // Captured when the fragment is built, and read again from AppSession each time downloadFile
    // runs.
    String baseUrl = AppSession.getInstance().getUrl();
    String sessionId = AppSession.getInstance().getSessionId();
    String excludedPaths = "/adv,/cgi-bin/file_download.cgi";
    // Built by downloadFile as the shareName/path query for the running DownloadTask2.
    String requestParams = "";
    String lastMessage = "";
    SortOrder sortOrder = SortOrder.NAME;
    ActionMode actionMode = null;
    TextView pathText;
    LoadMoreList fileList;
    FileActionManager transferManager = new FileActionManager();
    GlobalStateApplication appState;
    com.welvozo.net.FileBrowserRequests networkHelper = new com.welvozo.net.FileBrowserRequests();
    com.welvozo.net.FileApi fileApi = new com.welvozo.net.FileApi();
    com.welvozo.util.FileNameValidator preferenceHelper = new com.welvozo.util.FileNameValidator();
    com.welvozo.util.StorageInfo pendingOperation = new com.welvozo.util.StorageInfo();
    HttpURLConnection httpConnection;
    HttpsURLConnection httpsConnection;
    DownloadTask2 downloadTask;
    ProgressDialog progressDialog;
    AlertDialog sortDialog;
    CountDownTimer statusTimer;
    ImageView upImage;
    private boolean skipHistory = false;
    private boolean statusRequested = false;
    private ArrayList pendingItems = new ArrayList();
    ArrayList existingItems = new ArrayList();
    private com.welvozo.util.DownloadQueue storageHelper;
    private com.welvozo.util.TaskQueueDbHelper databaseHelper;
    private SQLiteDatabase database;
    private View sortDialogView;
    private TextView emptyText;
    private ProgressBar progressBar;
    // Holds the folderDepth at which paste mode began. markPasteDone uses it as a stack index and
    // then resets it to -1.
    private int pasteSourceIndex = -1;
    // transferNames, transferPaths and transferItems are parallel lists filled by
    // collectUploadItems, so the same index refers to the same item in all three.
    private ArrayList transferNames = new ArrayList();
    private ArrayList transferPaths = new ArrayList();
    private ArrayList transferItems = new ArrayList();
    private ArrayList itemNames = new ArrayList();
    private View.OnClickListener pathClickListener = new ActionClickListener(this);
    private View.OnClickListener upClickListener = new ResetClickListener(this);

    protected ActionMode.Callback actionModeCallback = new ActionModeCallback4(this);

    // Looks up the list and the progress bar through the activity and the rest through the
    // fragment's view. It must run before setupListAdapter, which needs fileList, so onResume
    // calls it first.
    private void bindViews() {
        fileList = (LoadMoreList)getActivity().findViewById(R.id.file_browser_list);
        progressBar = (ProgressBar)getActivity().findViewById(R.id.file_browser_progress);
        pathText = (TextView)getView().findViewById(R.id.path_text);
        pathText.setOnClickListener(pathClickListener);
        pathText.setSelected(true);
        upImage = (ImageView)getView().findViewById(R.id.up_image);
        upImage.setOnClickListener(upClickListener);
        emptyText = (TextView)getView().findViewById(R.id.default_filebrowser_textview);
        emptyText.setVisibility(View.GONE);
    }

    // Requests the next page of up to 200 items, starting at the count already held. For example,
    // with pageCount 450 the requests start at offsets 200 and then 400. Once 450 are held,
    // finishLoadMore ends the load-more state. An empty list returns without signalling
    // completion.
    final void loadMoreItems() {
        int size = browseState.items.size();
        if (size == 0) return;
        if (size < browseState.pageCount) {
            new FileListTask2(this, browseState.status, browseState.message, 200, size, "grid").execute(new String[0]);
            return;
        }
        finishLoadMore();
    }

    final void finishLoadMore() {
        if (fileList != null) {
            fileList.onLoadMoreComplete();
        }
    }

    // Swaps the list for the spinner; isLoading and the refresh menu item both test the spinner's
    // visibility.
    private void showProgress() {
        if (progressBar != null && fileList != null) {
            progressBar.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
        }
    }

    final void hideProgress() {
        if (progressBar != null && fileList != null) {
            progressBar.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLoading() {
        // isShown is also false when an ancestor view is hidden, so a detached or hidden bar
        // counts as not loading.
        return progressBar == null ? false : progressBar.isShown();
    }

    final void updatePathHeader() {
        // The up icon takes its active image only below the root, where goBack has a parent to
        // pop.
        if (folderDepth > 0) {
            upImage.setImageResource(R.drawable.root);
        }
        else {
            upImage.setImageResource(R.drawable.root_none);
        }
        pathText.setText("/" + browseState.status + browseState.message);
    }

    // Empties the external cache once it has grown to 1 GiB or more.
    final void clearCacheIfFull() {
        // Sums File.length of the top-level entries only. For a directory entry that value does
        // not include its contents.
        long cacheSize = 0;
        File[] cacheFiles = getActivity().getExternalCacheDir().listFiles();
        for (File f : cacheFiles) {
            cacheSize += f.length();
        }

        // 1073741824 bytes is 2^30. When it is reached, every top-level entry is passed to delete;
        // File.delete returns false rather than throwing for entries it cannot remove.
        if (cacheSize >= 1073741824) {
            try {
                for (File f : cacheFiles) {
                    f.delete();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Cannot be dismissed by back or an outside touch. Button -2 is
    // DialogInterface.BUTTON_NEGATIVE, and its listener receives this fragment for cancelling the
    // download.
    private void showDownloadDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.downloading_text) + "...");
        progressDialog.setTitle(getString(R.string.open_file));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setButton(-2, getString(R.string.cancel), new CancelTaskDialogListener(this));
        progressDialog.show();
    }

    // Copies the item references into a new list, so the later clear of browseState.items does not
    // empty the snapshot; the FileItem2 objects themselves stay shared.
    private void pushState() {
        if (browseState.items.size() >= 0) {
            ListState state = new ListState();
            state.items.addAll(browseState.items);
            state.pageCount = browseState.pageCount;
            state.status = browseState.status;
            state.message = browseState.message;
            state.loaded = browseState.loaded;
            state.pageIndex = browseState.pageIndex;
            stateStack.push(state);
        }
    }

    private ListState popState() {
        // Stack.pop throws EmptyStackException on an empty stack, so goBack checks the size before
        // calling.
        return (ListState)stateStack.pop();
    }

    final void notifyListChanged() {
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    // While an action mode is open, only its menu is refreshed. Otherwise the activity menu is
    // refreshed only when the fragment is visible, so a hidden fragment just logs.
    final void refreshOptionsMenu() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
        else if (isVisible()) {
            getActivity().invalidateOptionsMenu();
        }
        else {
            System.out.println("invalidateOptionsMenu() get null value.");
        }
    }

    // When the destination listing is still partial, the server is asked through checkFile, and
    // the CHECK branch of handleStatusResponse repeats this comparison on the listing held in
    // lastResult. When the listing is complete, the comparison runs here on browseState.items and
    // the selection in existingItems. A reported clash shows the duplicate dialog; otherwise the
    // paste starts at once.
    final void dispatchTransfer() {
        if (browseState.items.size() < browseState.pageCount) {
            transferManager.checkFile(browseState.status, browseState.message, AppSession.getInstance().getUsername());
        }
        else {
            transferManager.splitExisting(browseState.items, existingItems);
            if (transferManager.hasExisting()) {
                showDuplicateDialog();
            }
            else {
                transferItems(isMoveOperation, existingItems);
            }
        }
    }

    final void startPasteMode() {
        selectAllRequested = false;
        inPasteMode = true;
        String selectedText = " " + getString(R.string.selected);
        // The selected count is taken here, before resetBrowseState clears browseState.items.
        actionMode.setTitle(getString(R.string.paste) + " " + countSelected() + selectedText);
        upImage.setVisibility(View.VISIBLE);
        pathText.setClickable(true);
        // Must be saved before resetBrowseState sets folderDepth back to -1.
        pasteSourceIndex = folderDepth;
        resetBrowseState();
        loadFolderListing("", "");
        showToast(getString(R.string.select_dest));
    }

    // A selected item whose name already exists in the external cache is shared straight from
    // there. Any other selected item is downloaded after the cache has been checked for size.
    final void downloadSelected() {
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            if (item.selected) {
                File cacheFile = new File(getActivity().getExternalCacheDir(), item.getName());
                if (!cacheFile.exists()) {
                    clearCacheIfFull();
                    downloadFile(item.getShareName(), item.getPath(), item.getName(), item.getMimeType());
                }
                else {
                    shareFile(Uri.fromFile(new File(cacheFile.getPath())), item.getMimeType());
                }
            }
        }
    }

    // Returns the index of the last selected item. It also returns 0 when nothing is selected,
    // which looks the same as the first item being selected.
    final int findLastSelectedIndex() {
        int lastIndex = 0;
        for (int i = 0; i < browseState.items.size(); i++) {
            if (((com.welvozo.util.FileItem2)browseState.items.get(i)).selected) {
                lastIndex = i;
            }
        }
        return lastIndex;
    }

    final void deleteSelected() {
        ArrayList selectedItems = new ArrayList();
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            if (item.selected) {
                selectedItems.add(item);
            }
        }
        // Sends one delete request for all selected items; the result is reported later through
        // handleStatusResponse's DELETE branch.
        transferManager.deleteItems(selectedItems, AppSession.getInstance().getUsername());
        showToast(getString(R.string.operation_status_notify));
    }

    final void collectSelected() {
        // existingItems is reused as the selection buffer that dispatchTransfer and transferItems
        // later work on.
        existingItems.clear();
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            if (item.selected) {
                existingItems.add(item);
            }
        }
    }

    // Queues the selected items into storageHelper for a transfer to device storage. When external
    // storage is not in use, it closes the action mode and asks for a card instead. Otherwise the
    // summed size is passed with the value of resolveStoragePath to isAtOrBefore, and a false
    // result shows the no-space toast.
    final void uploadSelected() {
        storageHelper.refreshStoragePath();
        if (storageHelper.isExternalStorageUsed()) {
            collectUploadItems();
            String totalSize = totalSize(transferItems);
            String availableSpace = storageHelper.resolveStoragePath(storageHelper.getStoragePath());
            if (storageHelper.isAtOrBefore(totalSize, availableSpace)) {
                startUploadTask();
            }
            else {
                showToast(getString(R.string.no_space));
            }
        }
        else {
            finishActionMode();
            showToast(getString(R.string.insert_sd_card_toast));
        }
    }

    private void collectUploadItems() {
        transferNames.clear();
        transferPaths.clear();
        transferItems.clear();
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            if (item.selected) {
                transferNames.add(item.getName());
                // transferPaths receives each item's getMimeType value, not its path.
                transferPaths.add(item.getMimeType());
                transferItems.add(item);
            }
        }
    }

    private void startUploadTask() {
        // finishActionMode runs only if queueing did not throw; on an exception the action mode
        // stays open and the error is only printed.
        try {
        	storageHelper.startQueueing(com.welvozo.util.MediaType2.FILE, transferItems, transferNames, transferPaths);
            finishActionMode();
        }
        catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    private void checkTransferStatus() {
        transferManager.queryStatus(AppSession.getInstance().getUsername());
    }

    // Closes the action mode and relists the current folder without adding a history entry.
    final void reloadCurrentFolder() {
        finishActionMode();
        navigateToPath(browseState.status, browseState.message);
    }

    final void selectAllItems() {
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            item.selected = true;
        }
        notifyListChanged();
        updateSelectionTitle();
    }

    final void deselectAllItems() {
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            item.selected = false;
        }
        notifyListChanged();
        updateSelectionTitle();
    }

    public static BrowserFragment getInstance() {
        return instance;
    }

    // Adds the sizes as longs and returns the sum as a string, so sizes "100" and "250" give
    // "350". A size that is not numeric makes Long.parseLong throw NumberFormatException.
    private String totalSize(ArrayList items) {
        long sum = 0;
        for (int i = 0; i < items.size(); i++) {
            String size = ((com.welvozo.util.FileItem2)items.get(i)).getSize();
            sum += Long.parseLong(size);
        }
        return String.valueOf(sum);
    }

    // Pre-fills the name field with the item at this position; RenameDialogListener2 receives the
    // field and the position on OK.
    void showRenameDialog(int position) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.rename_dialog, null);
        final EditText nameInput = (EditText)dialogView.findViewById(R.id.editText1);
        nameInput.setText(((com.welvozo.util.FileItem2)browseState.items.get(position)).getName());
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.rename)).setView(dialogView).setPositiveButton(R.string.ok, new RenameDialogListener2(this, nameInput, position)).setNegativeButton(R.string.cancel, new NoOpDialogListenerFour(this));
        dialogBuilder.show();
    }

    void openFile(Uri fileUri, String mimeType) {
        Intent viewIntent = new com.welvozo.util.FileTypeHelper().buildViewIntent(mimeType, fileUri);
        // buildViewIntent may return null, and then nothing happens. When no activity can handle
        // the intent, a toast replaces the crash.
        if (viewIntent != null) {
            try {
                startActivity(viewIntent);
            }
            catch (ActivityNotFoundException ex) {
                showToast(getString(R.string.open_failed));
                ex.printStackTrace();
            }
        }
    }

    // Reloads a folder without pushing the current one onto the history stack.
    private void navigateToPath(String path, String name) {
        // showFolderContents consumes this flag once, so the reply neither raises folderDepth nor
        // pushes a history entry.
        skipHistory = true;
        loadFolderListing(path, name);
    }

    final void showFolderContents(String url, String path, String name) {
        // An empty response only hides the spinner, and the depth, history and current list stay
        // unchanged.
        if (!url.equals("")) {
            if (!skipHistory) {
                // For example, the first root load takes the depth from -1 to 0 with no push, and
                // opening a subfolder takes it from 0 to 1 and pushes the root snapshot. The push
                // happens before browseState is overwritten, so it captures the parent.
                folderDepth = folderDepth + 1;
                if (folderDepth > 0) {
                    pushState();
                }
            }
            skipHistory = false;
            browseState.items.clear();
            browseState.items.addAll(com.welvozo.util.JsonParser.parseFileBrowser(url));
            browseState.pageCount = com.welvozo.util.JsonParser.parseTotal(url);
            browseState.status = path;
            browseState.message = name;
            browseState.loaded = false;
            // Every new listing starts unsorted by scroll: pageIndex is reset to 0 and the list
            // scrolls to the top after sorting and redraw.
            browseState.pageIndex = 0;
            applySortOrder();
            notifyListChanged();
            refreshOptionsMenu();
            hideProgress();
            fileList.setSelection(browseState.pageIndex);
        }
        else {
            hideProgress();
        }
    }

    final void downloadFile(String shareName, String path, String fileName, String mimeType) {
        baseUrl = AppSession.getInstance().getUrl();
        sessionId = AppSession.getInstance().getSessionId();
        // Drops the first character, so "/docs/a.txt" becomes "docs/a.txt". An empty path makes
        // substring throw StringIndexOutOfBoundsException.
        String relativePath = path.substring(1, path.length());
        requestParams = com.welvozo.util.UrlUtils.joinQuery(new String[] { "shareName=" + shareName, "path=" + relativePath });
        downloadTask = new DownloadTask2(this, fileName, mimeType);
        // The task starts before the blocking dialog is shown, and the dialog's cancel button is
        // the only way to dismiss it.
        downloadTask.execute(new String[0]);
        showDownloadDialog();
    }

    void transferItems(boolean isMove, ArrayList items) {
        if (isMove) {
            // The destination is always the folder currently shown, given by browseState.status
            // and browseState.message.
            transferManager.moveItems(items, browseState.status, browseState.message, AppSession.getInstance().getUsername());
        }
        else {
            transferManager.copyItems(items, browseState.status, browseState.message, AppSession.getInstance().getUsername());
        }
        showToast(getString(R.string.operation_status_notify));
    }

    // Shows the count and the localized word, such as "3 selected", only while an action mode is
    // open, then refreshes its menu so the actions can follow the count.
    final void updateSelectionTitle() {
        if (actionMode != null) {
            String selectedText = " " + getString(R.string.selected);
            actionMode.setTitle(countSelected() + selectedText);
            refreshOptionsMenu();
        }
    }

    final int countSelected() {
        int count = 0;
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            count = item.selected ? count + 1 : count;
        }
        return count;
    }

    private int countSelectedFolders() {
        int count = 0;
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            if (item.selected && item.isFolder()) {
                count++;
            }
        }
        return count;
    }

    final boolean hasSelectedFolders() {
        return countSelectedFolders() > 0;
    }

    // Leaves paste mode and any pending select-all, clears every item's check mark, and makes the
    // up icon and path header usable again.
    final void resetSelection() {
        selectAllRequested = false;
        selectAllPending = false;
        inPasteMode = false;
        isMoveOperation = false;
        for (com.welvozo.util.FileItem2 item : (ArrayList<com.welvozo.util.FileItem2>)browseState.items) {
            item.selected = false;
        }
        notifyListChanged();
        refreshOptionsMenu();
        upImage.setVisibility(View.VISIBLE);
        pathText.setClickable(true);
    }

    private void showDuplicateDialog() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        // The overwrite button and the skip button each hand this fragment to their own listener,
        // which decides how existingItems is transferred.
        dialogBuilder.setTitle(R.string.duplicate_titile).setMessage(getString(R.string.duplicated_list) + ":" + transferManager.getExistingItems()).setPositiveButton(R.string.overwrite_file, new SingleActionDialogListener(this)).setNegativeButton(R.string.skip, new BatchActionDialogListener(this));
        dialogBuilder.show();
    }

    final void showDeleteDialog() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.delete_titile).setMessage(R.string.check_delete).setPositiveButton(R.string.ok, new RefreshDialogListener(this)).setNegativeButton(R.string.cancel, new NoOpDialogListenerFive(this));
        dialogBuilder.show();
    }

    final void showCreateFolderDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.create_folder_dialog, null);
        final EditText nameInput = (EditText)dialogView.findViewById(R.id.editText1);
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.create_folder_title)).setView(dialogView).setPositiveButton(R.string.create, new CreateFolderDialogListener(this, nameInput)).setNegativeButton(R.string.cancel, new NoOpDialogListenerSeven(this));
        dialogBuilder.show();
    }

    // Inflates a new dialog view each time and highlights the current order before showing it.
    // Each of the eight images gets its own listener for an ascending or descending order.
    private void showSortingDialog() {
        sortDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sorting_file_dialog, null);
        sortDialog = new AlertDialog.Builder(getActivity()).create();
        sortDialog.setView(sortDialogView);
        sortDialog.setTitle(R.string.sorting);
        highlightSortOption();
        sortDialogView.findViewById(R.id.image_name).setOnClickListener(new SortByNameListener2(this));
        sortDialogView.findViewById(R.id.image_name_opp).setOnClickListener(new SortByNameDescendingListener(this));
        sortDialogView.findViewById(R.id.image_type).setOnClickListener(new SortByTypeListener2(this));
        sortDialogView.findViewById(R.id.image_type_opp).setOnClickListener(new SortByTypeDescendingListener(this));
        sortDialogView.findViewById(R.id.image_date).setOnClickListener(new SortByDateListener2(this));
        sortDialogView.findViewById(R.id.image_date_opp).setOnClickListener(new SortByDateDescendingListener(this));
        sortDialogView.findViewById(R.id.image_size).setOnClickListener(new SortBySizeListener2(this));
        sortDialogView.findViewById(R.id.image_size_opp).setOnClickListener(new SortBySizeDescendingListener(this));
        sortDialog.show();
    }

    // Any order not matched above falls back to highlighting the name option.
    private void highlightSortOption() {
        if (sortOrder == SortOrder.NAME) {
            sortDialogView.findViewById(R.id.image_name).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.NAME_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_name_opp).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.TYPE) {
            sortDialogView.findViewById(R.id.image_type).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.TYPE_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_type_opp).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.DATE) {
            sortDialogView.findViewById(R.id.image_date).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.DATE_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_date_opp).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.SIZE) {
            sortDialogView.findViewById(R.id.image_size).setBackgroundResource(R.drawable.focus_border);
        }
        else if (sortOrder == SortOrder.SIZE_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_size_opp).setBackgroundResource(R.drawable.focus_border);
        }
        else {
            sortDialogView.findViewById(R.id.image_name).setBackgroundResource(R.drawable.focus_border);
        }
    }

    private void startStatusPolling() {
        // Only one timer runs at a time; it lasts 5000 ms with 1000 ms ticks.
        if (statusTimer == null) {
            statusTimer = new SessionCountdownTimer(this, 5000, 1000);
            statusTimer.start();
        }
    }

    private void stopStatusPolling() {
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        // Cleared even when no timer existed, so the next startStatusPolling always builds a fresh
        // timer.
        statusTimer = null;
    }

    void shareFile(Uri fileUri, String mimeType) {
        Intent shareIntent = new com.welvozo.util.FileTypeHelper().buildShareIntent(mimeType, fileUri);
        if (shareIntent != null) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        }
        // The action mode is closed even when buildShareIntent returned null and nothing was
        // shared.
        finishActionMode();
    }

    void loadFolderListing(String path, String name) {
        showProgress();
        // Always requests the first page: up to 200 items from offset 0.
        new FileListTask2(this, path, name, 200, 0, "grid").execute(new String[0]);
    }

    private void startUpload(String path) {
        new PermissionCheckTask2(this).executeOnExecutor(executor, new String[] { path });
    }

    // Adds a further page to the current list without touching depth or history. When select-all
    // is still active, the new items get selected as well.
    final void appendFolderContents(String response) {
        if (!response.equals("")) {
            ArrayList<com.welvozo.util.FileItem2> items = com.welvozo.util.JsonParser.parseFileBrowser(response);
            browseState.items.addAll(items);
            notifyListChanged();
            if (selectAllRequested && selectAllPending) {
                selectAllItems();
            }
        }
        else {
            hideProgress();
        }
    }

    private void showStatusMessage(String status) {
        // "ready" gets a plain message. "mvcp" and "processing" get separate non-cancelable
        // spinner dialogs with a positive (-1) OK button, and any other value is translated as an
        // error.
        if (status.equals("ready")) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(getString(R.string.operation_status_ready)).setPositiveButton(R.string.ok, new NoOpDialogListenerEight(this));
            dialogBuilder.show();
        }
        else if (status.equals("mvcp")) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage(getString(R.string.status_running));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setButton(-1, getString(R.string.ok), new NoOpDialogListenerOne(this));
            progressDialog.show();
        }
        else if (status.equals("processing")) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage(getString(R.string.other_status_running));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setButton(-1, getString(R.string.ok), new NoOpDialogListenerTwo(this));
            progressDialog.show();
        }
        else {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(translateError(status)).setPositiveButton(R.string.ok, new NoOpDialogListenerThree(this));
            dialogBuilder.show();
        }
    }

    public void showErrorDialog(String message) {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.error).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new NoOpDialogListenerSix(this));
        dialogBuilder.show();
    }

    final void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    // Maps "operation:detail" error strings to a localized message for the operation.
    private String translateError(String errorMessage) {
        // For example, "delete:xyz" becomes the localized delete-failed text and "other:xyz"
        // becomes "other". A string without a colon comes back unchanged.
        int colonIndex = errorMessage.indexOf(":");
        if (colonIndex != -1) {
            errorMessage = errorMessage.substring(0, colonIndex);
            if (errorMessage.equals("rename")) {
                errorMessage = getActivity().getString(R.string.rename_failed);
            }
            else if (errorMessage.equals("create")) {
                errorMessage = getActivity().getString(R.string.create_failed);
            }
            else if (errorMessage.equals("delete")) {
                errorMessage = getActivity().getString(R.string.delete_failed);
            }
            else if (errorMessage.equals("move")) {
                errorMessage = getActivity().getString(R.string.move_failed);
            }
            else if (errorMessage.equals("copy")) {
                errorMessage = getActivity().getString(R.string.copy_failed);
            }
        }
        return errorMessage;
    }

    private void loadSortOrder() {
        // A preference that matches none of the eight strings leaves sortOrder as it was, NAME by
        // default.
        if (appState.getSortPreference().equals("Name")) {
            sortOrder = SortOrder.NAME;
        }
        else if (appState.getSortPreference().equals("Name_opp")) {
            sortOrder = SortOrder.NAME_OPPOSITE;
        }
        else if (appState.getSortPreference().equals("Type")) {
            sortOrder = SortOrder.TYPE;
        }
        else if (appState.getSortPreference().equals("Type_opp")) {
            sortOrder = SortOrder.TYPE_OPPOSITE;
        }
        else if (appState.getSortPreference().equals("Date")) {
            sortOrder = SortOrder.DATE;
        }
        else if (appState.getSortPreference().equals("Date_opp")) {
            sortOrder = SortOrder.DATE_OPPOSITE;
        }
        else if (appState.getSortPreference().equals("Size")) {
            sortOrder = SortOrder.SIZE;
        }
        else if (appState.getSortPreference().equals("Size_opp")) {
            sortOrder = SortOrder.SIZE_OPPOSITE;
        }
    }

    private boolean hasSuccessfulUploads() {
        // Counts the UploadQueue rows whose status is SUCCESS and whose type is file, and closes
        // the cursor before returning.
        Cursor cursor = database.query("UploadQueue", null, "status= '" + com.welvozo.util.UploadStatus.SUCCESS.name() + "'AND type= 'file'", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    final void handleStatusResponse() {
        // RENAME, DELETE, COPY and MOVE all relist the current folder, which also closes the
        // action mode, before checking the result. On "OK" they query the transfer status, and on
        // any other result they show a failure dialog.
        if (lastOperation.equals(NasOpType.RENAME.name())) {
            reloadCurrentFolder();
            if (lastResult.equals("OK")) {
                checkTransferStatus();
            }
            else {
                showErrorDialog(getActivity().getString(R.string.rename_failed));
            }
        }
        else if (lastOperation.equals(NasOpType.CREATE.name())) {
            if (lastResult.equals("OK")) {
                // In paste mode the newly created folder is opened with loadFolderListing, which
                // records history. Outside paste mode the current folder is relisted without
                // history.
                if (inPasteMode) {
                    loadFolderListing(browseState.status, browseState.message + "/" + folderName);
                }
                else {
                    navigateToPath(browseState.status, browseState.message);
                }
                checkTransferStatus();
            }
            else {
                showErrorDialog(getActivity().getString(R.string.create_failed));
                reloadCurrentFolder();
            }
        }
        else if (lastOperation.equals(NasOpType.DELETE.name())) {
            reloadCurrentFolder();
            if (lastResult.equals("OK")) {
                checkTransferStatus();
            }
            else {
                showErrorDialog(getActivity().getString(R.string.delete_failed));
            }
        }
        else if (lastOperation.equals(NasOpType.COPY.name())) {
            reloadCurrentFolder();
            // Runs before the result check, so the source folder's snapshot is marked for a reload
            // even when the paste failed.
            markPasteDone();
            if (lastResult.equals("OK")) {
                checkTransferStatus();
            }
            else {
                showErrorDialog(getActivity().getString(R.string.copy_failed));
            }
        }
        else if (lastOperation.equals(NasOpType.MOVE.name())) {
            reloadCurrentFolder();
            markPasteDone();
            if (lastResult.equals("OK")) {
                checkTransferStatus();
            }
            else {
                showErrorDialog(getActivity().getString(R.string.move_failed));
            }
        }
        else if (lastOperation.equals(NasOpType.STATUS.name())) {
            // A status asked for from the menu is shown as a dialog. A background status starts or
            // keeps polling while "mvcp" or "processing" and stops on "ready". The flag is cleared
            // in either case.
            if (statusRequested) {
                showStatusMessage(lastResult);
            }
            else if (lastResult.equals("ready")) {
                stopStatusPolling();
            }
            else if (lastResult.equals("mvcp")) {
                startStatusPolling();
            }
            else if (lastResult.equals("processing")) {
                startStatusPolling();
            }
            else {
                showErrorDialog(translateError(lastResult));
            }
            statusRequested = false;
        }
        else if (lastOperation.equals(NasOpType.CHECK.name())) {
            // lastResult holds a destination listing here, and it goes through the same duplicate
            // check that dispatchTransfer runs on a complete local listing.
            pendingItems.clear();
            pendingItems.addAll(com.welvozo.util.JsonParser.parseFileBrowser(lastResult));
            transferManager.splitExisting(pendingItems, existingItems);
            if (transferManager.hasExisting()) {
                showDuplicateDialog();
            }
            else {
                transferItems(isMoveOperation, existingItems);
            }
        }
    }

    // Marks the history entry of the paste source folder as stale so it is reloaded on return.
    private void markPasteDone() {
        // For example, a paste started at depth 2 marks stack entry 2 once the user has navigated
        // deeper than that depth.
        for (int i = 0; i < stateStack.size(); i++) {
            if (pasteSourceIndex == i) {
                ((ListState)stateStack.get(i)).loaded = true;
            }
        }
        pasteSourceIndex = -1;
    }

    private void setupListAdapter() {
        // Builds the adapter only while the fragment is visible, then restores the saved scroll
        // position and routes load-more events through RefreshCallbackRelay.
        if (fileList != null && isVisible()) {
            fileAdapter = new FileListAdapter3(this, getActivity(), R.layout.file_list_item, browseState.items);
            fileList.setAdapter(fileAdapter);
            fileList.setSelection(browseState.pageIndex);
            fileList.setOnLoadMoreListener(new RefreshCallbackRelay(this));
        }
    }

    // Each descending order sorts ascending and then reverses the list in place. Any order not
    // listed leaves the items as they arrived.
    void applySortOrder() {
        if (sortOrder == SortOrder.NAME) {
            sortByName();
        }
        else if (sortOrder == SortOrder.NAME_OPPOSITE) {
            sortByName();
            Collections.reverse(browseState.items);
        }
        else if (sortOrder == SortOrder.TYPE) {
            sortByType();
        }
        else if (sortOrder == SortOrder.TYPE_OPPOSITE) {
            sortByType();
            Collections.reverse(browseState.items);
        }
        else if (sortOrder == SortOrder.DATE) {
            sortByDate();
        }
        else if (sortOrder == SortOrder.DATE_OPPOSITE) {
            sortByDate();
            Collections.reverse(browseState.items);
        }
        else if (sortOrder == SortOrder.SIZE) {
            sortBySize();
        }
        else if (sortOrder == SortOrder.SIZE_OPPOSITE) {
            sortBySize();
            Collections.reverse(browseState.items);
        }
    }

    private void sortByName() {
        // Uses the natural ordering that FileItem2 defines.
        Collections.sort(browseState.items);
    }

    private void sortByType() {
        // Type ordering is delegated to FileNameComparator, and the two methods below likewise
        // delegate to FileTypeComparator and FileSizeComparator.
        Collections.sort(browseState.items, new FileNameComparator(this));
    }

    private void sortByDate() {
        Collections.sort(browseState.items, new FileTypeComparator(this));
    }

    private void sortBySize() {
        Collections.sort(browseState.items, new FileSizeComparator(this));
    }

    // Returns true and does nothing while the spinner shows, so the back press is consumed.
    // Returns false with an empty stack, so the caller can handle back itself.
    public boolean goBack() {
        boolean handled = true;
        if (!isLoading()) {
            if (stateStack.size() > 0) {
                browseState.items.clear();
                folderDepth = folderDepth - 1;
                ListState state = popState();
                browseState.status = state.status;
                browseState.message = state.message;
                browseState.loaded = state.loaded;
                browseState.pageIndex = state.pageIndex;
                // A snapshot that is not marked stale is restored in memory, with a new adapter
                // and its scroll position. A stale one is relisted from the server, and the flag
                // is then cleared.
                if (!browseState.loaded) {
                    browseState.items.addAll(state.items);
                    browseState.pageCount = state.pageCount;
                    updatePathHeader();
                    applySortOrder();
                    fileAdapter = new FileListAdapter3(this, getActivity(), R.layout.file_list_item, browseState.items);
                    fileList.setAdapter(fileAdapter);
                    fileList.setSelection(browseState.pageIndex);
                    refreshOptionsMenu();
                }
                else {
                    navigateToPath(browseState.status, browseState.message);
                    browseState.loaded = false;
                }
            }
            else {
                handled = false;
            }
        }
        return handled;
    }

    // Clears history and items and marks that no listing has loaded; pageCount, status and message
    // keep their old values until the next listing replaces them.
    public void resetBrowseState() {
        stateStack.clear();
        browseState.items.clear();
        browseState.loaded = false;
        folderDepth = -1;
    }

    protected void startSelectMode() {
        // Sets only selectAllRequested; appendFolderContents also needs selectAllPending before it
        // selects new pages.
        selectAllRequested = true;
        notifyListChanged();
    }

    protected void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public String getCurrentPath() {
        return browseState.status;
    }

    public String getCurrentName() {
        return browseState.message;
    }

    public int getTotalCount() {
        return browseState.pageCount;
    }

    public int getItemCount() {
        return browseState.items.size();
    }

    public ArrayList getItemNames() {
        // Refills and returns the same list on every call, so an earlier result is overwritten by
        // the next call.
        itemNames.clear();
        for (int i = 0; i < browseState.items.size(); i++) {
            itemNames.add(((com.welvozo.util.FileItem2)browseState.items.get(i)).getName());
        }
        return itemNames;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the upload toast for any result that carries data, whatever the request or result
        // code.
        if (data != null) {
            showToast(getString(R.string.start_upload_toast));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        notifyListChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appState = (GlobalStateApplication)getActivity().getApplicationContext();
        storageHelper = new com.welvozo.util.DownloadQueue(getActivity());
        databaseHelper = new com.welvozo.util.TaskQueueDbHelper(getActivity());
        // The readable database opened here serves hasSuccessfulUploads and is closed in
        // onDestroy.
        database = databaseHelper.getReadableDatabase();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.nas_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_browser_fragment, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sorting:
                showSortingDialog();
                break;
            case R.id.action_refresh:
                // A refresh is ignored while a listing is still loading.
                if (!progressBar.isShown()) {
                    navigateToPath(browseState.status, browseState.message);
                }
                break;
            case R.id.action_select_item:
                getActivity().startActionMode(actionModeCallback);
                refreshOptionsMenu();
                break;
            case R.id.action_status:
                // Marks the status query as user-requested, so handleStatusResponse shows its
                // result as a dialog instead of polling.
                statusRequested = true;
                checkTransferStatus();
                break;
            case R.id.action_upload:
                if (AppSession.getInstance().getApiVersion().equals("14")) {
                    startUpload(browseState.status);
                }
                else {
                    startUpload(browseState.status);
                }
                break;
            case R.id.action_create_folder:
                showCreateFolderDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Changes visibility only when all three items are in the menu. They stay hidden at the
        // root and before the first listing, where folderDepth is 0 or -1.
        if (menu.findItem(R.id.action_select_item) != null 
        		&& menu.findItem(R.id.action_upload) != null 
        		&& menu.findItem(R.id.action_create_folder) != null) {
            if (folderDepth > 0) {
                menu.findItem(R.id.action_select_item).setVisible(true);
                menu.findItem(R.id.action_upload).setVisible(true);
                menu.findItem(R.id.action_create_folder).setVisible(true);
            }
            else {
                menu.findItem(R.id.action_select_item).setVisible(false);
                menu.findItem(R.id.action_upload).setVisible(false);
                menu.findItem(R.id.action_create_folder).setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindViews();
        setupListAdapter();
        refreshHandler = new RefreshHandler(this);
        // On the first resume, with nothing loaded, the history is cleared, the saved sort order
        // is read and the root is listed.
        if (folderDepth < 0) {
            resetBrowseState();
            loadSortOrder();
            loadFolderListing("", "");
        }
        else {
            hideProgress();
            // hideProgress has just hidden the spinner, so the relist depends on whether a
            // successful file row exists in UploadQueue.
            if (!progressBar.isShown() && hasSuccessfulUploads()) {
                navigateToPath(browseState.status, browseState.message);
            }
            updatePathHeader();
        }
        notifyListChanged();
        // Every resume asks for the transfer status, so an operation still running starts the
        // polling timer again.
        checkTransferStatus();
    }

    @Override
    public void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Cleared here so nothing that reads refreshHandler reaches a stopped fragment; onResume
        // creates a new one.
        refreshHandler = null;
        super.onStop();
    }
}
