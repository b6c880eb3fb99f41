/*
 * Binds MediaItem2 entries to the rows of UploadActivity's file list and reuses row views through
 * a ViewHolder3 stored as each view's tag. The item type decides the icon and second line. Folders
 * show a description, and files show an image thumbnail through Universal Image Loader or an
 * extension icon, plus a formatted size. Internal and SD card roots never show a checkbox.
 * Checkbox state is read from the static UploadActivity.fileItems at the same position, so that
 * list must stay in the same order as items. Each bind attaches new click and long-click listeners
 * that capture the row's position.
 */
package com.welvozo.nas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.FileType;
import com.welvozo.util.MediaItem2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class FileListAdapter4 extends ArrayAdapter<MediaItem2> {
    final UploadActivity activity;
    /**
     * Same list given to the superclass; getView indexes it directly by position.
     */
    private ArrayList<MediaItem2> items;

    public FileListAdapter4(UploadActivity activity, Context context, int textViewResourceId, ArrayList<MediaItem2> items) {
        super(context, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder3 holder;
        final MediaItem2 item = this.items.get(position);
        // A null convertView means a new row is inflated and gets its holder. Otherwise a recycled
        // row's holder is reused, so every widget state below is set on each bind to replace
        // values left by the earlier item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder = new ViewHolder3(this);
            holder.title = (TextView) convertView.findViewById(R.id.file_title);
            holder.text = (TextView) convertView.findViewById(R.id.file_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder3) convertView.getTag();
        }

        if (this.activity.selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.checkBox.setTag(position);

        // Selection is read from UploadActivity.fileItems, not from items, so both lists must
        // match by position.
        if (((MediaItem2) UploadActivity.fileItems.get(position)).selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final boolean isDir = item.isDirectory();
        String dirPath = item.getPath();
        String type = item.getType();
        String extension = item.getExtension();

        // A type other than these four leaves icon and second line as the recycled row had them;
        // only the title is updated.
        if (type.equals("folder")) {
            holder.icon.setImageResource(R.drawable.sorting_folder);
            holder.text.setText(item.getDescription());
        } else if (type.equals("file")) {
            if (this.activity.storageInfo.getFileType(extension) == FileType.IMAGE) {
                String imageUri = "file://" + dirPath;
                ImageLoader.getInstance().displayImage(imageUri, holder.icon, GlobalStateApplication.getPhotoOptions());
            } else {
                holder.icon.setImageResource(this.activity.storageInfo.getFileIconResId(extension));
            }
            String dirName = item.getDescription();
            String dateStamp = item.getDetail();
            long lastwritetime;
            // For files, detail must be a numeric size; any other text throws
            // NumberFormatException.
            lastwritetime = Long.parseLong(dateStamp);

            // The parsed number goes through pathResolver.formatSize and is shown four spaces
            // after the description.
            String dateString = activity.pathResolver.formatSize(lastwritetime);
            holder.text.setText(dirName + "    " + dateString);

        } else if (type.equals("internal")) {
            holder.icon.setImageResource(R.drawable.list_internal);
            // Storage roots hide the checkbox even after the select-mode test above made it
            // visible, so they never show as selectable.
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.text.setText(item.getDetail());
        } else if (type.equals("sd_card")) {
            holder.icon.setImageResource(R.drawable.list_sd);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.text.setText(item.getDetail());
        }

        holder.title.setText(item.getName());

        convertView.setClickable(true);
        // isDir lets the click listener choose between opening a folder and toggling selection.
        convertView.setOnClickListener(
                new ItemClickListener3(this, isDir, position, holder, dirPath));
        convertView.setOnLongClickListener(
                new ItemLongClickListener3(this, position));

        return convertView;
    }
}
