package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.PhotoApi;
import com.welvozo.util.DataCache;
import com.welvozo.util.JsonParser;

import java.util.ArrayList;

/**
 * Loads one page of count photos starting at offset, chosen by mode; folderPath carries the
 * folder, month or search value the mode needs.
 */
class PhotoListLoadTask
        extends AsyncTask<String, Void, String> {

    public PhotoListLoadTask( RemoteControlService remotecontrolservice, int i, int j, PhotoListSource photolistsource, String s )
    {
        service = remotecontrolservice;
        folderPath = "";
        cancelled = false;
        count = i;
        offset = j;
        mode = photolistsource;
        folderPath = s;
    }

    /**
     * Runs on the background thread and ignores the task arguments; a mode without a case yields
     * an empty string.
     */
    private String fetchPhotos( String as1[] )
    {
        String obj = "";
        switch (mode)
        {
            case DATE:
                obj = PhotoApi.getPhotoPage(offset, count);
                break;
            case JUMPTOMONTH:
                obj = PhotoApi.listDatePhotos(folderPath,  offset, count);
                break;
            case FOLDER:
                obj =PhotoApi.listParentFolder( offset, count);
                break;
            case INNERFOLDER:
                obj = PhotoApi.listFolderPhotos(folderPath,  offset, count);
                break;
            case SEARCH:
                obj = PhotoApi.searchPhotos(offset, count, folderPath);
                break;
        }
        return obj;
    }

    private void handlePhotos( String s )
    {
        ArrayList arraylist;
        arraylist = new ArrayList();
        if ( !cancelled )
        {
            // An empty response adds nothing and leaves the count, cache and listeners untouched.
            if ( !s.equals("") )
            {
                arraylist = JsonParser.parsePhotos(s);
                service.photoItems.addAll(arraylist);
                // Keep the cached photo list in sync if one is present
                if (DataCache.getInstance().getPhotos() != null)
                {
                    DataCache.getInstance().clear();
                    DataCache.getInstance().setPhotos( service.photoItems);
                }
                RemoteControlService remotecontrolservice = service;
                // Grows by the requested count, not the parsed size: a request for 50 that returns
                // 12 still adds 50.
                remotecontrolservice.totalCount = remotecontrolservice.totalCount + count;
                service.sendStickyAction("com.mirtastar.nas.photoitemlistchanged");
                service.loadPhotoPage();
            }
        } else
        {
            System.out.println("the canceled task is running onPostExecute");
            return;
        }
    }

    protected String doInBackground(String... as)
    {
        return fetchPhotos( as);
    }

    /**
     * Sets the flag handlePhotos checks before touching the service.
     */
    protected void onCancelled()
    {
        super.onCancelled();
        cancelled = true;
    }

    protected  void onPostExecute(String s)
    {
        handlePhotos(s);
    }

   final RemoteControlService service;
    String folderPath;
    boolean cancelled;
    int count;
    int offset;
     PhotoListSource mode;
}
