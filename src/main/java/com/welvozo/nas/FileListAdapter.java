/*
 * Binds each FileItem2 to a row view, reusing recycled rows through a view holder, and attaches
 * click and long-click listeners that drive opening and selection. Each getView call also records
 * the first visible position in the fragment's shared list position, shows or hides the empty-text
 * view, and triggers a reload if the data is not loaded yet. Checkbox visibility follows the
 * fragment's selection mode flag. The checked state is read from the fragment's static items list
 * rather than from this adapter's own list.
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

import com.welvozo.util.FileItem2;
import com.welvozo.util.FileTypeHelper;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

/**
 * Adapter over FileItem2 rows; a row's selection flag is its item's checked field.
 */
public class FileListAdapter extends ArrayAdapter{
	final FileBrowserFragment2 fragment;
    private FragmentActivity activity;
    /**
     * This is the same list passed to the ArrayAdapter superclass; getView reads rows from it by
     * position.
     */
    private java.util.ArrayList items;
    private LayoutInflater inflater;
	private FileTypeHelper iconResolver = new FileTypeHelper();
	
    public FileListAdapter(FileBrowserFragment2 fragment, FragmentActivity activity, int textViewResourceId,ArrayList list) {
             super(activity, textViewResourceId, list);
             this.fragment = fragment;
             this.activity = activity;
             this.items = list;
             
             inflater = this.activity.getLayoutInflater();
	}
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        FileItem2 item = (FileItem2) items.get(position);
        
        // save current position of list view
        if(fragment.listView!=null)
        	FileBrowserFragment2.listPosition.position = fragment.listView.getFirstVisiblePosition();
        
        // show empty text
		if(items.size()>0)
			fragment.emptyView.setVisibility(View.INVISIBLE);
		else
			fragment.emptyView.setVisibility(View.VISIBLE);
		
		// load data if they weren't loaded
		if(!fragment.dataLoaded)fragment.reload();

        FileItemViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are cached in a holder stored as the view's tag; recycled rows reuse that tag.
        if (v == null) {            
            v = inflater.inflate(R.layout.file_list_item, null);
            
            holder = new FileItemViewHolder(this);
            
	        holder.title = (TextView) v.findViewById(R.id.file_title);
	        holder.summary = (TextView) v.findViewById(R.id.file_text);
	        holder.icon = (ImageView) v.findViewById(R.id.file_icon);
	        holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
            v.setTag(holder);
        }else{
        	holder = (FileItemViewHolder) v.getTag();
        }
        
		if(fragment.selectionMode){ 
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
        
        // The checked state is always set explicitly, because a recycled row may still show the
        // check of the row it displayed before.
        holder.checkBox.setTag(position);
        if (((FileItem2) FileBrowserFragment2.items.get(position)).checked)
        	holder.checkBox.setChecked(true);
        else
        	holder.checkBox.setChecked(false);
        
        final boolean isDirectory = item.isDirectory();
    	final String extension		=	item.getExtension();
		final String title			=	item.getTitle();
		final String path			=	item.getPath();
        
        
        if (isDirectory){
        	holder.icon.setImageResource(R.drawable.sorting_folder);
        	holder.summary.setText(item.getSummary());
		}else{
			holder.icon.setImageResource(iconResolver.getFileIconResId(extension));
			// Size is stored as a string and parsed here, so a non-numeric size throws
			// NumberFormatException; a file row shows its summary, four spaces, then the formatted
			// size.
			holder.summary.setText(item.getSummary() + "    " + fragment.selectionTracker.formatSize(Long.parseLong(item.getSize())));
		}
        holder.title.setText(title);

        // set item onClick, open folder or file
        v.setClickable(true);
        // New listeners are created on every bind, so a recycled view gets the current position
        // and path rather than those of the row it last showed.
        v.setOnClickListener(new FileItemClickListener(this, position, extension, path));
        v.setOnLongClickListener(new FileItemLongClickListener(this));
        return v;
    }
	
}
