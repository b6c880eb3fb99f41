/*
 * Shows the upload queue stored in the SQLite table UploadQueue as a list, grouped as uploading,
 * pending, failed and then successful tasks. The static tasks list is rebuilt from the database on
 * every refresh and is shared with the list adapter and the action mode callback; each item's
 * checked flag holds the user's selection. The database is opened in onCreate, views are bound and
 * the adapter built in onResume, and refreshList relies on both having run first. Deletion goes
 * through the contextual action mode and a confirmation dialog before UploadManager removes the
 * selected rows, and the options menu offers retry and clear only when matching rows exist.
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

import com.welvozo.util.FileTypeHelper;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadManager;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment for showing uploading tasks. Each single item contains uploading
 * details of the file. Users can select/deselect all tasks, delete selected
 * tasks, clear successful tasks or retry all failed tasks.
 */
@SuppressLint("InflateParams")
public class UploadTaskFragment2 extends BaseFragment {
   /**
    * Cleared and refilled by setupList and refreshList, so a checked flag does not survive a
    * reload; the adapter built in setupList displays this same list.
    */
   static final ArrayList<com.welvozo.util.DownloadItem> tasks = new ArrayList<>();

   /**
    * Single shared instance; getInstance always returns it.
    */
   private static final UploadTaskFragment2 instance = new UploadTaskFragment2();
   /**
    * Created in setupList and nulled in onStop, so it is non-null only between resume and stop.
    */
   public static Handler              refreshHandler = null;
   static double                      scrollOffsetX = 0, scrollOffsetY = 0;
   /**
    * Null until the first setupList runs, which is why clearSelection checks it before refreshing.
    */
   private static TaskListAdapter     adapter       = null;
   /**
    * True from enterSelectionMode until clearSelection, which onDestroyActionMode calls when the
    * action mode ends.
    */
   public static boolean              selectionMode = false;
   private TextView                   emptyTitleView;
   private TextView                   emptyMessageView;
   private ListView                   listView;

   FileTypeHelper                     helper        = new FileTypeHelper();
   /**
    * Assigned by UploadTaskActionModeCallback.onCreateActionMode and reset to null in
    * onDestroyActionMode, so non-null means the contextual bar is showing.
    */
   ActionMode                         actionMode    = null;
   protected ActionMode.Callback      actionCallback;

   private UploadManager              queueManager;
   private TaskQueueDbHelper          dbHelper;
   private SQLiteDatabase             database;

   private BroadcastReceiver          statusReceiver;

   public UploadTaskFragment2() {
      // Both objects hold this fragment, so there is one callback and one receiver per instance,
      // reused across action modes and registrations.
      actionCallback = new UploadTaskActionModeCallback(this);
      statusReceiver = new TaskStatusReceiver(this);
   }

   final void clearSelection() {
      selectionMode = false;

      for (com.welvozo.util.DownloadItem item : tasks) {
         item.checked = false;
      }

      // refreshList calls notifyDataSetChanged on the adapter, so it is skipped before setupList
      // has created one.
      if (adapter != null)
         refreshList();
   }

   /**
    * Collects the ids of checked tasks, asks the queue manager to delete them, then ends the
    * action mode and reloads the list.
    */
   final void deleteSelectedTasks() {
      ArrayList indexes = new ArrayList();

      for (com.welvozo.util.DownloadItem item : tasks) {
         if (item.checked == true) {
            indexes.add(item.getId());
         }
      }

      // If deleteItems throws, the error is only printed and the action mode and list stay as they
      // were, with the selection intact.
      try {
         queueManager.deleteItems(indexes);
         // Finishing the mode triggers onDestroyActionMode, which clears selection and already
         // refreshes; the following refreshList reloads once more.
         finishActionMode();
         refreshList();
      } catch (Exception e) {
         System.err.println(e.toString());
      }
   }

   final void showDeleteConfirm() {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // OK runs deleteSelectedTasks through DeleteConfirmListener; Cancel goes to
      // DeleteCancelListener2, which changes nothing.
      builder.setTitle(R.string.delete_upload_title).setMessage(R.string.delete_download_upload_text).setPositiveButton(R.string.ok, new DeleteConfirmListener(this)).setNegativeButton(R.string.cancel,
               new DeleteCancelListener2(this));
      builder.show();
   }

