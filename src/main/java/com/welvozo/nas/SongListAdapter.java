/*
 * Renders each playlist entry as a row showing title, artist or a corrupted-file warning, cover
 * art, its position and a now-playing indicator. Rows are recycled through ViewHolder2 objects
 * stored as view tags, and the playing indicator checks both the local and remote service so it
 * works for whichever one is connected.
 */
package com.welvozo.nas;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.MusicItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.List;

class SongListAdapter extends ArrayAdapter {
    final MusicPlayActivity activity;
    private List items;

    public SongListAdapter(MusicPlayActivity context, List items)
    {
        super(context, R.layout.music_list_item, R.id.music_title, items);
        this.activity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // ArrayAdapter returns the supplied convertView when one is given, so a different view
        // means a freshly inflated row that still needs its holder; recycled rows already carry
        // theirs in the tag.
        if (row != convertView)
        {
            if(null != row)
            {
                ViewHolder2 viewHolder = new ViewHolder2(activity);
                viewHolder.title = ((TextView) row.findViewById(R.id.music_title));
                viewHolder.subtitle = ((TextView) row.findViewById(R.id.music_subtitle));
                viewHolder.itemId = ((TextView) row.findViewById(R.id.music_item_id));
                viewHolder.icon = ((ImageView) row.findViewById(R.id.music_icon));
                viewHolder.playingIcon = ((ImageView) row.findViewById(R.id.music_is_playing));
                viewHolder.dragHandle = ((ImageView) row.findViewById(R.id.drag_handle));
                viewHolder.dragHandle.setVisibility(View.VISIBLE);
                row.setTag(viewHolder);
            }
        }

        MusicItem item = null;
        try{
            item = (MusicItem) this.items.get(position);
        }catch (Exception e){
            e.printStackTrace();
        }


        ViewHolder2 holder = (ViewHolder2) row.getTag();
        holder.title.setText(item.getTitle());

        // The corrupted flag is read from the activity's playlist at the same position, so that
        // list must line up with items.
        if(((MusicItem) activity.playlist.get(position)).corrupted){
            holder.subtitle.setText(activity.getString(R.string.music_corrupted));
            holder.subtitle.setTextColor(Color.RED);
        }else{
            holder.subtitle.setText(item.getArtist());
            holder.subtitle.setTextColor(Color.WHITE);
        }
        // The id field holds the row's position as text, e.g. "3" for the fourth row.
        holder.itemId.setText(Integer.toString(position));
        ImageLoader.getInstance().displayImage(item.getImageUrl(),holder.icon,GlobalStateApplication.getDefaultMusicOptions());

        // Only the row at currentIndex shows the indicator: an animated icon when either service
        // reports playing, a still icon otherwise; all other rows hide it but keep its space.
        if (activity.currentIndex == position){
            holder.playingIcon.setVisibility(View.VISIBLE);
            try {
                if (((activity.musicService != null && activity.musicService.isPlaying()) || (activity.remoteService != null && activity.remoteService.isPlaying()))){
                    holder.playingIcon.setImageResource(R.drawable.anim_played_music);
                    ((AnimationDrawable)holder.playingIcon.getDrawable()).start();
                }else{
                    holder.playingIcon.setImageResource(R.drawable.music_ani_stop);
                }
            } catch (RemoteException e) {
                // A RemoteException from the local service leaves the icon visible with whatever
                // image it had.
                e.printStackTrace();
            }
        }else{
            holder.playingIcon.setVisibility(View.INVISIBLE);
        }
        return row;
    }

}
