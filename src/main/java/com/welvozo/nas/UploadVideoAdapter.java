package com.welvozo.nas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.MediaItem2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

/**
 * Builds the rows of the video upload picker, showing each media item either as a folder with a
 * default group icon and item count text, or as a video with its thumbnail, detail and formatted
 * size. Rows are recycled through VideoViewHolder tags, and each row's checkbox follows the
 * checked flag in UploadMediaActivity's static mediaItems list at the same position. Every bind
 * attaches a fresh click listener for selecting or opening folders and a long-click listener that
 * starts the activity's action mode.
 */
public class UploadVideoAdapter extends ArrayAdapter {
   final UploadMediaActivity activity;
   private ArrayList items;

   public UploadVideoAdapter(UploadMediaActivity activity, Context context, int resource, ArrayList objects) {
      super(context, resource, objects);

      this.activity = activity;
      this.items = objects;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      View v = convertView;
      final VideoViewHolder holder;

      MediaItem2 item = (MediaItem2) items.get(position);

      if (v == null) {
         LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = vi.inflate(R.layout.video_list_item, null);

         holder = new VideoViewHolder(this);
         holder.title = (TextView) v.findViewById(R.id.video_title);
         holder.subtitle = (TextView) v.findViewById(R.id.video_subtitle);
         holder.icon = (ImageView) v.findViewById(R.id.video_icon);
         holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
         // Storing the holder as the tag lets the else branch reuse it when this view comes back
         // as convertView.
         v.setTag(holder);
      } else {
         holder = (VideoViewHolder) v.getTag();
      }

      // Visibility follows only the activity's allSelected flag; the checked state below is still
      // applied while the box is hidden.
      if (activity.allSelected) {
         // Show CheckBoxes
         holder.checkBox.setVisibility(View.VISIBLE);
      } else {
         holder.checkBox.setVisibility(View.INVISIBLE);
      }

      // Setup selection CheckBox
      holder.checkBox.setTag(position);
      // Checked is set in both branches so a recycled row never keeps the previous item's check
      // mark.
      if (((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
         holder.checkBox.setChecked(true);
      } else {
         holder.checkBox.setChecked(false);
      }

      final boolean selected = item.isFolder();
      final String title = item.getTitle();

      final String path = item.getPath();

      if (selected == true) {
         // Folder item
         ImageLoader.getInstance().displayImage("", holder.icon, GlobalStateApplication.getDefaultVideoGroupOptions());
         // For folders the info value is shown followed by a space and the video_item string.
         holder.subtitle.setText(item.getInfo() + " " + activity.getString(R.string.video_item));
      } else {
         // Video item
         ImageLoader.getInstance().displayImage("file://" + path, holder.icon, GlobalStateApplication.getDefaultVideoOptions());
         // For videos the info value must hold a number: it is parsed with Long.parseLong and
         // formatted, and non-numeric text throws NumberFormatException here.
         holder.subtitle.setText(item.getDetail() + "   " + activity.textHelper.formatSize(Long.parseLong(item.getInfo())));
      }

      holder.title.setText(title);

      v.setClickable(true);

      // Setup click function
      v.setOnClickListener(new UploadVideoClickListener(this, selected, position, holder, title));

      // Setup long-click function
      v.setOnLongClickListener(new UploadVideoLongClickListener(this));

      return v;
   }
}