   public static UploadTaskFragment2 getInstance() {
      return instance;
   }

   private void bindViews() {
      // The empty-state texts come from this fragment's view while the list comes from the
      // activity's hierarchy, so this must run after onCreateView, as it does from onResume.
      emptyTitleView = (TextView) getView().findViewById(R.id.textView1);
      emptyMessageView = (TextView) getView().findViewById(R.id.textView3);
      listView = (ListView) getActivity().findViewById(R.id.upload_list);
   }

   final void invalidateActionMode() {
      if (actionMode != null)
         actionMode.invalidate();
   }

   private boolean hasFailedTasks() {
      // Each of these checks queries by the enum constant's name as the status value and closes
      // the cursor before returning, so no cursor is left open.
      Cursor cursor = database.query("UploadQueue", null, "status=?", new String[] { com.welvozo.util.UploadStatus.FAILED.name() }, null, null, null);
      boolean rtn = cursor.getCount() > 0 ? true : false;

      cursor.close();
      return rtn;
   }

   private boolean hasSuccessfulTasks() {
      Cursor cursor = database.query("UploadQueue", null, "status=?", new String[] { com.welvozo.util.UploadStatus.SUCCESS.name() }, null, null, null);
      boolean rtn = cursor.getCount() > 0 ? true : false;

      cursor.close();
      return rtn;
   }

   private boolean hasAnyTasks() {
      // No selection clause, so any row of any status counts.
      Cursor cursor = database.query("UploadQueue", null, null, null, null, null, null);
      boolean rtn = cursor.getCount() > 0 ? true : false;

      cursor.close();
      return rtn;
   }

   /**
    * Does the same loading as refreshList but also creates a new adapter and refresh handler;
    * onResume calls it every time, so the list always reflects the database when the fragment
    * returns.
    */
   private void setupList() {
      tasks.clear();

      if (hasAnyTasks() == true) {
         emptyTitleView.setVisibility(View.GONE);
         emptyMessageView.setVisibility(View.GONE);

         loadUploadingTasks();
         loadPendingTasks();
         loadFailedTasks();
         loadSuccessfulTasks();
      } else {
         emptyTitleView.setVisibility(View.VISIBLE);
         emptyMessageView.setVisibility(View.VISIBLE);
      }

      // The adapter is created even when the queue is empty, so later refreshList calls always
      // have an adapter to notify.
      adapter = new TaskListAdapter(this, getActivity(), R.layout.download_list_item, tasks);
      listView.setAdapter(adapter);
      refreshHandler = new TaskRefreshHandler(this);
   }

   private void loadUploadingTasks() {
      String[] columns = { "_id", "title", "type", "status", "thumbnail", "file_path" };
      // Rows come back ordered by _id descending and are walked from last to first, so they are
      // added in ascending _id order; ids 9, 5, 3 are added as 3, 5, 9.
      Cursor cursor = database.query("UploadQueue", columns, "status=?", new String[] { com.welvozo.util.UploadStatus.UPLOADING.name() }, null, null, "_id DESC");

      // Populate all uploading tasks to ListView content
      if (cursor.getCount() > 0) {

         // moveToLast is only valid on a non-empty cursor, which the count check above guarantees.
         cursor.moveToLast();

         do {
            String id = cursor.getString(0);
            String title = cursor.getString(1);
            String type = cursor.getString(2);
            String status = cursor.getString(3);
            String thumbnail = cursor.getString(4);
            String filePath = cursor.getString(5);

            com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(id, title, "", status, type, filePath, thumbnail, "", false);
            tasks.add(item);
         } while (cursor.moveToPrevious());
      }

      cursor.close();
   }

