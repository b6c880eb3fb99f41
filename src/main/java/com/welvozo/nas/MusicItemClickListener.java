/*
 * Handles a tap on one row of the downloaded music list, bound to that row's adapter and position.
 * While the fragment's action mode is active, the tap toggles the item's selected flag and
 * checkbox and updates the title. Otherwise it loads the whole list into the shared
 * NowPlayingState singleton, starts a local or remote playback service and opens the player
 * screen.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.DataCache;
import com.welvozo.util.MediaType;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;

import java.util.ArrayList;

class MusicItemClickListener implements View.OnClickListener {
	final MusicListAdapter3 adapter;
	final int position;

	MusicItemClickListener(final MusicListAdapter3 adapt,
			final int pos) {
		adapter = adapt;
		position = pos;
	}

	@Override
	public void onClick(final View view) {

		// Check to see if we need to bother selecting the item
		if (adapter.fragment.actionMode != null) {
			// The row's tag is the view holder that the adapter's getView attached.
			final MusicItemViewHolder tag = (MusicItemViewHolder) view
					.getTag();

			if (((MusicItem) adapter.items.get(position)).selected) {
				((MusicItem) adapter.items.get(position)).selected = false;
				tag.checkBox.setChecked(false);
			} else {
				((MusicItem) adapter.items.get(position)).selected = true;
				tag.checkBox.setChecked(true);
			}

			adapter.fragment.updateActionTitle();
		} else {
			// Flags the fragment when playback starts from search results.
			if (adapter.fragment.searchActive
					&& adapter.fragment.actionMode == null)
				adapter.fragment.pendingRestore = true;

			// Copies the raw adapter list into a typed list; every element must be a MusicItem or
			// the cast throws.
			final ArrayList<MusicItem> mlist = new ArrayList<MusicItem>();

			for (Object mitem : adapter.items)
				mlist.add((MusicItem) mitem);

			PlaybackQueue.getInstance().clearItems();

			DataCache.getInstance().clear();

			// For a tap on position 2 of a 10-item list, index becomes 2 and count and total both
			// become 10.
			NowPlayingState.getInstance().setIndex(position);
			NowPlayingState.getInstance().setCount(adapter.items.size());
			NowPlayingState.getInstance().setTotal(adapter.items.size());
			NowPlayingState.getInstance().setPlayMode(
					(MediaType) null);
			NowPlayingState.getInstance().setTitle("");

			// The artist field receives a cache directory path: the external cache when available,
			// otherwise internal storage's cache directory.
			if (adapter.fragment.getActivity().getExternalCacheDir() != null) {
				NowPlayingState.getInstance().setArtist(
						adapter.fragment.getActivity().getExternalCacheDir()
								.toString());
			} else {
				NowPlayingState.getInstance().setArtist(
						adapter.fragment.getActivity().getCacheDir().toString());
			}

			NowPlayingState.getInstance().setShuffle(true);
			NowPlayingState.getInstance().setRepeat(true);
			NowPlayingState.getInstance().setItems(mlist);
			NowPlayingState.getInstance().setOffset(0);
			NowPlayingState.getInstance().setAlbum("audio/mp3");
			adapter.fragment.resetPlayback();

			// With no renderer controller selected, the local MusicService plays; otherwise
			// RemoteControlService starts, told through the who_start extra that the downloaded
			// music page started it.
			if (RendererManager.getInstance().getCurrentController() == null) {
				Intent intent = new Intent(
						FirstTabFragment.instance.getActivity(),
						MusicService.class);
				FirstTabFragment.instance.getActivity().startService(intent);
			} else {
				Intent intent = new Intent(
						FirstTabFragment.instance.getActivity(),
						RemoteControlService.class);
				intent.putExtra("who_start",
						PageType.Downloaded_MusicFragment.toString());
				FirstTabFragment.instance.getActivity().startService(intent);
			}

			adapter.fragment.getActivity().startActivity(
					new Intent(adapter.fragment.getActivity(),
							MusicPlayActivity.class));

			if (adapter.fragment.actionMode == null)
				MusicPlayActivity.exitRequested = false;
			
		}
	}
}
