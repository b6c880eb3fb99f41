/*
 * Binds each upload task to a list row: an icon chosen by task type, the title, a status icon and
 * a status line, plus a selection checkbox. Rows are recycled through ItemViewHolder2 tags, and
 * each bind attaches fresh click and long-click listeners for that position. Checkbox visibility,
 * checked state, speed and percent come from static fields of UploadTaskFragment, so every row
 * reads the same shared values.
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

import com.welvozo.util.DownloadItem;
import com.welvozo.util.FileType;
import com.welvozo.util.UploadStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class UploadTaskAdapter extends ArrayAdapter {
	final UploadTaskFragment fragment;
	private LayoutInflater inflater;
	private ArrayList items;
	private FragmentActivity activity;

	public UploadTaskAdapter(UploadTaskFragment uploadtaskfragment,
			FragmentActivity fragmentActivity, int resInt, ArrayList items) {
		super(fragmentActivity, resInt, items);
		this.fragment = uploadtaskfragment;
		this.activity = fragmentActivity;
		// The fragment builds this adapter from its static uploadItems list, so this list and the
		// static one index the same rows.
		this.items = items;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Only a fresh inflate builds a holder; a recycled convertView already carries one in its
		// tag, which the code below relies on.
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.download_list_item,
					(ViewGroup) null);
			ItemViewHolder2 holder = new ItemViewHolder2(this);
			holder.titleView = (TextView) view
					.findViewById(R.id.download_title);
			holder.statusView = (TextView) view
					.findViewById(R.id.download_status);
			holder.iconView = (ImageView) view
					.findViewById(R.id.download_icon);
			holder.statusIconView = (ImageView) view
					.findViewById(R.id.status_icon);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
		} else {
			view = convertView;
		}

		final ItemViewHolder2 holder = (ItemViewHolder2) view.getTag();
		final DownloadItem item = (DownloadItem) this.items.get(position);

		if (UploadTaskFragment.selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so row layout doesn't shift
			// when selection mode toggles.
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		holder.checkBox.setTag(Integer.valueOf(position));

		// The checked state is set on every bind because a recycled row still shows the previous
		// row's checkbox state.
		if (((DownloadItem) UploadTaskFragment.uploadItems.get(position)).selected) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		String type = item.getType();
		String file_path = item.getFilePath();
		String thumbnail = item.getThumbnail();

		// Tasks of type file are classified by path: images load their thumbnail path, while
		// video, audio and other files pass the file path itself, each with type-specific display
		// options; music, photo and video types skip the classifier.
		if (type.equals("file")) {
			if (fragment.fileClassifier.getFileType(file_path) == FileType.IMAGE) {
				ImageLoader.getInstance().displayImage(
						"file://" + thumbnail, holder.iconView,
								GlobalStateApplication.getTypePhotoOptions());
			} else if (fragment.fileClassifier.getFileType(file_path) == FileType.VIDEO) {
				ImageLoader.getInstance().displayImage(
						"file://" + file_path, holder.iconView,
								GlobalStateApplication.getTypeVideoOptions());
			} else if (fragment.fileClassifier.getFileType(file_path) == FileType.AUDIO) {
				ImageLoader.getInstance().displayImage(
						"file://" + file_path, holder.iconView,
								GlobalStateApplication.getTypeMusicOptions());
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + file_path, holder.iconView,
								GlobalStateApplication.getTypeFileOptions());
			}
		} else if (type.equals("music")) {
			ImageLoader.getInstance().displayImage(
					"file://" + file_path, holder.iconView,
							GlobalStateApplication.getTypeMusicOptions());
		} else if (type.equals("photo")) {
			ImageLoader.getInstance().displayImage(
					"file://" + file_path, holder.iconView,
							GlobalStateApplication.getTypePhotoOptions());
		} else if (type.equals("video")) {
			ImageLoader.getInstance().displayImage(
					"file://" + file_path, holder.iconView,
							GlobalStateApplication.getTypeVideoOptions());
		}

		holder.titleView.setText(item.getTitle());

		// Status strings are compared with enum names, the same values the fragment's queries
		// filter the status column by.
		if (item.getStatus().equals(UploadStatus.UPLOADING.name())) {
			holder.statusIconView
					.setImageResource(R.drawable.status_upload);

			holder.statusView.setTextColor(fragment.getResources()
					.getColor(R.color.task_sub_text));
			// Speed and percent are shared statics, so every uploading row shows the same figures;
			// percent is a double, so a value of 42 prints as (42.0%).
			holder.statusView.setText(fragment
					.getString(R.string.task_speed)
					+ " "
					+ GlobalStateApplication.formatSize(UploadTaskFragment.transferSpeed)
					+ GlobalStateApplication.getSizeUnit()
					+ "/s"
					+ " ("
					+ UploadTaskFragment.progressPercent
					+ "%)");

		} else if (item.getStatus().equals(UploadStatus.PENDING.name())) {
			holder.statusIconView
					.setImageResource(R.drawable.status_pause);
			holder.statusView
					.setTextColor(fragment.getResources().getColor(
							R.color.list_subTitle_color));
			holder.statusView.setText(fragment
					.getString(R.string.status_queue));

		} else if (item.getStatus().equals(UploadStatus.FAILED.name())) {
			holder.statusIconView
					.setImageResource(R.drawable.status_warning);
			holder.statusView
					.setTextColor(fragment.getResources().getColor(
							R.color.list_subTitle_color));
			// Failed rows append the stored failure message after a colon.
			holder.statusView.setText(fragment
					.getString(R.string.status_failed)
					+ " : "
					+ item.getFailedMsg());

		} else if (item.getStatus().equals(UploadStatus.SUCCESS.name())) {
			holder.statusIconView
					.setImageResource(R.drawable.status_ok);
			holder.statusView
					.setTextColor(fragment.getResources().getColor(
							R.color.list_subTitle_color));
			// Successful uploads show their destination path instead of a status phrase.
			holder.statusView.setText(item.getDestPath());

		}

		view.setClickable(true);
		// New listeners on every bind keep each row's captured position matching the item it now
		// shows.
		view.setOnClickListener(new ItemClickListener2(this, position));
		view.setOnLongClickListener(new ItemLongClickListener2(this));
		return view;
	}
}