   private void loadPendingTasks() {
      String[] columns = { "_id", "title", "type", "status", "thumbnail", "file_path" };
      Cursor cursor = database.query("UploadQueue", columns, "status=?", new String[] { com.welvozo.util.UploadStatus.PENDING.name() }, null, null, "_id DESC");

      // Populate all pending tasks to ListView content
      if (cursor.getCount() > 0) {

         cursor.moveToLast();

         do {
            String id = cursor.getString(0);
            String title = cursor.getString(1);
            String type = cursor.getString(2);
            String status = cursor.getString(3);
            String thumbnail = cursor.getString(4);
            String filePath = cursor.getString(5);

            com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(id, title, "", status, type, filePath, thumbnail, "", false);
            tasks.add(item);
         } while (cursor.moveToPrevious());
      }

      cursor.close();
   }

   private void loadFailedTasks() {
      String[] columns = { "_id", "title", "type", "status", "thumbnail", "failed_msg", "file_path" };
      // Same walk as the other loaders, but this query also reads failed_msg, which is passed
      // where the other loaders pass an empty string.
      Cursor cursor = database.query("UploadQueue", columns, "status=?", new String[] { com.welvozo.util.UploadStatus.FAILED.name() }, null, null, "_id DESC");

      if (cursor.getCount() > 0) {

         cursor.moveToLast();

         do {
            String id = cursor.getString(0);
            String title = cursor.getString(1);
            String type = cursor.getString(2);
            String status = cursor.getString(3);
            String thumbnail = cursor.getString(4);
            String failed = cursor.getString(5);
            String filePath = cursor.getString(6);

            com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(id, title, "", status, type, filePath, thumbnail, failed, false);
            tasks.add(item);
         } while (cursor.moveToPrevious());
      }

      cursor.close();
   }

   private void loadSuccessfulTasks() {
      String[] columns = { "_id", "title", "type", "status", "share_folder", "target_folder", "thumbnail", "file_path" };
      Cursor cursor = database.query("UploadQueue", columns, "status=?", new String[] { com.welvozo.util.UploadStatus.SUCCESS.name() }, null, null, "_id DESC");

      // Populate all finished uploads to ListView content
      if (cursor.getCount() > 0) {

         cursor.moveToLast();

         do {
            String id = cursor.getString(0);
            String title = cursor.getString(1);
            String type = cursor.getString(2);
            String status = cursor.getString(3);
            // The target is "/" plus share_folder and target_folder joined with no separator, then
            // "/" and the title; share "Photos", target "/trip", title "a.jpg" give
            // "/Photos/trip/a.jpg", and a null column becomes the text "null".
            String rawTarget = "/" + cursor.getString(4) + cursor.getString(5) + "/" + cursor.getString(1);
            String thumbnail = cursor.getString(6);
            String filePath = cursor.getString(7);

            com.welvozo.util.DownloadItem item = new com.welvozo.util.DownloadItem(id, title, rawTarget, status, type, filePath, thumbnail, "", false);
            tasks.add(item);
         } while (cursor.moveToPrevious());
      }

      cursor.close();
   }

   /**
    * Marks every task, redraws the rows, then updates the title; the invalidation inside
    * updateActionModeTitle makes onPrepareActionMode swap select all for deselect all.
    */
   final void selectAll() {
      Iterator<com.welvozo.util.DownloadItem> iterator = tasks.iterator();

      while (iterator.hasNext()) {
         iterator.next().checked = true;
      }

      adapter.notifyDataSetChanged();
      updateActionModeTitle();
   }

   final void deselectAll() {
      Iterator<com.welvozo.util.DownloadItem> iterator = tasks.iterator();

      while (iterator.hasNext()) {
         iterator.next().checked = false;
      }

      adapter.notifyDataSetChanged();
      updateActionModeTitle();
   }

   /**
    * Clear current list display and reload the upload queue database.
    */
   public void refreshList() {
      // Requires setupList to have run, since the adapter and empty-state views are used without
      // null checks.
      tasks.clear();

      if (hasAnyTasks() == true) {
         emptyTitleView.setVisibility(View.GONE);
         emptyMessageView.setVisibility(View.GONE);

         loadUploadingTasks();
         loadPendingTasks();
         loadFailedTasks();
         loadSuccessfulTasks();

      } else {
         emptyTitleView.setVisibility(View.VISIBLE);
         emptyMessageView.setVisibility(View.VISIBLE);
      }

      adapter.notifyDataSetChanged();

      // isVisible implies the fragment is attached, so getActivity is non-null inside this branch;
      // invalidating reruns onPrepareOptionsMenu to show or hide retry, delete and clear.
      if (isVisible()) {
         getActivity().invalidateOptionsMenu();
      } else {
         System.out.println("invalidateOptionsMenu() get null value.");
      }
   }

