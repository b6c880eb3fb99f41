/*
 * Shows a paged list of music items from a storage device as all songs, artists, folders, one
 * artist's songs grouped under headers, or search results, and lets the user select items to play,
 * add to the now-playing list, download or upload. Results arrive through showItems, which
 * replaces the view and pushes the previous one onto historyStack for goBack, and through
 * appendItems, which adds a later page. updateListView then rebuilds either the flat list adapter
 * or the sticky-header adapter. The per-artist view is filled one header at a time: each result
 * re-enters updateListView, which appends that header's songs to headerItems and requests the next
 * header until the last one is done. Playback methods copy the selected songs into the
 * NowPlayingState singleton and start the local music service or the remote-control service,
 * depending on whether a renderer controller is set.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.util.AppSession;
import com.welvozo.util.BroadcastActions;
import com.welvozo.util.DataCache;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.DownloadQueue;
import com.welvozo.util.LoadMoreList;
import com.welvozo.util.MediaItem;
import com.welvozo.util.MediaType;
import com.welvozo.util.MediaType2;
import com.welvozo.util.MediaType3;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NasDevice;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.TransferState;
import com.welvozo.util.UploadStatus;
import com.welvozo.util.UrlUtils;
import com.welvozo.util.ValueLabel;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("Assert")
public class ItemListFragment extends BaseFragment {
	String artistName;
	/**
	 * Static, so every instance and every re-created fragment shares one current view: items,
	 * path, page count, list type, scroll position, and the displayItems and headerItems lists
	 * used by the artist view.
	 */
	static final MusicListState musicState = new MusicListState();
	/**
	 * Snapshots of earlier views, pushed by pushState and popped by goBack; being static, the
	 * history survives the fragment being re-created.
	 */
	private static final Stack historyStack = new Stack();
	/**
	 * Only one of the two adapters is non-null at a time, because updateListView clears the other
	 * when it switches views; refreshAdapters notifies whichever one exists.
	 */
	private static MusicListAdapter musicAdapter = null;
	private static MusicHeaderAdapter headerAdapter = null;
	/**
	 * True once the artist view has copied its headers into displayItems and requested the first
	 * header; goBack and refreshCurrent clear it so the header walk starts again.
	 */
	private static boolean headersLoaded = false;
	/**
	 * Set in onResume when headerItems already holds songs, so updateListView reattaches the
	 * existing groups instead of appending musicItems to them a second time.
	 */
	static boolean restoreFromState = false;
	/**
	 * Created eagerly and returned by getInstance; the playback, binding and teardown methods take
	 * their activity from this instance rather than from this.
	 */
	static ItemListFragment instance = new ItemListFragment();
	/**
	 * Sent as the "source_type" extra when the upload screen is opened.
	 */
	static String sourceType = "music";
	/**
	 * Eight-thread pool used only by the two upload permission tasks; the list loaders use plain
	 * execute instead.
	 */
	private static ExecutorService loaderExecutor = Executors
			.newFixedThreadPool(8);
	IMusicPlayerService playerService;
	GlobalStateApplication appState;
	private String searchQuery;
	private TextView emptyText;
	LoadMoreList musicList;
	private ProgressBar progressBar;
	public Menu optionsMenu;
	private DownloadQueue mediaHelper;
	private TaskQueueDbHelper dbHelper;
	private SQLiteDatabase database;
	StickyListHeadersListView headerList;
	/**
	 * While both selectMode and allSelected are true, appendItems re-runs selectAll so that pages
	 * loaded later arrive already selected.
	 */
	boolean allSelected = false;
	boolean selectMode = false;
	/**
	 * Set by refreshCurrent so that the next showItems replaces the current view without pushing
	 * it onto the history.
	 */
	private boolean reloading = false;
	/**
	 * True while the artist view is shown; showItems then skips pushState, so the per-header loads
	 * do not each add a history entry.
	 */
	private boolean headerMode = false;
	/**
	 * Set by updateListView in the artist view so that the next setLoading(false) keeps the flat
	 * list hidden; setLoading consumes the flag.
	 */
	private boolean headerPending = false;
	/**
	 * These three lists are filled in step by collectSelected, so index i of each refers to the
	 * same song, and they are handed together to startQueueing.
	 */
	private ArrayList selectedIds = new ArrayList();
	private ArrayList selectedPaths = new ArrayList();
	private ArrayList selectedItems = new ArrayList();
	/**
	 * Position in displayItems of the artist header whose songs are being loaded or were loaded
	 * last.
	 */
	private int headerIndex = 0;
	/**
	 * Folder paths. removeLastPath drops the last one on back in folder views, the upload
	 * permission tasks use entry 0, and the whole list goes to the upload screen.
	 */
	ArrayList pathStack = new ArrayList();
	RemoteControlService remoteService = null;
	boolean remoteBound2 = false;
	private ServiceConnection musicConnection3;
	private ServiceConnection remoteConnection3;
	ActionMode actionMode = null;
	protected ActionMode.Callback actionModeCallback;
	private BroadcastReceiver receiver2;

	/**
	 * Each connection, the action-mode callback and the receiver keeps a reference to this
	 * fragment so that it can call back into it.
	 */
	public ItemListFragment() {
		musicConnection3 = new MusicFragmentServiceConnection(this);
		remoteConnection3 = new MusicFragmentPlayerConnection(this);
		actionModeCallback = new MusicActionModeCallback(this);
		receiver2 = new MusicFragmentMediaReceiver(this);
	}

	/**
	 * Requests the next page of 50, starting at the number of items already held, when fewer are
	 * held than currentPage. currentPage is compared with the item count, so it serves as the
	 * total that is available. For example, with 50 held and currentPage 120, a task is started
	 * with offset 50; with 120 held, the load-more indicator is simply stopped. With an empty list
	 * nothing happens, and the indicator is not reset.
	 */
	final void loadMore() {
		int heldCount = musicState.musicItems.size();
		if (heldCount == 0) {
			return;
		}
		if (heldCount < musicState.currentPage) {
			// An empty path marks a top-level list, so the task is built without a path argument.
			if (musicState.currentPath == "") {
				(new LoadItemsTask(this, 50, heldCount, musicState.listType))
						.execute(new Integer[0]);
				return;
			} else {
				(new LoadItemsTask(this, 50, heldCount, musicState.listType,
						musicState.currentPath)).execute(new Integer[0]);
				return;
			}
		} else {
			finishLoadMore();
			return;
		}
	}

	private void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false when no bar has been bound. Otherwise it returns View.isShown, which also
	 * requires every ancestor to be visible. goBack uses this to swallow back presses while a load
	 * is running.
	 */
	boolean isProgressShown() {
		boolean shown = true;
		if (progressBar == null) {
			shown = false;
		} else {
			if (!progressBar.isShown()) {
				return false;
			}
		}
		return shown;
	}

	private void finishLoadMore() {
		if (musicList != null) {
			musicList.onLoadMoreComplete();
		}
	}

	/**
	 * Copies the fields into a new object before pushing, because musicState itself is cleared and
	 * reused for the next view. An empty list is never recorded, so going back skips over empty
	 * views.
	 */
	private void pushState() {
		if (musicState.musicItems.size() > 0) {
			MusicListState state = new MusicListState();
			state.musicItems.addAll(musicState.musicItems);
			state.currentPath = musicState.currentPath;
			state.currentPage = musicState.currentPage;
			state.listType = musicState.listType;
			state.scrollPosition = musicState.scrollPosition;
			historyStack.push(state);
			return;
		} else {
			return;
		}
	}

	/**
	 * Callers must check that the stack is not empty first: the assert only runs when assertions
	 * are enabled, and pop throws EmptyStackException on an empty stack.
	 */
	private MusicListState popState() {
		assert (historyStack.size() > 0);
		return (MusicListState) historyStack.pop();
	}

	/**
	 * In folder views pathStack must hold at least one entry here, otherwise remove(-1) throws
	 * IndexOutOfBoundsException. Other view types leave the paths untouched.
	 */
	private void removeLastPath() {
		if (musicState.listType == MediaType.FOLDER
				|| musicState.listType == MediaType.INNERFOLDER) {

			pathStack.remove(pathStack.size() - 1);
		}
	}

	private void showNoResultDialog() {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.search_result_title)
				.setMessage(getString(R.string.no_search_file))
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new MusicFragmentCancelListener(
								this));
		builder.show();
	}

	/**
	 * The storage path is refreshed first so that the external-storage check reflects the current
	 * media state. Without external storage, the action mode is closed and a toast asks for a card
	 * instead of queueing.
	 */
	final void saveOrUpload() {
		mediaHelper.refreshStoragePath();
		if (mediaHelper.isExternalStorageUsed()) {
			collectSelected();
			saveSelection();
			return;
		} else {
			finishActionMode();
			showToast(getString(R.string.insert_sd_card_toast));
			return;
		}
	}

	/**
	 * If queueing throws, the error is only printed, and the action mode stays open with the
	 * selection intact.
	 */
	private void saveSelection() {
		try {
			mediaHelper.startQueueing(MediaType2.MUSIC, selectedItems,
					selectedIds, selectedPaths);
			finishActionMode();
			return;
		} catch (Exception exception) {
			System.err.println(exception.toString());
			return;
		}
	}

	/**
	 * Songs live in headerItems in the artist view and in musicItems otherwise. The lists are
	 * cleared first so that repeated calls do not build up duplicates.
	 */
	private void collectSelected() {
		selectedIds.clear();
		selectedPaths.clear();
		selectedItems.clear();
		if (musicState.listType == MediaType.INNERARTIST) {
			TransferState entry;
			for (Iterator iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					selectedIds.add(entry.getSessionId());
					selectedPaths.add(((MusicItem) entry).getFilePath());
					selectedItems.add((MusicItem) entry);
				}
			}
		} else {
			Iterator iterator = musicState.musicItems.iterator();
			TransferState entry;
			while (iterator.hasNext()) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					selectedIds.add(entry.getSessionId());
					selectedPaths.add(((MusicItem) entry).getFilePath());
					selectedItems.add((MusicItem) entry);
				}
			}
		}
	}

	/**
	 * Replaces the current playback with the selected songs. It clears the queue and cache, starts
	 * at index 0 with repeat on and shuffle off, and stores the cache directory path through
	 * setArtist, using the external cache when there is one. It then starts MusicService when no
	 * renderer controller is set, or RemoteControlService when one is, and opens the player
	 * screen. An empty selection still starts playback with a count of 0.
	 */
	final void playSelected() {
		ArrayList songs = new ArrayList();
		TransferState entry;
		Iterator iterator;
		if (musicState.listType == MediaType.INNERARTIST) {
			for (iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					songs.add((MusicItem) entry);
				}
			}

		} else {
			for (iterator = musicState.musicItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					songs.add((MusicItem) entry);
				}
			}

		}
		PlaybackQueue.getInstance().clearItems();
		DataCache.getInstance().clear();
		NowPlayingState.getInstance().setIndex(0);
		NowPlayingState.getInstance().setCount(songs.size());
		NowPlayingState.getInstance().setTotal(songs.size());
		NowPlayingState.getInstance().setPlayMode(musicState.listType);
		NowPlayingState.getInstance().setTitle(musicState.currentPath);
		if (getActivity().getExternalCacheDir() != null)
			NowPlayingState.getInstance().setArtist(
					getActivity().getExternalCacheDir().toString());
		else
			NowPlayingState.getInstance().setArtist(
					getActivity().getCacheDir().toString());

		NowPlayingState.getInstance().setShuffle(false);
		NowPlayingState.getInstance().setRepeat(true);
		NowPlayingState.getInstance().setItems(songs);
		NowPlayingState.getInstance().setOffset(0);
		NowPlayingState.getInstance().setAlbum("audio/mp3");
		// resetPlayback calls playerService directly, so the local service must already be bound
		// when a selection is played.
		resetPlayback();
		if (RendererManager.getInstance().getCurrentController() == null) {

			Intent intent = new Intent(instance.getActivity(), MusicService.class);
			instance.getActivity().startService(intent);

		} else {

			Intent intent = new Intent(instance.getActivity(),RemoteControlService.class);
			instance.getActivity().startService(intent);

		}
		finishActionMode();
		instance.getActivity().startActivity(new Intent(instance.getActivity(),MusicPlayActivity.class));
		MusicPlayActivity.exitRequested = false;
		return;
	} 

	/**
	 * When the player was exited, any existing local session is cleared first. For local playback,
	 * an existing session gets the songs appended; if there is no session and nothing is playing,
	 * a new queue is built as in playSelected but with repeat off, and the now-playing bar is
	 * shown. For a remote renderer, the songs are appended when its playlist is not empty;
	 * otherwise a new remote queue is started and the controller is switched to music. The toast
	 * is shown even when no branch ran.
	 */
	final void addToNowPlaying() {
		boolean playing;
		if (MusicPlayActivity.exitRequested) {
			try {
				playing = playerService.getSessionId() != 0;
				if (playing)
					playerService.clearPlaylist();
			} catch (RemoteException remoteexception) {
				remoteexception.printStackTrace();
			}
			MusicPlayActivity.exitRequested = false;
		}
		ArrayList songs = new ArrayList();
		TransferState entry;
		Iterator iterator;
		if (musicState.listType == MediaType.INNERARTIST) {
			for (iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					songs.add((MusicItem) entry);
				}
			}

		} else {
			for (iterator = musicState.musicItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					songs.add((MusicItem) entry);
				}
			}

		}
		try {
			View view;
			view = instance.getActivity().findViewById(R.id.nowplaying);
			GlobalStateApplication.currentActivity = instance.getActivity();
			if (RendererManager.getInstance().getCurrentController() == null
					&& playerService != null) {
				// Both halves of the condition require getSessionId() > 0, so any existing session
				// takes the append path whether or not it is playing.
				if (playerService.isPlaying()
						&& playerService.getSessionId() > 0
						|| !playerService.isPlaying()
						&& playerService.getSessionId() > 0) {
					try {
						playerService.appendPlaylist(songs);
					} catch (RemoteException remoteexception1) {
						remoteexception1.printStackTrace();
					}
				} else if (!playerService.isPlaying()
						&& playerService.getSessionId() == 0) {
					PlaybackQueue.getInstance().clearItems();
					DataCache.getInstance().clear();
					NowPlayingState.getInstance().setIndex(0);
					NowPlayingState.getInstance().setCount(songs.size());
					NowPlayingState.getInstance().setTotal(songs.size());
					NowPlayingState.getInstance().setPlayMode(musicState.listType);
					NowPlayingState.getInstance().setTitle(
							musicState.currentPath);
					if (getActivity().getExternalCacheDir() != null)
						NowPlayingState.getInstance()
								.setArtist(
										getActivity().getExternalCacheDir()
												.toString());
					else
						NowPlayingState.getInstance().setArtist(
										getActivity().getCacheDir()
												.toString());

					NowPlayingState.getInstance().setShuffle(false);
					NowPlayingState.getInstance().setRepeat(false);
					NowPlayingState.getInstance().setItems(songs);
					NowPlayingState.getInstance().setOffset(0);
					NowPlayingState.getInstance().setAlbum("audio/mp3");
					resetPlayback();
					
						if (RendererManager.getInstance().getCurrentController() == null) {
							Intent intent = new Intent(instance.getActivity(),MusicService.class);
							instance.getActivity().startService(intent);
						}
					finishActionMode();
					NowPlayingBar.showNowPlaying(getActivity());
					view.setVisibility(View.VISIBLE);
					// A click on the now-playing bar is routed to the listener, which holds this
					// fragment.
					view.setOnClickListener(new OpenPlayerClickListener(this));
				}
			} else if (RendererManager.getInstance().getCurrentController() != null
					&& remoteService != null)
				if (remoteService.getPlaylistSize() > 0)
					try {
						remoteService.appendToPlaylist(songs);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				else {
					PlaybackQueue.getInstance().clearItems();
					DataCache.getInstance().clear();
					NowPlayingState.getInstance().setIndex(0);
					NowPlayingState.getInstance().setCount(songs.size());
					NowPlayingState.getInstance().setTotal(songs.size());
					NowPlayingState.getInstance().setPlayMode(musicState.listType);
					NowPlayingState.getInstance().setTitle(
							musicState.currentPath);
					if (getActivity().getExternalCacheDir() != null)
						NowPlayingState.getInstance()
								.setArtist(
										getActivity().getExternalCacheDir()
												.toString());
					else
						NowPlayingState.getInstance().setArtist(
										getActivity().getCacheDir()
												.toString());

					NowPlayingState.getInstance().setShuffle(false);
					NowPlayingState.getInstance().setRepeat(false);
					NowPlayingState.getInstance().setItems(songs);
					NowPlayingState.getInstance().setOffset(0);
					NowPlayingState.getInstance().setAlbum("audio/mp3");
					resetPlayback();
					Intent intent = new Intent(instance.getActivity(),RemoteControlService.class);
					instance.getActivity().startService(intent);
					// The menu is refreshed after the media type changes so that it matches the
					// remote controller state.
					RendererManager.getInstance().getCurrentController().setMediaType(MediaType3.Music);
					MainActivity.instance.refreshMenu();
				}
		} catch (RemoteException remoteexception2) {
			remoteexception2.printStackTrace();
		}
		showAddedToast();
		return;
	}

	private void showAddedToast() {
		String message = getString(R.string.addListToNowPlayingToast);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * In the artist view, both the headers (through MediaItem.remote) and their songs are marked.
	 * Otherwise every MusicItem in musicItems is marked. Setting allSelected lets appendItems
	 * extend the selection to later pages.
	 */
	@SuppressWarnings("unchecked")
	final void selectAll() {
		allSelected = true;
		TransferState entry;
		Iterator iterator;
		if (musicState.listType == MediaType.INNERARTIST) {
			for (iterator = musicState.displayItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MediaItem) {
					((MediaItem) entry).remote = true;
				}
			}

			for (iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MusicItem) {
					((MusicItem) entry).selected = true;
				}
			}

		} else {
			for (iterator = musicState.musicItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MusicItem) {
					((MusicItem) entry).selected = true;
				}
			}
		}
		refreshAdapters();
		updateActionTitle();
	}

	@SuppressWarnings("unchecked")
	final void deselectAll() {
		allSelected = false;
		TransferState entry;
		Iterator iterator;
		if (musicState.listType == MediaType.INNERARTIST) {
			for (iterator = musicState.displayItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MediaItem) {
					((MediaItem) entry).remote = false;
				}
			}

			for (iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MusicItem) {
					((MusicItem) entry).selected = false;
				}
			}

		} else {
			for (iterator = musicState.musicItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MusicItem) {
					((MusicItem) entry).selected = false;
				}
			}
		}
		refreshAdapters();
		updateActionTitle();
	}

	/**
	 * Counts in the same list that collectSelected reads, so the number in the title matches what
	 * would be queued.
	 */
	final int getSelectedCount() {
		int selectedCount = 0;
		TransferState entry;
		Iterator iterator;
		if (musicState.listType == MediaType.INNERARTIST) {
			for (iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					selectedCount++;
				}
			}
		} else {
			for (iterator = musicState.musicItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if ((entry instanceof MusicItem) && ((MusicItem) entry).selected) {
					selectedCount++;
				}
			}
		}
		return selectedCount;
	}

	/**
	 * Returns true when every entry in musicItems is a MediaItem, and also when the list is empty
	 * (0 == 0); it does not look at selected flags. onPrepareOptionsMenu hides the select action
	 * in that case.
	 */
	final boolean isAllSelected() {
		return countFolders() == musicState.musicItems.size();
	}

	final int countFolders() {
		int folderCount = 0;
		for (Iterator iterator = musicState.musicItems.iterator(); iterator
				.hasNext();) {
			TransferState entry = (TransferState) iterator.next();
			folderCount = (entry instanceof MediaItem) ? folderCount + 1 : folderCount;
		}

		return folderCount;
	}

	/**
	 * Leaves select mode and clears both header and song marks, but does not update the
	 * action-mode title.
	 */
	final void clearSelection() {
		selectMode = false;
		allSelected = false;

		TransferState entry;
		Iterator iterator;
		if (musicState.listType == MediaType.INNERARTIST){
			for (iterator = musicState.displayItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MediaItem) {
					((MediaItem) entry).remote = false;
				}
			}
			for (iterator = musicState.headerItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MusicItem) {
					((MusicItem) entry).selected = false;
				}
			}
		} else {
			for (iterator = musicState.musicItems.iterator(); iterator
					.hasNext();) {
				entry = (TransferState) iterator.next();
				if (entry instanceof MusicItem) {
					((MusicItem) entry).selected = false;
				}
			}
		}
		refreshAdapters();
	}

	/**
	 * Sets both modes to 0 on the local service. A remote failure is printed and does not stop the
	 * caller.
	 */
	final void resetPlayback() {
		try {
			playerService.setShuffleMode(0);
			playerService.setRepeatMode(0);
		} catch (RemoteException remoteexception) {
			remoteexception.printStackTrace();
		}
	}

	/**
	 * Preselects the row that matches the current list type: 0 for songs, 1 for artist views, 2
	 * for folder views. Any other type, such as SEARCH, also falls back to 2.
	 */
	private void showSortDialog() {
		ValueLabel labels[] = new ValueLabel[] {
				new ValueLabel(getString(R.string.all),
						R.drawable.navigation_playlist),
				new ValueLabel(getString(R.string.artist),
						R.drawable.sorting_artist),
				new ValueLabel(getString(R.string.folder),
						R.drawable.sorting_folder) };
		DrawableArrayAdapter2 adapter = new DrawableArrayAdapter2(this, getActivity(),
				android.R.layout.select_dialog_singlechoice,
				android.R.id.text1, labels, labels);
		MediaType rawtype = getListType();
		int checkedIndex = 2;
		if (rawtype == MediaType.SONG) {
			checkedIndex = 0;
		} else if (rawtype == MediaType.ARTIST
				|| rawtype == MediaType.INNERARTIST) {
			checkedIndex = 1;
		} else if (rawtype == MediaType.FOLDER
				|| rawtype == MediaType.INNERFOLDER) {
			checkedIndex = 2;
		}
		(new android.app.AlertDialog.Builder(getActivity()))
				.setTitle(R.string.sorting)
				.setSingleChoiceItems(adapter, checkedIndex,
						new SortOptionClickListener(this)).show();
	}

	private void showSearchDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.search);
		EditText input = new EditText(getActivity());
		input.setHint(R.string.music);
		builder.setView(input);
		builder.setPositiveButton(R.string.search,
				new InputConfirmClickListener(this, input));
		builder.setNegativeButton(R.string.cancel, new MusicFragmentDismissListener(
						this));
		builder.show();
	}

	final void refreshAdapters() {
		if (musicAdapter != null) {
			musicAdapter.notifyDataSetChanged();
		}
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts the selected songs in headerItems whose getTotalBytes equals the item's; the running
	 * count is updated in the for header. For example, totals 2, 2, 3 with selected flags true,
	 * false, true and an item total of 2 give 1. An entry is cast to MusicItem only when its total
	 * matches.
	 */
	int countSelectedMatching(MusicItem item) {
		Iterator iterator = musicState.headerItems.iterator();
		TransferState entry;
		int count;
		for (count = 0; iterator.hasNext(); count = ((TransferState) entry)
				.getTotalBytes() != item.getTotalBytes() ? count
				: ((MusicItem) (entry)).selected ? count + 1 : count)
			entry = (TransferState) iterator.next();
		return count;
	}

	public static ItemListFragment getInstance() {
		return instance;
	}

	/**
	 * An empty page only stops the load-more indicator; a non-empty page is added after the
	 * current items.
	 */
	void appendItems(List list) {
		if (list.size() != 0) {
			musicState.musicItems.addAll(list);
			refreshAdapters();
			if (selectMode && allSelected) {
				selectAll();
			}
			finishLoadMore();
		} else {
			finishLoadMore();
		}
	}

	/**
	 * On a non-empty result, the previous view is pushed unless it was a search, the artist view,
	 * or a reload. The state is then replaced, the scroll is reset and the view is rebuilt. An
	 * empty search shows the no-result dialog and keeps the current list. Any other empty result
	 * replaces the state with an empty list but only notifies the adapters.
	 */
	final void showItems(List list, int currentPage, String currentPath, MediaType listType) {
		if (list.size() != 0) {
			if (!musicState.listType.equals(MediaType.SEARCH)
					&& !headerMode && !reloading) {

				pushState();
			}
			reloading = false;

			musicState.musicItems.clear();
			musicState.musicItems.addAll(list);
			musicState.currentPage = currentPage;
			musicState.currentPath = currentPath;
			musicState.listType = listType;
			musicState.scrollPosition = 0;
			updateListView();
			refreshAdapters();
			setLoading(false);
			return;

		} else if (listType == MediaType.SEARCH) {
			showNoResultDialog();
			setLoading(false);
			return;
		} else {
			musicState.musicItems.clear();
			musicState.musicItems.addAll(list);
			musicState.currentPage = currentPage;
			musicState.currentPath = currentPath;
			musicState.listType = listType;
			refreshAdapters();
			setLoading(false);
			return;
		}
	}

	/**
	 * Nothing happens until bindViews has found both the list and the bar. The raw values are
	 * View.GONE (8), View.VISIBLE (0) and View.INVISIBLE (4).
	 */
	void setLoading(boolean loading) {
		if (progressBar != null && musicList != null) {
			if (loading) {
				if (headerList != null) {
					headerList.setVisibility(8);
				}
				if (musicList != null) {
					musicList.setVisibility(8);
				}
				progressBar.setVisibility(0);
				return;
			}
			// In the artist view the progress bar stays up and the flat list stays hidden;
			// updateListView reveals the header list once the last header has loaded.
			if (headerPending) {

				if (musicList != null) {
					musicList.setVisibility(8);
				}
				headerPending = false;
				return;
			} else {
				progressBar.setVisibility(8);

				if (musicList != null) {
					musicList.setVisibility(0);
					return;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	void setFolderSelection(boolean selected) {
		TransferState entry;
		for (Iterator iterator = musicState.displayItems.iterator(); iterator
				.hasNext(); ) {
			entry = (TransferState) iterator
					.next();
			if (((MediaItem) entry).remote == selected) {
				for (Iterator iterator1 = musicState.headerItems
						.iterator(); iterator1.hasNext();) {
					TransferState entry1 = (TransferState) iterator1.next();
					if (entry1.getTotalBytes() == entry.getTotalBytes()) {
						((MusicItem) entry1).selected = selected;
					}
				}
			}

		}

		refreshAdapters();
		updateActionTitle();
	}

	/**
	 * In artist views the name is an artist or header title; otherwise it is treated as a folder
	 * path.
	 */
	final void loadByName(String name) {
		if (musicState.listType == MediaType.ARTIST
				|| musicState.listType == MediaType.INNERARTIST) {
			loadArtist(name);
		} else {
			loadFolder(name);
		}
	}

	/**
	 * The saved mode string must be exactly "Folder", "Artist" or "Song". Any other value starts
	 * no load, and the list stays empty.
	 */
	private void restoreLastMode() {
		if (appState.getText3().equals("Folder")) {
			musicState.listType = MediaType.FOLDER;
			loadFolders();
		} else if (appState.getText3().equals("Artist")) {
			musicState.listType = MediaType.ARTIST;
			loadArtists();
		} else if (appState.getText3().equals("Song")) {
			musicState.listType = MediaType.SONG;
			loadSongs();
		}
	}

	/**
	 * Counts UploadQueue rows for music whose status is SUCCESS; onResume reloads the current view
	 * when there are any.
	 */
	private boolean hasPendingUploads() {
		Cursor cursor = database.query("UploadQueue", null, (new StringBuilder())
				.append("status= '").append(UploadStatus.SUCCESS.name())
				.append("'").append("AND type= 'music'").toString(), null,
				null, null, null);
		int pendingCount = cursor.getCount();
		cursor.close();
		return pendingCount > 0;
	}

	/**
	 * Looked up in the activity rather than in this fragment's own view.
	 */
	private void bindViews() {
		musicList = (LoadMoreList) getActivity().findViewById(
				R.id.music_list);
		progressBar = (ProgressBar) getActivity().findViewById(
				R.id.music_progress);
	}

	final void invalidateActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}

	/**
	 * Reloads the current view with reloading set, so showItems does not add history. The artist
	 * view resets the header walk and reloads by artistName. A search is repeated with the stored
	 * raw query, which search encodes again.
	 */
	private void refreshCurrent() {
		reloading = true;
		if (musicState.listType == MediaType.SONG) {
			loadSongs();
			return;
		}
		if (musicState.listType == MediaType.FOLDER) {

			loadFolders();
			return;
		}
		if (musicState.listType == MediaType.ARTIST) {
			loadArtists();
			return;
		}
		if (musicState.listType == MediaType.INNERARTIST) {
			headersLoaded = false;
			restoreFromState = false;

			loadByName(artistName);
			return;
		}
		if (musicState.listType == MediaType.INNERFOLDER) {

			loadFolder(musicState.currentPath);
			return;
		}
		if (musicState.listType == MediaType.SEARCH) {
			search(searchQuery);
		}
	}

	/**
	 * Runs on loaderExecutor with the first folder path, so pathStack must not be empty; upload is
	 * offered only in folder contents.
	 */
	private void startFolderUpload() {
		(new CheckUploadPermissionTask(this)).executeOnExecutor(
				loaderExecutor, new String[] {
					(String) pathStack.get(0)
				});
	}

	private void startFileUpload() {
		(new CheckSharePermissionTask(this)).executeOnExecutor(
				loaderExecutor, new String[] {
					(String) pathStack.get(0)
				});
	}

	/**
	 * Does nothing unless the list is bound and the fragment is visible, so results that arrive
	 * while it is hidden are shown again from onResume.
	 */
	private void updateListView() {
		if (musicList != null && isVisible()) {
			if (musicState.listType == MediaType.INNERARTIST) {

				headerMode = true;
				// Artist view: songs of each artist header are loaded one header at a time.
				if (!headersLoaded) {
					// First pass: the entries of the first artist-view result become the headers
					// in displayItems, old songs are dropped, and the songs of header 0 are
					// requested. get(0) requires musicItems to be non-empty.
					TransferState item;
					headerIndex = 0;
					if (musicState.displayItems.size() > 0) {
						musicState.displayItems.clear();
					}
					if (musicState.headerItems.size() > 0) {
						musicState.headerItems.clear();
					}
					musicState.displayItems.addAll(musicState.musicItems);
					item = (TransferState) musicState.displayItems.get(0);
					if (item instanceof MediaItem) {
						((MediaItem) item).setBytesSent(0L);
						loadByName(((MediaItem) item).getTitle());
					}
					headersLoaded = true;
				} else if (headersLoaded && !restoreFromState) {
					// Later passes: musicItems holds the songs of header headerIndex. For example,
					// when header 0 returns 3 songs, headerItems grows from 0 to 3, the songs get
					// positions 1 to 3, group size 3 and tag 0, and then headerIndex becomes 1 and
					// header 1 is requested.
					int i = musicState.headerItems.size();
					musicState.headerItems.addAll(musicState.musicItems);
					for (int j = 0; j < musicState.musicItems.size(); j++) {
						TransferState entry2 = (TransferState) musicState.musicItems
								.get(j);
						if (entry2 instanceof MusicItem) {
							((MusicItem) entry2).setGroupIndex(j + 1);
						}
					}
					for (int k = i; k < musicState.headerItems.size(); k++) {
						TransferState entry1 = (TransferState) musicState.headerItems
								.get(k);
						entry1.setBytesSent(headerIndex);

                        if (entry1 instanceof MusicItem) {
                            ((MusicItem) entry1).setGroupSize(musicState.musicItems.size());
                        }
					}

					// The walk stops at the last header, so no further load is started once every
					// group has been filled.
					if (headerIndex < musicState.displayItems.size() - 1) {
						headerIndex++;
						
						TransferState entry = (TransferState) musicState.displayItems.get(headerIndex);
                        if (entry instanceof MediaItem) {
                            ((MediaItem) entry).setBytesSent(headerIndex);
                            loadByName(((MediaItem) entry).getTitle());
                        }    
					}
				}
				// Makes the setLoading(false) that follows showItems keep the flat list hidden.
				headerPending = true;
				if (musicList != null) {
					musicList.setVisibility(4);
				}
				// A new header adapter is built on every pass. The sticky list stays invisible
				// until headerIndex reaches the last header, then it is shown and the progress bar
				// is hidden.
				headerAdapter = new MusicHeaderAdapter(this, getActivity(), musicState);

				headerList = (StickyListHeadersListView) getActivity().findViewById(R.id.list_header);

				headerList.setAdapter(headerAdapter);
				headerList.setSelection(musicState.scrollPosition);
				musicAdapter = null;
				if (headerIndex == musicState.displayItems.size() - 1) {
					headerList.setVisibility(0);
					hideProgress();
				} else {
					headerList.setVisibility(4);
				}
			} else {

				// Flat views get a new adapter over musicItems and the listener that drives
				// loadMore.
				headerMode = false;

				musicAdapter = new MusicListAdapter(this, getActivity(), R.layout.music_list_item, musicState.musicItems);

				musicList.setAdapter(musicAdapter);

				musicList.setSelection(musicState.scrollPosition);

				musicList.setVisibility(0);

				if (headerList != null) {
					headerList.setVisibility(4);
				}
				headerAdapter = null;
				musicList.setOnLoadMoreListener(new MusicFragmentCallback(this));

			}

		}

	}

	/**
	 * Each loader shows the progress bar first, then requests the first page of 50 from offset 0.
	 */
	public void loadFolder(String folderPath) {
		setLoading(true);
		(new LoadItemsTask(this, 50, 0, MediaType.INNERFOLDER, folderPath))
				.execute(new Integer[0]);
	}

	@Override
	public void bindMusicService() {
		if (instance.getActivity() != null) {
			Intent intent = new Intent(instance.getActivity(), MusicService.class);
			// Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if it is not
			// running.
			instance.getActivity().bindService(intent, musicConnection3, 1);

		}
	}

	public void loadArtist(String artist) {

		setLoading(true);
		(new LoadItemsTask(this, 50, 0, MediaType.INNERARTIST, artist))
				.execute(new Integer[0]);
	}

	@Override
	public void bindRemoteService() {
		if (instance.getActivity() != null) {
			Intent intent = new Intent(instance.getActivity(),
					RemoteControlService.class);
			instance.getActivity().bindService(intent, remoteConnection3, 1);
		}
	}

	public MediaType getListType() {
		return musicState.listType;
	}

	/**
	 * The task receives the URL-encoded query, while the raw text is kept for refreshCurrent.
	 */
	public void search(String query) {
		setLoading(true);
		(new LoadItemsTask(this, 50, 0, MediaType.SEARCH,
				UrlUtils.encodeQueryValue(query))).execute(new Integer[0]);
		searchQuery = query;
	}

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true while a load is running, so back presses are swallowed. Otherwise it restores
	 * the newest snapshot and resets the header walk. It returns false when there is no history,
	 * so the caller can handle back itself. The last path is removed according to the view being
	 * left, before the pop.
	 */
	public boolean goBack() {
		boolean handled;
		if (isProgressShown()) {
			handled = true;
		} else {
			headersLoaded = false;
			restoreFromState = false;
			if (historyStack.size() > 0) {
				removeLastPath();
				musicState.musicItems.clear();
				musicState.displayItems.clear();
				musicState.headerItems.clear();
				MusicListState state = popState();
				musicState.musicItems.addAll(state.musicItems);
				musicState.currentPath = state.currentPath;
				musicState.currentPage = state.currentPage;
				musicState.listType = state.listType;
				musicState.scrollPosition = state.scrollPosition;
				updateListView();
				refreshAdapters();
				return true;
			} else {
				handled = false;
			}
		}
		return handled;
	}

	public void loadSongs() {
		setLoading(true);
		(new LoadItemsTask(this, 50, 0, MediaType.SONG)).execute(new Integer[0]);
	}

	public void loadArtists() {
		setLoading(true);
		(new LoadItemsTask(this, 50, 0, MediaType.ARTIST))
				.execute(new Integer[0]);
	}

	public void loadFolders() {
		setLoading(true);
		(new LoadItemsTask(this, 50, 0, MediaType.FOLDER))
				.execute(new Integer[0]);
	}

	/**
	 * Clears the data and history only; the adapters are not notified.
	 */
	public void clearAll() {
		musicState.musicItems.clear();
		historyStack.clear();
		musicState.currentPath = "";
		pathStack.clear();
	}

	protected void enableSelectMode() {
		selectMode = true;
		refreshAdapters();
	}

	protected void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * For 3 selected songs the title reads "3 " followed by the selected string.
	 */
	public void updateActionTitle() {
		int selectedCount = getSelectedCount();
		if (actionMode != null) {
			actionMode.invalidate();
			actionMode.setTitle((new StringBuilder()).append(selectedCount).append(" ")
					.append(getString(R.string.selected)).toString());
		}
	}

	/**
	 * Request code 0 is the upload screen opened from the options menu; the toast is shown only
	 * when a result intent came back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			switch (requestCode) {
			default:
				break;
			case 0:
				showToast(getString(R.string.start_upload_toast));
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		refreshAdapters();
		super.onConfigurationChanged(configuration);
	}

	/**
	 * The readable database is kept open for hasPendingUploads and closed through dbHelper in
	 * onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		mediaHelper = new DownloadQueue(getActivity());
		dbHelper = new TaskQueueDbHelper(getActivity());
		database = dbHelper.getReadableDatabase();
		appState = (GlobalStateApplication) getActivity()
				.getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		optionsMenu = menu;
		inflater.inflate(R.menu.nas_music, menu);
		super.onCreateOptionsMenu(menu, inflater);
		if (appState != null) {
			appState.setDevice(PageType.MusicFragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		return layoutinflater.inflate(R.layout.music_fragment, viewgroup,
				false);
	}

	@Override
	public void onDestroy() {
		if (remoteBound2) {
			instance.getActivity().unbindService(remoteConnection3);
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		case R.id.action_search:
			if (emptyText != null) {
				emptyText.setVisibility(View.INVISIBLE);
			}
			showSearchDialog();
			break;
			
		case R.id.action_sorting:
			if (emptyText != null) {
				emptyText.setVisibility(View.INVISIBLE);
			}
			showSortDialog();
			break;
			
		case R.id.action_refresh:
			if (emptyText != null) {
				emptyText.setVisibility(View.INVISIBLE);
			}
			// A refresh is ignored while the progress bar is visible, so loads do not overlap.
			if (!progressBar.isShown()) {
				refreshCurrent();
			}
			break;
			
		case R.id.action_select_item:
			getActivity().startActionMode(actionModeCallback);
			invalidateActionMode();
			break;
		// For model type "14", the upload screen opens when the revision is at most 50632 or the
		// firmware check passes; otherwise the folder upload permission check runs. Other models
		// take the folder check when the revision is above 50632 and the firmware check fails, and
		// the file share check in every other case.
		case R.id.action_upload:

			NasDevice device = AppSession.getCurrentDevice();
			int revision = Integer.parseInt(GlobalStateApplication.getRevision());
			boolean firmwareSupported = DeviceUtils
					.checkFirmware(AppSession.getCurrentDevice().getFirmwareVersion());
			if (device.getModelType().equals("14")) {
				if (revision <= 50632 || firmwareSupported) {
					Intent intent = new Intent(getActivity(),
							UploadMediaActivity.class);
					intent.putExtra("source_type", sourceType);
					intent.putStringArrayListExtra("path", pathStack);
					getParentFragment().startActivityForResult(
							intent, 0);
				} else {
					startFolderUpload();
				}
			} else if (revision > 50632 && !firmwareSupported) {
				startFolderUpload();
			} else {
				startFileUpload();
			}
			break;
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * unbindService throws when the service is not bound, so failures are only logged. The remote
	 * service stays bound until onDestroy.
	 */
	@Override
	public void onPause() {
		try {
			super.onPause();
			instance.getActivity().unbindService(musicConnection3);
		} catch (Error error) {
			System.out.println((new StringBuilder()).append("got ")
					.append(error)
					.append(" in onPause function in MusicFragment.java")
					.toString());
		} catch (Exception exception) {
			System.out.println((new StringBuilder()).append("got ")
					.append(exception)
					.append(" in onPause function in MusicFragment.java")
					.toString());
		}
	}

	/**
	 * Upload appears only inside folder contents; the select action is hidden whenever
	 * isAllSelected is true.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (menu.findItem(R.id.action_upload) != null) {
			if (musicState.listType == MediaType.INNERFOLDER) {
				menu.findItem(R.id.action_upload).setVisible(true);
			} else {
				menu.findItem(R.id.action_upload).setVisible(false);
			}
		}
		if (menu.findItem(R.id.action_select_item) != null) {
			if (isAllSelected()) {
				menu.findItem(R.id.action_select_item).setVisible(false);
			} else {
				menu.findItem(R.id.action_select_item).setVisible(true);
			}
		}
	}

	/**
	 * The views are bound first because updateListView and setLoading need them. restoreFromState
	 * is set when songs already exist, so the artist view is reattached rather than appended to.
	 * An empty list restores the last mode. Otherwise the current view is reloaded when upload
	 * rows exist and no load is running. Both services are bound again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		bindViews();

		if (musicState.headerItems.size() > 0) {
			restoreFromState = true;
		}
		emptyText = (TextView) getActivity().findViewById(R.id.default_music_textview);

		emptyText.setVisibility(View.INVISIBLE);
		
		updateListView();
		if (musicState.musicItems.size() <= 0) {
			restoreLastMode();
		} else {
			setLoading(false);
			if (!progressBar.isShown() && hasPendingUploads()) {
				refreshCurrent();
			}
		}
		refreshAdapters();
		bindMusicService();
		bindRemoteService();
		System.out.println("MusicFragment onResume");
	}

	/**
	 * The media-changed receiver is registered here and unregistered in onStop, so it receives
	 * broadcasts only while the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.ACTION_MEDIA_CHANGED);
		getActivity().registerReceiver(receiver2, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(receiver2);
	}
}
