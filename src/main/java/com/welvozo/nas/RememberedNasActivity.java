/*
 * Lists the NAS devices remembered on the device, loads them once from RememberedNasStore into
 * savedNasList, and shows them in a pull-to-refresh list through NasListAdapter2. A delete goes
 * through DeleteConfirmDialogFragment, and deleteNas removes the database rows for that device.
 * The Up arrow and Back finish the activity.
 */
package com.welvozo.nas;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvozo.util.NasDevice;
import com.welvozo.util.RememberedNasStore;
import com.welvozo.util.SettingsDbHelper;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class RememberedNasActivity extends Activity {
	private PullToRefreshListView nasList;
	private NasListAdapter2 nasAdapter;
	/**
	 * The adapter is given this same list, so refreshList shows changes made to it.
	 */
	ArrayList<NasDevice> savedNasList = new ArrayList<NasDevice>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Ask for confirmation before deleting
	final void showDeleteDialog(NasDevice nas) {
		DeleteConfirmDialogFragment delete = new DeleteConfirmDialogFragment(this, nas, this);
		delete.show(this.getFragmentManager(), "check delete");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_a_nas);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.remove);
		getActionBar().setIcon(R.drawable.menu_search);
		setupList();
	}

	private void setupList() {
		loadSavedNas();
		bindAdapter();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// delete selected nas
	final void deleteNas(NasDevice nas) {
		SQLiteDatabase db = new SettingsDbHelper(this).getWritableDatabase();
		String Mac = nas.getMac();
		String[] macArgs = new String[] { String.valueOf(Mac), String.valueOf(Mac) };
		db.delete("Settings", "mac_one= ? OR mac_two= ?", macArgs);
		db.delete("LocalFolder", "mac_one= ? OR mac_two= ?", macArgs);
		db.close();
	}

	// load the saved NAS entries
	private void loadSavedNas() {
		// Appends rather than replaces, and it runs once, from onCreate.
		ArrayList<NasDevice> list = RememberedNasStore.load(this);
		savedNasList.addAll(list);
	}

	private void bindAdapter() {
		nasAdapter = new NasListAdapter2(this, this, R.layout.saved_nas_list, savedNasList);
		nasList = (PullToRefreshListView) findViewById(R.id.nas_list);
		nasList.setAdapter(nasAdapter);
	}

	public void refreshList() {
		nasAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
