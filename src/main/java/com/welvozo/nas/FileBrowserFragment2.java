package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.zyxel.zCloud.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the downloaded files recorded in the FileBrowser table. The list, adapter, position stack
 * and executor are static, so every instance shares them; getInstance returns the one built in the
 * static block.
 */
@SuppressLint("InflateParams")
public class FileBrowserFragment2 extends BaseFragment {

    // item that the copy task works on
    static com.welvozo.util.FileItem2 pendingItem;
    private static FileListAdapter adapter;
    // a list of downloaded files    
    static ArrayList items = new ArrayList();
    private static CopyFileTask renameTask;
    // saves/restores the user's position in the listing.
    final static SelectionState listPosition;
    // stack for position history
    private final static Stack positionStack;
    //  single instance of the FileBrowserFragment2 class.
    private static final FileBrowserFragment2 instance;
    /**
     * Copy tasks run on this pool, so up to 8 can run at once instead of queuing on AsyncTask's
     * serial executor.
     */
    private static ExecutorService executor;
    static {
        pendingItem = new com.welvozo.util.FileItem2();
        listPosition = new SelectionState();
        positionStack = new Stack();
        instance = new FileBrowserFragment2();
        executor = Executors.newFixedThreadPool(8);
    }
    // target and source of a rename
    private File targetFile;
    private File sourceFile;
    // resolves the download folder
    private com.welvozo.util.PathProvider storage;
    // shown when no files are listed
    TextView emptyView;
    // dialog that shows sort options.
    AlertDialog sortDialog;
    // the view for the sorting dialog
    private View sortDialogView;
    /**
     * Stored at the end of searchFiles; reload and onResume rerun the search with it while
     * searchMode is set.
     */
    private String searchQuery;
    com.welvozo.util.FileNameValidator sortOptions;
    com.welvozo.util.StorageInfo selectionTracker;
    ListView listView;
    // true while the action mode shows checkboxes
    boolean selectionMode;
    boolean searchMode;
    // set once the downloaded files have been read from the database
    boolean dataLoaded;
    // set after a delete so that an empty search falls back to the full listing
    private boolean pendingSearch;
    /**
     * The target name for renameFile and updateDatabaseAfterRename. It must be set before either
     * is called.
     */
    String newName;
    private String renameText;
    SortKey sortType;
    ActionMode actionMode;


    // callback for the selection action mode
    protected ActionMode.Callback actionModeCallback;

    {
        sortOptions = new com.welvozo.util.FileNameValidator();
        selectionTracker = new com.welvozo.util.StorageInfo();
        listView = null;
        selectionMode = false;
        searchMode = false;
        pendingSearch = false;
        newName = "";
        renameText = "";
        sortType = SortKey.NAME;
        actionMode = null;
        actionModeCallback = new ActionModeCallback(this);
    }

    // clears all files from the list.

    private void clearItems() {
        items.clear();
    }

    /*
     * Forces an update of the files that are found in the listing.
     */
    final void reload() {
        clearItems();
        if (searchMode) {
            searchFiles(searchQuery);
            refreshList();
        } else {
            items = loadDownloadedFiles();
            refreshList();
        }
    }

    /*
     * Pushes the currently selected position to the stack.
     */
    final void pushPosition() {
        // Nothing is pushed for an empty listing.
        if (items.size() > 0) {
            final SelectionState item = new SelectionState();
            item.position = listPosition.position;
            positionStack.push(item);
        }
    }

    /*
     * Returns to the last position that was saved in stack.
     */
    @SuppressLint("Assert")
    private SelectionState popPosition() {
        // Stack.pop throws EmptyStackException when nothing was pushed. The assert does not
        // prevent this when assertions are disabled.
        assert positionStack.size() > 0;
        // return the most recently saved position
        return (SelectionState) positionStack.pop();
    }

    /**
     * Cancel the current selection. and resets the items to an unselected
     * state.
     */
    final void deselectAll() {
        // disable selection mode
        selectionMode = false;
        // uncheck every item
        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            fileItem.checked = false;
        }

