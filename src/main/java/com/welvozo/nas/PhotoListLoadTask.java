/*
 * Loads one page of photos on a background thread and appends it to the service's photo list. The
 * PhotoListSource mode picks the PhotoApi call, and folderPath is passed as the extra argument to
 * the date, inner-folder and search calls. On the main thread the JSON response is parsed and
 * appended, copied into DataCache if a cached list exists, and counted. The service then
 * broadcasts the change and calls loadPhotoPage.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.PhotoApi;
import com.welvozo.util.DataCache;
import com.welvozo.util.JsonParser;

import java.util.ArrayList;

class PhotoListLoadTask
        extends AsyncTask<String, Void, String> {

    public PhotoListLoadTask( RemoteControlService service, int count, int offset, PhotoListSource mode, String folderPath )
    {
        this.service = service;
        this.folderPath = "";
        cancelled = false;
        this.count = count;
        this.offset = offset;
        this.mode = mode;
        this.folderPath = folderPath;
    }

    private String fetchPhotos( String params[] )
    {
        // The empty string stays the result when no case matches, and handlePhotos then adds
        // nothing.
        String response = "";
        switch (mode)
        {
            case DATE:
                response = PhotoApi.getPhotoPage(offset, count);
                break;
            case JUMPTOMONTH:
                response = PhotoApi.listDatePhotos(folderPath,  offset, count);
                break;
            case FOLDER:
                response =PhotoApi.listParentFolder( offset, count);
                break;
            case INNERFOLDER:
                response = PhotoApi.listFolderPhotos(folderPath,  offset, count);
                break;
            case SEARCH:
                response = PhotoApi.searchPhotos(offset, count, folderPath);
                break;
        }
        return response;
    }

    private void handlePhotos( String response )
    {
        ArrayList photos;
        photos = new ArrayList();
        if ( !cancelled )
        {
            if ( !response.equals("") )
            {
                photos = JsonParser.parsePhotos(response);
                service.photoItems.addAll(photos);
                // Keep the cached photo list in sync if one is present
                if (DataCache.getInstance().getPhotos() != null)
                {
                    DataCache.getInstance().clear();
                    DataCache.getInstance().setPhotos( service.photoItems);
                }
                RemoteControlService controlService = service;
                // totalCount grows by the requested page size, not by the number of photos parsed:
                // a request for 50 that returns 12 photos still adds 50.
                controlService.totalCount = controlService.totalCount + count;
                service.sendStickyAction("com.mirtastar.nas.photoitemlistchanged");
                // loadPhotoPage runs only after a non-empty response, so an empty response ends
                // here with no broadcast and no further call.
                service.loadPhotoPage();
            }
        } else
        {
            System.out.println("the canceled task is running onPostExecute");
            return;
        }
    }

    protected String doInBackground(String... params)
    {
        return fetchPhotos( params);
    }

    protected void onCancelled()
    {
        super.onCancelled();
        // Sets the flag that handlePhotos checks before touching the service, so a cancelled task
        // adds no photos.
        cancelled = true;
    }

    protected  void onPostExecute(String response)
    {
        handlePhotos(response);
    }

   final RemoteControlService service;
    String folderPath;
    boolean cancelled;
    int count;
    int offset;
     PhotoListSource mode;
}
