/*
 * Handles a tap on one video-list row; the row's item, position and parent path are fixed when the
 * adapter builds the row. Outside action mode, a folder tap opens that folder; inside action mode,
 * a folder tap does nothing and a video tap toggles its selection. Outside action mode, a video
 * plays in a local viewer app when no renderer controller is active. Otherwise the list's videos
 * are loaded into the playback queue and remote playback starts.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.welvozo.util.DataCache;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

class ItemClickListener4
        implements android.view.View.OnClickListener
{
    final VideoListAdapter adapter;
    final boolean isFolder;
    final MediaItem3 item;
    final String path;
    final int position;

    ItemClickListener4(VideoListAdapter videoListAdapter, boolean isFolder, MediaItem3 mediaItem3, String path, int position)
    {
        super();
        adapter = videoListAdapter;
        this.isFolder = isFolder;
        item = mediaItem3;
        this.path = path;
        this.position = position;
    }

    public void onClick(View view)
    {
        // The row's view holder comes from the clicked view's tag, which VideoListAdapter.getView
        // sets.
        ViewHolder4 tag = (ViewHolder4)view.getTag();
        if(isFolder)
        {
            if(adapter.fragment.actionMode == null)
            {
                // The folder id is added to pathList before opening, and the parent id is what
                // is passed to openPath.
                adapter.fragment.pathList.add(item.getId());
                adapter.openPath(path);
                return;
            }
        } else
        if(adapter.fragment.actionMode != null)
        {
            // Changing the box also fires the row's CheckChangeListener, which writes the same
            // flag and updates the action title.
            if(((MediaItem3)MediaListFragment.listState.items.get(position)).enabled)
            {
                ((MediaItem3)MediaListFragment.listState.items.get(position)).enabled = false;
                tag.checkBox.setChecked(false);
                return;
            } else
            {
                ((MediaItem3)MediaListFragment.listState.items.get(position)).enabled = true;
                tag.checkBox.setChecked(true);
            }
        } else
        {
            try
            {
                if(RendererManager.getInstance().getCurrentController() == null)
                {
                    Uri uri = Uri.parse(item.getUrl());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "video/*");
                    adapter.activity.startActivity(intent);
                } else
                {
                    int j;
                    // The previous now-playing items and cached data are cleared before the new
                    // queue is built.
                    NowPlayingState.getInstance().clearItems();
                    DataCache.getInstance().clear();
                    ArrayList arraylist = new ArrayList();
                    java.util.Iterator iterator = adapter.items.iterator();
                    MediaItem3 mediaitem3;
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        mediaitem3 = (MediaItem3)iterator.next();
                        if(!mediaitem3.isContainer())
                            arraylist.add(mediaitem3);
                    } while(true);
                    // Folders are left out of the queue, so the index shifts by their count
                    j = adapter.items.size() - arraylist.size();
                    // Example: with two folders listed before two videos, a tap on position 3
                    // gives j = 2 and queue index 1, which is the second video.
                    PlaybackQueue.getInstance().setCurrentIndex(position - j);
                    PlaybackQueue.getInstance().setShuffled(false);
                    // The queue starts unshuffled and repeating, with total count 0 and the name
                    // video/mp4.
                    PlaybackQueue.getInstance().setRepeat(true);
                    PlaybackQueue.getInstance().setItems(arraylist);
                    PlaybackQueue.getInstance().setTotalCount(0);
                    PlaybackQueue.getInstance().setName("video/mp4");
                    // The control service is started before the remote player screen is shown.
                    Intent intent1 = new Intent(MediaListFragment.instance.getActivity(), RemoteControlService.class);
                    MediaListFragment.instance.getActivity().startService(intent1);
                    Intent intent2 = new Intent(MediaListFragment.instance.getActivity(), RemoteVideoPlayActivity.class);
                    MediaListFragment.instance.getActivity().startActivity(intent2);
                }
            }
            catch(Exception exception)
            {
                // Failures are printed and reported to the user, and pausePlayback below is skipped.
                exception.printStackTrace();
                Toast.makeText(view.getContext(), R.string.open_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs after local or remote playback starts.
            NowPlayingBar.pausePlayback(adapter.fragment.getActivity());
        }
    }
}