        notifyAdapter();

    }

    final void finishSelectionAndReload() {
        finishActionMode();
        reload();

    }

    /**
     * Places a check on all the items.
     */
    final void selectAll() {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            fileItem.checked = true;
        }
        notifyAdapter();
        updateSelectionTitle();
    }

    /**
     * Removes all checks from each item.
     */
    final void clearSelection() {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            fileItem.checked = false;
        }
        notifyAdapter();
        updateSelectionTitle();
    }

    // deletes all selected files from the local storage
    final void deleteSelected() {
        pendingSearch = false;

        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            if (fileItem.checked) {
                // The database row is removed even when File.delete fails and returns false.
                deleteFile(fileItem.getPath());
                deleteFromDatabase(fileItem.getPath());
            }
        }
        // Set before reload so that, if the deleted files were the only search matches,
        // searchFiles falls back to the full listing instead of the no-result dialog.
        pendingSearch = true;
        // The action mode is finished before reloading, so the reload never runs with checkboxes
        // still shown.
        finishSelectionAndReload();
        pendingSearch = false;
    }

    final void confirmDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_titile))
                .setMessage(R.string.check_delete)
                .setPositiveButton(R.string.ok, new DeleteDialogClickListener(this))
                .setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));
        builder.show();
    }

    /*
     * Renames each selected item.
     */
    final void renameSelected() {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            if (fileItem.checked) {
                showRenameDialog(fileItem);
            }
        }
    }

    final void copySelected() {
        // Checked items are gathered before the action mode ends, so the copy list is fixed at
        // this point.
        ArrayList copyList = new ArrayList();

        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 item2 = (com.welvozo.util.FileItem2) it.next();
            if (item2.checked) {
                // include all the selected items for copying
                copyList.add(item2);
            }
        }
        // removes checkboxes
        finishActionMode();
        copyItems(copyList);
    }

    /**
     * Locale.US keeps Latin digits whatever the device locale is. The result is always 19
     * characters in the pattern shown.
     */
    final String currentTimestamp() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(date.getTime());
    }

    /**
     * get the selected file Uri and share it
     */
    final void shareSelected() {
        // one chooser is shown for each selected file
        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            if (fileItem.checked) {
                com.welvozo.util.FileTypeHelper typeHelper = new com.welvozo.util.FileTypeHelper();
                File file = new File(fileItem.getPath());
                Uri uri = Uri.fromFile(file);
                Intent shareIntent = typeHelper.buildShareIntent(fileItem.getExtension(), uri);
                // A null intent means the extension has no mapping, so that file is skipped
                // without a message.
                if (shareIntent != null) {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
                }
            }
        }

        finishActionMode();
    }

    private void showSortDialog() {
        // The view is inflated again on every call, so only the current option carries the
        // highlight.
        sortDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sorting_file_dialog, null);
        sortDialog = new AlertDialog.Builder(getActivity()).create();
        sortDialog.setView(sortDialogView);
        sortDialog.setTitle(R.string.sorting);
        highlightSortOption();
        // add listener to buttons
        sortDialogView.findViewById(R.id.image_name).setOnClickListener(new SortNameClickListener(this));
        sortDialogView.findViewById(R.id.image_name_opp).setOnClickListener(new SortNameDescClickListener(this));
        sortDialogView.findViewById(R.id.image_type).setOnClickListener(new SortTypeClickListener(this));
        sortDialogView.findViewById(R.id.image_type_opp).setOnClickListener(new SortTypeDescClickListener(this));
        sortDialogView.findViewById(R.id.image_date).setOnClickListener(new DateSortClickListener(this));
        sortDialogView.findViewById(R.id.image_date_opp).setOnClickListener(new DateDescSortClickListener(this));
        sortDialogView.findViewById(R.id.image_size).setOnClickListener(new SizeSortClickListener(this));
        sortDialogView.findViewById(R.id.image_size_opp).setOnClickListener(new SizeDescSortClickListener(this));
        sortDialog.show();
    }

    // used for the sorting dialog box. highlights the active sorting method 
    // by giving a bg highlight.
    private void highlightSortOption() {

        if (sortType == SortKey.NAME) {
            sortDialogView.findViewById(R.id.image_name).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.NAME_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_name_opp).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.TYPE) {
            sortDialogView.findViewById(R.id.image_type).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.TYPE_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_type_opp).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.DATE) {
            sortDialogView.findViewById(R.id.image_date).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.DATE_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_date_opp).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.SIZE) {
            sortDialogView.findViewById(R.id.image_size).setBackgroundResource(
                    R.drawable.focus_border);
        } else if (sortType == SortKey.SIZE_OPPOSITE) {
            sortDialogView.findViewById(R.id.image_size_opp).setBackgroundResource(
                    R.drawable.focus_border);
        } else {
            sortDialogView.findViewById(R.id.image_name).setBackgroundResource(
                    R.drawable.focus_border);
        }

    }

    public static FileBrowserFragment2 getInstance() {
        return instance;
    }

    /**
     * The input is prefilled with the item's current title.
     */
    void showRenameDialog(com.welvozo.util.FileItem2 item) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View renameView = inflater.inflate(R.layout.rename_dialog, null);
        EditText input = (EditText) renameView.findViewById(R.id.editText1);
        renameText = item.getTitle();
        input.setText(renameText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.rename))
                .setView(renameView)
                .setPositiveButton(R.string.ok, new RenameClickListener(this, input, item))
                .setNegativeButton(R.string.cancel, new EmptyClickListener2(this));
        builder.show();
    }

    /*
     * Checks the file type and uses an Intent to open it for Android to
     * handle.
     */
    final void openFile(String extension, String path) {

        com.welvozo.util.FileTypeHelper typeHelper = new com.welvozo.util.FileTypeHelper();
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent intent = typeHelper.buildViewIntent(extension, uri);

        // A null intent shows download_failed. A missing handler app shows open_failed.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.open_failed));
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.download_failed));
        }

    }

    // used to copy a list of files locally. starts an AsyncTask for each 
    // file whose name already exists, using a new unique name.

    private void copyItems(ArrayList copyItems) {

        // must iterate the array and copy each item individually
        Iterator it = copyItems.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            // Only items whose title is already in the table start a task; the rest are skipped.
            // Each task gets the new name as its only parameter.
            if (fileExistsInDatabase(fileItem.getTitle())) {
                String newDuplicateName = uniqueFileName(fileItem.getTitle(), fileItem.getExtension());
                // Holds only the most recently started item; each pass overwrites it.
                pendingItem = fileItem;
                renameTask = new CopyFileTask(this);
                renameTask.executeOnExecutor(executor, new String[]{newDuplicateName});
            }
        }
    }

    /*
     * Creates a unique iteration for a duplicate file. ie. file_1.extension.
     */
    private String uniqueFileName(String name, String extension) {

        String temp = "";
        String basePart = name.substring(0, name.length() - extension.length() - 1);
        // suffix can be from 1 to 100.
        for (int i = 1; i <= 100; i++) {
            // must index the substring based on the length of the extension
            temp = basePart + "_" + Integer.toString(i) + "." + extension;
            // stop at the first filename that could not be found.
            if (!fileExistsInDatabase(temp)) {
                break;
            }
        }

        return temp;
    }

    /*
     * Searches the list of downloaded files for titles that match the search
     * query that was given. Results replace the current items.
     */
    final void searchFiles(String name) {

        SQLiteDatabase searchDb = new com.welvozo.util.MediaDbHelper(getActivity()).getWritableDatabase();

        String[] columns = {"album", "title", "path", "date_modified", "artist"};
        // only search for the media names that match the query
        String escapedName = name.replace("'", "''");
        Cursor cursor = searchDb.query("FileBrowser", columns, "title LIKE '%" + escapedName + "%'",
                null, null, null, null);
        if (cursor.moveToFirst()) {
            // clear the array before adding new items
            items.clear();
            do {

                com.welvozo.util.FileItem2 fileItem2 = new com.welvozo.util.FileItem2("text", cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), fileSize(cursor.getString(2)), false);
                items.add(fileItem2);

            } while (cursor.moveToNext());

            emptyView.setVisibility(View.GONE);
            // the listing's position is saved once, for the way back from the search
            if (!searchMode)
                pushPosition();
            searchMode = true;

        } else if (pendingSearch) {
            if (items.size() == 0) {
                items = loadDownloadedFiles();
            }
            refreshList();
            pendingSearch = false;
        } else {
            showNoResultDialog();
        }
        cursor.close();
        searchDb.close();
        getActivity().invalidateOptionsMenu();
        // Stored whether or not anything matched.
        searchQuery = name;

    }

    /**
     * Returns the byte count as a decimal string. File.length gives 0 for a missing file.
     */
    private String fileSize(String file) {
        File file1 = new File(file);
        return String.valueOf(file1.length());

    }

    private void deleteFromDatabase(String item) {
        SQLiteDatabase deleteDb = new com.welvozo.util.MediaDbHelper(getActivity()).getWritableDatabase();

        // The path must match exactly.
        deleteDb.delete("FileBrowser", "path='"
                + item.replace("'", "''") + "'", null);
        deleteDb.close();

    }

    /*
     * Deletes a single file from local storage.
     */
    private void deleteFile(String item) {

        File file2 = new File(item);
        if (file2 != null) {
            // permanently delete file from device
            file2.delete();
        }
    }

    /**
     * Text after the last dot: "a.tar.gz" gives "gz". With no dot lastIndexOf is -1, so the whole
     * name is returned.
     */
    private String getExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".")
                + 1, fileName.length());
    }

    /*
     * Renames a single file in local storage.
     */
    final void renameFile(String filename) {
        sourceFile = new File(filename);
        targetFile = new File(sourceFile.getParent(), newName);
        sourceFile.renameTo(targetFile);
    }

    /*
     * Updates the name, path and extension of a renamed item in the database.
     */
    final void updateDatabaseAfterRename(String oldPath) {

        // update file listing in database
        SQLiteDatabase insertDb = new com.welvozo.util.MediaDbHelper(getActivity()).getWritableDatabase();

        String path = oldPath.replace("'", "''");

        // Rebuilt from sourceFile, so renameFile must run first.
        targetFile = new File(sourceFile.getParent(), newName);
        ContentValues values = new ContentValues();
        values.put("title", newName);
        values.put("path", targetFile.getPath());
        // artist keeps the original case and extension is lowercased: "Photo.JPG" gives "JPG" and
        // "jpg".
        values.put("artist", getExtension(newName));
        values.put("extension", getExtension(newName).toLowerCase(Locale.US));

        insertDb.update("FileBrowser", values, "path='" + path + "'", null);
        insertDb.close();
    }

    /*
     * Updates the action bar display.
     */
    final void refreshActionMode() {
        // restart the action menu
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /*
     * Checks if a file with the given name exists in the database.
     */
    final boolean fileExistsInDatabase(String fileName) {
        SQLiteDatabase dbQuery = new com.welvozo.util.MediaDbHelper(getActivity()).getWritableDatabase();
        // the title column is used to represent the file name.
        String nameQuery = fileName.replace("'", "''");
        // check for value that matches the file name
        Cursor fileCursor = dbQuery.query("FileBrowser", null, "title= '"
                + nameQuery + "'", null, null, null, null);
        boolean result = fileCursor.getCount() > 0;
        fileCursor.close();
        dbQuery.close();
        return result;
    }

    /*
     * Sorts the items by the active sort type, reversing them for the
     * opposite orders.
     */
    @SuppressWarnings("unchecked")
    final void sortItems() {
        if (sortType == SortKey.NAME) {
            sortByName();
        } else if (sortType == SortKey.NAME_OPPOSITE) {
            sortByName();
            Collections.reverse(items);
        } else if (sortType == SortKey.TYPE) {
            sortByType();
        } else if (sortType == SortKey.TYPE_OPPOSITE) {
            sortByType();
            Collections.reverse(items);
        } else if (sortType == SortKey.DATE) {
            sortByDate();
        } else if (sortType == SortKey.DATE_OPPOSITE) {
            sortByDate();
            Collections.reverse(items);
        } else if (sortType == SortKey.SIZE) {
            sortBySize();
        } else if (sortType == SortKey.SIZE_OPPOSITE) {
            sortBySize();
            Collections.reverse(items);
        }
    }

    @SuppressWarnings("unchecked")
    private void sortByName() {
        // Uses the natural ordering, so the list elements must be Comparable.
        Collections.sort(items);
    }

    @SuppressWarnings("unchecked")
    private void sortByType() {
        Collections.sort(items, new FileNameComparator2(this));
    }

    @SuppressWarnings("unchecked")
    private void sortByDate() {
        Collections.sort(items, new NameComparator(this));
    }

    @SuppressWarnings("unchecked")
    private void sortBySize() {
        Collections.sort(items, new SizeComparator(this));
    }

    /**
     * Must run before loadDownloadedFiles or searchFiles, which both set emptyView visibility.
     * onResume calls it first.
     */
    private void findEmptyView() {
        // handles displaying the screen that is shown when no items are found
        emptyView = (TextView) getView().findViewById(R.id.default_filebrowser_textview);
    }

    /*
     * Make sure there is a saved directory for downloading files.
     */
    private void ensureStorageDirectory() {
        // the storage position selects the internal or external base path.
        SharedPreferences getPrefs = getActivity().getApplication().
                getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The default is null, so a missing STORAGEPOSITION key throws NullPointerException at
        // equals.
        String storagePath = getPrefs.getString("STORAGEPOSITION", null);
        String path;
        if (storagePath.equals("internal")) {
            path = getPrefs.getString("INTERNALPATH", "");
        } else {
            path = getPrefs.getString("EXTERNALPATH", "");
        }
        // Appended as is; no separator is inserted between the base path and the folder.
        path += storage.getDownloadFolder();
        // create directory if it does not exist
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last path segment, so the parents must already exist.
            dir.mkdir();
        }
    }

    private void showNoResultDialog() {

        AlertDialog.Builder resultDialog = new AlertDialog.Builder(getActivity());
        // Not cancelable; only OK closes it.
        resultDialog.setTitle(R.string.search_result_title)
                .setMessage(getString(R.string.no_search_file)).setCancelable(false)
                .setPositiveButton(R.string.ok, new CancelDialogClickListener(this));
        resultDialog.show();
    }

    private void showSearchDialog() {

        AlertDialog.Builder searchDialog = new AlertDialog.Builder(getActivity());
        searchDialog.setTitle(R.string.search);
        EditText search = new EditText(getActivity());

        search.setHint(R.string.file_browser);
        searchDialog.setView(search);

        searchDialog.setPositiveButton(R.string.search,
                new RenameDialogClickListener(this, search));

        searchDialog.setNegativeButton(R.string.cancel,
                new DismissDialogClickListener(this));
        searchDialog.show();

    }

    private void hideProgress() {
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.file_browser_progress);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sorts in place, then builds a new adapter on every call. The adapter's context comes from
     * this object's activity.
     */
    final void refreshList() {
        // make sure the items are sorted
        sortItems();

        listView = (ListView) getActivity().findViewById(R.id.file_browser_list);
        adapter = new FileListAdapter(this, getActivity(), R.layout.file_list_item, items);

        listView.setAdapter(adapter);
        listView.setSelection(listPosition.position);

    }

    /*
     * Returns a new array list of the downloaded files stored in the database.
     */
    private ArrayList loadDownloadedFiles() {

        // search mode is inactive without search criteria
        searchMode = false;

        SQLiteDatabase downloadedDb = new com.welvozo.util.MediaDbHelper(getActivity()).getWritableDatabase();
        ArrayList downloadedItems = new ArrayList();
        String[] columns = {"album", "title", "path", "date_modified", "artist"};
        Cursor cursor = downloadedDb.query("FileBrowser", columns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                com.welvozo.util.FileItem2 item = new com.welvozo.util.FileItem2("text",
                        cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), fileSize(cursor.getString(2)), false);
                downloadedItems.add(item);
            } while (cursor.moveToNext());
            // disable the empty screen view.
            emptyView.setVisibility(View.GONE);

        } else {
            // enable the empty screen view when no files are found.
            emptyView.setVisibility(View.VISIBLE);
        }

        cursor.close();
        downloadedDb.close();
        getActivity().invalidateOptionsMenu();
        dataLoaded = true;

        return downloadedItems;
    }

    /**
     * The adapter is static and may belong to a list built by an earlier view.
     */
    @SuppressWarnings("unchecked")
    final void notifyAdapter() {
        // prevents crashing when the adapter has not been initialized
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    //---------------------- Action bar mode ---------------------------------

    protected void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Leaves search mode and restores the saved list position.
     */
    public boolean restorePreviousPosition() {
        // only handled while search results are shown
        if (searchMode) {
            SelectionState priorPosition = popPosition();
            listPosition.position = priorPosition.position;
            // leave search mode
            searchMode = false;
            // reload the full listing
            reload();
            // return true when the back action was handled
            return true;
        } else {
            return false;
        }
    }

    /**
     * With 3 checked items the title reads "3 " followed by the selected string.
     */
    public void updateSelectionTitle() {
        if (actionMode != null) {
            String SELECTED = " " + getString(R.string.selected);
            actionMode.setTitle(countSelected() + SELECTED);
            actionMode.invalidate();
        }
    }

    /**
     * Notifies the fragment that an action mode is now active.
     */
    protected void onActionModeStarted() {
        // enable selection mode
        selectionMode = true;
        // notify the adapter that we have a pending selection, this ensures
        // that it will display checkboxes.
        notifyAdapter();
    }

    // counts how many items are selected. briefly scans through the main
    // listing to check what has been checked.
    public int countSelected() {
        int total = 0;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            com.welvozo.util.FileItem2 fileItem = (com.welvozo.util.FileItem2) it.next();
            if (fileItem.checked) {
                total++;
            }
        }
        return total;
    }
    
    //--------------------------------------------- end action mode --------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        notifyAdapter();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // provides the download folder on the file system.
        storage = new com.welvozo.util.PathProvider(getActivity());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.downloaded_file_browser_fragment, container, false);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                showSearchDialog();
                break;
            case R.id.action_sorting:
                showSortDialog();
                break;
            case R.id.action_refresh:
                // reset the users position to the top of the list.
                listPosition.position = 0;
                reload();
                break;
            case R.id.action_select_item:
                // The new mode goes to actionModeCallback and is not stored here.
                getActivity().startActionMode(actionModeCallback);
                refreshActionMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The three items are shown only when the list has entries, and left unchanged if any of
        // them is absent.
        if (menu.findItem(R.id.action_select_item) != null
                && menu.findItem(R.id.action_sorting) != null
                && menu.findItem(R.id.action_search) != null) {
            // only display these options when items are downloaded.
            if (items.size() > 0) {

                menu.findItem(R.id.action_select_item).setVisible(true);
                menu.findItem(R.id.action_sorting).setVisible(true);
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                menu.findItem(R.id.action_select_item).setVisible(false);
                menu.findItem(R.id.action_sorting).setVisible(false);
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
        // the remote TV action is always hidden here
        menu.findItem(R.id.remote_tv).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        hideProgress();
        // make sure the offline storage directory exists.
        ensureStorageDirectory();
        // find the empty view
        findEmptyView();
        // In search mode the search reruns only if the list was emptied.
        if (searchMode) {
            if (items.size() == 0) {
                searchFiles(searchQuery);
            }
            refreshList();
        } else {
            // after each resume the main listing is reloaded from the database.
            ArrayList currentList = loadDownloadedFiles();

            // The list is always replaced with the files now stored in the database.
            items = currentList;

            refreshList();
        }
    }
}
