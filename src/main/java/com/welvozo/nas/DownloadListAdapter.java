/*
 * Binds download-task rows for DownloadTaskFragment, turning each DownloadItem into a title,
 * category thumbnail, status icon, status text and selection checkbox. getView reuses recycled
 * rows through a FileItemHolder kept in the view tag. It then reads static state shared by
 * DownloadTaskFragment: the selection-mode flag, the checked flags in downloadItems, and the
 * progress figures shown on downloading rows. Taps and long presses are handed to
 * PhotoCheckClickListener and LongClickStarter.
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

import com.welvozo.util.DownloadItem;
import com.welvozo.util.DownloadState;
import com.welvozo.util.MediaType2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class DownloadListAdapter extends ArrayAdapter {
	/**
	 * This is the same list handed to the ArrayAdapter superclass; getView reads its rows from it
	 * by position.
	 */
	private ArrayList items;
	final DownloadTaskFragment owner;
    private LayoutInflater        inflater;
    private FragmentActivity activity;
	public DownloadListAdapter(DownloadTaskFragment downloadTaskFragment,
			FragmentActivity context, int textViewResourceId,
			ArrayList objects) {
		super(context, textViewResourceId, objects);
		owner = downloadTaskFragment;
        activity = context;
        this.items = objects;
        inflater = activity.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		FileItemHolder holder = null;
		 DownloadItem item = (DownloadItem) items.get(position);
        // A fresh row is inflated and its child views are looked up once, then cached in the
        // holder so recycled rows skip the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.download_list_item, null);
            holder = new FileItemHolder(this);
            
            holder.titleView = (TextView) view.findViewById(R.id.download_title);
    		holder.textView = (TextView) view.findViewById(R.id.download_status);
    		holder.iconView = (ImageView) view.findViewById(R.id.download_icon);
    		holder.thumbView = (ImageView) view.findViewById(R.id.status_icon);
    		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
    		view.setTag(holder);
        }else{
        	holder = (FileItemHolder)view.getTag();
        }
        // Visibility is set on every bind, because a recycled row may come from the other mode.
        if(DownloadTaskFragment.inSelectionMode){
        	holder.checkBox.setVisibility(View.VISIBLE);
        }else{
        	holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // The position stored in the checkbox tag lets click handlers map the box back to its row.
        holder.checkBox.setTag(position);
        // The checked state comes from the fragment's static downloadItems at the same index, so
        // that list must stay index-aligned with items.
        if(((DownloadItem) DownloadTaskFragment.downloadItems.get(position)).checked){
			holder.checkBox.setChecked(true);
        }else{
			holder.checkBox.setChecked(false);
        }
        String category = item.getCategory();
        String thumbUrl = item.getThumbUrl();
        // The category is compared with enum names, so each media type gets its own placeholder
        // options; an unrecognised category falls back to the generic file options.
        if(category.equals(MediaType2.MUSIC.name())){
         	ImageLoader.getInstance().displayImage(thumbUrl, holder.iconView, GlobalStateApplication.getDefaultMusicOptions());
        }else if(category.equals(MediaType2.VIDEO.name())){
         	ImageLoader.getInstance().displayImage(thumbUrl, holder.iconView, GlobalStateApplication.getDefaultVideoOptions());
        }else if(category.equals(MediaType2.PHOTO.name())){
         	ImageLoader.getInstance().displayImage(thumbUrl, holder.iconView, GlobalStateApplication.getPhotoOptions());
        }else{
        	ImageLoader.getInstance().displayImage(thumbUrl, holder.iconView, GlobalStateApplication.getTypeFileOptions());
        }
        holder.titleView.setText(item.getTitle());
        // The state is matched by enum name; a state matching none of the three branches leaves
        // the status icon and text untouched.
        if(item.getState().equals(DownloadState.DOWNLOADING.name())){
        	holder.thumbView.setImageResource(R.drawable.status_download);
        	holder.textView.setTextColor(owner.getResources().getColor(R.color.task_sub_text));
        	// The text is the speed label, the formatted progressTotal with its unit and "/s", and
        	// progressDone in parentheses. For example, formatted size 1.5, unit MB and
        	// progressDone 40 give "<label> 1.5MB/s (40%)". The same static figures appear on
        	// every downloading row.
        	holder.textView.setText(owner.getString(R.string.task_speed)+" "+ GlobalStateApplication.formatSize(DownloadTaskFragment.progressTotal)+GlobalStateApplication.getSizeUnit()+"/s ("+DownloadTaskFragment.progressDone+"%)");
        }else if(item.getState().equals(DownloadState.PENDING.name())){
        	holder.thumbView.setImageResource(R.drawable.status_pause);
        	holder.textView.setTextColor(owner.getResources().getColor(R.color.list_subTitle_color));
        	holder.textView.setText(owner.getString(R.string.status_queue));
        }else if(item.getState().equals(DownloadState.FAILED.name())){
        	holder.thumbView.setImageResource(R.drawable.status_warning);
        	holder.textView.setTextColor(owner.getResources().getColor(R.color.list_subTitle_color));
        	holder.textView.setText(owner.getString(R.string.status_failed));
        }
		view.setClickable(true);
		// New listeners are created on each bind, so a recycled row always reports its current
		// position.
		view.setOnClickListener(new PhotoCheckClickListener(this, position));
		view.setOnLongClickListener(new LongClickStarter(this));
		return view;
	}
}
