/*
 * Binds each MediaItem3 in the video list to a row view for AppContext, and uses each bind to keep
 * the fragment's shared state current. Every getView call records the list's first visible
 * position in AppContext.listState and toggles the empty text. Outside a search, it also pushes
 * that position onto the fragment's state stack. Rows reuse their views through an ItemViewHolder
 * stored as the view's tag, and the check box follows the fragment's selectionMode and each item's
 * enabled flag.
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

import com.welvozo.util.MediaItem3;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FileListHolder extends ArrayAdapter {
	final AppContext fragment;
	private FragmentActivity activity;
	/**
	 * The same list object the adapter was built with; reassigning the fragment's videos does not
	 * update it.
	 */
	ArrayList videos;
	private LayoutInflater inflater;

	public FileListHolder(AppContext fragment, FragmentActivity activity, int resourceId, ArrayList videos) {
		super(activity, resourceId, videos);

		this.fragment = fragment;
		this.activity = activity; 
		this.videos = videos;
		this.inflater = this.activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ItemViewHolder holder = null;
		MediaItem3 item = (MediaItem3)this.videos.get(position);

		// Sampled on each row draw, so the value tracks scrolling and is what bindAdapter
		// restores.
		if (this.fragment.listView != null)
			AppContext.listState.count = this.fragment.listView.getFirstVisiblePosition();

		if (this.videos.size() > 0) {
			this.fragment.emptyView.setVisibility(View.INVISIBLE);
		} else {
			this.fragment.emptyView.setVisibility(View.VISIBLE);
		}

		if (!(this.fragment.searching)) {
			// Saves the position only while the full list is shown, for exitSearch to restore.
			this.fragment.pushListState();
		}

		// A null view means no recycled row, so the layout is inflated and its child views are
		// cached in a holder.
		if (view == null) {
			view = this.inflater.inflate(R.layout.video_list_item, null);
			holder = new ItemViewHolder(this);
			holder.nameText = (TextView) view.findViewById(R.id.video_title);
			holder.detailText = (TextView) view.findViewById(R.id.video_subtitle);
			holder.thumbnail = (ImageView) view.findViewById(R.id.video_icon);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}

		if (this.fragment.selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		holder.checkBox.setTag(position);

		// The checked state is set on every bind, because a recycled view may still show the
		// previous item's state.
		if (((MediaItem3) this.fragment.videos.get(position)).enabled) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Container rows show getAlbum() with the localized items word and pass an empty image
		// URI, so the group display options decide the picture. They never show a check box, even
		// in selection mode.
		if (item.isContainer()) {
			holder.detailText.setText(item.getAlbum() + " " + fragment.getString(R.string.items));
			ImageLoader.getInstance().displayImage("", holder.thumbnail, GlobalStateApplication.getDefaultVideoGroupOptions());
			holder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			holder.detailText.setText(item.getArtist());
			ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), holder.thumbnail, GlobalStateApplication.getDefaultVideoOptions());
		}

		holder.nameText.setText(item.getId());
		view.setClickable(true);
		// Listeners are replaced on each bind, because a recycled view now stands for a different
		// position and item.
		view.setOnClickListener(new FileItemClickListener2(this, position, item));
		view.setOnLongClickListener(new FileItemLongClickListener2(this));
		return view;
	}
}
