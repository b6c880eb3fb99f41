/*
 * Fills a grid with thumbnails of local media items, reusing row views through a holder kept in
 * each view's tag. Items with a path load the file asynchronously through the shared image loader,
 * using the application-wide photo options. Items with an empty path show a default video image
 * instead. Items of type video also show an extra marker image on top.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvozo.util.MediaItem2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FolderContentAdapter extends ArrayAdapter<MediaItem2> {
    final FromFolderContentActivity activity;
    private ArrayList items;

    public FolderContentAdapter(FromFolderContentActivity folderActivity, final Context context, final int textViewResourceId, final ArrayList objects) {
        super(context, textViewResourceId, objects);

        this.activity = folderActivity;
        this.items = objects;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        FolderItemHolder holder = null;

        // position must fall within the list passed to the constructor, since items are read from
        // it directly.
        final MediaItem2 mediaItem = (MediaItem2) items.get(position);

        String path = "";
        String type = "";

        // Only new rows are inflated and have their child views looked up; recycled rows take the
        // holder stored in their tag.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.upload_grid_item, null);
            holder = new FolderItemHolder(this);

            holder.folderMask = (LinearLayout) view.findViewById(R.id.photo_folder_mask);
            holder.photoImage = (ImageView) view.findViewById(R.id.photo_image);
            holder.selectImage = (ImageView) view.findViewById(R.id.select_image);

            view.setTag(holder);
        } else {
            holder = (FolderItemHolder) view.getTag();
        }

        path = mediaItem.getPath();
        type = mediaItem.getType();

        // Visibility is set on every bind because a recycled row may still carry state from an
        // earlier item; the mask is never shown by this adapter.
        holder.folderMask.setVisibility(View.GONE);

        // type must be non-null, and only the exact string video turns the marker on.
        if (type.equals("video")) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }

        if (!path.equals("")) {
            ImageLoader.getInstance().displayImage("file://" + path, holder.photoImage, GlobalStateApplication.getPhotoOptions());
        } else {
            holder.photoImage.setImageResource(R.drawable.default_video);
        }

        return view;
    }
}
