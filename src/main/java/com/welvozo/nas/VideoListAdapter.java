/*
 * Builds the rows of the video list, which mixes folders and videos, and attaches click,
 * long-click and checkbox listeners to each row. Row content comes from the adapter's items, while
 * the checked state comes from MediaListFragment.listState.items at the same position, so the two
 * lists must stay aligned. Folder rows open through openPath, and video rows play or toggle
 * selection through ItemClickListener4.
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

import com.welvozo.util.MediaItem3;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter {
    final MediaListFragment fragment;
    FragmentActivity activity;
    ArrayList items;
    private LayoutInflater inflater;

    public VideoListAdapter(MediaListFragment mediaListFragment, FragmentActivity fragmentActivity, int textViewResourceId, ArrayList items)
    {
        super(fragmentActivity, textViewResourceId, items);
        fragment = mediaListFragment;
        activity = fragmentActivity;
        this.items = items;
        inflater = activity.getLayoutInflater();
    }

    final void openPath(String path)
    {
        fragment.openFolder(path);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder4 viewHolder;
        boolean isFolder;
        String path;
        MediaItem3 item3 = (MediaItem3) items.get(position);
        if (fragment.listView != null) {
            // Records the first visible row in listState.limit each time a row is drawn.
            MediaListFragment.listState.limit = fragment.listView.getFirstVisiblePosition();
        }
        // Rows are inflated once and then reused; the ViewHolder4 stored in the tag avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_list_item, null);
            viewHolder = new ViewHolder4(this);
            viewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.video_subtitle);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.video_icon);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder4) convertView.getTag();
        }
        if (fragment.inActionMode) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE; an invisible box keeps its space, so
            // the row layout does not shift.
            viewHolder.checkBox.setVisibility(0);
        } else {
            viewHolder.checkBox.setVisibility(4);
        }
        // The position tag is set before setChecked, so on a reused row the earlier listener fires
        // against this row's item.
        viewHolder.checkBox.setTag(Integer.valueOf(position));
        if (((MediaItem3) MediaListFragment.listState.items.get(position)).enabled)
        {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
        isFolder = item3.isContainer();
        if (isFolder) {
            viewHolder.subtitle.setText(item3.getAlbum() + " " + fragment.getString(R.string.items));
            // Folder rows get no thumbnail URL, only the folder display options.
            ImageLoader.getInstance().displayImage("", viewHolder.icon, GlobalStateApplication.getDefaultVideoGroupOptions());
            viewHolder.checkBox.setVisibility(4);
        } else {
            viewHolder.subtitle.setText(item3.getArtist());
            ImageLoader.getInstance().displayImage(item3.getThumbnailUrl(), viewHolder.icon, GlobalStateApplication.getDefaultVideoOptions());
        }
        // The title shows the item's id, the same value that is added to pathList when a folder
        // row is tapped.
        viewHolder.title.setText(item3.getId());
        path = item3.getParentId();
        convertView.setClickable(true);
        convertView.setOnClickListener(new ItemClickListener4(this, isFolder, item3, path, position));
        convertView.setOnLongClickListener(new ItemLongClickListener4(this));
        return convertView;
    }
}
