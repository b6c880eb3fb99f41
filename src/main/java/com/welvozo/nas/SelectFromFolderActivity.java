/*
 * Lets the user pick local media folders, where a folder is a MediaStore bucket name taken from
 * image and video rows. For each bucket loadFolders builds an entry with its item count and a
 * preview path: the first image's file, or a video thumbnail for video-only buckets.
 * loadPreviousSelection then marks the names from the SELECTFROMFOLDER extra and adds entries for
 * any of them not found on the device. OK returns the selected names comma-joined under
 * "backupFolder" plus the original string under "beforeFolder". Choices reported through
 * onActivityResult are applied to the matching entry on the next onResume.
 */
package com.welvozo.nas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welvozo.util.ActivityHelper;
import com.welvozo.util.FileItem;
import com.welvozo.util.LoadMoreList;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SelectFromFolderActivity extends WelvoZoActivity {

	private LoadMoreList folderListView;
	/**
	 * Static, so it is shared by all instances and survives recreation. onCreate clears it first,
	 * and FolderAdapter holds the same reference.
	 */
	private static final ArrayList folderItems = new ArrayList();
	private FolderAdapter folderAdapter = null;
	
	/**
	 * The raw comma-separated string from the launching intent, returned unchanged as
	 * "beforeFolder".
	 */
	private String previousSelection = "";
	/**
	 * This and isSelectedFolder come from onActivityResult and are applied to the folder of this
	 * name in onResume.
	 */
	private String selectedFolderName = "";
	private boolean isSelectedFolder = false;
	
	int folderCount = 0;
	// Row last touched in the folder list (set by PositionTouchListener).
	int browseState = 0;

	private String getVideoThumbnailPath(int videoId) {
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		 
		String[] projection = {
				MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID
		};
		
		// Matches thumbnail rows of kind 1 for this video id; the id is an int, so the
		// concatenated selection is plain digits.
		String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + Integer.toString(videoId) + " AND " + MediaStore.Video.Thumbnails.KIND + "=1";
		 
		Cursor c = getContentResolver().query(uri, projection, selection, null, null);
		 
		String thumbnailPath = "";
		// Returns "" when no thumbnail row exists. Both branches close the cursor.
		if(c.getCount()>0)
		{
			c.moveToFirst();
			int thumbColumn = c.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
			thumbnailPath = c.getString(thumbColumn);
			c.close();
		}
		
		else
			c.close();
		
		return thumbnailPath;

    } 
	
	/**
	 * Builds counts parallel to f, starting at zero and adding one for every image or video row
	 * whose bucket name (column 1) matches. For example, f = [A, B] with images A, A, B and video
	 * B gives [2, 2]. Every bucket must already be in f, which holds because collectFolderNames
	 * reads the same queries.
	 */
	private ArrayList countItemsPerFolder(ArrayList f){
		int imageIndex, videoIndex;
		Cursor images, videos;
		int i_count = 0, v_count = 0;
		
		images = queryImages();
		videos = queryVideos();
		
		ArrayList t = new ArrayList();
	    for(int i=0; i<f.size(); i++){
	    	t.add(0);
	    }
		
		images.moveToFirst();
		for (int i = 0; i < images.getCount(); i++) {
			imageIndex = f.indexOf(images.getString(1));
			// The raw list holds boxed Integers; the cast unboxes before adding one.
			i_count = (int)t.get(imageIndex);
			t.set(imageIndex, i_count+1);    		
			images.moveToNext();
		}
		images.close();
		
		videos.moveToFirst();
		for (int i = 0; i < videos.getCount(); i++) {		
			videoIndex = f.indexOf(videos.getString(1));
			v_count = (int)t.get(videoIndex);
			t.set(videoIndex, v_count+1); 	
			videos.moveToNext();
		}
		videos.close();		

		return t;
	}

	private void findViews() {
		folderListView = (LoadMoreList) findViewById(R.id.file_browser_list);
	}
	
	private void configureActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.local_folder_actionbar);
		getActionBar().setIcon(R.drawable.folder);
	}
	
	/**
	 * Names follow folderItems' sorted order, and each has a trailing comma, so A and C selected
	 * give "A,C,". Only the result is set; the caller calls finish().
	 */
	private void returnSelectedFolders() {
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
	    String selectedFolders = "";	    
		
	    for(int i=0; i<folderItems.size(); i++){
			if(((FileItem) folderItems.get(i)).selected){
				selectedFolders += ((FileItem) folderItems.get(i)).getFolderName();
				selectedFolders += ",";
			}
		}
	    
	    bundle.putString("backupFolder", selectedFolders);
	    bundle.putString("beforeFolder", previousSelection);
	    intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
	}
	
	private void selectAllFolders() {
		
		Iterator<FileItem> i = folderItems.iterator();
		
		while (i.hasNext()) {
			FileItem qItem = i.next();
			qItem.selected = true;
		}
		folderAdapter.notifyDataSetChanged();
	}
	
	private void deselectAllFolders() {
		
		Iterator<FileItem> i = folderItems.iterator();
		
		while (i.hasNext()) {
			FileItem qItem = i.next();
			qItem.selected = false;
		}
		folderAdapter.notifyDataSetChanged();
	}
	
	private Cursor queryImages(){
		// Column order matters: other methods read index 0 as the file path and index 1 as the
		// bucket name.
		String[] projection=new String[] {
	    		MediaStore.Images.Media.DATA, 
	    		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
	    		MediaStore.Images.Media.TITLE,
	    		MediaStore.Images.Media.SIZE,
	    		MediaStore.Images.Media.DATE_MODIFIED,
	    		};

		return getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
	}
	
	private Cursor queryVideos(){
		// Same order as queryImages, plus _ID at index 5 for thumbnail lookup.
		String[] projection=new String[] {
	    		MediaStore.Video.Media.DATA, 
	    		MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
	    		MediaStore.Video.Media.TITLE,
	    		MediaStore.Video.Media.SIZE,
	    		MediaStore.Video.Media.DATE_MODIFIED,
	    		MediaStore.Video.Media._ID
	    		};

		return getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
	}
	
	private void setupList() {
		
        folderListView.setVisibility(View.VISIBLE);

		// Wraps the static list, so later additions appear after notifyDataSetChanged.
		folderAdapter = new FolderAdapter(this,
				this, R.layout.select_folder_list,
				folderItems);

		folderListView.setAdapter(folderAdapter);
	} 
	
	private void loadFolders(){
		// Names, paths and counts line up by index. Both collectors dedupe buckets in the same
		// first-seen order, images before videos, and counts follow f.
		ArrayList f = collectFolderNames();
		ArrayList paths = collectFolderPaths();

		ArrayList num = countItemsPerFolder(f);

		for(int i=0; i<f.size(); i++){
			
			FileItem fileItem = new FileItem(true, (String) f.get(i), Integer.toString((int) num.get(i)), "photo", "", "", "", ((String) paths.get(i)), "", false);
			folderItems.add(fileItem);
        	
		}
		// Sorting must come after all three lists are consumed, since it breaks their index
		// alignment.
		Collections.sort(folderItems);
		folderAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	/**
	 * Keeps each bucket name once, in first-seen order, with images scanned before videos.
	 */
	private ArrayList collectFolderNames(){
		Cursor images, videos;

		images = queryImages();
		videos = queryVideos();
		
		ArrayList test = new ArrayList();
		
		images.moveToFirst();
		for (int i = 0; i < images.getCount(); i++) {
			if(test.contains(images.getString(1))){
				//do nothing
			}else{
				test.add(images.getString(1));
			}
			images.moveToNext();
		}
		images.close();
		
		videos.moveToFirst();
		for (int i = 0; i < videos.getCount(); i++) {
			if(test.contains(videos.getString(1))){
				//do nothing
			}else{
				test.add(videos.getString(1));
			}
			videos.moveToNext();
		}
		videos.close();
		return test;
		
		
	}
	
	/**
	 * Gives one path per new bucket: the first image's file path, or for a bucket first seen among
	 * videos, its first video's thumbnail path, which may be "". A bucket already seen in images
	 * keeps the image path.
	 */
	private ArrayList collectFolderPaths(){
		Cursor images, videos;

		images = queryImages();
		videos = queryVideos();
		
		ArrayList test = new ArrayList();
		ArrayList compare = new ArrayList();
		
		images.moveToFirst();
		for (int i = 0; i < images.getCount(); i++) {
			if(compare.contains(images.getString(1))){
				//do nothing
			}else{
				compare.add(images.getString(1));
				test.add(images.getString(0));
			}
			images.moveToNext();
		}
		images.close();
		
		videos.moveToFirst();
		for (int i = 0; i < videos.getCount(); i++) {
			if(compare.contains(videos.getString(1))){
				//do nothing
			}else{
				compare.add(videos.getString(1));
				test.add(getVideoThumbnailPath(Integer.parseInt(videos.getString(5))));
			}
			videos.moveToNext();
		}
		videos.close();
		
		return test;

	}
	
	private void loadPreviousSelection(){
		// The launching intent must carry extras, and the string under this key must be present
		// before it is split.
		previousSelection = getIntent().getExtras().getString("SELECTFROMFOLDER");

		// String.split drops trailing empty strings, so "A,B," gives [A, B].
		String strSplit[] = previousSelection.split(",");
		boolean[] found = new boolean[strSplit.length];
		
		
		for(int i = 0; i<folderItems.size(); i++){
			for(int j = 0; j<strSplit.length; j++){
				// Every folder entry with a matching name is selected, and found records which
				// saved names exist on the device.
				if(((FileItem) folderItems.get(i)).getFolderName().equals(strSplit[j])){
	        		((FileItem) folderItems.get(i)).selected = true;
	        		found[j] = true;
				}
			}
		}
		
		
		for(int i = 0; i<found.length; i++){
        	// No previous selection splits into one empty name, which is no folder.
        	if(found[i] != true && !strSplit[i].equals("")){
        		// Saved names missing from the device are added with count "0" so they can still
        		// be kept or deselected.
        		FileItem fileItem = new FileItem(true, strSplit[i], "0", "photo", "", "", "", "", "", true);
    	        folderItems.add(fileItem);
        	}
        }
		
		Collections.sort(folderItems);
		folderAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	public int countSelected(){
		int j=0;
		Iterator<FileItem> i = folderItems.iterator();		
		while(i.hasNext()){
			if(i.next().selected) j++;
		}
		return j;
	}
	
	public void clearFolderItems(){
		folderItems.clear();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Without result data the last stored choice stays. requestCode and resultCode are not
		// checked.
		if (data == null) {
			return;		
		} else {
				
			Bundle extras = data.getExtras();   
		    selectedFolderName = extras.getString("selectedFolderName");
		    isSelectedFolder = extras.getBoolean("isSelectedFolder");
		    System.out.println(selectedFolderName + ":" + isSelectedFolder);
		}       			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_from_folder_activity);
		// The static list is cleared first. setupList must precede loadFolders, which notifies the
		// adapter, and loadPreviousSelection comes last so it can match the loaded entries.
		clearFolderItems();
		findViews();
		configureActionBar();
		setupList();
		loadFolders();
		loadPreviousSelection();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_from_folder_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up returns RESULT_OK with no data, unlike OK, which first fills the folder list.
			setResult(Activity.RESULT_OK);		
			ActivityHelper.finishActivity(this);
			return true;
		case R.id.select_all:
			selectAllFolders();
			invalidateOptionsMenu();
			return true;
		case R.id.deselect_all:
			deselectAllFolders();
			invalidateOptionsMenu();
			return true;
		case R.id.action_ok:
			returnSelectedFolders();
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// OK shows only when something is selected. Select-all hides once every folder is
		// selected; with an empty list 0 equals 0, so deselect-all shows.
		if(countSelected()>0)
			menu.findItem(R.id.action_ok).setVisible(true);
		else
			menu.findItem(R.id.action_ok).setVisible(false);
		
		if(countSelected() == folderItems.size()){
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.deselect_all).setVisible(true);
		}else{
			menu.findItem(R.id.select_all).setVisible(true);
			menu.findItem(R.id.deselect_all).setVisible(false);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so a folder choice reported by another screen is
		// applied here. An empty list triggers another media scan.
		if(folderItems.size() != 0){
			for(int i = 0; i<folderItems.size(); i++){
				if (((FileItem) folderItems.get(i)).getFolderName().equals(selectedFolderName)) {
					((FileItem) folderItems.get(i)).selected = isSelectedFolder;
				}
			}
			folderAdapter.notifyDataSetChanged();		
		}else{
			loadFolders();
		}
	}
}
