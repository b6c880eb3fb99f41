/*
 * Handles a tap on a row of the flat music list in one of three ways: a folder entry opens that
 * folder unless action mode is on, a song in action mode toggles its selected flag, and any other
 * song tap builds a queue from the list's songs and starts local or remote playback with the
 * player screen.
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

class MusicListItemClickListener implements View.OnClickListener {

	final MusicListAdapter adapter;
	final boolean isFolder;
	final TransferState item;
	final int position;

	MusicListItemClickListener(MusicListAdapter adapter, boolean isFolder, TransferState item, int position) {
		this.adapter = adapter;
		this.isFolder = isFolder;
		this.item = item;
		this.position = position;
	}

	public void onClick(View view) {
		if (isFolder) {
			if (adapter.fragment.actionMode != null) {
				return;
			}
			// The entry's session id is pushed onto the path stack and its title becomes the
			// artist name before loadFolder uses that title.
			adapter.fragment.pathStack.add(item.getSessionId());
			adapter.fragment.artistName = ((MediaItem)item).getTitle();
			adapter.fragment.loadFolder(((MediaItem)item).getTitle());
		} else if (adapter.fragment.actionMode != null) {
			MusicListViewHolder holder = (MusicListViewHolder) view
					.getTag();
			// Selection is toggled on the shared musicState.musicItems entry at this position;
			// only the action title is refreshed afterwards.
			if (((MusicItem) ItemListFragment.musicState.musicItems
					.get(position)).selected) {
				((MusicItem) ItemListFragment.musicState.musicItems
						.get(position)).selected = false;
				holder.checkBox.setChecked(false);
			} else {
				((MusicItem) ItemListFragment.musicState.musicItems
						.get(position)).selected = true;
				holder.checkBox.setChecked(true);
			}
			adapter.fragment.updateActionTitle();
		} else {
			ArrayList<MusicItem> musicItemList = new ArrayList<MusicItem>();
			// The shared folders list is rebuilt from the non-song entries, each of which must be
			// a MediaItem.
			if (ItemListFragment.musicState.folders.size() > 0) {
				ItemListFragment.musicState.folders.clear();
			}
			for (TransferState item: (List<TransferState>)adapter.items) {
				if (item instanceof MusicItem) {
					musicItemList.add((MusicItem) item);
				} else {
					ItemListFragment.musicState.folders.add((MediaItem) item);
				}
			}
			// Unlike the header list, the offset uses the size of musicState.musicItems: with 6
			// entries there and 4 songs collected, offset is 2, so tapping position 4 plays index
			// 2.
			int offset = ItemListFragment.musicState.musicItems.size()
					- musicItemList.size();
			PlaybackQueue.getInstance().clearItems();
			DataCache.getInstance().reset();
			NowPlayingState.getInstance().setIndex(position - offset);
			NowPlayingState.getInstance().setCount(ItemListFragment.musicState.currentPage);
			NowPlayingState.getInstance().setTotal(ItemListFragment.musicState.musicItems.size());
			NowPlayingState.getInstance().setPlayMode(ItemListFragment.musicState.listType);
			NowPlayingState.getInstance().setTitle(ItemListFragment.musicState.currentPath);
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
			// MusicService plays locally when no renderer controller is set; otherwise
			// RemoteControlService is started instead.
			if (RendererManager.getInstance().getCurrentController() == null) {
				Intent serviceIntent = new Intent(
						ItemListFragment.instance.getActivity(),
						MusicService.class);
				ItemListFragment.instance.getActivity().startService(serviceIntent);
			} else {
				Intent serviceIntent = new Intent(
						ItemListFragment.instance.getActivity(),
						RemoteControlService.class);
				ItemListFragment.instance.getActivity().startService(serviceIntent);
			}
			ItemListFragment.instance.getActivity().startActivity(new Intent(
					ItemListFragment.instance.getActivity(), MusicPlayActivity.class));
		}
		// Runs whenever action mode is off here, so every folder open and playback start clears
		// the player's restore flag.
		if (adapter.fragment.actionMode == null) {
			MusicPlayActivity.restoreState = false;
		}
	}

}