   protected void enterSelectionMode() {
      selectionMode = true;
      adapter.notifyDataSetChanged();
   }

   protected void finishActionMode() {
      if (actionMode != null) {
         actionMode.finish();
      }
   }

   /**
    * The title is the count, a space and the selected string; invalidate reruns
    * onPrepareActionMode so the menu matches the new count.
    */
   public void updateActionModeTitle() {
      if (actionMode != null) {
         String title = " " + getString(R.string.selected);
         actionMode.setTitle(countSelected() + title);
         actionMode.invalidate();
      }
   }

   /**
    * Walks the whole list each call, so the cost grows with the number of tasks; an empty list
    * gives 0.
    */
   public int countSelected() {
      int selected = 0;
      for (com.welvozo.util.DownloadItem item : tasks) {
         if (item.checked == true) {
            selected++;
         }
      }
      return selected;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      // The adapter is used without a null check, so this relies on setupList having run before
      // the configuration change arrives.
      adapter.notifyDataSetChanged();
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The queue manager and readable database are opened before any query; onResume's queries
      // depend on them, and the helper is closed in onDestroy.
      queueManager = new UploadManager(getActivity());
      dbHelper = new TaskQueueDbHelper(getActivity());
      database = dbHelper.getReadableDatabase();

      super.onCreate(savedInstanceState);
   }

   @Override
   public void onDestroy() {
      dbHelper.close();
      super.onDestroy();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.upload_task, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      setHasOptionsMenu(true);
      // Retaining the instance keeps the open database, queue manager and callback across activity
      // recreation instead of rebuilding them.
      setRetainInstance(true);
      return inflater.inflate(R.layout.activity_upload_task, container, false);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean rtn = true;

      switch (item.getItemId()) {

      case R.id.action_delete:
         // The returned mode is not kept here; the callback's onCreateActionMode stores it in
         // actionMode, so the invalidation below reaches the new mode.
         getActivity().startActionMode(actionCallback);
         invalidateActionMode();
         break;

      case R.id.action_retry:
         // Reloading after the queue change also invalidates the options menu, so retry or clear
         // disappears once no matching rows remain.
         queueManager.retryFailed();
         refreshList();
         break;

      case R.id.action_clear:
         queueManager.clearSucceeded();
         refreshList();
         break;

      default:
         rtn = super.onOptionsItemSelected(item);
         break;
      }

      return rtn;
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      // Each item is checked for null first, so a menu lacking one of these ids is left alone
      // instead of failing.
      if (menu.findItem(R.id.action_retry) != null) {
         if (hasFailedTasks()) {
            menu.findItem(R.id.action_retry).setVisible(true);
         } else {
            menu.findItem(R.id.action_retry).setVisible(false);
         }
      }

      if (menu.findItem(R.id.action_delete) != null) {
         if (hasAnyTasks()) {
            menu.findItem(R.id.action_delete).setVisible(true);
         } else {
            menu.findItem(R.id.action_delete).setVisible(false);
         }
      }

      if (menu.findItem(R.id.action_clear) != null) {
         if (hasSuccessfulTasks()) {
            menu.findItem(R.id.action_clear).setVisible(true);
         } else {
            menu.findItem(R.id.action_clear).setVisible(false);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Views are bound before setupList because the list building writes to the empty-state views
      // and the ListView.
      bindViews();
      setupList();
   }

   @Override
   public void onStart() {
      super.onStart();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.welvozo.nas.mainactivity.loging");
      // Registered here and unregistered in onStop, so the receiver gets this action only while
      // the fragment is started.
      getActivity().registerReceiver(statusReceiver, filter);
   }

   @Override
   public void onStop() {
      // The handler is dropped on stop and recreated by setupList on the next resume.
      refreshHandler = null;
      super.onStop();
      getActivity().unregisterReceiver(statusReceiver);
   }
}
