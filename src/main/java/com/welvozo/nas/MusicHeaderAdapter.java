/*
 * Binds the sticky-header music list: rows come from the state's headerItems, and each row's
 * getTotalBytes value serves both as its header id and as the index of its header entry in
 * displayItems, so consecutive rows with the same value share one header. Song rows show track,
 * name and duration; headers show album, song count, artwork and a checkbox mirroring the entry's
 * remote flag. Every bind attaches new click, long-click and touch listeners that read and change
 * these same lists.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.MediaItem;
import com.welvozo.util.MusicItem;
import com.welvozo.util.TransferState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MusicHeaderAdapter
		extends BaseAdapter
		implements StickyListHeadersAdapter {
	private LayoutInflater inflater;
	List items;
	List headers;
	final ItemListFragment fragment;

	public MusicHeaderAdapter(ItemListFragment fragment, Context context,
			MusicListState listState) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		// Both lists are held by reference, so changes made through the list state show up on the
		// next redraw.
		items = listState.headerItems;
		headers = listState.displayItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items the passed-in view is returned unchanged.
		if (items.size() > 0) {
			if (fragment.headerList != null) {
				// Each bind stores the list's first visible row in the shared music state.
				ItemListFragment.musicState.scrollPosition = fragment.headerList
						.getFirstVisiblePosition();
			}
			final TransferState temp = (TransferState) items.get(position);
			final MusicHeaderListItemViewHolder holder = new MusicHeaderListItemViewHolder(
					this);
			// convertView is ignored; a fresh row with a new holder is inflated on every call.
			convertView = inflater.inflate(R.layout.music_header_list_item,
					parent, false);
			holder.title = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.duration = (TextView) convertView
					.findViewById(R.id.song_duration);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.headerList_checkBox1);
			convertView.setTag(holder);
			if (fragment.selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			holder.checkBox.setTag(position);
			if (items.get(position) instanceof MusicItem) {
				if (((MusicItem) items.get(position)).selected) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}
			if (temp instanceof MusicItem) {
				// The title is a space, the track number, three spaces and the name; e.g. track 3
				// named "Intro" gives " 3   Intro".
				holder.title.setText(" " + ((MusicItem) temp).getTrackNumber()
						+ "   " + temp.getSessionId());
				holder.duration.setText(""
						+ ((MusicItem) temp).getDuration());
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new MusicHeaderItemClickListener(this, position));
			convertView.setOnLongClickListener(new MusicHeaderItemLongClickListener(this));
		}
		return convertView;
	}

	// The header id is the index of the album entry in the headers list
	@Override
	public long getHeaderId(int position) {
		// For example a row whose getTotalBytes is 2 gets header id 2 and is drawn under
		// displayItems entry 2; an empty list yields 0.
		return (items.size() > 0 ? ((TransferState) items
				.get(position)).getTotalBytes() : 0);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final MusicHeaderViewHolder holder;
		// Header views are reused through the holder stored as the view tag.
		if (convertView == null) {
			holder = new MusicHeaderViewHolder(this);
			convertView = inflater.inflate(R.layout.music_header, parent,
					false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.header_music_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.album_name);
			holder.count = (TextView) convertView
					.findViewById(R.id.songs_count);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.header_checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (MusicHeaderViewHolder) convertView.getTag();
		}
		if (fragment.selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		holder.checkBox.setTag(position);
		// The checkbox is set only when the header entry is a MediaItem, so a reused view
		// otherwise keeps its earlier checked state.
		if (headers.get((int) ((TransferState) items
				.get(position)).getTotalBytes()) instanceof MediaItem) {
			if (((MediaItem) headers.get((int) ((TransferState) items
					.get(position)).getTotalBytes())).remote) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		if (items.get(position) instanceof MusicItem) {
			holder.title.setText(((MusicItem) items
					.get(position)).getAlbum());
			// Only MusicItem rows set the album title and song count. Other rows clear them.
			holder.count.setText(((MusicItem) items
					.get(position)).getSongCount()
					+ " " + fragment.getString(R.string.songs));
		} else {
			holder.title.setText("");
			holder.count.setText("");
		}
		// An empty getMessage means no artwork, giving the default song icon or a folder icon; any
		// other value is handed to ImageLoader as the image URI.
		if (((TransferState) items.get(position)).getMessage().equals("")) {
			if (items.get(position) instanceof MusicItem) {
				holder.icon.setImageResource(R.drawable.default_music);
			} else {
				holder.icon.setImageResource(R.drawable.sorting_folder);
			}
		} else {
			ImageLoader.getInstance().displayImage(
					((TransferState) items.get(position)).getMessage(),
					holder.icon, GlobalStateApplication.getDefaultMusicOptions());
		}
		//Register the convertView clickListener
		convertView.setClickable(true);
		// Header taps are handled by a touch listener that returns false, so the long-click
		// listener below still receives long presses.
		convertView.setOnTouchListener(new MusicHeaderTouchListener(this, position));
		convertView.setOnLongClickListener(new MusicHeaderLongClickListener(this));
		return convertView;
	}
}
