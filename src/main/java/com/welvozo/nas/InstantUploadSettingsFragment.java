/*
 * Settings screen for automatic upload of camera media to a remote share, plus the local storage
 * location and slideshow options. Saved settings live in fields and in two SQLite tables:
 * Settings, one row per device, and LocalFolder, one row per source folder holding the last
 * uploaded media-store id. A row belongs to the current session when either of its mac_one and
 * mac_two columns equals the session MAC. The user's edits sit in the new* and pending* fields,
 * with one change flag per edit, until Save. Saving runs applySettings, then
 * syncAfterSettingsChanged and syncLocalFolders: new media is queried, queued with
 * InstantUploadManager, the row is written back and a broadcast is sent. onResume rebuilds all of
 * this state in a fixed order each time the screen is shown.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvozo.net.FileBrowserRequests;
import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.InstantUploadManager;
import com.welvozo.util.SettingsDbHelper;
import com.welvozo.util.StorageInfo;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadItem;
import com.welvozo.util.UploadStatus;
import com.zyxel.zCloud.R;

/**
 * Holds saved settings, pending edits and view references in instance fields. Its listener classes
 * receive this object and read and write those fields directly.
 */
@SuppressLint({"DefaultLocale", "ResourceAsColor"}) @TargetApi(Build.VERSION_CODES.KITKAT) public class InstantUploadSettingsFragment extends BaseFragment
{
	// One shared object that getInstance hands out, so its field values carry over from one
	// showing of the screen to the next.
	private static final InstantUploadSettingsFragment instance = new InstantUploadSettingsFragment();
	private SettingsDbHelper dbHelper = null;
	private SQLiteDatabase database = null;
	// Static, so every instance shares it. Any value other than "internal" is treated as external
	// storage by updateDestPath and updateSwitchStates.
	static String storagePosition = "internal";
	private StorageInfo storageHelper = new StorageInfo();
	private String phoneFreeSpace = "";
	private String internalPath = "";
	private long phoneFreePercent = 0;
	private String sdcardFreeSpace = "";
	private String externalPath = "";
	private long sdcardFreePercent = 0;
	boolean hasSdCard = false;
	boolean isEmulatedSdCard = false;
	int slideshowTiming = 0;
	private String timingLabel = "";
	int slideshowTransformType = 0;
	private String transformTypeName = "";
	// Default pair of device MACs, which resetSettings restores. insertLocalFolder and
	// saveSettings write these two fields into each new row, so they should be parsed or loaded
	// before rows are created.
	String macAddressOne = "macOne";
	private String macAddressTwo = "macTwo";
	String shareName = "";
	String sharePath = "";
	String fromFolder = "";
	// Media-store id limit saved to the Settings row. loadSettings, loadLastUploadItem and
	// syncLocalFolders update it.
	long lastUploadItemId = 0;
	boolean instantUploadEnabled = false;
	boolean wifiOnly = false;
	boolean uploadDeviceFile = false;
	// The three new* fields hold the share, path and folder picked in onActivityResult. They are
	// shown only while the matching change flag is set and are cleared by resetPendingState.
	String newShareName = "";
	String newSharePath = "";
	String newBackupFolder = "";
	boolean pendingWifiOnly = false;
	boolean pendingUploadPhoto = false;
	boolean pendingInstantUpload = false;
	static int activeUploads = 0;
	private ArrayList folderList = new ArrayList();
	private String folderListText = "";
	private long latestPhotoTime = 0;
	private long latestVideoTime = 0;
	// Change flags. Any flag set enables the Save button, and updateViews shows the pending value
	// instead of the saved one. clearChangeFlags resets them all.
	boolean shareChanged = false;
	boolean folderChanged = false;
	boolean wifiChanged = false;
	boolean switchChanged = false;
	boolean photoChanged = false;
	boolean forceRefresh = false;
	// Set to false by resetSettings and back to true at the end of updateViews.
	boolean uiReady = true;
	int firmwareVersion = 0;
	private RelativeLayout internalListView;
	private RelativeLayout sdcardListView;
	RelativeLayout instantUploadFromView;
	RelativeLayout instantUploadToView;
	RelativeLayout instantUploadWifiView;
	RelativeLayout instantUploadPhotoView;
	RelativeLayout instantUploadSaveView;
	private TextView phoneStorageText;
	private TextView sdcardStorageText;
	private TextView destPathText;
	TextView fromFolderText;
	TextView toFolderText;
	private TextView timingText;
	private TextView transformTypeText;
	private ProgressBar phoneStorageProgress;
	private ProgressBar sdcardStorageProgress;
	RadioButton internalRadio;
	RadioButton sdcardRadio;
	Switch instantUploadSwitch;
	CheckBox wifiCheckBox;
	CheckBox photoCheckBox;
	AlertDialog timingDialog;
	AlertDialog transformDialog;
	private Button saveButton;
	ProgressDialog progressDialog;
	private LinearLayout fromViewLayout;
	private LinearLayout toViewLayout;
	private LinearLayout timingViewLayout;
	private LinearLayout transformViewLayout;
	InstantUploadManager mediaUploader;
	FileBrowserRequests helper;
	// Static pool of 8 threads shared by all instances. uploadPendingFiles runs its
	// folder-creation tasks on it, so up to 8 can run at once.
	static ExecutorService uploadExecutor = Executors.newFixedThreadPool(8);
	private String[] folderNames;
	private static final String TAG = "SettingsFragment";

	// Every listener is built with this object and works on its fields.
	private View.OnClickListener saveClickListener = new RefreshSettingsListener(this);
	private View.OnClickListener fromViewClickListener = new OpenFromFolderListener(this);
	private View.OnClickListener toViewClickListener = new OpenToFolderListener(this);
	private CompoundButton.OnCheckedChangeListener instantUploadCheckedListener = new NasSwitchCheckListener(this);
	private View.OnClickListener timingClickListener = new ClickListenerOne(this);
	private View.OnClickListener transformClickListener = new ClickListenerTwo(this);
	private CompoundButton.OnCheckedChangeListener wifiCheckedListener = new WifiSettingsCheckListener(this);
    private CompoundButton.OnCheckedChangeListener photoCheckedListener = new ShareCheckListener(this);
	private View.OnClickListener internalRadioClickListener = new InternalStorageClickListener(this);
	private View.OnClickListener sdcardRadioClickListener = new ExternalStorageSelectListener(this);
	
	public static InstantUploadSettingsFragment getInstance()
	{
		return instance;
	}
	
	// Takes seconds, not milliseconds, and formats in the default time zone. For example, 90
	// becomes 90000 ms, 1 min 30 s after the epoch.
	private String formatTimestamp(long timestamp)
	{
		Calendar cal = Calendar.getInstance();
		// The cast applies to the parameter before the multiplication, so the product is computed
		// in long and cannot overflow int.
		cal.setTimeInMillis((long)timestamp*1000);
		Date curDate = cal.getTime();
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		return mFormat.format(curDate);
	}
	private String booleanToString(boolean value)
	{
		return value ? "1" : "0";
	}
	
