/*
 * Binds each upload task row. It inflates a row or reuses one with its holder, shows the checkbox
 * only in selection mode, picks the thumbnail style from the item's type and file kind, and sets
 * the status text and icon from the upload status. Checked state is read by position from the
 * static UploadTaskFragment2.tasks, while the other fields come from the list given to the
 * constructor. Each bind attaches fresh click and long-click listeners, which drive selection and
 * action mode.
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
import com.welvozo.util.FileType;
import com.welvozo.util.UploadStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class TaskListAdapter
  extends ArrayAdapter
{
  /**
   * Supplies the file-type helper, resources and strings, and is reached by both listeners through
   * this adapter.
   */
  final UploadTaskFragment2 fragment;
  private FragmentActivity activity;
  private ArrayList items;
  private LayoutInflater inflater;
  
  public TaskListAdapter(UploadTaskFragment2 fragment, FragmentActivity activity, int resource, ArrayList list)
  {
    super(activity, resource, list);
    this.fragment = fragment;
    this.activity = activity;
    this.items = list;
    this.inflater = this.activity
      .getLayoutInflater();
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View v = convertView;
    DownloadViewHolder holder = null;
    DownloadItem itm = (DownloadItem)this.items.get(position);
    


    // A new row is inflated without a parent and its holder stored as the tag, which
    // DownloadItemClickListener later reads back.
    if (v == null)
    {
      v = this.inflater.inflate(R.layout.download_list_item, null);
      holder = new DownloadViewHolder(this);
      
      holder.title = ((TextView)v.findViewById(R.id.download_title));
      holder.status = ((TextView)v
        .findViewById(R.id.download_status));
      holder.icon = ((ImageView)v.findViewById(R.id.download_icon));
      holder.statusIcon = ((ImageView)v.findViewById(R.id.status_icon));
      
      holder.checkBox = ((CheckBox)v.findViewById(R.id.checkBox1));
      
      v.setTag(holder);
    }
    else {
      holder = (DownloadViewHolder)v.getTag();
    }
    // 0 is VISIBLE and 4 is INVISIBLE, so a row keeps the same layout in and out of selection
    // mode.
    if (UploadTaskFragment2.selectionMode) {
      holder.checkBox.setVisibility(0);
    } else {
      holder.checkBox.setVisibility(4);
    }
    holder.checkBox.setTag(Integer.valueOf(position));
    // Both branches set the state, because a recycled row may still show the tick from an earlier
    // position.
    if (((DownloadItem) UploadTaskFragment2.tasks.get(position)).checked)
    {
      holder.checkBox.setChecked(true);
    }
    else {
      holder.checkBox.setChecked(false);
    }
    String type = itm.getType();
    String filePath = itm.getPath();
    String scaledPath = itm.getScaledPath();
    


    // For plain files, the style comes from helper.getFileType of the path; images load from the
    // scaled path and other kinds from the path itself. A type matching none of the branches
    // leaves the icon unchanged.
    if (type.equals("file"))
    {
    	if(fragment.helper.getFileType(filePath) == FileType.IMAGE)
	    {
	    	ImageLoader.getInstance().displayImage("file://" + scaledPath, holder.icon, GlobalStateApplication.getTypePhotoOptions());
	    }
	    else if(fragment.helper.getFileType(filePath)== FileType.VIDEO)
	    {
	    	ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypeVideoOptions());
	    }
	    else if(fragment.helper.getFileType(filePath) == FileType.AUDIO)
	    {
	    	ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypeMusicOptions());
	    }
	    else
	    {
	    	ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypeFileOptions());
	    }
    }
    else if (type.equals("music"))
    {
       ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypeMusicOptions());
    }
    else if (type.equals("photo"))
    {
        ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypePhotoOptions());
    }
    else if (type.equals("video"))
    {
        ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypeVideoOptions());
    }
    else if ((type.equals("folder")) || (type.equals("music_folder")) || (type.equals("video_folder")))
    {
        ImageLoader.getInstance().displayImage("file://" + filePath, holder.icon, GlobalStateApplication.getTypeFolderOptions());
    }
    else if (type.equals("photo_folder"))
    {
      // No path given, so the loader shows the folder placeholder
      ImageLoader.getInstance().displayImage("file://",holder.icon, GlobalStateApplication.getTypeFolderOptions());
    }
    
    holder.title.setText(itm.getTitle());
    




    // Status is compared with enum names. UPLOADING shows the speed from scrollOffsetY and the
    // percent from scrollOffsetX, both set by TaskRefreshHandler; if formatSize gives "1.5", the
    // unit is "MB" and scrollOffsetX is 40.0, the text ends "1.5MB/s (40.0%)".
    if (itm.getStatus().equals(UploadStatus.UPLOADING.name()))
    {
      holder.statusIcon.setImageResource(R.drawable.status_upload);
      holder.status.setTextColor(this.fragment.getResources().getColor(R.color.task_sub_text));
      holder.status.setText(this.fragment.getString(R.string.task_speed) + " " + GlobalStateApplication.formatSize( UploadTaskFragment2.scrollOffsetY) + 
        GlobalStateApplication.getSizeUnit() + "/s" + " (" + UploadTaskFragment2.scrollOffsetX + "%" + ")");
    }
    else if (itm.getStatus().equals(UploadStatus.PENDING.name()))
    {
      holder.statusIcon.setImageResource(R.drawable.status_pause);
      holder.status.setTextColor(this.fragment.getResources().getColor(R.color.list_subTitle_color));
      holder.status.setText(this.fragment.getString(R.string.status_queue));
    } else if (itm.getStatus().equals(UploadStatus.FAILED.name()))
    {
      holder.statusIcon.setImageResource(R.drawable.status_warning);
      holder.status.setTextColor(this.fragment.getResources().getColor(R.color.list_subTitle_color));
      // The error message follows the failed label after " : ".
      holder.status.setText(this.fragment.getString(R.string.status_failed)+" : "+itm.getErrorMessage());
    }
    else if (itm.getStatus().equals(UploadStatus.SUCCESS.name()))
    {
      holder.statusIcon.setImageResource(R.drawable.status_ok);
      holder.status.setTextColor(this.fragment.getResources().getColor(R.color.list_subTitle_color));
      holder.status.setText(itm.getCompletedInfo());
    }
    

    v.setClickable(true);
    // Listeners are replaced on every bind, so a recycled row always acts on its current position.
    v.setOnClickListener(new DownloadItemClickListener(this, position));
    v.setOnLongClickListener(new DownloadItemLongClickListener(this));
    
    return v;
  }
  
}
