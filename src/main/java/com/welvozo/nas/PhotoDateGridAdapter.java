/*
 * Binds the photo date grid, with a sticky header row for each month. getHeaderId gives every
 * photo in the same month the same numeric id, so the grid groups them under one header, and
 * getHeaderView labels that header with the month name. getView reuses cells through
 * DateGridHolder, reflects each photo's selected flag from photoSource, and installs fresh date
 * click and long-click listeners on every bind. The superclass and getView both read
 * photoSource.items, so positions match.
 */
package com.welvozo.nas;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.PhotoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;
import com.zyxel.zCloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoDateGridAdapter extends StickyGridHeadersSimpleArrayAdapter {
	private FragmentActivity activity;
	NasListState photoSource;
	private LayoutInflater inflater;
	private int layoutRes;
	final NasFileBrowser fragment;

	public PhotoDateGridAdapter(NasFileBrowser browser,
			FragmentActivity activity, NasListState photoSource,
			int dateLabelRes, int photoRes) {
		super(activity, photoSource.items, dateLabelRes, photoRes);
		fragment = browser;
		this.activity = activity;
		this.photoSource = photoSource;
		inflater = this.activity.getLayoutInflater();
		layoutRes = dateLabelRes;
	}

	@Override
	public long getHeaderId(int position) {
		// A photo dated March 2014 formats to "201403" and parses to 201403. Locale.US keeps the
		// digits parseable, and getDateValue must be non-null or format throws.
		PhotoItem photoItem = (PhotoItem) getItem(position);
		Date date = photoItem.getDateValue();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM", Locale.US);
		return Integer.parseInt(df.format(date));
	}

	// gen header row
	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup parent) {
		TextView headerText;
		if (convertView == null) {
			// Colors are applied only when a header is inflated; recycled headers keep them and
			// only get new text.
			convertView = inflater.inflate(layoutRes, parent, false);
			headerText = (TextView) convertView
					.findViewById(android.R.id.text1);
			headerText.setTextColor(activity.getResources().getColor(
					R.color.zyxel_blue));
			headerText.setBackgroundResource(R.color.group_bar_blue);
			convertView.setTag(headerText);
		} else {
			headerText = (TextView) convertView.getTag();
		}

		PhotoItem photoItem = (PhotoItem) getItem(position);
		Date date = photoItem.getDateValue();
		// The label has the same month granularity as the header id, for example "Mar 2014", with
		// English month names whatever the device locale.
		SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.US);
		headerText.setText(df.format(date));

		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DateGridHolder holder;
		final PhotoItem photoItemInPosition = (PhotoItem) photoSource.items.get(position);

		if (fragment.photoGrid != null) {
			// Records the first visible cell on every bind, the same way the folder adapter saves
			// the scroll position.
			NasFileBrowser.currentState.page = fragment.photoGrid
					.getFirstVisiblePosition();
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_grid_item, null);
			holder = new DateGridHolder(this);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.select_image);
			holder.title = (TextView) convertView.findViewById(R.id.photo_title);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (DateGridHolder) convertView.getTag();
		}

		// selectionPending decides whether checkboxes show. The mark's visibility is then set
		// again below from the photo's own selected flag.
		if (fragment.selectionPending)
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
		else {
			holder.checkBox.setVisibility(CheckBox.INVISIBLE);
			holder.selectedMark.setVisibility(View.GONE);
		}

		holder.checkBox.setTag(position);
		if (((PhotoItem) photoSource.items.get(position)).selected) {
			holder.checkBox.setChecked(true);
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setChecked(false);
			holder.selectedMark.setVisibility(View.INVISIBLE);
		}

		ImageLoader.getInstance().displayImage(photoItemInPosition.getThumbnailUrl(),
				holder.photo, GlobalStateApplication.getPhotoOptions());

		// The title is hidden on every bind because date cells show only the thumbnail.
		holder.title.setVisibility(View.GONE);

		final String photoPath = photoItemInPosition.getPath();
		convertView.setClickable(true);
		// A new listener on every bind keeps the captured position and path matched to this row
		// after recycling.
		convertView.setOnClickListener(new DatePhotoClickListener(this, position, photoPath));
		convertView.setOnLongClickListener(new DatePhotoLongClickListener(this));

		return convertView;
	}
}
