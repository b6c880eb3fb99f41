/*
 * Checks a batch of MediaItem2 titles for duplicates off the UI thread, then either asks the user
 * through UploadManager's duplicate dialog or enqueues the batch and starts uploading. It fills
 * the manager's duplicatesInQueue and duplicatesInNas lists, which checkDuplicatesAndEnqueue
 * clears beforehand, and it dismisses the waiting dialog that method showed.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import java.util.ArrayList;

class DuplicateCheckTask2 extends AsyncTask<ArrayList<MediaItem2>, Integer, Integer>{
    final UploadManager manager;
    ArrayList files;

    public DuplicateCheckTask2(UploadManager manager, ArrayList files) {
        this.manager = manager;
        this.files = files;
    }

    @Override
    protected Integer doInBackground(ArrayList<MediaItem2>... maps) {
        for (int i = 0; i < files.size(); i++) {
            if (manager.isInQueue(((MediaItem2) files.get(i)).getTitle())) {
                manager.duplicatesInQueue.add(((MediaItem2) files.get(i)).getTitle());
            }
            if (manager.containsName(((MediaItem2) files.get(i)).getTitle())) {
                manager.duplicatesInNas.add(((MediaItem2) files.get(i)).getTitle());
            }
        }
        return manager.duplicatesInQueue.size() + manager.duplicatesInNas.size();
    }

    @Override
    protected void onPostExecute(Integer duplicates){
        super.onPostExecute(duplicates);
        manager.progressDialog.cancel();
        if (duplicates > 0){
            manager.showDuplicateDialog(this.files);
        } else {
            manager.enqueueFiles(this.files, manager.shareFolder, manager.targetFolder);
            manager.startNextUpload();
            manager.activity.finish();
        }
    }
}
