/*
 * Binds the folder picker's list rows. getView reuses a given row view and its holder from the
 * tag, or inflates a new row otherwise. It then fills in the name, the date text and a folder
 * icon, and attaches a click listener that opens that folder.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.util.FileItem2;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FolderListAdapter extends ArrayAdapter {

    final SelectToFolderActivity activity;
    private ArrayList items;

    public FolderListAdapter(SelectToFolderActivity activity, Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        // This is the same list the ArrayAdapter was built with, and every entry must be a
        // FileItem2 or the cast in getView fails.
        this.items = objects;
    }

    /** Adapter 核心函式，負責 Item 內容更新 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem2 item = (FileItem2)items.get(position);
        FolderItemHolder2 holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_folder_list, null);
            holder = new FolderItemHolder2(this);
            holder.titleView = (TextView)convertView.findViewById(R.id.file_title);
            holder.textView = (TextView)convertView.findViewById(R.id.file_text);
            holder.iconView = (ImageView)convertView.findViewById(R.id.file_icon);
            // The tag lets a recycled view hand its holder back in the else branch, without
            // looking up its child views again.
            convertView.setTag(holder);
        }else{
            holder = (FolderItemHolder2)convertView.getTag();
        }

        String title = item.getName();
        String text = item.getDate();
        // The listener opens (path, username) as (share, path in the share).
        String username = item.getPath();
        String path = item.getShare();
        holder.iconView.setImageResource(R.drawable.sorting_folder);
        holder.titleView.setText(title);
        holder.textView.setText(text);

        convertView.setClickable(true);
        // A fresh listener is set on each bind, so a recycled row always opens the item it
        // currently shows.
        convertView.setOnClickListener(new FolderItemClickListener(this, title, path, username));

        return convertView;
    }
}
