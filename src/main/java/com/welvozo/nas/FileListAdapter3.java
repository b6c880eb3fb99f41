/*
 * Binds FileItem2 entries to list rows showing an icon, the name, a date line and, for files, a
 * formatted size, plus a checkbox used in selection mode. Each row's widgets are cached in a
 * ViewHolder stored as the row view's tag and reused when the list recycles a view. Every bind
 * attaches new click and long-click listeners that capture that row's position, paths, name and
 * MIME type.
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

import com.welvozo.util.FileItem2;
import com.welvozo.util.FileTypeHelper;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class FileListAdapter3 extends ArrayAdapter {

	private LayoutInflater inflater;
	final BrowserFragment fragment;
	private FileTypeHelper iconResolver;
	private FragmentActivity activity;
	/**
	 * The same list handed to the ArrayAdapter; ItemClickListener flips the selected flags of its
	 * entries by position.
	 */
	ArrayList items;

	@SuppressWarnings({ "unchecked" })
	public FileListAdapter3(BrowserFragment fragment,
			FragmentActivity activity, int resource,
			ArrayList items) {
		super(activity, resource, items);

		this.iconResolver = new FileTypeHelper();

		this.fragment = fragment;
		this.activity = activity;
		this.items = items;

		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem2 localFileItem = (FileItem2) items.get(position);

		boolean isDir;
		String mimeType; 
		String text;
		
		// Records the first visible position into the shared static browse state on every bind, so
		// the scroll position is tracked as a side effect of drawing rows.
		if (fragment.fileList != null) {
			BrowserFragment.browseState.pageIndex = fragment.fileList.getFirstVisiblePosition();
		}

		// Only freshly inflated rows need a holder; recycled rows already carry one in their tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.file_list_item, null);
			ViewHolder holder = new ViewHolder(this);
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.file_title));
			holder.textView = ((TextView) convertView
					.findViewById(R.id.file_text));
			holder.iconView = ((ImageView) convertView
					.findViewById(R.id.file_icon));
			holder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.checkBox1));
			convertView.setTag(holder);
			
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		String title = "";
		// INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout
		// whether or not selection is active.
		if (this.fragment.selectAllRequested) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		// Reset on every bind because a recycled row still carries the previous position's tag and
		// check state.
		holder.checkBox.setTag(position);
		if (((FileItem2) this.items.get(position)).selected) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		isDir = localFileItem.isDirectory();
		mimeType = localFileItem.getMimeType();
		text = localFileItem.getName();
		if (isDir) {
			// Below the top level (folderDepth above 0) folders show their date; at the top level
			// the second line is hidden.
			if (this.fragment.folderDepth > 0) {
				holder.textView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(R.drawable.sorting_folder);
				holder.textView.setText(localFileItem.getDate());
			} else {
				holder.textView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.sorting_folder);
			}
		} else {
		
			holder.textView.setVisibility(View.VISIBLE);
			holder.iconView.setImageResource(this.iconResolver
					.getFileIconResId(mimeType));
			// getSize must parse as a long; a non-numeric size makes Long.parseLong throw from
			// getView.
			title = new StringBuilder()
					.append(localFileItem.getDate())
					.append("    ")
					.append(this.fragment.pendingOperation.formatSize(Long.parseLong(localFileItem
							.getSize()))).toString();
			holder.textView.setText(title);
		}
		holder.titleView.setText(text);

		String serverPath = localFileItem.getPath();
		String relativePath = localFileItem.getParentPath();
		
		convertView.setClickable(true);
		// New listeners on each bind so a recycled row never acts on the item it showed before.
		convertView.setOnClickListener(new ItemClickListener(this, isDir,
				position, relativePath, serverPath, text, mimeType));
		convertView.setOnLongClickListener(new ItemLongClickListener(this));
		return convertView;
	}
}
