/*
 * Reacts to media store changes by queuing newly added videos for instant upload. After checking
 * that a session is logged in, that instant upload is configured and that storage is usable, it
 * walks each comma-separated source folder. For each folder it reads the last uploaded id, queries
 * newer videos, collects them and advances that folder's stored id to the activity's lastVideoId.
 * The collected batch is enqueued and started unless its first item matches pendingId, and
 * lastUploadItem is then advanced and saved. All of this state lives in MainActivity fields that
 * the observer reads and writes.
 */
package com.welvozo.nas;

import android.database.ContentObserver;
import android.provider.MediaStore;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UploadItem;

import java.util.ArrayList;

/** Instant Upload Observer */
class InstantUploadObserver2 extends ContentObserver
{
    final MainActivity activity;

    public InstantUploadObserver2(MainActivity act)
    {
        super(null);
        this.activity = act;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if( !AppSession.isLoggedIn() ) {
            Log.d("MainActivity", "not login nas, so can't do instant upload");
            return;
        }
        // Instant upload needs the enable flag plus a non-empty source folder list and destination
        // share; an empty string in either stops here.
        if(!(activity.instantUploadEnabled && !activity.fromFolder.equals("") && !activity.toShare.equals(""))) {
            Log.d("MainActivity", "disable instant upload");
            return;
        }
        if(activity.isEmulatedSdCard && !activity.hasSdCard){
            Log.d("MainActivity", "no emulated storage and no insert sd card, so can't use instatn upload");
            return;
        }
        ArrayList tmpItems = new ArrayList();
        // fromFolder holds several folders joined by commas; for example, two folders give two
        // passes, each with its own stored last id.
        String[] fromFolders = activity.fromFolder.split(",");
        for(int i=0;i<fromFolders.length;i++) {
            long lastID = activity.readLastUploadId(AppSession.getInstance().getDeviceId(),activity.toShare,activity.toPath,fromFolders[i]);
            ArrayList newItems = activity.queryNewVideos(activity.getApplicationContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fromFolders[i], lastID);

            // double check list
            if(lastID > activity.lastVideoId) {
                Log.d("MainActivity", "This is wrong detection");
            } else {
                // Worked case with lastVideoId 50 and lastUploadItem 30: a stored lastID of 60 was
                // skipped above, a lastID of 40 is taken because 40 < 50, and a lastID of 50 is
                // skipped. Any lastID at or below 30 is always taken. A folder that is taken has
                // its stored id moved to lastVideoId.
                if(lastID > activity.lastUploadItem) {
                    Log.e("MainActivity", "lastID is bigger than lastUploadItem");
                    if(lastID < activity.lastVideoId) {
                        tmpItems.addAll(newItems);
                        activity.updateLastUploadId(AppSession.getInstance().getDeviceId(),activity.toShare,activity.toPath,fromFolders[i],activity.lastVideoId);
                    }
                } else {
                    tmpItems.addAll(newItems);
                    activity.updateLastUploadId(AppSession.getInstance().getDeviceId(),activity.toShare,activity.toPath,fromFolders[i],activity.lastVideoId);
                }
            }
        }

        // double check list
        if(activity.lastUploadItem >= activity.lastVideoId) {
            Log.d("MainActivity", "This is wrong detection");
            // Returning here leaves lastUploadItem unchanged, even when folder ids have already
            // been advanced in the loop.
            return;
        }
        if(tmpItems.size() != 0) {
            // pendingId holds the first id of the last enqueued batch, so a repeated event that
            // yields the same first item is ignored rather than queued twice.
            if(!activity.pendingId.equals(((UploadItem)tmpItems.get(0)).getId())) {
                activity.instantUploadQueue.enqueue(tmpItems,activity.toShare,activity.toPath);
                activity.instantUploadQueue.startNextUpload();
                activity.pendingId = ((UploadItem)tmpItems.get(0)).getId();
                activity.lastUploadItem = activity.lastVideoId;
                activity.saveUploadedItem(AppSession.getInstance().getDeviceId());
            } else {
                Log.d("MainActivity", "detected duplicated event");
            }
        } else {
            // With no new items, lastUploadItem still advances to lastVideoId and is saved.
            activity.lastUploadItem = activity.lastVideoId;
            activity.saveUploadedItem(AppSession.getInstance().getDeviceId());
        }

    }
}
