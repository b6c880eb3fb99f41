/*
 * Binds the flat music list, where each entry is either a song (MusicItem) or a folder, artist or
 * album entry (MediaItem). Songs get album subtitles and selectable checkboxes; other entries show
 * a count subtitle that depends on the shared listType and never show a checkbox. Checked state is
 * read from musicState.musicItems at the same position, so that list must line up with the
 * adapter's items. Each bind attaches fresh click and long-click listeners carrying the bound
 * entry and position.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.MediaItem;
import com.welvozo.util.MediaType;
import com.welvozo.util.MusicItem;
import com.welvozo.util.TransferState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

public class MusicListAdapter
		extends ArrayAdapter<TransferState> {
	private FragmentActivity activity;
	List items;
	private LayoutInflater inflater;
	final ItemListFragment fragment;

	public MusicListAdapter(ItemListFragment fragment, FragmentActivity activity,
			int textViewResourceId, List objects) {
		super(activity, textViewResourceId, objects);
		this.fragment = fragment;
		this.activity = activity;
		// Keeps the same list object handed to ArrayAdapter, so both see the same entries.
		items = objects;
		inflater = this.activity.getLayoutInflater();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MusicListViewHolder holder;
		final TransferState temp = (TransferState) items.get(position);
		boolean isFolder = false;
		if (fragment.musicList != null) {
			ItemListFragment.musicState.scrollPosition = fragment.musicList.getFirstVisiblePosition();
		}
		if (convertView == null) {
			// Inflated with no parent, so the layout's own root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.music_list_item,
					null);
			holder = new MusicListViewHolder(this);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.music_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.music_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.music_subtitle);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (MusicListViewHolder) convertView.getTag();
		}
		if (fragment.selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		holder.checkBox.setTag(position);
		if (ItemListFragment.musicState.musicItems.get(position) instanceof MusicItem) {
			if (((MusicItem) ItemListFragment.musicState.musicItems
					.get(position)).selected) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		// An empty getMessage means no artwork: songs get the default music icon, other entries a
		// folder icon; otherwise the value is loaded by ImageLoader as an image URI.
		if (temp.getMessage().equals("")) {
			if (temp instanceof MusicItem) {
				holder.icon.setImageResource(R.drawable.default_music);
			} else {
				holder.icon.setImageResource(R.drawable.sorting_folder);
			}
		} else {
			ImageLoader.getInstance().displayImage(temp.getMessage(),
					holder.icon, GlobalStateApplication.getDefaultMusicOptions());
		}
		holder.title.setText(temp.getSessionId());
		if (temp instanceof MusicItem) {
			holder.subtitle.setText(((MusicItem) temp).getAlbum());
		} else if (temp instanceof MediaItem) {
			if (ItemListFragment.musicState.listType == MediaType.ARTIST) {
				// E.g. if getMediaType gives 4, an artist row reads "4 " followed by the albums
				// string; folder lists use the items string and other list types leave the
				// subtitle blank.
				holder.subtitle.setText(((MediaItem) temp).getMediaType() + " "
						+ fragment.getString(R.string.albums));
			} else if (ItemListFragment.musicState.listType == MediaType.FOLDER
					|| ItemListFragment.musicState.listType == MediaType.INNERFOLDER) {
				holder.subtitle.setText(((MediaItem) temp).getMediaType() + " "
						+ fragment.getString(R.string.items));
			} else {
				holder.subtitle.setText("");
			}
		}
		// This runs after the select-mode visibility above so that non-song rows stay without a
		// checkbox even in select mode.
		if (temp instanceof MediaItem) {
			isFolder = true;
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		//Register the convertView clickListener
		convertView.setClickable(true);
		convertView.setOnClickListener(new MusicListItemClickListener(this, isFolder, temp, position));
		convertView.setOnLongClickListener(new MusicListItemLongClickListener(this));
		return convertView;
	}
}
