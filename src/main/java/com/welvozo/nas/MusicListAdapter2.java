/*
 * Builds the rows of the upload screen's music list, reusing a recycled row's ViewHolder5 and
 * filling it from the adapter's MediaItem2 list. Each row gets fresh click and long-click
 * listeners, which read and change UploadMediaActivity's shared action mode and checked flags. The
 * activity's allSelected flag decides whether checkboxes show.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

public class MusicListAdapter2 extends ArrayAdapter {

    final UploadMediaActivity activity;
    private ArrayList items;

    public MusicListAdapter2(UploadMediaActivity activity, Context context, int textViewResourceId,
            ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        // This is the same list handed to the base ArrayAdapter, so getView indexes exactly the
        // rows the adapter counts.
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder5 holder;
        com.welvozo.util.MediaItem2 mediaItem = (com.welvozo.util.MediaItem2) items.get(position);
        // reuse the holder of a recycled view
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.music_list_item, null);

            holder = new ViewHolder5(this);
            holder.titleView = (TextView) v.findViewById(R.id.music_title);
            holder.subtitleView = (TextView) v.findViewById(R.id.music_subtitle);
            holder.iconView = (ImageView) v.findViewById(R.id.music_icon);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
            v.setTag(holder);
        } else {

            holder = (ViewHolder5) v.getTag();
        }

        // control display of the checkboxes
        if (activity.allSelected) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
            // shift when selection starts or ends.
            holder.checkBox.setVisibility(View.INVISIBLE);

        }
        holder.checkBox.setTag(position);

        // update the checkbox state based on the current position
        if (((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
            // The checked state is read from UploadMediaActivity.mediaItems by position, not from
            // this adapter's list, so both lists must hold the rows in the same order.
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        String songTitle;
        boolean isFolder = mediaItem.isFolder();
        String path;
        long duration;

        // folders display the number of tracks and a default folder icon
        String size;
        songTitle = mediaItem.getTitle();
        path = mediaItem.getPath();
        if (isFolder) {
            holder.iconView.setImageResource(R.drawable.sorting_folder);
            // show the number of songs
            holder.subtitleView.setText(mediaItem.getCountOrDuration() + " " + activity.getString(R.string.songs));
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, holder.iconView,
                    GlobalStateApplication.getDefaultMusicOptions());
            // display the duration
            duration = Long.parseLong(mediaItem.getCountOrDuration());
            
            // For files, getCountOrDuration must parse as a long or parseLong throws; that value
            // is formatted by textHelper.formatSize and shown after the detail, separated by three
            // spaces.
            size = activity.textHelper.formatSize(duration);
            // concat the detail text with the track duration
            String trackInfo = mediaItem.getDetail() + "   " + size;
            holder.subtitleView.setText(trackInfo);
        }
        holder.titleView.setText(songTitle);
        v.setClickable(true);

        // Listeners are rebuilt on every call because a recycled row may now show another
        // position; the title, not the path, is passed as the listener's path argument.
        v.setOnClickListener(new MediaItemClickListener(this, 
                isFolder, position, holder, songTitle));

        v.setOnLongClickListener(new MediaItemLongClickListener(this));
        return v;
    }

}
