/*
 * List adapter that binds file entries to rows of the browser list. Each getView call inflates or
 * reuses a row and keeps its widgets in a view holder. It sets the checkbox visibility and state,
 * the icon, the title and the detail text. It then attaches new click and long-click listeners
 * that carry that row's data.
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

public class FileListAdapter2 extends ArrayAdapter
{
    final FileBrowserFragment browser;

    ArrayList items;
    private FragmentActivity activity;
    private LayoutInflater inflater; // For inflating list item views.
    private FileTypeHelper iconResolver = new FileTypeHelper();

    public FileListAdapter2(FileBrowserFragment o, FragmentActivity context, int resourceId, ArrayList items)
    {
        super(context, resourceId, items);
        browser = o;
        this.activity = context;
        this.items = items;
        inflater = this.activity.getLayoutInflater();
    }

    public View getView(int index, View convertView, ViewGroup parent)
    {
        View view;
        FileItemViewHolder2 viewHolder2;
        FileItem2 fileItem = (FileItem2) items.get(index);
        boolean isFolder;
        String mimeType;
        String path;
        String shareFolder;
        String fileName;

        // Each bind stores the first visible row index in the static browser state; this step is
        // skipped while the list view is null.
        if (browser.fileList != null)
            FileBrowserFragment.browserState.limit = browser.fileList.getFirstVisiblePosition();

        // A null convertView means there is no row to recycle, so a new row is inflated and tagged
        // with a new holder; otherwise the holder is read back from the tag.
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.file_list_item, null);
            viewHolder2 = new FileItemViewHolder2(this);
            viewHolder2.titleView = (TextView) view.findViewById(R.id.file_title);
            viewHolder2.detailView = (TextView) view.findViewById(R.id.file_text);
            viewHolder2.iconView = (ImageView) view.findViewById(R.id.file_icon);
            viewHolder2.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            view.setTag(viewHolder2);
        }
        else
        {
            view = convertView;
            viewHolder2 = (FileItemViewHolder2) view.getTag();
        }

        // Outside select-all mode the checkbox is INVISIBLE rather than GONE, so it still takes up
        // its space in the row layout.
        if (browser.selectAllMode == true)
            viewHolder2.checkBox.setVisibility(View.VISIBLE);
        else
            viewHolder2.checkBox.setVisibility(View.INVISIBLE);

        viewHolder2.checkBox.setTag(index);

        // The checked state is always set explicitly, because a recycled view still shows the
        // state of the row it held before.
        if (((FileItem2) items.get(index)).selected == false)
            viewHolder2.checkBox.setChecked(false);
        else
            viewHolder2.checkBox.setChecked(true);

        isFolder = fileItem.isFolder();
        mimeType = fileItem.getMimeType();
        fileName = fileItem.getName();

        if (isFolder)
        {
            // At depth zero, folder rows hide the detail line; deeper folders show their date.
            if (browser.folderDepth > 0)
            {
                viewHolder2.detailView.setVisibility(View.VISIBLE);
                viewHolder2.iconView.setImageResource(R.drawable.sorting_folder);
                viewHolder2.detailView.setText(fileItem.getDate());
            }
            else
            {
                viewHolder2.detailView.setVisibility(View.GONE);
                viewHolder2.iconView.setImageResource(R.drawable.sorting_folder);
            }
        }
        else
        {
            viewHolder2.detailView.setVisibility(View.VISIBLE);
            viewHolder2.iconView.setImageResource(iconResolver.getFileIconResId(mimeType));
            // The size must parse as a long or Long.parseLong throws NumberFormatException; the
            // detail reads as the date, four spaces, then the formatted size.
            viewHolder2.detailView.setText(fileItem.getDate() + "    " + browser.sizeFormatter.formatSize(Long.parseLong(fileItem.getSize())));
        }

        viewHolder2.titleView.setText(fileName);

        shareFolder = fileItem.getShare();
        path = fileItem.getPath();
        view.setClickable(true);
        // Listeners are rebuilt on every bind, so they hold this row's index and entry rather than
        // those of an earlier row.
        view.setOnClickListener(new FileItemClickListener3(this, isFolder, index, path, shareFolder, fileName, mimeType));
        view.setOnLongClickListener(new FileLongClickListener(this));
        return view;
    }
}
