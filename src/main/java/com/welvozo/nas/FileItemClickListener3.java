/*
 * Click handler for one file list row, built by the adapter with that row's data. In select mode,
 * meaning an action mode is open and paste mode is off, a click toggles the row's selected flag
 * and checkbox and refreshes the title. Otherwise a folder row opens that folder. A file row opens
 * its copy from the external cache directory, or starts a download when no copy exists.
 */
package com.welvozo.nas;

import android.net.Uri;
import android.view.View;

import com.welvozo.util.FileItem2;

import java.io.File;

class FileItemClickListener3 implements View.OnClickListener
{
    /**
     * The adapter sets this from the row's folder flag; true sends clicks to folder navigation.
     */
    final boolean selectable;
    final int position;
    final String path;
    final String share;
    final String fileName;
    final String fileType;

    final FileListAdapter2 adapter;

    FileItemClickListener3(FileListAdapter2 adapter, boolean selectable, int position, String path, String share, String fileName, String fileType)
    {
        this.adapter = adapter;
        this.selectable = selectable;
        this.position = position;
        this.path = path;
        this.share = share;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public void onClick(View view)
    {

        if(selectable)
        {
            if (adapter.browser.actionMode != null)
            {
                // Paste mode leaves selection alone, so a folder click still opens that folder.
                if (adapter.browser.pasteMode == false)
                {
                    FileItemViewHolder2 holder = (FileItemViewHolder2) view.getTag();

                    // The model flag and the checkbox are flipped together, so a recycled row
                    // redrawn by getView shows the same state.
                    if (((FileItem2) adapter.items.get(position)).selected == true)
                    {
                        ((FileItem2) adapter.items.get(position)).selected = false;
                        holder.checkBox.setChecked(false);
                    }
                    else
                    {
                        ((FileItem2) adapter.items.get(position)).selected = true;
                        holder.checkBox.setChecked(true);
                    }

                    adapter.browser.updateTitle();
                }
                else
                    adapter.browser.loadFolder(share, path);
            }
            else
            {
                adapter.browser.loadFolder(share, path);
            }
        }
        else
        {
            File file = null;

            if (adapter.browser.actionMode != null)
            {
                // In paste mode a file row does nothing on click.
                if (adapter.browser.pasteMode == false)
                {
                    FileItemViewHolder2 holder = (FileItemViewHolder2) view.getTag();

                    if (((FileItem2) adapter.items.get(position)).selected == true)
                    {
                        ((FileItem2) adapter.items.get(position)).selected = false;
                        holder.checkBox.setChecked(false);
                    }
                    else
                    {
                        ((FileItem2) adapter.items.get(position)).selected = true;
                        holder.checkBox.setChecked(true);
                    }

                    adapter.browser.updateTitle();
                }
            }
            else
            {
                // The cache is looked up by bare file name, so equal names in different folders
                // map to one cached file.
                file = new File(adapter.browser.getActivity().getExternalCacheDir(), fileName);

                if (!file.exists())
                {
                    // The cache is trimmed before a download adds a new file.
                    adapter.browser.clearCacheIfFull();
                    adapter.browser.startDownload(share, path, fileName, fileType);
                }
                else
                {
                    File file_temp = new File(file.getPath());
                    Uri uri = Uri.fromFile(file_temp);
                    adapter.browser.openFile(uri, fileType);
                }
            }
        }
    }
}
