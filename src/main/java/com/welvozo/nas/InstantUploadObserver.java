/*
 * On each content-change notification, collects new images from the configured instant-upload
 * folders and queues them for upload to the activity's upload share and path. It acts only when
 * logged in, when instant upload is on with folders and a share set, and when emulated storage or
 * an SD card is present. Repeated notifications are filtered through shared activity fields
 * (latestMediaId, lastUploadedId, lastDetectedPath) and through a per-folder last ID read with
 * queryLastID and saved with saveLastID.
 */
package com.welvozo.nas;

import android.database.ContentObserver;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

class InstantUploadObserver extends ContentObserver {

	final MainActivity activity;
	
	public InstantUploadObserver(MainActivity mainActivity) {
		// No Handler is passed, so notifications are not posted through a chosen thread's looper.
		super(null);
        activity = mainActivity;
	}
	@Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if(com.welvozo.util.AppSession.isLoggedIn())
		{
			if(activity.instantUploadEnabled && !activity.instantUploadFolders.equals("") && !activity.uploadShare.equals("")){
				
				if(!activity.noEmulatedStorage || activity.sdCardInserted){
						ArrayList smartUploadItems = new ArrayList();
						// The folder setting is comma-separated: "DCIM,Pictures" gives two
						// folders, each with its own saved last ID.
						String[] folders = activity.instantUploadFolders.split(",");
						for(int i=0; i<folders.length; i++){
							
							long lastID = activity.queryLastID(com.welvozo.util.AppSession.getCurrent().getDeviceId(), activity.uploadShare, activity.uploadPath, folders[i]);
							//need to check sdcard is unmount or inserted by reciever.
							ArrayList tmpSmartUploadItems = activity.getImageContent(activity.getApplicationContext(),  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folders[i], lastID);
							
		                    // A per-folder ID above latestMediaId is treated as a false detection,
		                    // and that folder adds nothing.
		                    if(lastID <= activity.latestMediaId)
		                    {
		                    	//simple check for duplicate about sdcard lifecycle
		                    	if(lastID <= activity.lastUploadedId)
		            			{
		                    		smartUploadItems.addAll(tmpSmartUploadItems);
		                    		activity.saveLastID(com.welvozo.util.AppSession.getCurrent().getDeviceId(), activity.uploadShare, activity.uploadPath, folders[i], activity.latestMediaId);
			            		}
		            			else
		            			{
		            				Log.e(MainActivity.class.getSimpleName(), "lastID is bigger than lastUploadItem");
		                    		if(lastID < activity.latestMediaId)// except equal
		                    		{	
		                    			smartUploadItems.addAll(tmpSmartUploadItems);
		                    			activity.saveLastID(com.welvozo.util.AppSession.getCurrent().getDeviceId(), activity.uploadShare, activity.uploadPath, folders[i], activity.latestMediaId);
		                    		}
		            			}
		                    }
		                    else
		                    	Log.d(MainActivity.class.getSimpleName(), "This is wrong detection");
						}
	
						// Equal IDs mean this change was already handled, so nothing is queued.
						if(activity.lastUploadedId < activity.latestMediaId)
						{
							if(smartUploadItems.size() != 0)
							{
								// A first item with the same path as the last detected one marks a
								// repeated event. Otherwise the items are queued and the path and
								// lastUploadedId are updated, with the ID persisted.
								if(!activity.lastDetectedPath.equals(((com.welvozo.util.UploadItem) smartUploadItems.get(0)).getFilePath()))
								{
									activity.instantUploader.enqueue(smartUploadItems, activity.uploadShare, activity.uploadPath);
									activity.instantUploader.startNextUpload();
									activity.lastDetectedPath = ((com.welvozo.util.UploadItem) smartUploadItems.get(0)).getFilePath();
									activity.lastUploadedId = activity.latestMediaId;
									activity.saveLastUploadedId(com.welvozo.util.AppSession.getCurrent().getDeviceId());
								}
								else
								{
									Log.d(MainActivity.class.getSimpleName(), "detected duplicated event");
								}
							}
							else
							{
								// With no new items, lastUploadedId still moves to latestMediaId
								// and is saved, so the same ID does not trigger again.
								activity.lastUploadedId = activity.latestMediaId;
								activity.saveLastUploadedId(com.welvozo.util.AppSession.getCurrent().getDeviceId());
							}
							
						}
						else
						{
							Log.d(MainActivity.class.getSimpleName(), "This is wrong detection");
						}
					}
					else
						Log.d(MainActivity.class.getSimpleName(), "no emulated storage and no insert sd card, so can't use instatn upload");
				}
			else
				Log.d(MainActivity.class.getSimpleName(), "disable instant upload");

		}
		else
			Log.d(MainActivity.class.getSimpleName(), "not login nas, so can't do instant upload");
		
    }
}
