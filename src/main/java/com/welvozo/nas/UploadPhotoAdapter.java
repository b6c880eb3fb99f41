/*
 * Builds the grid cells for the photo upload picker, showing each media item either as a folder
 * with title and count or as a bare photo thumbnail. Cells are recycled through PhotoViewHolder
 * tags, and each cell's checkbox and selection icon follow the checked flag held in
 * UploadMediaActivity's static mediaItems list at the same position. Every bind attaches a fresh
 * click listener that toggles selection or opens folders, and a long-click listener that starts
 * the activity's action mode.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.util.MediaItem2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class UploadPhotoAdapter extends ArrayAdapter {
   private ArrayList items;
   final UploadMediaActivity activity;

   public UploadPhotoAdapter(UploadMediaActivity activity, Context context, int resource, ArrayList objects) {
      super(context, resource, objects);

      this.activity = activity;
      this.items = objects;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      View v = convertView;
      final PhotoViewHolder holder;

      // The display data comes from the list given to the constructor, while the checked state
      // below is read from UploadMediaActivity.mediaItems at the same index.
      MediaItem2 item = (MediaItem2) items.get(position);

      if (v == null) {
         LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated without a parent, so the layout is not attached here; the ListView or GridView
         // adds it when getView returns.
         v = vi.inflate(R.layout.upload_grid_item, null);

         holder = new PhotoViewHolder(this);
         holder.folderMask = (LinearLayout) v.findViewById(R.id.photo_folder_mask);
         holder.image = (ImageView) v.findViewById(R.id.photo_image);
         holder.selectIcon = (ImageView) v.findViewById(R.id.select_image);
         holder.title = (TextView) v.findViewById(R.id.photo_title);
         holder.count = (TextView) v.findViewById(R.id.photo_count);
         holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
         // The holder is kept as the view's tag so the else branch can recover it when the
         // framework passes this view back as convertView.
         v.setTag(holder);
      } else {
         holder = (PhotoViewHolder) v.getTag();
      }

      // Checkbox visibility is driven only by the activity's allSelected flag, not by whether
      // action mode is active.
      if (activity.allSelected) {
         // Show CheckBoxes
         holder.checkBox.setVisibility(View.VISIBLE);
      } else {
         holder.checkBox.setVisibility(View.INVISIBLE);
         holder.selectIcon.setVisibility(View.GONE);
      }

      // Setup selection CheckBox
      holder.checkBox.setTag(Integer.valueOf(position));

      // Checked state is set explicitly in both branches so a recycled cell never keeps the check
      // mark of the item it showed before.
      if (((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
         holder.checkBox.setChecked(true);
         holder.selectIcon.setVisibility(View.VISIBLE);
      } else {
         holder.checkBox.setChecked(false);
         holder.selectIcon.setVisibility(View.INVISIBLE);
      }

      final boolean selected = item.isFolder();
      final String title = item.getTitle();
      final String count = item.getInfo();
      final String path = item.getPath();

      if (selected == true) {
         // Folder item
         holder.folderMask.setVisibility(View.VISIBLE);
         ImageLoader.getInstance().displayImage("file://" + path, holder.image, GlobalStateApplication.getPhotoOptions());
         holder.title.setText(title);
         // The info value is shown wrapped in parentheses, so an info of "12" is displayed as
         // "(12)".
         holder.count.setText("(" + count + ")");
      } else {
         // Photo item
         holder.folderMask.setVisibility(View.GONE);
         ImageLoader.getInstance().displayImage("file://" + path, holder.image, GlobalStateApplication.getPhotoOptions());
      }

      v.setClickable(true);

      // Setup click function
      v.setOnClickListener(new UploadPhotoClickListener(this, selected, position, holder, title));

      // Setup long-click function
      v.setOnLongClickListener(new UploadPhotoLongClickListener(this));

      return v;
   }
}
