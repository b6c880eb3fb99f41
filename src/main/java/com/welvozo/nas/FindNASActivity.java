/*
 * Lists NAS devices in a pull-to-refresh list and lets the user log in, add, forget or log out of
 * them. A search loads up to six remembered devices and starts a token check for each. It then
 * starts network discovery, whose handler passes found devices to addDiscoveredNas. Duplicates are
 * detected by IP, and a matching remembered entry has its name updated and saved. The nasItems
 * list backs the adapter: resetNasList stops discovery, clears it and searches again.
 * updateQueueTargets and resumePendingTasks repoint the download and upload queue rows at the
 * current session NAS and restart pending work.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvozo.net.DeviceDiscovery;
import com.welvozo.util.ActivityHelper;
import com.welvozo.util.AppSession;
import com.welvozo.util.DownloadQueue;
import com.welvozo.util.DownloadState;
import com.welvozo.util.InstantUploadManager;
import com.welvozo.util.NasDevice;
import com.welvozo.util.RememberedNasStore;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadManager;
import com.welvozo.util.UploadStatus;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint({"ValidFragment", "InflateParams"})
public class FindNASActivity extends Activity {
	
	// Static, so it can be reached without an activity reference; each showConnectingDialog call
	// replaces it with a new dialog.
	static ProgressDialog progressDialog;
	AlertDialog alertDialog;
	LoginTask dialogHelper;
	LoginCheckTask discoveryCallback;
	TokenCheckTask2 remoteNasCallback;
	LoginType loginState = LoginType.LOGIN;
	
	// Raw list of NasDevice objects shared with nasAdapter, so any change must be followed by
	// refreshNasList for the list view to update.
	private ArrayList nasItems = new ArrayList();
	private final FindNasHandler discoveryListener = new FindNasHandler(this);
	
	private DeviceDiscovery discoverer;
	CountDownTimer searchTimer;
	private NasListAdapter nasAdapter;
	PullToRefreshListView nasListView;
	
	private DownloadQueue pendingQueueTask;
	private InstantUploadManager instantUploadQueueTask;
	private UploadManager uploadQueueTask;
	
	// Set in onCreateOptionsMenu and null until the menu exists, which is why startSearch and
	// stopDiscovery test it before swapping the progress view.
	static MenuItem menuItemLoad;
	
	// Maps a login error code string to a message resource, e.g. "5" gives login_fail_code3_5, "7"
	// gives login_fail_code6_7, and an unlisted code such as "4" falls through to login_fail; code
	// must be non-null because equals is called on it.
	private static int getLoginFailMessage(String code) {
		
		return code.equals("1") ? R.string.login_fail_code1 :
			code.equals("2") ? R.string.login_fail_code2 :
			code.equals("3") || code.equals("5") ? R.string.login_fail_code3_5 : 
			code.equals("6") || code.equals("7") ? R.string.login_fail_code6_7 :
			code.equals("15") ? R.string.login_fail_code15 : 
			code.equals("100") ? R.string.login_fail_code100 :
			code.equals("101") ? R.string.login_fail_code101: R.string.login_fail;
	}

	// The OK button is wired to FinishActivityListener with this activity, not the activity passed
	// in for building the dialog.
	void showHttpsRequiredDialog(Activity activity) {
		AlertDialog.Builder httpsDlg = new AlertDialog.Builder(activity);
		httpsDlg.setTitle(R.string.warning)
					.setMessage(R.string.login_need_https)
					.setPositiveButton(R.string.ok, new FinishActivityListener(this));
		httpsDlg.show();
	}
	
	// containsNas may save a name change to a remembered entry as a side effect; only a device not
	// yet listed is flagged as discovered and appended.
	void addDiscoveredNas(NasDevice nas) {
		if (!containsNas(nas)) {
			nas.setDiscovered(true);
			this.nasItems.add(nas);
			refreshNasList();
		}
	}

	// An empty discovered name keeps the saved name, but the entry is written to
	// RememberedNasStore in either case.
	private void updateNasEntry(NasDevice saved, NasDevice discovered) {
		if (!discovered.getName().equals(""))
			saved.setName(discovered.getName());

		RememberedNasStore.save(this, saved);
	}

	// Not cancelable, so the dialog can only be closed through its own buttons; showAddNasDialog
	// passes an empty ip for a new device.
	void showLoginDialog(String title, String ip) {
		LoginDialogFragment loginDialog = new LoginDialogFragment(this);

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("ip", ip);

		loginDialog.setArguments(args);
		loginDialog.setCancelable(false);
		loginDialog.show(this.getFragmentManager(), "login");
	}

	static void showNasErrorDialog(Activity activity, NasDevice nas) {
		AlertDialog.Builder errorDlg = new AlertDialog.Builder(activity);
		errorDlg.setTitle(getLoginFailMessage(nas.getErrorCode()))
				  .setPositiveButton(R.string.ok, new NoOpClickListener());
		errorDlg.show();
	}

	// List entries are compared after UrlUtils.stripScheme while the candidate IP is used as
	// given, so the candidate is expected to carry no scheme.
	private boolean containsNas(NasDevice nas) {
		for (NasDevice n : (ArrayList<NasDevice>) this.nasItems) {
			if (!UrlUtils.stripScheme(n.getIp()).equals(nas.getIp()))
            	continue;

			if (n.isRemembered())
				updateNasEntry(n, nas);

			return true;
		}

		// The NAS of the current session also counts as present, so it is never added a second
		// time from discovery.
		if (AppSession.hasCurrentNas() && (UrlUtils.stripScheme(AppSession.getCurrentNas()
				  .getIp()).equals(nas.getIp())))
			return true;

		return false;
	}
	
	final void showLogoutDialog(NasDevice nas) {
		LogoutDialogFragment logoutDialog = new LogoutDialogFragment(this, nas);
		logoutDialog.show(this.getFragmentManager(), "logout");	
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.find_a_nas);
		getActionBar().setIcon(R.drawable.menu_search);
	}

	// Remembered devices are loaded before discovery starts, so devices found later are matched
	// against them and not listed twice.
	private void startSearch() {
		if (menuItemLoad != null)
			menuItemLoad.setActionView(R.layout.actionbar_indeterminate_progress);
		
		setupListView();
		loadRememberedNas();
        startDiscoverer();
	}
	
	// The adapter is created once and kept across calls, while the list view is looked up again
	// each time so a reloaded layout gets the same adapter.
	private void setupListView() {
		
		if (nasAdapter == null)
			nasAdapter = new NasListAdapter(this, this,
					R.layout.nas_list_item, nasItems);
		
		nasListView = (PullToRefreshListView) this.findViewById(R.id.nas_list);
		nasListView.setAdapter(nasAdapter);
		
		nasListView.setOnRefreshListener(new PullRefreshListener(this));
	}
	
	final void updateEmptyView() {
		ImageView tipArrow = (ImageView)this.findViewById(R.id.tipArrow);
		TextView guideText = (TextView)this.findViewById(R.id.guideText);
		if(nasItems.isEmpty()) {
			tipArrow.setVisibility(View.VISIBLE);
			guideText.setVisibility(View.VISIBLE);
		}
		else {
			tipArrow.setVisibility(View.GONE);
			guideText.setVisibility(View.GONE);
		}
	}
	
	// Token checks run on the thread pool executor so each entry is checked in parallel rather
	// than one after another.
	private void loadRememberedNas() {
		
		final ArrayList savedNases = RememberedNasStore.load(this);
		// Only the first six remembered entries are listed
		if (savedNases.size() > 6) {
			for (int i = 0; i < 6; i++) {
				NasDevice nas = (NasDevice) savedNases.get(i);
				nasItems.add(nas);
			}
		} else {
			nasItems.addAll(savedNases);
		}

		this.refreshNasList();

		for (NasDevice nasSaved : (ArrayList<NasDevice>) nasItems) {
			new TokenCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nasSaved);
		}
	}

	// Both the discoverer and its worker thread must be started for results to reach
	// discoveryListener.
	private void startDiscoverer() {	
		discoverer = new DeviceDiscovery(this.discoveryListener);
		discoverer.start();
		discoverer.worker.start();
	}
	
	// Runs 3000 ms in total and ticks every 1000 ms.
	final void startSearchTimer() {
		searchTimer = new ProgressTimer(this, 3000, 1000).start();
	}

	final void refreshNasList() {
		if (nasAdapter != null)
			nasAdapter.notifyDataSetChanged();
	}

	private void openRememberedNas() {
		Intent intent = new Intent(this, RememberedNasActivity.class);
		startActivity(intent);
	}
	
    // Assumes startSearch has run, since discoverer is dereferenced without a null check; the
    // action bar spinner is cleared only when a search timer was started.
    final void stopDiscovery() {
    	System.out.println("Stop discover nas.");
		discoverer.stopDiscovery();

		if (this.searchTimer != null) {
			if (menuItemLoad != null) {
				menuItemLoad.setActionView(null);
			}
			
			searchTimer.cancel();
		}
	}

	private void showAddNasDialog() {
		showLoginDialog(this.getResources().getString(R.string.addnas), "");
	}

	// Any exception while building or showing the dialog is printed and otherwise ignored.
	final void showConnectingDialog() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMax(100);
			progressDialog.setMessage(this.getString(R.string.connecting) + "...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					  this.getString(R.string.cancel),
					  new CancelTaskListener2(this));
			progressDialog.show();
		} catch(Exception e) {
			System.out.println("error "+e+" occured in showCancelDialog function FindNASActivitiy.java");
		}
	}

	// For each of the three queue tables, rows whose target_mac equals the current NAS MAC get
	// that NAS's IP and token; AppSession must hold a current NAS or this fails.
	final void updateQueueTargets() {
		TaskQueueDbHelper queueDbHelper = new TaskQueueDbHelper(this);
		SQLiteDatabase db = queueDbHelper.getWritableDatabase();
		
		String mac = AppSession.getCurrentNas().getMac();
		String ip  = AppSession.getCurrentNas().getIp();
		String token = AppSession.getCurrentNas().getToken();
		
		Cursor taskQueue = db.query("Queue", null,
				"target_mac= ?",
				new String[]{mac}, null, null, null);
		if (taskQueue.getCount() > 0) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("target_ip", ip);
			updateValues.put("target_token", token);
			db.update("Queue", updateValues,
					"target_mac=?", new String[]{mac});
		}
		taskQueue.close();
		
		Cursor uploadTaskQueue = db.query("UploadQueue", null,
				"target_mac= ?",
				new String[]{mac}, null, null, null);
		if (uploadTaskQueue.getCount() > 0) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("target_ip", ip);
			updateValues.put("target_token", token);
			db.update("UploadQueue", updateValues,
					"target_mac=?", new String[]{mac});
		}
		uploadTaskQueue.close();
		
		Cursor instantUploadTaskQueue = db.query("InstantUploadQueue", null,
				"target_mac= ?",
				new String[]{mac}, null, null, null);
		if (instantUploadTaskQueue.getCount() > 0) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("target_ip", ip);
			updateValues.put("target_token", token);
			db.update("InstantUploadQueue", updateValues,
					"target_mac=?", new String[]{mac});
		}
		instantUploadTaskQueue.close();
	}

	// Each queue table is checked for PENDING rows; a download starts only when none is active,
	// and an existing instant upload manager is released before being replaced.
	final void resumePendingTasks() {
		TaskQueueDbHelper queueDbHelper = new TaskQueueDbHelper(this);
		SQLiteDatabase db = queueDbHelper.getWritableDatabase();

		Cursor pendingTask = db.query("Queue", null,
				  "status= '" + DownloadState.PENDING.name() + "'",
				  null, null, null, null);

		if (pendingTask.getCount() > 0) {
			pendingQueueTask = new DownloadQueue(this);
			if (!pendingQueueTask.hasActiveDownload())
				pendingQueueTask.startNextDownload();
		}
		pendingTask.close();

		Cursor pendingUploadTask = db.query("UploadQueue", null,
				  "status= '" + UploadStatus.PENDING.name() + "'",
				  null, null, null, null);

		if (pendingUploadTask.getCount() > 0) {
			uploadQueueTask = new UploadManager(this);
			uploadQueueTask.startNextUpload();
		}
		pendingUploadTask.close();

		Cursor pendingInstantUploadTask = db.query("InstantUploadQueue", null,
				  "status= '" + UploadStatus.PENDING.name() + "'",
				  null, null, null, null);

		if (pendingInstantUploadTask.getCount() > 0) {
			if (instantUploadQueueTask != null)
				instantUploadQueueTask.release();
			instantUploadQueueTask = new InstantUploadManager(this);
			instantUploadQueueTask.startNextUpload();
		}
		pendingInstantUploadTask.close();
	}
	
	private void reloadNasListView() {
		setupListView();
	}
	
	// Discovery is stopped only if it was ever started, then the list is emptied and rebuilt from
	// scratch.
	public void resetNasList() {
		if (this.discoverer != null)
			this.stopDiscovery();
		
		this.nasItems.clear();
		this.startSearch();
	}
	
	@Override
	public void onBackPressed() {
		this.stopDiscovery();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.setupActionBar();
		this.reloadNasListView();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_a_nas);
		this.setupActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.findnas, menu);
		menuItemLoad = menu.findItem(R.id.menu_load);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				ActivityHelper.finishActivity(this);
				return true;
				
			case R.id.remove:
				openRememberedNas();
				return true;
				
			case R.id.menu_load:
				this.resetNasList();
		        return true;
		        
			case R.id.addnas:
				showAddNasDialog();
				return true;
		    default:
		    	break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Hides the remove item when no NAS is remembered; the empty branch leaves it as inflated.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu.findItem(R.id.remove) != null) {
			if (RememberedNasStore.load(this).size() != 0)
				;
			else
				menu.findItem(R.id.remove).setVisible(false);
		}

		return true;
	}

	// The first resume builds the list, and later resumes rebuild it, so returning from another
	// screen refreshes devices; invalidateOptionsMenu re-runs onPrepareOptionsMenu.
	@Override
	protected void onResume() {
		if (this.nasAdapter == null)
			this.startSearch();
		else
			this.resetNasList();

		this.invalidateOptionsMenu();

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.stopDiscovery();
	}

	@Override
	protected void onDestroy() {
		// Released here because the manager may have been created by resumePendingTasks during
		// this activity's life.
		if (instantUploadQueueTask != null)
			instantUploadQueueTask.release();
		super.onDestroy();
	}
}
