/*
 * Renders each row of the video playlist. items is the same list given to ArrayAdapter, so edits
 * made to it show once notifyDataSetChanged is called.
 */
package com.welvozo.nas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.PlaybackQueue;
import com.zyxel.zCloud.R;

import java.util.List;

/**
 * Rows of the video playlist: title, thumbnail, drag handle and a mark on the current video.
 */
class PlaylistAdapter extends ArrayAdapter {
    private final List items;

    PlaylistAdapter(RemoteVideoPlayActivity activity, List items) {
        super(activity, R.layout.music_list_item, R.id.music_title, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and puts the item's toString() into music_title;
        // the next lines overwrite that with the title.
        View row = super.getView(position, convertView, parent);
        MediaItem3 item = (MediaItem3) items.get(position);
        ((TextView) row.findViewById(R.id.music_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.music_subtitle)).setText("");
        ((TextView) row.findViewById(R.id.music_item_id)).setText(Integer.toString(position));
        row.findViewById(R.id.drag_handle).setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), (ImageView) row.findViewById(R.id.music_icon), GlobalStateApplication.getDefaultVideoOptions());
        ImageView playing = (ImageView) row.findViewById(R.id.music_is_playing);
        // Compared with the shared queue's current index, so rows must be redrawn whenever that
        // index changes.
        if (position == PlaybackQueue.getInstance().getCurrentIndex()) {
            playing.setVisibility(View.VISIBLE);
            playing.setImageResource(R.drawable.music_ani_stop);
        } else {
            // INVISIBLE keeps the icon's space and clears a mark left on a reused row.
            playing.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
