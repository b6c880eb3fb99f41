/*
 * Handles a tap on a song row of the sticky-header list. In action mode it toggles the song's
 * selected flag and checks or unchecks the album header when the count of selected songs reaches
 * or leaves the album's song count; otherwise it hands all songs in the list to the shared
 * now-playing state and starts either the local or the remote playback service plus the player
 * screen.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.DataCache;
import com.welvozo.util.MediaItem;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;
import com.welvozo.util.TransferState;

import java.util.ArrayList;
import java.util.List;

class MusicHeaderItemClickListener implements View.OnClickListener {

	final MusicHeaderAdapter adapter;
	final int position;

	MusicHeaderItemClickListener(MusicHeaderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View view) {
		if (adapter.fragment.actionMode != null) {
			// Non-song rows cannot be selected.
			if (!(adapter.items.get(position) instanceof MusicItem)) {
				return;
			}
			MusicHeaderListItemViewHolder holder = (MusicHeaderListItemViewHolder) view
					.getTag();
			if (((MusicItem) adapter.items.get(position)).selected) {
				((MusicItem) adapter.items.get(position)).selected = false;
				holder.checkBox.setChecked(false);
				// Checked after clearing the flag: e.g. with getSongCount 3 and
				// countSelectedMatching now 2, every header entry with the same getTotalBytes key
				// loses its remote flag.
				if (((MusicItem) adapter.items.get(position)).getSongCount() != adapter.fragment.countSelectedMatching(((MusicItem) adapter.items
						.get(position)))) {
					for (TransferState item: (List<TransferState>)adapter.headers) {
						if (item.getTotalBytes() == ((MusicItem) (adapter.items
								.get(position))).getTotalBytes()) {
							((MediaItem)item).remote = false;
						}
					}
				}
			} else {
				((MusicItem) adapter.items.get(position)).selected = true;
				holder.checkBox.setChecked(true);
				// Checked after setting the flag: when countSelectedMatching equals getSongCount,
				// e.g. 3 of 3, the matching header entries are marked remote, which checks the
				// header box on redraw.
				if (((MusicItem) adapter.items.get(position)).getSongCount() == adapter.fragment.countSelectedMatching(((MusicItem) adapter.items
						.get(position)))) {
					for (TransferState item: (List<TransferState>)adapter.headers) {
						if (item.getTotalBytes() == ((MusicItem) (adapter.items
								.get(position))).getTotalBytes()) {
							((MediaItem)item).remote = true;
						}
					}
				}
			}
			adapter.fragment.refreshAdapters();
			adapter.fragment.updateActionTitle();
		} else {
			ItemListFragment.restoreFromState = true;
			ArrayList<MusicItem> musicItemList = new ArrayList<MusicItem>();
			for (TransferState item: (List<TransferState>)adapter.items) {
				if (item instanceof MusicItem) {
					musicItemList.add((MusicItem) item);
				}
			}
			// offset counts non-song entries, so the playback index is right when they all precede
			// the songs: with 5 entries of which the first 2 are not songs, position 3 gives index
			// 1.
			int offset = adapter.items.size() - musicItemList.size();
			PlaybackQueue.getInstance().clearItems();
			DataCache.getInstance().reset();
			NowPlayingState.getInstance().setIndex(position - offset);
			NowPlayingState.getInstance().setCount(ItemListFragment.musicState.currentPage);
			NowPlayingState.getInstance().setTotal(ItemListFragment.musicState.musicItems.size());
			NowPlayingState.getInstance().setPlayMode(ItemListFragment.musicState.listType);
			NowPlayingState.getInstance().setTitle(ItemListFragment.musicState.currentPath);
			// The cache path goes to setArtist, using external cache storage when available and
			// internal cache otherwise.
			if (adapter.fragment.getActivity().getExternalCacheDir() != null) {
				NowPlayingState.getInstance().setArtist(
						adapter.fragment.getActivity().getExternalCacheDir()
								.toString());
			} else {
				NowPlayingState.getInstance().setArtist(
						adapter.fragment.getActivity().getCacheDir()
								.toString());
			}
			NowPlayingState.getInstance().setShuffle(false);
			NowPlayingState.getInstance().setRepeat(true);
			NowPlayingState.getInstance().setItems(musicItemList);
			NowPlayingState.getInstance().setOffset(0);
			NowPlayingState.getInstance().setAlbum("audio/mp3");
			adapter.fragment.resetPlayback();
			// With no current renderer controller playback runs in MusicService; otherwise
			// RemoteControlService is started instead.
			if (RendererManager.getInstance().getCurrentController() == null) {
				Intent serviceIntent = new Intent(ItemListFragment.instance.getActivity(),
						MusicService.class);
				ItemListFragment.instance.getActivity().startService(serviceIntent);
			} else {
				Intent serviceIntent = new Intent(ItemListFragment.instance.getActivity(),
						RemoteControlService.class);
				ItemListFragment.instance.getActivity().startService(serviceIntent);
			}
			ItemListFragment.instance.getActivity().startActivity(new Intent(
					ItemListFragment.instance.getActivity(), MusicPlayActivity.class));
		}
		// Runs whenever action mode is off at this point, which includes every playback start.
		if (adapter.fragment.actionMode == null) {
			MusicPlayActivity.restoreState = false;
		}
	}

}