	// Returns one photo item for each image in the named bucket whose _ID is greater than
	// lastUploadItem. Rows are read in DATE_ADDED order. latestPhotoTime is overwritten on every
	// row, whatever its folder, so afterwards it holds the _ID of the last row read, or its old
	// value if the query was empty.
	private ArrayList collectPhotos(Context context, Uri targetUri, String folderName, long lastUploadItem)
	{
		ArrayList<UploadItem> photoList = new ArrayList<UploadItem>();
		String columnName[] = new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns._ID};
		Cursor cursor = context.getContentResolver().query(targetUri, columnName, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " ASC");
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++)
			{
				// Column 5 is _ID, the value compared against the stored last upload item, even
				// though the field name says time.
				latestPhotoTime = Long.parseLong(cursor.getString(5));
				if(latestPhotoTime > lastUploadItem && cursor.getString(1).equals(folderName))
				{
		        	// Column 0, the file path, is passed three times here. Where collectVideos
		        	// passes a thumbnail path, this passes the photo's own path.
		        	UploadItem item = new UploadItem(false, getFileName(cursor.getString(0)), cursor.getString(3), "photo", cursor.getString(0), 
		        			                             "", formatTimestamp(Long.parseLong(cursor.getString(4))), cursor.getString(0), cursor.getString(5), cursor.getString(1), false);
		        	photoList.add(item);
				}
			    cursor.moveToNext();
			} 
		}
		cursor.close();
		return photoList;
	}
 
	// Works like collectPhotos but for videos, and sets latestVideoTime to the _ID of the last row
	// read.
	private ArrayList collectVideos(Context context, Uri targetUri, String folderName, long lastUploadItem)
	{
		ArrayList<UploadItem> videoList = new ArrayList<UploadItem>();
		String columnName[] = new String[] {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns._ID};
		Cursor cursor = context.getContentResolver().query(targetUri, columnName, null, null, MediaStore.Video.VideoColumns.DATE_ADDED + " ASC");
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++)
			{
				latestVideoTime = Long.parseLong(cursor.getString(5));
				// The thumbnail lookup runs for every row, before the folder and id filter. It
				// costs one extra media-store query per video.
				String thumbNailPath = getVideoThumbnailPath(Integer.parseInt(cursor.getString(5)));
				if(latestVideoTime > lastUploadItem && cursor.getString(1).equals(folderName))
				{
		        	UploadItem item = new UploadItem(false, getFileName(cursor.getString(0)), cursor.getString(3), "video", cursor.getString(0), 
		        									"", formatTimestamp(Long.parseLong(cursor.getString(4))), thumbNailPath, cursor.getString(5), cursor.getString(1), false);
		        	videoList.add(item);
				}
			    cursor.moveToNext();
			} 
		}
		cursor.close();
		return videoList;
	}
 		
	// Adds a LocalFolder row using the fields macAddressOne, macAddressTwo, shareName and
	// sharePath. Only the folder name and last item come from the caller.
	final void insertLocalFolder(String fromFolder, long lastUploadItem)
	{		
    	ContentValues newRecord = new ContentValues();
    	newRecord.put("mac_one", macAddressOne);
    	newRecord.put("mac_two", macAddressTwo);
    	newRecord.put("from_folder", fromFolder); 
		newRecord.put("to_share", shareName);   
    	newRecord.put("to_path", sharePath); 
    	newRecord.put("last_upload_item", Long.toString(lastUploadItem)); 			
		database.insert("LocalFolder", null, newRecord); 
	}
	
	// Rebuilds folderList and folderListText. On the first call, when folderNames is null, every
	// folder in currentList is taken. After that, only folders absent from loadedFolderList are
	// taken. For example, "A,B,C" against "A,B" gives folderList [C] and folderListText "C,". Each
	// taken folder also gets a LocalFolder row through ensureLocalFolder.
	private void syncFolderList(String currentList, String loadedFolderList)
	{
		folderList.clear();
		folderListText = "";
		if(folderNames == null)
		{						
			folderNames = currentList.split(",");							
			for(int i = 0 ; i < folderNames.length; i++)
			{
				folderListText = folderListText + folderNames[i];
				folderListText = folderListText + ",";
				folderList.add(folderNames[i]);
				ensureLocalFolder(AppSession.getInstance().getMacAddress(), folderNames[i]);
			}
		}
		else
		{
            String[] loadedList = loadedFolderList.split(",");
			folderNames = currentList.split(",");
			// only folders that were not in the loaded list are added
			for(int i = 0; i < folderNames.length; i++)
			{
				boolean newFolder = true;
				for(int j = 0; j < loadedList.length; j++)
				{
					if(folderNames[i].equals(loadedList[j]))
					{
						newFolder = false;
					}
				}
				if(newFolder)
				{				 
					folderListText = folderListText + folderNames[i];
					folderListText = folderListText + ",";
					folderList.add(folderNames[i]);
				    ensureLocalFolder(AppSession.getInstance().getMacAddress(), folderNames[i]);
				}
			}			 			
		}		 
	}
	// getFolderId matches on the fields shareName and sharePath, not on toShare and toPath. When a
	// row matches, its share, path and last item are overwritten. When none matches, a new row is
	// inserted instead.
	final void updateLocalFolder(String macAddress, String toShare, String toPath, String fromFolder, long lastUploadItem)
	{
		String folderId = getFolderId(macAddress, toShare, toPath, fromFolder);
		if(!folderId.equals(""))
		{
			try
			{
				long id = Long.parseLong(folderId);
				ContentValues updatedValues = new ContentValues();
				updatedValues.put("to_share", toShare);
				updatedValues.put("to_path", toPath);
    			updatedValues.put("last_upload_item", Long.toString(lastUploadItem)); 
				database.update("LocalFolder", updatedValues, "_id" + "=" + id, null);
			}
			catch(Exception e)
			{
				e.toString();
			}
		}
		else
		{
			Log.d(TAG, fromFolder + " id is not existed in database by updateLocalFolderToDB()");
			insertLocalFolder(fromFolder, lastUploadItem);
		}
	}
	// Does nothing unless the upload-device-file option is on. Photos and videos are queued as
	// separate batches, and uploads are resumed even when both lists are empty.
	private void uploadMedia(ArrayList photoList, ArrayList videoList)
	{
		if(uploadDeviceFile)
		{
			if(photoList.size() != 0)
			{
				mediaUploader.enqueueInBackground(photoList, shareName, sharePath);
			}
			if(videoList.size() != 0)
			{
				mediaUploader.enqueueInBackground(videoList, shareName, sharePath);
			}
			mediaUploader.resumeUploads();		
		}
	}
	
	// Returns the _id of the session's row whose share and path equal the fields shareName and
	// sharePath and whose folder equals fromFolder, or "" when no row matches. Rows with an empty
	// to_share are skipped. When the session has no rows at all, it inserts one for fromFolder
	// with last item 0 and searches again.
	private String getFolderId(String macAddress, String toShare, String toPath, String fromFolder)
	{
		String folderId = "";
		String columnName[] = new String[] {"to_share", "to_path", "_id", "from_folder"};
		String queryArg = "mac_one" + "= ?" + " " + "OR" + " " +
                 		  "mac_two" + "= ?"; 
		String[] queryValues = new String[] {String.valueOf(macAddress), String.valueOf(macAddress)};
		Cursor cursor = database.query("LocalFolder", columnName, queryArg, queryValues, null, null, null);  
		cursor.moveToFirst();
		int itemCount = cursor.getCount();
		if(itemCount > 0)
		{
			for(int i = 0; i < itemCount; i++)
			{
               	// A row with an empty share is a folder recorded before any share was chosen;
               	// ensureLocalFolder handles such rows.
               	if(!cursor.getString(0).equals(""))
               	{
               		if((shareName.equals(cursor.getString(0))) && (sharePath.equals(cursor.getString(1))) && (fromFolder.equals(cursor.getString(3))))
                	{
						folderId = cursor.getString(2);
                	}
               	}
              	cursor.moveToNext();
			}	
		}
		else
		{
			Log.d(TAG, fromFolder + " id is not existed in database by getFolderID()");
			insertLocalFolder(fromFolder, 0);
			folderId = getFolderId(macAddress, toShare, toPath, fromFolder);
		}
		cursor.close();
		return folderId;
	}
	
	// Returns the stored last_upload_item for the folder under the current share and path, or 0.
	// When no row matches, it inserts one with 0, so the next lookup finds it.
	private long getLastUploadItemId(String macAddress, String toShare, String toPath, String fromFolder)
	{
		String folderId = getFolderId(macAddress, toShare, toPath, fromFolder);
		long lastUploadItem = 0;
		if(!folderId.equals(""))
		{
			try
	    	{						
    			long id = Long.parseLong(folderId);
    			String columnName[] = new String[] {"last_upload_item"};
    			Cursor cursor = database.query("LocalFolder", columnName, "_id" + "=" + id, null, null, null, null);
    			cursor.moveToFirst();
    			if(cursor.getCount() > 0)
				{
    				lastUploadItem = Long.parseLong(cursor.getString(0));
				}
    			else
    			{
    				Log.d(TAG, fromFolder + " last upload item id is not existed in database by getLastUploadItemIDByFromFolder()");
					lastUploadItem = 0;
    			}
    			cursor.close();
	    	}
	    	catch(Exception e)
	    	{
	    		e.toString();
	    	}
		}
		else
		{
			Log.d(TAG, fromFolder + " id is not existed in database by getLastUploadItemIDByFromFolder()");
			insertLocalFolder(fromFolder, 0);
			lastUploadItem = 0;
		}
    	return lastUploadItem;
	}
    
 	// Runs the session-row query but reads none of its columns, and returns 0.
 	private long queryLastUploadItem(String macAddress, String toShare, String toPath)
 	{
    	String columnName[] = new String[] {"last_upload_item", "to_share", "to_path"};
		String queryArg = "mac_one" + "= ?" + " " + "OR" + " " +
             			  "mac_two" + "= ?"; 
		String[] queryValues = new String[] {String.valueOf(macAddress), String.valueOf(macAddress)};
		Cursor cursor = database.query("LocalFolder", columnName, queryArg, queryValues, null, null, null);
		cursor.moveToFirst();
		cursor.close();
        return 0;
 	}
	
	// Collects and queues new media for each listed folder whose stored last item is not above
	// lastUploadItem. Nothing happens while the share or the saved fromFolder field is empty. The
	// row for each processed folder is then set to the larger of latestPhotoTime and
	// latestVideoTime, which are the last ids read by the two collect calls.
	private void syncLocalFolders(String folders, long lastUploadItem)
	{							
		ArrayList photoList = new ArrayList();
		ArrayList videoList = new ArrayList();
		if(!shareName.equals("") && !fromFolder.equals(""))
		{
			String[] selectedFolders = folders.split(",");
			for(int i = 0 ; i < selectedFolders.length; i++)
			{
				// This local hides the field of the same name inside the loop. The assignments
				// after the loop write the field.
				long lastUploadItemId = getLastUploadItemId(AppSession.getInstance().getMacAddress(), shareName, sharePath, selectedFolders[i]);
				if(lastUploadItemId <= lastUploadItem)
				{
					photoList.addAll(collectPhotos(getActivity().getApplicationContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectedFolders[i], lastUploadItemId));
					videoList.addAll(collectVideos(getActivity().getApplicationContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selectedFolders[i], lastUploadItemId));
					if(latestPhotoTime > latestVideoTime)
					{
						updateLocalFolder(AppSession.getInstance().getMacAddress(), shareName, sharePath, selectedFolders[i], latestPhotoTime);
					}	
					else
					{
						updateLocalFolder(AppSession.getInstance().getMacAddress(), shareName, sharePath, selectedFolders[i], latestVideoTime);
					}
				}
			}
			// Queued only once, after every folder has been collected, and only if
			// uploadDeviceFile is set.
			uploadMedia(photoList, videoList);
			// If no folder was processed, these two fields keep their values from an earlier run.
			if(latestPhotoTime > latestVideoTime)
			{
				lastUploadItemId = latestPhotoTime;
			}
			else
			{
				lastUploadItemId = latestVideoTime;
			}	
		}
	}
	
	// Makes sure the session has a LocalFolder row for folderName under the current share and
	// path. A matching row is left alone, or reset to 0 when forceRefresh is set. A folder with no
	// row is inserted with last item 0.
	final void ensureLocalFolder(String macAddress, String folderName)
	{
    	String columnName[] = new String[] {"to_share", "to_path", "from_folder"};
		String queryArg = "mac_one" + "= ?" + " " + "OR" + " " +
				                 "mac_two" + "= ?"; 
		String[] queryValues = new String[] {String.valueOf(macAddress), String.valueOf(macAddress)};
	    Cursor cursor = database.query("LocalFolder", columnName, queryArg, queryValues, null, null, null);
	    cursor.moveToFirst();															
	    int itemCount = cursor.getCount();						
	    if(itemCount > 0)
	    {
	    	boolean folderExist = false;
	    	for(int i = 0; i < itemCount; i++)
	    	{
	    		if(!cursor.getString(0).equals(""))
	    		{
	    			// Compares against the fields shareName and sharePath, so a row is counted
	    			// only for the share currently loaded.
	    			if((shareName.equals(cursor.getString(0))) && (sharePath.equals(cursor.getString(1))) && (folderName.equals(cursor.getString(2))))
	    			{
					    folderExist = true;
				    }
	    		}
		        else
		        {
		        	// This row has no share yet. updateLocalFolder cannot match it, because
		        	// getFolderId skips empty-share rows, so when no row for the current share
		        	// exists, the call writes one with last item 0.
		        	if(folderName.equals(cursor.getString(2)))
		        	{
		        		folderExist = true;
		        		if(getFolderId(AppSession.getInstance().getMacAddress(), shareName, sharePath, folderName).equals(""))
		        		{
		        			updateLocalFolder(AppSession.getInstance().getMacAddress(), shareName, sharePath, folderName, 0);
		        		}
		        	} 
		        }				        
	           	cursor.moveToNext();
	    	}		        		     
		    if(folderExist)
		    {
				Log.d(TAG, "the local folder is exist:" + folderName);
			    if(forceRefresh)
			    {
			    	updateLocalFolder(AppSession.getInstance().getMacAddress(), shareName, sharePath, folderName, 0);				 
			    }
		    }				    
		    else
		    {
			    insertLocalFolder(folderName, 0);				 
		    }
				    
	    }
	    else
	    {
	    	insertLocalFolder(folderName, 0);
	    }
	    cursor.close();
	}
	
	// The five rows the master switch shows or hides. The storage and slideshow rows are not among
	// them.
	final void setInstantUploadViewsVisibility(int visibility)
	{
		instantUploadFromView.setVisibility(visibility);
		instantUploadToView.setVisibility(visibility);
		instantUploadWifiView.setVisibility(visibility);
		instantUploadSaveView.setVisibility(visibility);
		instantUploadPhotoView.setVisibility(visibility);
	}
	
    // Only the first selected folder is passed to the task. Firmware above 50632 on a device that
    // isSpecialDevice rejects gets the variant that also sends the user name.
    private void startFolderUpload()																   
	{
		String[] selectFolder = fromFolder.split(",");
	    firmwareVersion =  Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
    	boolean specialDevice = DeviceUtils.isSpecialDevice(AppSession.getInstance().getModelName());
    	if((firmwareVersion > 50632) && (!specialDevice))
    	{
    		new CreateFolderWithUserTask(this, shareName, sharePath, "folder", selectFolder[0], selectFolder[0], 1, AppSession.getInstance().getUserName()).execute();								
    	}
    	else
    	{
    		new CreateFolderTask2(this, shareName, sharePath, "folder", selectFolder[0], selectFolder[0], 1).execute();
    	}
	}
    
	// Turns, for example, 3 into the label "3 sec".
	final void updateTimingText(int timing)
	{
		timingLabel = Integer.toString(timing) + " sec";
		timingText.setText(timingLabel);
	}
	
	// Maps a saved timing of 1, 3, 5 or 7 seconds to list index 0 to 3. Any other value preselects
	// index 0, "1 sec". The preferences editor is given to SlideshowTimingListener together with
	// this fragment.
	final void showTimingDialog()
	{
        int selection = 0;
        SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
		String items[] = {"1 sec", "3 sec", "5 sec", "7 sec"};
		if(slideshowTiming == 1)
		{
			selection = 0;
		}
		else if(slideshowTiming == 3)
		{
			selection = 1;
		}
		else if(slideshowTiming == 5)
		{
			selection = 2;
		}																										
		else if(slideshowTiming == 7)
		{
			selection = 3;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getString(R.string.select_slideshow_time));
        builder.setSingleChoiceItems(items, selection, new SlideshowTimingListener(this, editor));
        timingDialog = builder.create();
        timingDialog.show();		 											
	}
	final void showTransformDialog()
	{
        int selection = 0;
        SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
		String items[] = getActivity().getResources().getStringArray(R.array.slideshow_transform_type_array);
		
		// The saved transform type is used directly as the list index, so it must be a valid index
		// into slideshow_transform_type_array.
		selection = slideshowTransformType;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getString(R.string.select_slideshow_transform));
        builder.setSingleChoiceItems(items, selection, new TransformTypeListener(this, editor));
        transformDialog = builder.create();
        transformDialog.show();		 											
	}
	final void updateTransformText()
	{
		// Throws if slideshowTransformType is outside the array bounds.
		transformTypeName = getActivity().getResources().getStringArray(R.array.slideshow_transform_type_array)[slideshowTransformType].toString();
		transformTypeText.setText(transformTypeName);
	}
	// Writes the static storagePosition field under STORAGEPOSITION. commit writes synchronously.
	final void saveStoragePosition()
	{
		SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("STORAGEPOSITION", storagePosition);
		editor.commit();
	}
	
	// The text shows free space, while the bar shows used space. For example, 35% free shows
	// "(35%)" and sets the bar to 65. It expects storageHelper.updateStats to have run on
	// internalPath first, as onResume does.
	private void updatePhoneStorageInfo()
	{
		phoneFreePercent = storageHelper.getFreePercentLegacy();
		phoneFreeSpace = storageHelper.getFreeText();
		int usedPercent = 100 - (int)phoneFreePercent;
		String usedText = getString(R.string.available_text) + ":" + phoneFreeSpace + " " + "(" + phoneFreePercent + "%)";
		phoneStorageText.setText(usedText);
		phoneStorageProgress.setProgress(usedPercent);
	}
	// Same as updatePhoneStorageInfo for the card. onResume calls it only after updateStatsForPath
	// on externalPath.
	private void updateSdcardStorageInfo()
	{
		sdcardFreePercent = storageHelper.getFreePercent();
		sdcardFreeSpace = storageHelper.getFreeSize();
		int usedPercent = 100 - (int)sdcardFreePercent;
		String usedText = getString(R.string.available_text) + ":" + sdcardFreeSpace + " " + "(" + sdcardFreePercent + "%)";
		sdcardStorageText.setText(usedText);
		sdcardStorageProgress.setProgress(usedPercent);
	}
	private void showNoSdcardText()
	{
	    String notAvailable = getString(R.string.no_sdcard);
	    sdcardStorageText.setText(notAvailable);		
	}
	
	// Shows the storage root plus "/Android/data/" plus the package name. For example, an
	// internalPath of "/storage/x" with package p gives "/storage/x/Android/data/p".
	final void updateDestPath() 
	{
		String appDir = "";
		String packageName = getActivity().getPackageName();
		if(storagePosition.equals("internal"))
		{
			appDir = internalPath + "/Android/data" + "/" + packageName;
			destPathText.setText(appDir);
		}
		else 
		{
			appDir = externalPath + "/Android/data" + "/" + packageName;													 
			destPathText.setText(appDir);
		}
	}
	
	// True when any Settings row has the session MAC in mac_one or mac_two. Only the row count is
	// read.
	final boolean hasSettingsRecord()
	{
		boolean hasRecord = false;
		String currentMac = AppSession.getInstance().getMacAddress();
		String queryArg = "mac_one" + "= ?" + " " + "OR" + " " +
                          "mac_two" + "= ?";
		String[] queryValues = new String[] {String.valueOf(currentMac), String.valueOf(currentMac)};
		Cursor cursor = database.query("Settings", null, queryArg, queryValues, null, null, null);
		cursor.moveToFirst();
		int recordCount = cursor.getCount();
		if(recordCount > 0)
		{		
			hasRecord = true;
		}
		cursor.close();
		return hasRecord;
	}
	
	// Always inserts a new row. updateSettingsRecord is the update path and changes nothing when
	// no row matches.
	final void saveSettings()
	{
    	ContentValues newRecord = new ContentValues();
    	newRecord.put("mac_one", macAddressOne);
    	newRecord.put("mac_two", macAddressTwo);
		newRecord.put("to_share", shareName);
    	newRecord.put("to_path", sharePath);
    	newRecord.put("from_folder", fromFolder);
    	newRecord.put("last_upload_item", Long.toString(lastUploadItemId));
    	newRecord.put("switch", booleanToString(instantUploadEnabled));
    	newRecord.put("wifi_switch", booleanToString(wifiOnly));
    	newRecord.put("upload_device_file", booleanToString(uploadDeviceFile));
    	database.insert("Settings", null, newRecord); 		 	
	}
	
	final void refreshViews()
	{
		updateViews();
		updateSaveButton();
	}
	
	// Save is clickable only while at least one change flag is set. When it is not, the text color
	// shows the disabled look.
	final void updateSaveButton()
	{
		if(folderChanged || shareChanged || wifiChanged || photoChanged || switchChanged)
		{
			saveButton.setClickable(true);
			saveButton.setTextColor(getResources().getColor(android.R.color.white));
		}	
		else
		{
			saveButton.setClickable(false);
			saveButton.setTextColor(getResources().getColor(R.color.download_path_color));
		}
	}
	// Takes the lowest "mdeiadb_id" among PENDING queue rows. It leaves lastUploadItemId unchanged
	// when nothing is pending, and opens and closes its own queue database.
	final void loadLastUploadItem()
	{
		TaskQueueDbHelper taskHelper = new TaskQueueDbHelper(getActivity());
		SQLiteDatabase uploadDB = taskHelper.getWritableDatabase();												 
		Cursor cursor = uploadDB.query("InstantUploadQueue", new String[]{"mdeiadb_id"}, "status" + "=?", new String[]{UploadStatus.PENDING.name()}, null, null, "mdeiadb_id" + " ASC");
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			lastUploadItemId = Long.parseLong(cursor.getString(0));	 
		}
		cursor.close();
		uploadDB.close();
	}
	
	// For each comma-separated folder, rewinds the cursor and scans every session row for the same
	// folder, share and path. Missing folders are inserted with 0. For example, "A,B" with only A
	// stored inserts B. The inserted row takes shareName and sharePath from the fields, not from
	// toShare and toPath.
	final void insertMissingFolders(String macAddress, String toShare, String toPath, String folders)
	{
		String columnName[] = new String[] {"_id", "from_folder", "to_share", "to_path"};
		String queryArg = "mac_one" + "= ?" + " " +
                		  "OR" + " " + "mac_two" + "= ?"; 
		String[] queryValues = new String[] {String.valueOf(macAddress), String.valueOf(macAddress)};
		Cursor cursor = database.query("LocalFolder", columnName, queryArg, queryValues, null, null, null);
		int itemCount = cursor.getCount();					 
		String[] folderList = folders.split(",");
		if(itemCount > 0)
		{			
			for(int i = 0; i < folderList.length; i++)
			{
				// Must rewind for each folder, because the inner loop leaves the cursor past the
				// last row.
				cursor.moveToFirst();
				boolean folderExist = false;
				for(int j = 0; j < itemCount; j++)
				{
					if(cursor.getString(1).equals(folderList[i]) && cursor.getString(2).equals(toShare) && cursor.getString(3).equals(toPath))
					{
						folderExist = true;
					}
					cursor.moveToNext();															
				}		
				if(!folderExist)
				{
					insertLocalFolder(folderList[i], 0);
				}
			}		 
		}
		else
		{
			for(int i = 0; i < folderList.length; i++)
			{
				insertLocalFolder(folderList[i], 0);
			}
		}
		cursor.close();
	}
	
	 // Must run after the layout exists. Most views are found through the activity, and the switch
	 // through this fragment's own view. Each radio and its surrounding row share one listener, so
	 // tapping the row acts like tapping the radio.
	 private void bindViews()
	 {
	    phoneStorageText = (TextView)(getActivity().findViewById(R.id.storage_text_1));
	    sdcardStorageText = (TextView)(getActivity().findViewById(R.id.storage_text_2));
	    destPathText = (TextView)(getActivity().findViewById(R.id.dest_path));		    
	    fromFolderText = (TextView)(getActivity().findViewById(R.id.from_folder));
	    toFolderText = (TextView)(getActivity().findViewById(R.id.to_folder));
	    timingText = (TextView)(getActivity().findViewById(R.id.timing));
	    transformTypeText = (TextView)(getActivity().findViewById(R.id.transform_type)); 
		phoneStorageProgress = (ProgressBar)getActivity().findViewById(R.id.storageProgress_phone);
		sdcardStorageProgress = (ProgressBar)getActivity().findViewById(R.id.storageProgress_sdcard);
		phoneStorageProgress.setProgress(0);
		sdcardStorageProgress.setProgress(0);																							 
		internalRadio = (RadioButton)(getActivity().findViewById(R.id.internal_radio));
		sdcardRadio = (RadioButton)(getActivity().findViewById(R.id.sdcard_radio));
		internalListView = (RelativeLayout) (getActivity().findViewById(R.id.internal_list));
		sdcardListView = (RelativeLayout) (getActivity().findViewById(R.id.sdcard_list));
		instantUploadFromView = (RelativeLayout)(getActivity().findViewById(R.id.instant_upload_from_view));		
		instantUploadToView = (RelativeLayout)(getActivity().findViewById(R.id.instant_upload_to_view));
		instantUploadWifiView = (RelativeLayout)(getActivity().findViewById(R.id.instant_upload_wifi_view));
		instantUploadPhotoView = (RelativeLayout)(getActivity().findViewById(R.id.instant_upload_photo_view));
		instantUploadSaveView = (RelativeLayout)(getActivity().findViewById(R.id.instant_upload_save_view));
		fromViewLayout = (LinearLayout)(getActivity().findViewById(R.id.from_view));
		toViewLayout = (LinearLayout)(getActivity().findViewById(R.id.to_view));
		timingViewLayout = (LinearLayout)getActivity().findViewById(R.id.timing_view);
	    transformViewLayout = (LinearLayout)(getActivity().findViewById(R.id.transform_view));
		instantUploadSwitch = (Switch)(getView().findViewById(R.id.instant_upload_switch));
		wifiCheckBox = (CheckBox)(getActivity().findViewById(R.id.wifi_checkbox));
        photoCheckBox = (CheckBox)(getActivity().findViewById(R.id.upload_photo_checkbox));
	    saveButton = (Button)(getActivity().findViewById(R.id.instant_upload_save));
	    internalRadio.setOnClickListener(internalRadioClickListener);
		sdcardRadio.setOnClickListener(sdcardRadioClickListener);
	    internalListView.setOnClickListener(internalRadioClickListener);
	    sdcardListView.setOnClickListener(sdcardRadioClickListener);
	    fromViewLayout.setOnClickListener(fromViewClickListener);	    
	    toViewLayout.setOnClickListener(toViewClickListener);
	    timingViewLayout.setOnClickListener(timingClickListener);
	    transformViewLayout.setOnClickListener(transformClickListener);
	    instantUploadSwitch.setOnCheckedChangeListener(instantUploadCheckedListener);
	    wifiCheckBox.setOnCheckedChangeListener(wifiCheckedListener);
	    photoCheckBox.setOnCheckedChangeListener(photoCheckedListener);
	    saveButton.setOnClickListener(saveClickListener);
	 }
	 // Updates every Settings row whose mac_one or mac_two equals macAddress. The MAC columns
	 // themselves are not changed. When no row matches, nothing is written.
	 final void updateSettingsRecord(String macAddress)
	 {
		    ContentValues updatedValues = new ContentValues();
			updatedValues.put("to_share", shareName);
	    	updatedValues.put("to_path", sharePath);
	    	updatedValues.put("from_folder", fromFolder);
	    	updatedValues.put("last_upload_item", Long.toString(lastUploadItemId));
	    	updatedValues.put("switch", booleanToString(instantUploadEnabled));
	    	updatedValues.put("wifi_switch", booleanToString(wifiOnly));
	    	updatedValues.put("upload_device_file", booleanToString(uploadDeviceFile));
			String macArgument = "mac_one" + "= ?" + " " +
	                             "OR" + " " + "mac_two" + "= ?";
			String[] macValues = new String[] {String.valueOf(macAddress), String.valueOf(macAddress)};
			database.update("Settings", updatedValues, macArgument, macValues);			 		
	 }	
	 // Returns every saved-setting field to its default so that a device with no Settings row
	 // shows defaults. Setting the switch and checkbox programmatically fires their checked-change
	 // listeners if the state changes.
	 final void resetSettings()
	 {
			uiReady = false;						 
			shareName = "";
			sharePath = "";
			fromFolder = "";
			macAddressOne = "macOne";
			macAddressTwo = "macTwo";
			folderNames = null;
			lastUploadItemId = 0;
			instantUploadEnabled = false;
			wifiOnly = false;
			uploadDeviceFile = false;
			instantUploadSwitch.setChecked(false);
			wifiCheckBox.setChecked(false);
	 }	
	 // Reads only the first matching row. With no row, the fields keep the defaults set by
	 // resetSettings. Flags are "1" for true; see parseFlag.
	 final void loadSettings(String macAddress)
	 {		
			String columnName[] = new String[] {"to_share", "to_path", "from_folder", 
					                            "last_upload_item", "switch", 
                         					    "wifi_switch", "upload_device_file",
                         					   	"mac_one", "mac_two"};
			String queryArg = "mac_one" + "= ?" + " " + 
                              "OR" + " " + "mac_two" + "= ?";
			String[] queryValues = new String[] {String.valueOf(macAddress), String.valueOf(macAddress)};
			Cursor cursor = database.query("Settings", columnName, queryArg, queryValues, null, null, null);
		    cursor.moveToFirst();						 
	        int itemCount = cursor.getCount();
			if(itemCount > 0)
			{
				shareName = cursor.getString(0);
				sharePath = cursor.getString(1);	
				fromFolder = cursor.getString(2);
				// Keeps folderNames non-null, so later syncFolderList calls take the filtering
				// branch.
				folderNames = fromFolder.split(",");
				lastUploadItemId = Long.parseLong(cursor.getString(3));
				instantUploadEnabled = parseFlag(cursor.getString(4));
				wifiOnly = parseFlag(cursor.getString(5));
				uploadDeviceFile = parseFlag(cursor.getString(6));
				macAddressOne = cursor.getString(7);
				macAddressTwo = cursor.getString(8);
			}
			cursor.close();
	 }	
	 

	 // Without a card, both storage rows become unclickable and both radios are hidden. With a
	 // card, the radio matching storagePosition is checked.
	 private void updateSwitchStates()
	 {
		if(hasSdCard)																 
		{
			internalListView.setClickable(true); 
			sdcardListView.setClickable(true);
			internalRadio.setVisibility(View.VISIBLE);
			sdcardRadio.setVisibility(View.VISIBLE);
			if(storagePosition.equals("internal"))
			{
				internalRadio.setChecked(true);
				sdcardRadio.setChecked(false);
			}
			else
			{
				internalRadio.setChecked(false);
				sdcardRadio.setChecked(true);
			}	 
		}
		else
		{
			internalListView.setClickable(false); 
			sdcardListView.setClickable(false);
			internalRadio.setVisibility(View.GONE);											
			sdcardRadio.setVisibility(View.GONE);
		}
	 }

	// Only the exact string "1" counts as true; "0", "true" and "" are all false.
	private boolean parseFlag(String checkValue)
	{
		return checkValue.equals("1") ? true : false;
	}
	
	// Returns the text after the last "/", for example "a.jpg" from "/DCIM/a.jpg". A path with no
	// slash is returned whole, since lastIndexOf gives -1 and the start becomes 0.
	private String getFileName(String filePath)
	{
    	String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    	return fileName;
	}	
	
	 // When isRemovable reports true, internalPath is replaced by the app's files directory. A
	 // mounted card with an empty path is treated as no card. In both no-card cases the position
	 // is forced to "internal". With a usable card, the paths are saved and the stored position is
	 // kept.
	 private void loadStoragePaths()
	 {
		storageHelper.initStorage(getActivity());
	    internalPath = storageHelper.getPath2();																												
	    externalPath = storageHelper.getExternalPath();
	    isEmulatedSdCard = storageHelper.isRemovable();
	    hasSdCard = storageHelper.isMounted();
	    if(isEmulatedSdCard)
	    {
		    internalPath = getActivity().getFilesDir().getPath();
	    }
		if(hasSdCard)
		{
			if(externalPath.equals(""))
			{
				hasSdCard = false;
				saveStoragePreferences("internal");
			}
			else 
			{
				saveExternalPath();
			}	
		}
		else
		{
			saveStoragePreferences("internal");
		}
	 }
	 
	// Saves EXTERNALPATH. STORAGEPOSITION is not written here, so a card user's earlier choice
	// survives.
	private void saveExternalPath()
	{
        SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
		editor.putString("EXTERNALPATH", externalPath);
		editor.putString("INTERNALPATH", internalPath);
		editor.putBoolean("ISSDCARD", hasSdCard);
		editor.putBoolean("ISEMULATEDSDCARD", isEmulatedSdCard);
		editor.commit();
	}
	// Writes everything except EXTERNALPATH, so any path stored earlier stays in the preferences
	// and loadPreferences reads it back.
	private void saveStoragePreferences(String position)															  
	{
	    SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
	    Editor editor = preferences.edit();			    				
	    editor.putString("INTERNALPATH", internalPath);				
		editor.putBoolean("ISSDCARD", hasSdCard);				
		editor.putBoolean("ISEMULATEDSDCARD", isEmulatedSdCard); 
	    editor.putString("STORAGEPOSITION", position);									    
	    editor.commit();							
	}

	// Overwrites the storage fields with the stored values. Timing defaults to 5 seconds and
	// transform type to index 0 when never saved.
	private void loadPreferences()
	{													  
	    SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
	    // ISSDCARD and ISEMULATEDSDCARD are written by loadStoragePaths before onResume reaches
	    // this call, so the true defaults apply only if this runs first.
	    hasSdCard = preferences.getBoolean("ISSDCARD", true); 																					
	    isEmulatedSdCard = preferences.getBoolean("ISEMULATEDSDCARD", true);
	    internalPath = preferences.getString("INTERNALPATH", "");
	    externalPath = preferences.getString("EXTERNALPATH", "");
		// Defaults to "internal" when no position was ever saved. loadStoragePaths writes "internal"
		// whenever no card is used.
		storagePosition = preferences.getString("STORAGEPOSITION", "internal");
		slideshowTiming = preferences.getInt("SLIDESHOWTIMING", 5);
		slideshowTransformType = preferences.getInt("SLIDESHOWTRANSFORMTYPE", 0);
	}

	// Pushes either saved or pending values to the views. Each control shows its pending value
	// while its change flag is set, and the saved value otherwise. While logged out, the switch is
	// off and the upload rows are hidden.
	final void updateViews()
	{
		if(AppSession.isLoggedIn())
		{
		    // In this storage state the switch is forced off with the rows still visible. The
		    // checkboxes and folder texts are not refreshed.
		    if(isEmulatedSdCard && (!hasSdCard))
		    {
			    instantUploadSwitch.setChecked(false);
			    setInstantUploadViewsVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	// A pending switch change keeps the rows visible whether it turns the feature on
		    	// or off. Only the saved off state hides them.
		    	if(switchChanged)
		    	{
		    		if(pendingInstantUpload)
		    		{
					    instantUploadSwitch.setChecked(true);
					    setInstantUploadViewsVisibility(View.VISIBLE);	
		    		}
		    		else
		    		{
					    instantUploadSwitch.setChecked(false);
					    setInstantUploadViewsVisibility(View.VISIBLE);	 
		    		}
		    	}
		    	else
		    	{
					if(instantUploadEnabled)
					{								 
					    instantUploadSwitch.setChecked(true);
					    setInstantUploadViewsVisibility(View.VISIBLE);
					}
					else 
					{
						instantUploadSwitch.setChecked(false);
					    setInstantUploadViewsVisibility(View.GONE);
					}
		    	}
			    if(wifiChanged)
				{
					if(pendingWifiOnly)
					{
						wifiCheckBox.setChecked(true);
						
					}
					else
					{
						wifiCheckBox.setChecked(false);	
					}
				}													   
				else
				{
					if(wifiOnly)
					{
					    wifiCheckBox.setChecked(true);
					}
					else
					{
						wifiCheckBox.setChecked(false);	
					}
				}
				
				if(photoChanged)
				{
					if(pendingUploadPhoto)
					{
						photoCheckBox.setChecked(true);
					}
					else
					{
						photoCheckBox.setChecked(false);
					}
				}
				else
				{
					if(uploadDeviceFile)
					{
						photoCheckBox.setChecked(true);
					}
					else
					{
						photoCheckBox.setChecked(false);
					}
				}
			    if(folderChanged)
			    {
			    	if(newBackupFolder.equals(""))
			    	{
			    		fromFolderText.setTextColor(getResources().getColor(R.color.notify_user_color));									
						fromFolderText.setText(R.string.notify_user_select_folder);
			    	}
			    	else
			    	{
			    		fromFolderText.setTextColor(getResources().getColor(R.color.download_path_color));
						fromFolderText.setText(newBackupFolder);
			    	}				    	
			    }
			    else
			    {
			    	if(fromFolder.equals(""))
					{
			    		fromFolderText.setTextColor(getResources().getColor(R.color.notify_user_color));									
						fromFolderText.setText(R.string.notify_user_select_folder);
					}
					else
					{
						fromFolderText.setTextColor(getResources().getColor(R.color.download_path_color));
						fromFolderText.setText(fromFolder);
					}
				}
			    // A chosen share is displayed as the share name followed directly by its path.
			    if(shareChanged)
			    {
			    	if(newShareName.equals(""))
			    	{
			    		toFolderText.setTextColor(getResources().getColor(R.color.notify_user_color));
					    toFolderText.setText(R.string.notify_user_select_folder);
			    	}
			    	else
			    	{
					    toFolderText.setTextColor(getResources().getColor(R.color.download_path_color));		
					    toFolderText.setText(newShareName + newSharePath);
			    	}	
			    }
			    else
			    {
			    	if(shareName.equals(""))
					{
					    toFolderText.setTextColor(getResources().getColor(R.color.notify_user_color));
					    toFolderText.setText(R.string.notify_user_select_folder);
					}
					else
					{
					    toFolderText.setTextColor(getResources().getColor(R.color.download_path_color));		
					    toFolderText.setText(shareName + sharePath);
					}
			    }
		    }
		}
		else
		{
			instantUploadSwitch.setChecked(false);
			setInstantUploadViewsVisibility(View.GONE);
		}
		uiReady = true;
	}
	 // Lists the visible subfolders of DCIM on internal storage, then on external storage,
	 // skipping external names already found. Each folder gets a LocalFolder row. fromFolder is
	 // replaced by the joined names with a trailing comma, for example "Camera,Screenshots,". When
	 // a DCIM folder is missing, listFiles returns null, and the loop's exception is caught and
	 // printed.
	 final void scanFolders()
	 {
		 ArrayList dirList = new ArrayList();
	     // This local hides the field of the same name, so the field is not changed here.
	     String folderListText = "";
		 if(!internalPath.equals(""))
		 {
			String internalFolderPath = internalPath + "/" + Environment.DIRECTORY_DCIM;
			File file = new File(internalFolderPath);														
			File[] dirs = file.listFiles(new NonHiddenFileFilter(this));
			try
			{
				for(File f : dirs)
				{
					if(f.isDirectory())  
					{
						String dirName = f.getName();
						dirList.add(dirName);
						folderListText = folderListText + f.getName();
						folderListText = folderListText + ",";
						ensureLocalFolder(AppSession.getInstance().getMacAddress(), dirName);
					}					 
				}
			}
			catch(Exception e)
			{
				System.err.println(e);														  
			}
		 }
		 if(!externalPath.equals(""))
		 {
			String externalFolderPath = externalPath + "/" + Environment.DIRECTORY_DCIM;
			File file = new File(externalFolderPath);														
			File[] dirs = file.listFiles(new NonHiddenPathFilter(this));
			try
			{
				for(File f : dirs)
				{
					if(f.isDirectory())  
					{
						// skip folders already found on internal storage
						boolean folderExisted = false;
						for(int i = 0; i < dirList.size(); i++)
						{
							if(dirList.get(i).equals(f.getName()))
							{
								folderExisted = true;
								// Ends the inner loop once a duplicate is found.
								i = dirList.size();
							}
						}
						if(!folderExisted)
						{
							String dirName = f.getName();
							dirList.add(dirName);
							folderListText = folderListText + f.getName();
							folderListText = folderListText + ",";
							ensureLocalFolder(AppSession.getInstance().getMacAddress(), dirName);
						}
					}					 
				}
			}
			catch(Exception e)
			{
				System.err.println(e);														  
			}
		 }		
		 fromFolder = folderListText;																									 
	 }
	 
	 // Starts one folder-creation task per entry in folderList, at sharePath plus "/" plus the
	 // folder name. The tasks run on the shared 8-thread pool, so they may finish in any order.
	 final void uploadPendingFiles()
	 {
		 if(folderList.size() > 0)
		 {
 			for(int i = 0; i < folderList.size(); i++)
 			{
 				String folderPath = sharePath + "/" + folderList.get(i);
 	            firmwareVersion =  Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
 				boolean specialDevice = DeviceUtils.isSpecialDevice(AppSession.getInstance().getModelName());
 	        	if((firmwareVersion > 50632) && (!specialDevice))
 	        	{
 	        		new CreateFolderUserLogTask(this).executeOnExecutor(uploadExecutor, new String[] {folderPath, shareName, AppSession.getInstance().getUserName()});		 										
 	        	}
 	        	else
 	        	{
 	        		new CreateFolderLogTask(this).executeOnExecutor(uploadExecutor, new String[] {folderPath, shareName});
 	        	}
 			}
		 }
	 }
	 
	 // True when any queue row is UPLOADING or PENDING. It opens and closes its own read-only
	 // handle.
	 final boolean hasPendingUploads()
	 {
		 boolean pending = false; 
		 TaskQueueDbHelper taskHelper = new TaskQueueDbHelper(getActivity());	 						 
		 SQLiteDatabase uploadDB = taskHelper.getReadableDatabase();	 
		 Cursor cursor = uploadDB.query("InstantUploadQueue", null, "status" + "= '" + UploadStatus.UPLOADING.name() + "'" + "OR"
   		 + " " + "status" + "= '" + UploadStatus.PENDING.name() + "'", null, null, null, null);
	     cursor.moveToFirst();						 
		 int itemCount = cursor.getCount();
		 if(itemCount > 0)
		 {
			pending = true;
		 }
		 cursor.close();
		 uploadDB.close();
		 return pending;
	 }
	 // Spinner with no cancel button. The caller or a task must dismiss it;
	 // syncAfterSettingsChanged cancels it when it finishes.
	 final void showProgressDialog()
	 {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMax(100);
		progressDialog.setMessage(getActivity().getString(R.string.waiting_str) + "...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	 }
	 final void showCloseInstantUploadDialog()
	 {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.warning)).setMessage(R.string.close_instant_upload_notify).setCancelable(false).setPositiveButton(R.string.ok, new ApplyFolderSharesListener(this)).setNegativeButton(R.string.cancel, new ToggleOptionDialogListener(this));														
			builder.show();
	 }
	 // With both a share and folders chosen, it shows the progress dialog. It then runs the
	 // folder-creation task when photos changed under a forced refresh, and the immediate sync
	 // otherwise. Without a share or folders, it only saves the row, notifies, clears the flags
	 // and redraws.
	 final void applySettings()
	 {
		 if(!shareName.equals("") && !fromFolder.equals(""))								 
		 {
		    showProgressDialog();
			if(photoChanged && forceRefresh)
			{
				startFolderUpload();	
			}
			else
			{
				syncAfterSettingsChanged();
			}
	     }
		 else
		 {
			updateSettingsRecord(AppSession.getInstance().getMacAddress());										  
			broadcastAction("com.welvozo.nas.settings.change");
			clearChangeFlags();														
			refreshViews();
		 }
	 }

	 // A folder or switch change syncs against the current limit. A share change then runs a
	 // second sync. Afterwards the row is saved, a broadcast is sent, the flags are cleared and
	 // the views are redrawn.
	 final void syncAfterSettingsChanged()
	 {
		 Log.d(TAG, lastUploadItemId + " :is created by syncDataAfterSettingsChanged()");	
		 if(folderChanged || switchChanged)
		 {
			 syncLocalFolders(fromFolder, lastUploadItemId);
		 }

		 if(shareChanged)
		 {
		 	// queryLastUploadItem returns 0, so this sync only processes folders whose stored last
		 	// item is 0 or less.
		 	lastUploadItemId = queryLastUploadItem(AppSession.getInstance().getMacAddress(), shareName, sharePath);
            syncLocalFolders(fromFolder, lastUploadItemId);
		 }
		 if(progressDialog != null)
		 {
			progressDialog.cancel();
		 }	
		 updateSettingsRecord(AppSession.getInstance().getMacAddress());
		 broadcastAction("com.welvozo.nas.settings.change");
		 clearChangeFlags();
		 refreshViews();
	 }
	 final void showApplySettingsDialog()
	 {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.warning)).setMessage(R.string.apply_setting_alert_text).setCancelable(false).setPositiveButton(R.string.ok, new ConfirmChangesListener(this)).setNegativeButton(R.string.cancel, new SyncOptionsListener(this));														
			builder.show();
	 }

	 // A sticky broadcast stays with the system, so a receiver registered later still gets the
	 // last one sent.
	 public void broadcastAction(String action)
	 {
		
		Intent intent = new Intent(action);
		getActivity().sendStickyBroadcast(intent);
	 }
	
	 // Request 20000 returns a share and path, and request 10000 returns a backup folder.
	 // resultCode is not checked; any result carrying data is read. Choosing the same value as the
	 // saved one clears the matching flag, so Save can become disabled again.
	 @Override
	 public void onActivityResult(int requestCode,int resultCode,Intent data)
	 { 
	        super.onActivityResult(requestCode, resultCode, data);
	        if(data != null)
	        {
	        	if(requestCode == 20000)
	        	{
	        		Bundle extras = data.getExtras(); 
	    			newShareName = extras.getString("shareName");
	    			newSharePath = extras.getString("path");
	    			if(newShareName.equals(shareName) && newSharePath.equals(sharePath))											  
	    			{
	    				shareChanged = false;
	    			}
	    			else																						   
	    			{
	    				shareChanged = true;	    			 
	    			}
	        	}
	 	        else if(requestCode == 10000)																						 
	        	{
	         		newBackupFolder = data.getExtras().getString("backupFolder");
	         		if(!newBackupFolder.equals(fromFolder))																								  
	         		{
	         			folderChanged = true; 
	         		}
	         		else
	         		{
	         			folderChanged = false;			 
	         		}
	        	}
	     	}
	 }	
	 
	 // Also clears forceRefresh, so a forced refresh applies to one save only.
	 final void clearChangeFlags()
	 {
		 shareChanged = false; 
		 folderChanged = false;
		 wifiChanged = false;
		 switchChanged = false;
		 photoChanged = false;
		 forceRefresh = false;
	 }	
	 
	 final void resetPendingState()
	 {
		newBackupFolder = "";
		newShareName = "";							 
		newSharePath = "";
		pendingWifiOnly = false;
		pendingUploadPhoto = false;
		pendingInstantUpload = false; 
	 }
	 
	 // Returns the "errmsg0" text. Invalid JSON or a missing key gives "", because getString
	 // throws JSONException for a missing key.
	 final String parseErrorMessage(String statusCode)
	 {
			String errorMessage = "";
			try
			{
				final JSONObject json = new JSONObject(statusCode);
				errorMessage = json.getString("errmsg0");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return errorMessage;
	 }
	 
	 final void showWarningDialog(String messageStr)
	 {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.warning)).setMessage(messageStr).setPositiveButton(R.string.ok, new CancelSettingsDialogListener(this));
	        builder.show();
	 }
	 
	 // Reads system.mac, which is stored as array text. In
	 // ["aa:bb:cc:dd:ee:ff","11:22:33:44:55:66"] (41 chars), the first MAC is at index 2 to 18 and
	 // the second is substring 22 to 39, between the quotes. A single address gives 21 chars and
	 // leaves macAddressTwo unchanged. Both MACs are lowercased.
	 final void parseMacAddresses(String macAddress)
	 {								 
		if(macAddress != null)
		{
			try
			{
				final JSONObject json = new JSONObject(macAddress);
				macAddress = new JSONObject(json.getString("system")).getString("mac");
				// the "mac" value is a JSON array text holding one or two addresses
				if(macAddress.indexOf("[\"") != -1)
				{
					macAddressOne = macAddress.substring(2,19);
					macAddressOne = macAddressOne.toLowerCase();			 
					if(macAddress.length() > 21)							  
					{
						macAddressTwo = macAddress.substring(22, macAddress.length() - 2);
						macAddressTwo = macAddressTwo.toLowerCase();
					}
				}												  
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}																										
	 }
	
	// Takes 17 characters after the '_MAC_address':' marker as macAddressOne, then asks the host
	// for a second interface's details and takes macAddressTwo the same way. It sends no request
	// when httpResult is null, and leaves a MAC unchanged when its marker is missing.
	final void loadMacAddresses(String httpResult)
	{
		 HttpConnection httpConnection = new HttpConnection(AppSession.getInstance().getHost());
		 String contentStr = "";
		 if(httpResult != null)																	 
		 {																					
			int startIndex = httpResult.indexOf("'_MAC_address':'");
			if(startIndex != -1)
			{
				startIndex = startIndex + "'_MAC_address':'".length();
				macAddressOne = httpResult.substring(startIndex, startIndex + 17);		 
				macAddressOne = macAddressOne.toLowerCase();
			}
			// This is a blocking network call on the calling thread, and it uses the session id
			// from AppSession.
			contentStr = httpConnection.postRequest("/adv,/cgi-bin/zysh-cgi?c0=show%20interface%20ge2", "", AppSession.getInstance().getSessionId());
			if(contentStr != null)														  
			{
				startIndex = contentStr.indexOf("'_MAC_address':'");
				if(startIndex != -1)
				{
					startIndex = startIndex + "'_MAC_address':'".length();
				    macAddressTwo = contentStr.substring(startIndex, startIndex + 17);
					macAddressTwo = macAddressTwo.toLowerCase();
				}
	  		}
		}	
	}
	 
	 // setRetainInstance keeps this object and its fields across activity re-creation.
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	 {										   	  	
		 setHasOptionsMenu(true);
		 setRetainInstance(true);																		  
		 return inflater.inflate(R.layout.activity_setting, container, false);	  
	 }
	 // The same object comes back from getInstance, so pending choices and change flags are
	 // cleared here to keep them from showing up next time.
	 @Override
	 public void onDestroy()
	 {
		super.onDestroy();
		resetPendingState();
		clearChangeFlags();
	 }
   
	 // Order matters. Views are bound before resetSettings touches the switch and checkbox.
	 // Settings are reset before loading, so a device without a row gets defaults. Storage stats
	 // are computed before their views are filled. updateViews runs last, after every field has
	 // been loaded.
	 @Override
	 public void onResume()							
	 {
		super.onResume(); 
		// A new uploader is made on each resume because onStop releases the previous one.
		mediaUploader = new InstantUploadManager(getActivity());
		if(dbHelper == null)
		{
			dbHelper = new SettingsDbHelper(getActivity());
		}
		database = dbHelper.getWritableDatabase();
		helper = new FileBrowserRequests();
		bindViews();
		resetSettings();
		loadStoragePaths();
		// This runs after loadStoragePaths and reads back what it just saved. INTERNALPATH is
		// written with or without a card, so internalPath keeps the value just computed.
		loadPreferences();
		loadSettings(AppSession.getInstance().getMacAddress());
		storageHelper.updateStats(internalPath);
	    updatePhoneStorageInfo(); 
	    if(!hasSdCard)
	    {
		    showNoSdcardText();
	    }
	    else
	    {
            storageHelper.updateStatsForPath(externalPath);
		    updateSdcardStorageInfo();
	    }
	    updateSwitchStates();
		updateDestPath();
		updateTimingText(slideshowTiming);
		updateTransformText();
		updateViews();
		updateSaveButton();
	 }
	 // Registered in onStart and unregistered in onStop, so broadcasts are received only while the
	 // screen is visible.
	 @Override
	 public void onStart()
	 {
		 super.onStart();
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("com.welvozo.nas.mainactivity.loging");
		 intentFilter.addAction("com.welvozo.nas.mainactivity.added");
		 getActivity().registerReceiver(mediaReceiver, intentFilter);
	 }
	 @Override																	
	 public void onStop()
	 {
		super.onStop();
		getActivity().unregisterReceiver(mediaReceiver);
		// onResume makes a new uploader
		mediaUploader.release();
	 }
	 private BroadcastReceiver mediaReceiver = new LoginStateReceiver(this);
   // Returns the data path of the MINI_KIND thumbnail for the video id, or "" when the media store
   // has none.
   private String getVideoThumbnailPath(int videoId) 
   {																  
	   Uri targetUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
       String columnName[] = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
       String argument = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId + " AND " + MediaStore.Video.Thumbnails.KIND + "=" + MediaStore.Video.Thumbnails.MINI_KIND;
       Cursor cursor = getActivity().getContentResolver().query(targetUri, columnName, argument, null, null);
       String thumbnailPath = "";												  
       if(cursor.getCount() > 0)
       {				   
			cursor.moveToFirst();						
			thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			cursor.close();
       }
       else										
       {
    	   cursor.close();
       }
       return thumbnailPath;
   }
}
