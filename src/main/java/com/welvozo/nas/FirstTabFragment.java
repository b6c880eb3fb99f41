/*
 * Shows the music rows stored in the local SQLite Music table, searches them by title, and lets
 * the user select rows in an action mode to delete, play or add to the now-playing queue. Rows
 * land in musicItems through loadAllMusic or searchMusic, and setupList wraps that list in a new
 * adapter; searchActive and lastSearch decide which of the two a refresh or resume reruns. Queue
 * changes go to playbackService for local playback, or to remoteControl2 when RendererManager has
 * a current controller; both fields are set by connection callbacks after the binds in onResume
 * and unbound in onPause. Starting a new queue first resets the shared NowPlayingState,
 * PlaybackQueue and DataCache instances.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;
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

import com.welvozo.util.BroadcastActions;
import com.welvozo.util.DataCache;
import com.welvozo.util.MediaDbHelper;
import com.welvozo.util.MediaType3;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PathProvider;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.MediaType;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

@SuppressLint("InflateParams")
public class FirstTabFragment extends BaseFragment {
	ListView listView;
	/**
	 * Static, and replaced by a new adapter on every setupList call; selectAll, deselectAll,
	 * markAllSelected and refreshList dereference it without a null check, so setupList must have
	 * run first.
	 */
	private static MusicListAdapter3 musicAdapter;
	/* package */final static PositionHolder listPosition = new PositionHolder();
	/**
	 * Copies of listPosition, pushed by pushPosition and popped when restorePosition leaves search
	 * mode; static, so shared by all instances. listPosition itself is the index setupList scrolls
	 * to, reset to 0 by refreshList and SearchClickListener.
	 */
	private final static Stack positionStack = new Stack();
	/**
	 * Eagerly created object returned by getInstance; code that goes through
	 * getInstance().getActivity() uses the activity this object is attached to.
	 */
	static FirstTabFragment instance = new FirstTabFragment();
	/* package */IMusicPlayerService playbackService;
	/* package */List musicItems = new ArrayList();
	TextView defaultMusicText;
	/**
	 * Raw text of the last search, rerun by refreshList and by onResume while searchActive is
	 * true.
	 */
	private String lastSearch;
	/* package */List remainingItems = new ArrayList();
	/* package */boolean searchActive = false;
	/* package */boolean pendingRestore = false;
	/* package */GlobalStateApplication appState;
	public Menu optionsMenu;
	private PathProvider storageHelper;
	RemoteControlService remoteControl2 = null;
	private ServiceConnection musicConnection2 = new PlaybackConnection(this);
	private ServiceConnection remoteConnection2 = new RemoteConnection(this);
	boolean allSelected = false;
	ActionMode actionMode = null;
	protected ActionMode.Callback actionCallback = new DownloadMusicActionModeCallback(this);
	/**
	 * Registered for ACTION_UPDATE broadcasts in onStart and unregistered in onStop, so
	 * registrations stay paired.
	 */
	private BroadcastReceiver updateReceiver = new DownloadMusicReceiver(this);
	/**
	 * Set when deleteSelected removed at least one row. A search rerun that then finds nothing
	 * loads the whole table and clears the flag instead of showing the no-result dialog.
	 */
	boolean deletedAny = false;

	private void showAddToast() {
		String toast = getString(R.string.addListToNowPlayingToast);
		Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
	}

	/* package */final int countSelected() {
		// Counts rows whose selected flag is set; updateActionTitle shows it, e.g. three selected
		// of five rows gives 3.
		int c = 0;
		for (Iterator i = musicItems.iterator(); i.hasNext();) {
			MusicItem item = (MusicItem) i.next();
			if (item.selected)
				c++;
		}

		return c;
	}

	/* package */final void clearSelection() {
		allSelected = false;
		for (Iterator i = musicItems.iterator(); i.hasNext();) {
			MusicItem item = (MusicItem) i.next();
			item.selected = false;
		}

		// The adapter only exists after setupList, hence the check.
		if (musicAdapter != null)
			musicAdapter.notifyDataSetChanged();
	}

	/* package */final void deleteSelected() {
		// Each selected row loses its audio file, album-art file and table row, except when it
		// shares a session id with the service's current item and that item is local: then it is
		// unselected and a warning dialog is shown. Both outer branches apply that rule; the
		// not-playing one first checks that a current item exists. Deleted rows are collected in
		// deleteTargets to correct the playlist index later.
		deletedAny = false;
		List deleteTargets = new ArrayList();
		try {
			for (Iterator i = musicItems.iterator(); i.hasNext();) {
				final MusicItem item = (MusicItem) i.next();
				if (item.selected && playbackService.isPlaying()) {
					try {
						// 拖曳進NowPlaying撥放的歌曲，不能刪除
						if (!item.getSessionId().equals(playbackService.getCurrentItem().getSessionId())) {
							// A session id different from the current item's means this row is not
							// the one being played.
							deleteFile(item.getPath());
							deleteFile(item.getAlbumArtPath());
							deleteFromDb(item.getPath());
							deleteTargets.add(item);
							deletedAny = true;
						} else if (item.getSessionId().equals(playbackService.getCurrentItem().getSessionId())
								&& playbackService.getCurrentItem().local) {
							// When remainingItems is copied from musicItems, clearing the flag
							// keeps this row out of the removal below.
							item.selected = false;
							showDeleteWarning();
						} else if (item.getSessionId().equals(playbackService.getCurrentItem().getSessionId())
								&& !playbackService.getCurrentItem().local) {
							deleteFile(item.getPath());
							deleteFile(item.getAlbumArtPath());
							deleteFromDb(item.getPath());
							deleteTargets.add(item);
							deletedAny = true;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (item.selected && !playbackService.isPlaying()) {

					// With no current item, every selected row can go.
					if (playbackService.getCurrentItem() != null) {

						if (item.getSessionId().equals(playbackService.getCurrentItem().getSessionId())
								&& playbackService.getCurrentItem().local) {
							item.selected = false;
							showDeleteWarning();
						} else {
							deleteFile(item.getPath());
							deleteFile(item.getAlbumArtPath());
							deleteFromDb(item.getPath());
							deleteTargets.add(item);
							deletedAny = true;
						}
					} else {
						deleteFile(item.getPath());
						deleteFile(item.getAlbumArtPath());
						deleteFromDb(item.getPath());
						deleteTargets.add(item);
						deletedAny = true;
					}
				}
			}
			// remainingItems is rebuilt: with pendingRestore false it is reloaded from the table,
			// which already lacks the deleted rows because deleteFromDb ran, and with it true it
			// copies musicItems, which still holds them until the selected filter below removes
			// them.
			if (remainingItems.size() > 0) {
				remainingItems.clear();
			}
			if (!pendingRestore) {
				remainingItems = loadAllMusic();

			} else {
				remainingItems.addAll(musicItems);
			}

			// Only a delete changes the service playlist. Remote entries are kept as they are; a
			// local entry is kept only if a remaining row has the same session id and item key.
			if (deletedAny) {
				List playList = new ArrayList();
				int number = 0;
				for (Iterator i = remainingItems.iterator(); i.hasNext();) {
					final MusicItem item = (MusicItem) i.next();
					if (item.selected)
						i.remove();
				}
				for (Iterator i2 = playbackService.getPlaylist().iterator(); i2.hasNext();) {
					MusicItem playlistItem = (MusicItem) i2.next();
					/**
					 * 遠端音樂也要傳入
					 * */
					if (!playlistItem.local)
						playList.add(playlistItem);
					else {

						for (int j = 0; j < remainingItems.size(); j++) {
							if (playlistItem.getSessionId().equals(((MusicItem) remainingItems.get(j)).getSessionId())
									&& playlistItem.getItemKey().equals(((MusicItem) remainingItems.get(j)).getItemKey())) {
								playList.add(playlistItem);

							}
						}
					}
				}
				// If the table still has rows, the current index moves back by the number of
				// deleted local entries at or before it. Example: index 4, deleted entries at
				// positions 1 and 6 give number 1 and a new index of 3; an entry at position 4
				// itself would also count.
				if (loadAllMusic().size() > 0) {
					for (Iterator i2 = deleteTargets.iterator(); i2.hasNext();) {
						MusicItem deletedItem = (MusicItem) i2.next();
						for (int j = 0; j < playbackService.getPlaylist().size(); j++) {

							if (deletedItem.getSessionId().equals(((MusicItem) playbackService.getPlaylist().get(j)).getSessionId())
									&& deletedItem.getItemKey().equals(((MusicItem) playbackService.getPlaylist().get(j)).getItemKey())
									&& ((MusicItem) playbackService.getPlaylist().get(j)).local
									&& j <= NowPlayingState.getInstance().getIndex())
								number += 1;
						}

					}

					playbackService.setPlaylist(playList);
					NowPlayingState.getInstance().setIndex(NowPlayingState.getInstance().getIndex() - number);
					playbackService.release();

				} else {
					// With the table now empty, playback stops, the now-playing bar is hidden and
					// the service playlist is cleared.
					NowPlayingBar.stopPlayback();
					NowPlayingBar.hideNowPlaying();
					try {
						playbackService.clearPlaylist();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// These run even after a RemoteException, so the action mode closes and the list shows
		// whatever deletions finished before the failure.
		finishActionMode();
		refreshList();
	}

	/**
	 * A dialog is built per call, so each blocked row opens its own warning.
	 */
	private void showDeleteWarning() {
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.warning);
		b.setMessage(R.string.cannot_delte_current_song);
		b.setPositiveButton(R.string.ok, new DownloadMusicDismissListener(this));
		b.show();
	}

	private void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/* package */final void playSelected() {
		// Starts a new queue from the selected rows in list order: queue, cache and
		// NowPlayingState are reset with index 0 and count and total equal to the selection size,
		// then MusicService is started when no renderer controller is current, otherwise
		// RemoteControlService, and MusicPlayActivity is opened.
		List playItems = new ArrayList();
		for (Iterator i = musicItems.iterator(); i.hasNext();) {
			MusicItem item = (MusicItem) i.next();
			if (item.selected) {
				playItems.add(item);
			}
		}

		PlaybackQueue.getInstance().clearItems();
		DataCache.getInstance().reset();
		NowPlayingState.getInstance().setIndex(0);
		NowPlayingState.getInstance().setCount(playItems.size());
		NowPlayingState.getInstance().setTotal(playItems.size());
		NowPlayingState.getInstance().setPlayMode((MediaType) null);
		NowPlayingState.getInstance().setTitle("");

		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache directory is used instead.
		if (getActivity().getExternalCacheDir() != null) {
			NowPlayingState.getInstance().setArtist(getActivity().getExternalCacheDir().toString());
		} else {
			NowPlayingState.getInstance().setArtist(getActivity().getCacheDir().toString());
		}
		// NowPlayingState records shuffle and repeat as true, while resetPlayback below sets the
		// service's shuffle and repeat modes to 0.
		NowPlayingState.getInstance().setShuffle(true);
		NowPlayingState.getInstance().setRepeat(true);
		NowPlayingState.getInstance().setItems(playItems);
		NowPlayingState.getInstance().setOffset(0);
		NowPlayingState.getInstance().setAlbum("audio/mp3");

		resetPlayback();
		// 沒有連接遠端的情形
		if (RendererManager.getInstance().getCurrentController() == null) {
			Intent service = new Intent(getActivity(), MusicService.class);
			getActivity().startService(service);
		} else {
			Intent remote = new Intent(FirstTabFragment.getInstance().getActivity(), RemoteControlService.class);
			remote.putExtra("who_start", PageType.Downloaded_MusicFragment.toString());
			FirstTabFragment.getInstance().getActivity().startService(remote);

		}

		getActivity().startActivity(new Intent(getActivity(), MusicPlayActivity.class));
		finishActionMode();
		// addToNowPlaying reads this flag; clearing it keeps the next add from wiping the service
		// playlist first.
		MusicPlayActivity.exitRequested = false;
	}

	/* package */final void resetPlayback() {
		try {
			// Both modes go through the bound service, so playbackService must be connected.
			playbackService.setShuffleMode(0);
			playbackService.setRepeatMode(0);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

	}

	public static FirstTabFragment getInstance() {
		return instance;
	}

	/**
	 * Static bridge that lets SearchClickListener reach the private searchMusic.
	 */
	static void runSearch(FirstTabFragment fragment, String token) {
		fragment.searchMusic(token);
	}

	private void searchMusic(String token) {
		// Matches title with LIKE and % on both sides, so any substring hits; single quotes are
		// doubled to keep the token inside the SQL literal, e.g. rock'n becomes title LIKE
		// '%rock''n%'. A % or _ in the token still acts as a wildcard.
		SQLiteDatabase db = new MediaDbHelper(getActivity()).getWritableDatabase();
		String[] columnNames = { "path", "albumart_path", "title", "album", "artist" };
		String sanitizedToken = token.replace("'", "''");
		Cursor result = db.query("Music", columnNames,
				"title LIKE '%" + sanitizedToken + "%'", null, null, null, null);
		// musicItems is cleared only when there are results, so a search with no hits leaves the
		// current list in place.
		if (result.getCount() > 0) {
			musicItems.clear();
			result.moveToFirst();
			do {
				MusicItem item = new MusicItem(result.getString(0), result.getString(1), result.getString(2),
						result.getString(3), result.getString(4), "", false, true);
				musicItems.add(item);
			} while (result.moveToNext());
			defaultMusicText.setVisibility(View.GONE);
			searchActive = true;
		} else if (deletedAny) {
			// A rerun after a delete that matches nothing falls back to the whole table and ends
			// search mode.
			musicItems = loadAllMusic();
			searchActive = false;
			deletedAny = false;
		} else {
			showNoResultDialog();
		}
		result.close();
		db.close();
		// onPrepareOptionsMenu then recomputes item visibility against the new musicItems size.
		getActivity().invalidateOptionsMenu();
		// keep the raw text; it is escaped again on every search
		lastSearch = token;
	}

	private void deleteFile(String path) {
		File file = null;
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		file = new File(path);

		if (file != null)
			file.delete();
	}

	private void deleteFromDb(String path) {
		SQLiteDatabase db = new MediaDbHelper(getActivity()).getWritableDatabase();
		String sp = null;
		sp = path.replace("'", "''");
		if (sp.startsWith("file://")) {

			sp = sp.substring(7);
		}

		String where = "path" + "=" + "'" + sp + "'";
		db.delete("Music", where, null);
		db.close();

	}

	/* package */final void invalidateActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}

	private void findDefaultText() {
		// onResume looks this up before loadAllMusic so the empty-list text can be shown or
		// hidden; loadAllMusic tolerates it being null.
		defaultMusicText = (TextView) getView().findViewById(R.id.default_music_textview);

	}

	private void ensureStorageDir() {
		// STORAGEPOSITION must be present, since equals is called on the value directly; internal
		// selects INTERNALPATH, anything else EXTERNALPATH, and the music subdirectory from
		// storageHelper is appended.
		SharedPreferences p2 = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);
		String extToDir = p2.getString("STORAGEPOSITION", null);
		String intToDir = "";
		if (extToDir.equals("internal")) {
			intToDir = p2.getString("INTERNALPATH", "");

			intToDir += storageHelper.getMusicDir();

		} else {
			intToDir = p2.getString("EXTERNALPATH", "");
			intToDir += storageHelper.getMusicDir();

		}
		File targetDir = new File(intToDir);

		// mkdir creates only the last path segment, so the parent must already exist.
		if (!targetDir.exists()) {
			targetDir.mkdir();
		}
	}

	private void showNoResultDialog() {
		// Not cancelable, so only OK closes it; OkClickListener does nothing, leaving the list as
		// it was.
		AlertDialog.Builder noSearchResultDialog = new AlertDialog.Builder(getActivity());
		noSearchResultDialog.setTitle(R.string.search_result_title).setMessage(getString(R.string.no_search_file))
				.setCancelable(false).setPositiveButton(R.string.ok, new OkClickListener(this));
		noSearchResultDialog.show();
	}

	private void showSearchDialog() {
		AlertDialog.Builder searchDialog = new AlertDialog.Builder(getActivity());
		searchDialog.setTitle(R.string.search);
		final EditText input = new EditText(getActivity());
		input.setHint(R.string.music);
		searchDialog.setView(input);
		// SearchClickListener holds the EditText and reads its text when the button is pressed.
		searchDialog.setPositiveButton(R.string.search, new SearchClickListener(this, input));
		searchDialog.setNegativeButton(R.string.cancel, new CancelClickListener3(this));
		searchDialog.show();
	}

	/* package */final void setupList() {
		// A new adapter wraps the current musicItems reference, so after musicItems is reassigned
		// this must run again for the list to show the new rows.
		listView = (ListView) getActivity().findViewById(R.id.music_list);

		musicAdapter = new MusicListAdapter3(this, getActivity(), R.layout.music_list_item,
				musicItems);

		listView.setAdapter(musicAdapter);
		listView.setSelection(listPosition.index);
	}

	private void hideProgress() {
		ProgressBar v = (ProgressBar) getActivity().findViewById(R.id.music_progress);
		v.setVisibility(View.GONE);
	}

	private List loadAllMusic() {
		// Reads every row of the Music table into new MusicItem objects and returns them; the
		// local list shadows the field, so callers assign the result. The empty-list text is shown
		// only when the table has no rows.
		SQLiteDatabase db = new MediaDbHelper(getActivity()).getWritableDatabase();
		List musicItems = new ArrayList();
		String[] columnNames = { "path", "albumart_path", "title", "album", "artist" };
		Cursor result = db.query("Music", columnNames, null, null, null, null, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			do {
				MusicItem item = new MusicItem(result.getString(0), result.getString(1), result.getString(2),
						result.getString(3), result.getString(4), "", false, true);
				musicItems.add(item);
			} while (result.moveToNext());
			if (defaultMusicText != null)
				defaultMusicText.setVisibility(View.GONE);
		} else {
			if (defaultMusicText != null)
				defaultMusicText.setVisibility(View.VISIBLE);
		}
		result.close();
		db.close();
		getActivity().invalidateOptionsMenu();
		return musicItems;
	}

	/* package */final void refreshList() {
		// Position returns to the top, then the active search is rerun or the whole table
		// reloaded.
		listPosition.index = 0;
		if (searchActive) {
			searchMusic(lastSearch);
			setupList();
		} else {
			musicItems = loadAllMusic();
			setupList();
		}

		musicAdapter.notifyDataSetChanged();
	}

	/* package */final void pushPosition() {
		// Saves a copy rather than the shared holder, so later scrolling does not change what was
		// saved; nothing is pushed for an empty list.
		if (musicItems.size() > 0) {
			PositionHolder p = new PositionHolder();
			p.index = listPosition.index;
			positionStack.push(p);
		}
	}

	@SuppressLint("Assert")
	private PositionHolder popPosition() {
		// Stack.pop throws EmptyStackException when nothing was pushed, so each pop needs a
		// matching pushPosition.
		assert positionStack.size() > 0;
		PositionHolder p = (PositionHolder) positionStack.pop();

		return p;
	}

	/* package */final void selectAll() {
		for (Iterator i = musicItems.iterator(); i.hasNext();) {
			MusicItem item = (MusicItem) i.next();
			item.selected = true;
		}
		musicAdapter.notifyDataSetChanged();
		updateActionTitle();

	}

	/* package */final void deselectAll() {
		for (Iterator i = musicItems.iterator(); i.hasNext();) {
			MusicItem item = (MusicItem) i.next();
			item.selected = false;
		}
		musicAdapter.notifyDataSetChanged();
		updateActionTitle();

	}

	/* package */final void updateActionTitle() {
		if (actionMode != null) {
			actionMode.invalidate();
			// Two selected rows give a title of 2 followed by the selected label.
			actionMode.setTitle(countSelected() + " " + getString(R.string.selected));
		}
	}

	/* package */final void addToNowPlaying() {
		// If the player asked to exit, the service playlist is cleared (when a session exists) so
		// the selection starts a new list instead of joining the old one.
		if (MusicPlayActivity.exitRequested) {
			try {
				if (playbackService.getSessionId() != 0) {
					playbackService.clearPlaylist();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			MusicPlayActivity.exitRequested = false;

		}

		List selectedList = new ArrayList();
		// The instanceof check skips anything in musicItems that is not a MusicItem.
		for (Iterator i = musicItems.iterator(); i.hasNext();) {
			Object item = i.next();
			if (item instanceof MusicItem && ((MusicItem) item).selected) {
				selectedList.add(item);
			}
		}

		try {
			// 本機
			if (RendererManager.getInstance().getCurrentController() == null && playbackService != null) {
				final View nowPlayingBar = FirstTabFragment.getInstance().getActivity().findViewById(R.id.nowplaying);
				GlobalStateApplication.currentActivity = FirstTabFragment.getInstance().getActivity();
				nowPlayingBar.setVisibility(View.VISIBLE);
				nowPlayingBar.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stop from launching two MusicPlayActivities.
						if (!MusicPlayActivity.isVisible) {
							FirstTabFragment.getInstance().getActivity()
									.startActivity(new Intent(getActivity(), MusicPlayActivity.class));
						}
						GlobalStateApplication.setFlag(true);

					}
				});
				// The condition reduces to a session id above 0, playing or not; then the
				// selection is appended to the existing playlist.
				if ((playbackService.isPlaying() && playbackService.getSessionId() > 0)
						|| (!playbackService.isPlaying() && playbackService.getSessionId() > 0)) {
					try {
						playbackService.appendPlaylist(selectedList);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (!playbackService.isPlaying() && playbackService.getSessionId() == 0) {
					PlaybackQueue.getInstance().clearItems();
					DataCache.getInstance().reset();
					NowPlayingState.getInstance().setIndex(0);
					NowPlayingState.getInstance().setCount(selectedList.size());
					NowPlayingState.getInstance().setTotal(selectedList.size());
					NowPlayingState.getInstance().setPlayMode((MediaType) null);
					NowPlayingState.getInstance().setTitle("");

					if (getActivity().getExternalCacheDir() != null) {
						NowPlayingState.getInstance().setArtist(getActivity().getExternalCacheDir().toString());
					} else {
						NowPlayingState.getInstance().setArtist(getActivity().getCacheDir().toString());
					}

					NowPlayingState.getInstance().setShuffle(true);

					NowPlayingState.getInstance().setRepeat(false);
					NowPlayingState.getInstance().setItems(selectedList);
					NowPlayingState.getInstance().setOffset(0);
					NowPlayingState.getInstance().setAlbum("audio/mp3");
					resetPlayback();
					if (RendererManager.getInstance().getCurrentController() == null) {
						Intent service = new Intent(FirstTabFragment.getInstance().getActivity(), MusicService.class);
						FirstTabFragment.getInstance().getActivity().startService(service);
					} else {
						Intent remote = new Intent(FirstTabFragment.getInstance().getActivity(),
								RemoteControlService.class);
						remote.putExtra("who_start", PageType.Downloaded_MusicFragment.toString());
						FirstTabFragment.getInstance().getActivity().startService(remote);

					}
					dismissActionMode();
					NowPlayingBar.showNowPlaying(getActivity());

				}
			} else if (RendererManager.getInstance().getCurrentController() != null && remoteControl2 != null) {

				System.out.println("remoteService.getTotalMusicNumber():" + remoteControl2.getPlaylistSize());
				// A non-empty remote playlist gets the selection appended; otherwise a new remote
				// queue is built with shuffle and repeat false, RemoteControlService started, the
				// controller switched to music and the main menu refreshed.
				if (remoteControl2.getPlaylistSize() > 0) {
					try {
						remoteControl2.appendToPlaylist(selectedList);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					PlaybackQueue.getInstance().clearItems();
					DataCache.getInstance().reset();
					NowPlayingState.getInstance().setIndex(0);
					NowPlayingState.getInstance().setCount(selectedList.size());
					NowPlayingState.getInstance().setTotal(selectedList.size());
					NowPlayingState.getInstance().setPlayMode((MediaType) null);
					NowPlayingState.getInstance().setTitle("");

					if (getActivity().getExternalCacheDir() != null) {
						NowPlayingState.getInstance().setArtist(getActivity().getExternalCacheDir().toString());
					} else {
						NowPlayingState.getInstance().setArtist(getActivity().getCacheDir().toString());
					}

					NowPlayingState.getInstance().setShuffle(false);

					NowPlayingState.getInstance().setRepeat(false);
					NowPlayingState.getInstance().setItems(selectedList);
					NowPlayingState.getInstance().setOffset(0);
					NowPlayingState.getInstance().setAlbum("audio/mp3");
					resetPlayback();
					Intent remote = new Intent(FirstTabFragment.getInstance().getActivity(),
							RemoteControlService.class);
					FirstTabFragment.getInstance().getActivity().startService(remote);
					RendererManager.getInstance().getCurrentController().setMediaType(MediaType3.Music);
					MainActivity.instance.refreshMenu();

				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Shown on every path, including ones that queued nothing or caught a RemoteException.
		showAddToast();
	}

	@Override
	public void bindMusicService() {
		// BIND_AUTO_CREATE creates the service if needed; playbackService is filled later by
		// PlaybackConnection, not by this call.
		Intent service = new Intent(FirstTabFragment.getInstance().getActivity(), MusicService.class);
		FirstTabFragment.getInstance().getActivity().bindService(service, musicConnection2, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void bindRemoteService() {
		// Skipped when no activity is attached.
		if (FirstTabFragment.getInstance().getActivity() != null) {
			Intent remote = new Intent(FirstTabFragment.getInstance().getActivity(), RemoteControlService.class);
			FirstTabFragment.getInstance().getActivity().bindService(remote, remoteConnection2,
					Context.BIND_AUTO_CREATE);
		}

	}

	public boolean restorePosition() {
		// Returns true only when it left search mode: the saved position is popped, the whole
		// table reloaded and the list rebuilt. Outside search mode nothing changes and false is
		// returned.
		boolean leftSearch = false;
		if (searchActive) {
			PositionHolder saved = popPosition();
			listPosition.index = saved.index;

			musicItems = loadAllMusic();
			setupList();
			searchActive = false;
			pendingRestore = false;
			leftSearch = true;
		}
		return leftSearch;

	}

	protected void markAllSelected() {
		// Only sets the flag and redraws; the rows' own selected flags are untouched.
		allSelected = true;
		musicAdapter.notifyDataSetChanged();
	}

	protected void dismissActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		storageHelper = new PathProvider(getActivity());
		// The application context is cast to GlobalStateApplication, so the app must run with that
		// Application class.
		appState = (GlobalStateApplication) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		optionsMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);

		if (appState != null) {
			appState.setDevice(PageType.Downloaded_MusicFragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.music_fragment, parent, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_refresh:
			refreshList();
			break;
		case R.id.action_search:
			showSearchDialog();
			break;

		case R.id.action_select_item: {
			// invalidateActionMode acts only if actionMode has already been set.
			getActivity().startActionMode(actionCallback);
			invalidateActionMode();
		}
			break;
		default:
			break;
		}

		// Every item, handled or not, falls through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pairs with bindMusicService and bindRemoteService in onResume.
	 */
	@Override
	public void onPause() {
		// Uses the getInstance object's activity, the same one the bind calls use.
		FirstTabFragment.getInstance().getActivity().unbindService(musicConnection2);
		FirstTabFragment.getInstance().getActivity().unbindService(remoteConnection2);

		super.onPause();
		System.out.println("onPause");

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Visibility changes only when all three items exist; select and search show only when
		// there are rows, and sorting is always hidden.
		if (menu.findItem(R.id.action_select_item) != null && menu.findItem(R.id.action_search) != null
				&& menu.findItem(R.id.action_sorting) != null) {
			if (musicItems.size() > 0) {
				menu.findItem(R.id.action_select_item).setVisible(true);
				menu.findItem(R.id.action_search).setVisible(true);

			} else {
				menu.findItem(R.id.action_select_item).setVisible(false);
				menu.findItem(R.id.action_search).setVisible(false);
			}
			menu.findItem(R.id.action_sorting).setVisible(false);
		}
	}

	/**
	 * During a search, the results stay unless the list is empty. Otherwise the table replaces the
	 * list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The storage directory and empty-list text are prepared before the list is loaded, and
		// the services are bound last.
		hideProgress();
		ensureStorageDir();
		findDefaultText();

		if (searchActive) {

			if (musicItems.size() == 0) {
				searchMusic(lastSearch);
			}
			setupList();
		} else {
			musicItems = loadAllMusic();
			setupList();
		}

		bindMusicService();
		bindRemoteService();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter i = new IntentFilter();
		i.addAction(BroadcastActions.ACTION_UPDATE);
		getActivity().registerReceiver(updateReceiver, i);

	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(updateReceiver);
		System.out.println("onStop");
	}

}
