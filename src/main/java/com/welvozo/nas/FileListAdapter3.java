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
	ArrayList items;

	@SuppressWarnings({ "unchecked" })
	public FileListAdapter3(BrowserFragment paramBrowserFragment,
			FragmentActivity paramActivity, int paramInt,
			ArrayList paramArrayList) {
		super(paramActivity, paramInt, paramArrayList);

		this.iconResolver = new FileTypeHelper();

		this.fragment = paramBrowserFragment;
		this.activity = paramActivity;
		this.items = paramArrayList;

		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		FileItem2 localFileItem = (FileItem2) items.get(paramInt);

		boolean isDir;
		String mimeType; 
		String text;
		
		if (fragment.fileList != null) {
			BrowserFragment.browseState.pageIndex = fragment.fileList.getFirstVisiblePosition();
		}

		if (paramView == null) {
			paramView = this.inflater.inflate(R.layout.file_list_item, null);
			ViewHolder holder = new ViewHolder(this);
			holder.titleView = ((TextView) paramView
					.findViewById(R.id.file_title));
			holder.textView = ((TextView) paramView
					.findViewById(R.id.file_text));
			holder.iconView = ((ImageView) paramView
					.findViewById(R.id.file_icon));
			holder.checkBox = ((CheckBox) paramView
					.findViewById(R.id.checkBox1));
			paramView.setTag(holder);
			
		}

		ViewHolder holder = (ViewHolder) paramView.getTag();

		String title = "";
		if (this.fragment.selectAllRequested) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		holder.checkBox.setTag(paramInt);
		if (((FileItem2) this.items.get(paramInt)).selected) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		isDir = localFileItem.isDirectory();
		mimeType = localFileItem.getMimeType();
		text = localFileItem.getName();
		if (isDir) {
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
		
		paramView.setClickable(true);
		paramView.setOnClickListener(new ItemClickListener(this, isDir,
				paramInt, relativePath, serverPath, text, mimeType));
		paramView.setOnLongClickListener(new ItemLongClickListener(this));
		return paramView;
	}
}
