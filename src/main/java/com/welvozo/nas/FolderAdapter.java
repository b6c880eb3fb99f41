package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.FileItem;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

/**
 * Rows of the phone folders offered for instant upload. A tap ticks or unticks the folder, a long
 * press opens its content. Each row's touches go through PositionTouchListener, which records the
 * row in activity.browseState and its holder in holder.
 */
@SuppressLint("InflateParams")
public class FolderAdapter extends ArrayAdapter {
	final SelectFromFolderActivity activity;
	ItemViewHolder4 holder;
	final GestureDetector gestureDetector;
	private ArrayList items;

	public FolderAdapter(SelectFromFolderActivity activity, Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.items = objects;
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				FileItem item = (FileItem) items.get(FolderAdapter.this.activity.browseState);
				item.selected = !item.selected;
				holder.checkBox.setChecked(item.selected);
				FolderAdapter.this.activity.invalidateOptionsMenu();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				FileItem item = (FileItem) items.get(FolderAdapter.this.activity.browseState);
				Intent intent = new Intent(FolderAdapter.this.activity, FromFolderContentActivity.class);
				intent.putExtra("folder_name", item.getFolderName());
				intent.putExtra("isSelectedFolder", item.selected);
				FolderAdapter.this.activity.startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem item = (FileItem) items.get(position);
		ItemViewHolder4 rowHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.select_folder_list, null);
			rowHolder = new ItemViewHolder4(this);
			rowHolder.titleView = (TextView) convertView.findViewById(R.id.file_title);
			rowHolder.textView = (TextView) convertView.findViewById(R.id.file_text);
			rowHolder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
			rowHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(rowHolder);
		} else {
			rowHolder = (ItemViewHolder4) convertView.getTag();
		}
		rowHolder.iconView.setImageResource(R.drawable.sorting_folder);
		rowHolder.titleView.setText(item.getFolderName());
		rowHolder.checkBox.setVisibility(View.VISIBLE);
		rowHolder.checkBox.setChecked(item.selected);
		convertView.setOnTouchListener(new PositionTouchListener(this, position));
		return convertView;
	}
}
