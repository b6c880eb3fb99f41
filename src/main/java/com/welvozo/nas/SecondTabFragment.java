/*
 * Shows downloaded photos from the Photo table of the local media database in a grid, with title
 * search, multi-select delete and a slide show of the selection. The list, its back stack and the
 * grid adapter live in static fields, so the static instance, the action mode callback and the
 * dialog listeners share them. onStart and onStop register and unregister the transfer receiver.
 * onResume binds the remote service, makes sure the download folder exists, and reloads or keeps
 * the list. The searching flag steers reloads and back presses between search results and the full
 * list.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.MediaDbHelper;
import com.welvozo.util.PathProvider;
import com.welvozo.util.PhotoItem;
import com.zyxel.zCloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

@SuppressLint("InflateParams")
public class SecondTabFragment extends BaseFragment {
    /**
     * Shared list state: items is the shown list, altItems the last collected selection,
     * firstVisible the grid scroll position.
     */
    static final PhotoListState state = new PhotoListState();
    /**
     * Scroll positions saved by pushState and restored by handleBack when leaving a search.
     */
    private static final Stack backStack = new Stack();
    private static PhotoGridAdapter2 photoAdapter = null;
    static final SecondTabFragment instance = new SecondTabFragment();

    public Menu menu;
    GlobalStateApplication app;

    TextView defaultPhotoText;
    GridView photoGrid;
    private PathProvider pathProvider;
    private String lastSearchQuery;
    boolean searching = false;
    boolean inSelectionMode = false;
    /**
     * True only while deleteSelected reloads, so a search emptied by the deletion falls back to
     * all photos instead of showing the no-result dialog.
     */
    private boolean suppressReload = false;

    RemoteControlService remoteService = null;
    boolean serviceBound = false;
    private ServiceConnection serviceConnection = new PhotoServiceConnection(this);
    ActionMode actionMode = null;
    protected ActionMode.Callback actionModeCallback = new PhotoActionModeCallback(this);
    private BroadcastReceiver photoReceiver = new PhotoFragmentReceiver(this);

    @SuppressLint("Assert")
	private PhotoListState popState() {
        // A state must have been pushed first; Stack.pop throws EmptyStackException on an empty
        // stack, and the assert runs only when assertions are enabled.
        assert backStack.size() > 0;

        return (PhotoListState) backStack.pop();
    }

    /**
     * Rebuilds altItems in list order from the selected items; onPrepareActionMode calls this on
     * each prepare pass.
     */
    final void collectSelected() {
        state.altItems.clear();

        for (PhotoItem photoitem : (ArrayList<PhotoItem>) state.items)
            if (photoitem.selected)
                state.altItems.add(photoitem);
    }

    /**
     * Called from onDestroyActionMode; altItems is left as last collected.
     */
    final void clearSelection() {
        inSelectionMode = false;

        for (PhotoItem photoitem : (ArrayList<PhotoItem>) state.items)
            photoitem.selected = false;

        if (photoAdapter != null)
            photoAdapter.notifyDataSetChanged();
    }

    /**
     * Finishing the action mode first runs its destroy callback, which clears the selection before
     * the list is rebuilt.
     */
    private void finishAndReload() {
        finishActionMode();
        reloadPhotos();
    }

    final void selectAll() {
        for (PhotoItem photoitem : (ArrayList<PhotoItem>) state.items)
            photoitem.selected = true;

        // Requires photoAdapter to have been set by showPhotoGrid or refreshGrid.
        photoAdapter.notifyDataSetChanged();
        updateActionModeTitle();
    }

    final void deselectAll() {
        for (PhotoItem photoitem : (ArrayList<PhotoItem>) state.items)
            photoitem.selected = false;

        photoAdapter.notifyDataSetChanged();
        updateActionModeTitle();
    }

    final void deleteSelected() {
        suppressReload = false;

        // Files are removed while the selected flags are still set; finishing the action mode
        // first would clear them and delete nothing.
        for (PhotoItem photoitem : (ArrayList<PhotoItem>) state.items)
            if (photoitem.selected) {
                deleteFile(photoitem.getPath());
                removeFromDatabase(photoitem.getPath());
            }

        // Set only around the reload so that an emptied search falls back to the full list; it is
        // reset afterwards in case searchPhotos did not consume it.
        suppressReload = true;
        finishAndReload();
        suppressReload = false;
    }

    public static SecondTabFragment getInstance() {
        return instance;
    }

    // Lets the search dialog run a search on the fragment
    static void runSearch(SecondTabFragment fragment, String query) {
        fragment.searchPhotos(query);
    }

    private void searchPhotos(final String searchItem) {
        final MediaDbHelper mediaDbHelper = new MediaDbHelper(getActivity());
        final SQLiteDatabase musicItemDb = mediaDbHelper.getWritableDatabase();
        final String[] col = {"title", "path"};
        // Doubling single quotes keeps the term inside the SQL string literal, while % and _ typed
        // by the user still act as LIKE wildcards.
        String escape = searchItem.replace("'", "''");

        final Cursor cursor = musicItemDb.query("Photo", col, "title LIKE '%" + escape + "%'", null, null, null, null);
        PhotoItem photoitem;

        // With matches, the held list is replaced and search mode starts. With none, the list
        // stays as it is: if suppressReload is set, an empty list is refilled from all photos and
        // the flag is consumed; otherwise the no-result dialog shows.
        if (cursor.moveToFirst()) {
            state.items.clear();
            do {
                // The row's path fills both path arguments.
                photoitem = new PhotoItem("item", cursor.getString(0), cursor.getString(1), cursor.getString(1), false);
                state.items.add(photoitem);
            } while (cursor.moveToNext());

            // path receives the result count, and source marks the list as search results.
            state.path = state.items.size();
            state.source = PhotoListSource.SEARCH;
            defaultPhotoText.setVisibility(View.GONE);
            searching = true;
        } else
            if (suppressReload) {
                if (state.items.size() == 0)
                    state.items = loadAllPhotos();
                suppressReload = false;
            } else
                showNoSearchResult();

        cursor.close();
        musicItemDb.close();
        // Makes onPrepareOptionsMenu recompute which actions show for the new list.
        getActivity().invalidateOptionsMenu();
        lastSearchQuery = searchItem;
        hideProgress();
    }

    private void removeFromDatabase(String item) {
        final MediaDbHelper mediaDbHelper = new MediaDbHelper(getActivity());
        final SQLiteDatabase musicItemDb = mediaDbHelper.getWritableDatabase();
        String escape = item.replace("'", "''");
        // Deletes every row whose path equals the given one, quoted the same way as in
        // searchPhotos.
        musicItemDb.delete("Photo", "path='" + escape + "'", null);
        musicItemDb.close();
    }

    private void deleteFile(final String path) {
        File currentFile = new File(path);
        if (currentFile != null) {
            currentFile.delete();
        }
    }

    final void refreshActionMode() {
        if (actionMode != null)
            actionMode.invalidate();
    }

    private void bindDefaultPhotoText() {
        final View view = getView();
        defaultPhotoText = (TextView) view.findViewById(R.id.default_photo_textview);
    }

    private void ensureFolderExists() {
        // Create the download folder under the chosen storage if it is missing
        SharedPreferences sp = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // STORAGEPOSITION must be stored, since the null default would make equals throw; any
        // value other than internal picks EXTERNALPATH.
        String storageposition = sp.getString("STORAGEPOSITION", null);
        String mainpath = storageposition.equals("internal") ? sp.getString("INTERNALPATH", "") : sp.getString("EXTERNALPATH", "");
        String downloadFolder = pathProvider.getDownloadFolder();

        mainpath += downloadFolder;

        File dir = new File(mainpath);
        // mkdir creates only the last directory, so the storage path above it must already exist.
        if (!dir.exists())
            dir.mkdir();
    }

    private void showNoSearchResult() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_result_title)
                .setMessage(getString(R.string.no_search_file))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new NoSearchResultDialogListener(this));

        builder.show();
    }

    private void showSearchDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search);
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.photo);
        builder.setView(input);

        builder.setPositiveButton(R.string.search, new SearchDialogConfirmListener(this, input));
        builder.setNegativeButton(R.string.cancel, new SearchDialogCancelListener(this));
        builder.show();
    }

    private void showProgress() {
        ((ProgressBar) getActivity().findViewById(R.id.photo_progress)).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        ((ProgressBar) getActivity().findViewById(R.id.photo_progress)).setVisibility(View.GONE);
    }

    /**
     * Unlike refreshGrid, this also hides progress, marks the list as folder content with its
     * count in state.path, and keeps the grid in photoGrid.
     */
    private void showPhotoGrid() {
        hideProgress();
        state.path = state.items.size();
        state.source = PhotoListSource.FOLDER;

        photoGrid = (GridView) getActivity().findViewById(R.id.photo_grid);

        // Each call builds a new adapter over state.items; setSelection then restores the saved
        // scroll position.
        photoAdapter = new PhotoGridAdapter2(this, getActivity(), R.layout.photo_grid_item, state.items);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setSelection(state.firstVisible);
    }

    final void refreshGrid() {
        final GridView gridview = (GridView) getActivity().findViewById(R.id.photo_grid);
        photoAdapter = new PhotoGridAdapter2(this, getActivity(), R.layout.photo_grid_item, state.items);
        gridview.setAdapter(photoAdapter);
        gridview.setSelection(state.firstVisible);
    }

    /**
     * Reads every Photo row into a new list without touching state.items. Clearing searching here
     * means any full reload leaves search mode; the empty text shows only when the table has no
     * rows.
     */
    private ArrayList loadAllPhotos() {
        ArrayList<PhotoItem> imageItem = new ArrayList<PhotoItem>();
        PhotoItem photoitem;

        searching = false;

        SQLiteDatabase db = new MediaDbHelper(getActivity()).getWritableDatabase();
        String[] cols = {"title", "path"};
        Cursor cursor = db.query("Photo", cols, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                photoitem = new PhotoItem("item", cursor.getString(0), cursor.getString(1), cursor.getString(1), false);

                imageItem.add(photoitem);
            } while (cursor.moveToNext());

            defaultPhotoText.setVisibility(View.GONE);
        } else
            defaultPhotoText.setVisibility(View.VISIBLE);

        cursor.close();
        db.close();
        getActivity().invalidateOptionsMenu();
        return imageItem;
    }

    private void clearList() {
        state.items.clear();
    }

    /**
     * Items are cleared before reloading, so in search mode a query that now finds nothing leaves
     * the grid empty, unless suppressReload triggers a refill.
     */
    private void reloadPhotos() {
        showProgress();
        clearList();
        if (searching) {
            searchPhotos(lastSearchQuery);
            refreshGrid();
        } else {
            state.items = loadAllPhotos();
            showPhotoGrid();
        }
    }

    /**
     * Saves only the scroll position, and only when the list has items, so an empty list pushes
     * nothing for handleBack to pop.
     */
    final void pushState() {
        if (state.items.size() > 0) {
            PhotoListState newState = new PhotoListState();

            newState.firstVisible = state.firstVisible;
            backStack.push(newState);
        }
    }

    @Override
    public void bindRemoteService() {
        Intent intent = new Intent(getActivity(), RemoteControlService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true when leaving a search: it restores the scroll position pushed before the search
     * and reloads all photos. Outside search it returns false and changes nothing.
     */
    public boolean handleBack() {
        if (searching) {
            searching = false;
            PhotoListState returnState = popState();
            state.firstVisible = returnState.firstVisible;
            // searching was cleared just above, so this reload takes the full-list path.
            reloadPhotos();
            state.source = PhotoListSource.FOLDER;

            return true;
        }

        return false;
    }

    protected void enterSelectionMode() {
        inSelectionMode = true;
        photoAdapter.notifyDataSetChanged();
    }

    protected void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Invalidating reruns onPrepareActionMode, which refreshes menu visibility and altItems; with
     * three selected items, the title is 3, a space and the selected string.
     */
    public void updateActionModeTitle() {
        if (actionMode != null) {
            int selected = countSelected();
            actionMode.setTitle(selected + " " + getString(R.string.selected));
            actionMode.invalidate();
        }
    }

    public int countSelected() {
        int selection = 0;

        for (PhotoItem photoitem : (ArrayList<PhotoItem>) state.items)
            if (photoitem.selected)
                selection++;

        return selection;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Requires photoAdapter to be set, as in selectAll.
        photoAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        pathProvider = new PathProvider(getActivity());
        app = (GlobalStateApplication) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu nasmenu, MenuInflater inflater) {
        menu = nasmenu;
        super.onCreateOptionsMenu(menu, inflater);

        // app is set in onCreate; the check covers a menu created before that.
        if (app != null)
            app.setDevice(PageType.Downloaded_PhotoFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only after the connection has reported in, clearing the service fields first.
        if (serviceBound) {
            remoteService = null;
            serviceBound = false;
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        switch (option.getItemId()) {
            case R.id.action_search:
                showSearchDialog();
                break;
            case R.id.action_refresh:
                // A manual refresh also returns the grid to the top.
                state.firstVisible = 0;

                reloadPhotos();
                break;
            case R.id.action_select_item:
                // startActionMode calls onCreateActionMode, which stores the new mode in
                // actionMode, so refreshActionMode then invalidates that mode.
                getActivity().startActionMode(actionModeCallback);
                refreshActionMode();
                break;
        }

        return super.onOptionsItemSelected(option);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Adjusts the menu only when all three items are present; sorting is always hidden, and
        // select and search show only for a non-empty list.
        if (menu.findItem(R.id.action_select_item) != null &&
                menu.findItem(R.id.action_search) != null &&
                menu.findItem(R.id.action_sorting) != null) {
            if (state.items.size() > 0) {
                menu.findItem(R.id.action_select_item).setVisible(true);
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                menu.findItem(R.id.action_select_item).setVisible(false);
                menu.findItem(R.id.action_search).setVisible(false);
            }

            menu.findItem(R.id.action_sorting).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindRemoteService();
        ensureFolderExists();
        bindDefaultPhotoText();

        // In search mode, an empty list reruns the last query before the grid is redrawn.
        if (searching) {
            if (state.items.size() == 0)
                searchPhotos(lastSearchQuery);

            refreshGrid();
            hideProgress();
        } else {
            // The database is always read, but the held list is replaced only when it is empty or
            // differs in size, so items and their selected flags survive when the count matches.
            // With 12 held and 12 read, the old list stays; with 12 held and 11 read, it is
            // replaced.
            ArrayList newItems = loadAllPhotos();
            if (state.items.size() == 0)
                state.items = newItems;
            else if (state.items.size() != newItems.size())
                state.items = newItems;
            showPhotoGrid();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so refreshes arrive only while the fragment
        // is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.TRANSFER_COMPLETED);
        getActivity().registerReceiver(photoReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(photoReceiver);
    }
}
