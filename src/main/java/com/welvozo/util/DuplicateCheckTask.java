/*
 * On a background thread, passes each item's file path and size, with the stored folder and token,
 * to owner.deleteIfExists and counts the items for which it returns true. On the main thread it
 * logs whether any matched, then enqueues the list and starts the next upload.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import java.util.ArrayList;

class DuplicateCheckTask extends AsyncTask {
    final InstantUploadManager owner;
    ArrayList duplicates = new ArrayList();
    ArrayList files;
    String name = "";
    String path = "";

    public DuplicateCheckTask(InstantUploadManager manager, ArrayList localList, String folder, String token) {
        owner = manager;
        files = localList;
        name = folder;
        path = token;
    }

    protected Integer findDuplicates(ArrayList... params) {
        for (int i = 0; i < files.size(); i++) {
            if (owner.deleteIfExists(((UploadItem) files.get(i)).getFilePath(), name, path, ((UploadItem) files.get(i)).getFileSize())) {
                duplicates.add(((UploadItem) files.get(i)).getFilePath());
            }
        }
        return duplicates.size();
    }

    protected void reportResult(Integer duplicateCount) {
        super.onPostExecute(duplicateCount);
        if (duplicateCount.intValue() > 0) {
            System.out.println("duplicate");
        } else {
            System.out.println("not duplicate");
        }
        // The whole list is enqueued whatever the count, so matched items are still handed to
        // enqueue.
        owner.enqueue(files, name, path);
        owner.startNextUpload();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return findDuplicates((ArrayList[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        reportResult((Integer) result);
    }
}
