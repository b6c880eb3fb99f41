/*
 * Binds MusicItem objects to rows of the downloaded music list for its owning FirstTabFragment.
 * Each getView call also updates fragment state: it records the list's first visible position,
 * toggles the empty-list text and, outside search, calls pushPosition. Rows are recycled through a
 * MusicItemViewHolder kept in the view's tag, and new tap and long-press listeners are attached on
 * every bind.
 */
package com.welvozo.nas;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.MusicItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

public class MusicListAdapter3 extends ArrayAdapter {
	final FirstTabFragment fragment;

	/**
	 * This is the same list passed to the ArrayAdapter superclass, and the click listeners read it
	 * directly.
	 */
	List items;

	private LayoutInflater inflater;

	public MusicListAdapter3(FirstTabFragment frag, FragmentActivity act,
			int textViewResourceId, List objects) {
		super(act, textViewResourceId, objects);

		fragment = frag;
		items = objects;
		inflater = act.getLayoutInflater();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		MusicItem item = (MusicItem) items.get(position);

		// Runs on every row bind, so the stored index follows scrolling.
		if (fragment.listView != null)
			FirstTabFragment.listPosition.index = fragment.listView.getFirstVisiblePosition();

		MusicItemViewHolder holder;
		if (items.size() > 0)
			fragment.defaultMusicText.setVisibility(View.INVISIBLE);
		else
			fragment.defaultMusicText.setVisibility(View.VISIBLE);

		if (!fragment.searchActive)
			fragment.pushPosition();

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.music_list_item, null);

			holder = new MusicItemViewHolder(fragment);
			holder.icon = (ImageView) convertView.findViewById(R.id.music_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.music_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.music_subtitle);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			convertView.setTag(holder);

		} else {

			holder = (MusicItemViewHolder) convertView.getTag();

		}

		// Checkboxes show only while the fragment's allSelected flag is set; INVISIBLE keeps their
		// space, so row layout does not shift.
		if (fragment.allSelected)
			holder.checkBox.setVisibility(View.VISIBLE);
		else
			holder.checkBox.setVisibility(View.INVISIBLE);

		// Tags the checkbox with the position it shows now, since a recycled row may have shown
		// another position before.
		holder.checkBox.setTag(Integer.valueOf(position));

		if (item.selected)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		// Loads image asynchronously, in background
		ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon,
				GlobalStateApplication.getDefaultMusicOptions());
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getSubtitle());

		convertView.setClickable(true);
		// Listeners are recreated on each bind because a recycled view may now show a different
		// position.
		convertView.setOnClickListener(new MusicItemClickListener(this,
				position));
		convertView.setOnLongClickListener(new MusicItemLongClickListener(this));

		return convertView;
	}

}
