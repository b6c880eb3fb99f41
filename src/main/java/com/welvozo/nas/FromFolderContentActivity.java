/*
 * Shows, in a grid, the images and videos from the device media store whose bucket name matches
 * the folder named in the starting intent. The intent also carries whether the folder is currently
 * selected, and two menu items switch that flag. On back or home, the folder name and flag are
 * returned as the activity result. Items are read from two MediaStore cursors, turned into
 * MediaItem2 objects, sorted by their natural order and placed in a static list that backs the
 * grid adapter.
 */
package com.welvozo.nas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.welvozo.util.MediaItem2;
import com.zyxel.zCloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class FromFolderContentActivity extends Activity {
	
	/**
	 * When true the menu shows select_item and hides deselect_item, and the reverse when false.
	 */
	private boolean isFolderSelected = false;
	private String folderName = "";
	
	private FolderContentAdapter gridAdapter = null;
	/**
	 * Static, so it is shared by every instance; onCreate clears it before loading so a new screen
	 * never shows another folder's items.
	 */
	private static final ArrayList folderItems = new ArrayList();
	private GridView photoGrid;
	
	/**
	 * The result must be set before finish so the caller receives the folder name and selection
	 * flag.
	 */
	@Override
	public void onBackPressed() {
		returnSelectedFolder();
		finish();
	}
	
	/**
	 * The grid must be bound before setupGridAdapter, which uses photoGrid; the intent extras
	 * folder_name and isSelectedFolder are read directly from the bundle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.from_folder_content_activity);

		clearFolderItems();
		bindGridView();
		setupActionBar();
		setupGridAdapter();
		
		Intent intent = getIntent();
		
		if (intent != null) {
			Bundle extras = intent.getExtras();
			folderName = extras.getString("folder_name");
			isFolderSelected = extras.getBoolean("isSelectedFolder");
			getActionBar().setTitle(folderName);
			loadFolderContent(folderName);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.from_folder_content_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				returnSelectedFolder();
				finish();
				return true;
			case R.id.select_item:
				isFolderSelected = false;
				invalidateOptionsMenu();
				return true;
			case R.id.deselect_item:
				isFolderSelected = true;
				invalidateOptionsMenu();
				return true;
			default:
				break;				
		}
		

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isFolderSelected) {
			menu.findItem(R.id.select_item).setVisible(true);
			menu.findItem(R.id.deselect_item).setVisible(false);
		} else {
			menu.findItem(R.id.select_item).setVisible(false);
			menu.findItem(R.id.deselect_item).setVisible(true);
		}
		return true;
	}
	
	/**
	 * Looks up the mini-kind thumbnail of the video with this id and returns its file path, or an
	 * empty string when none exists.
	 */
	private String getVideoThumbnailPath(int id) {
		String[] requestedColumn = { MediaStore.Video.Thumbnails.DATA,
									 MediaStore.Video.Thumbnails.VIDEO_ID };
		
		String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id + " AND "
						+  MediaStore.Video.Thumbnails.KIND     + "="
						+  MediaStore.Video.Thumbnails.MINI_KIND;
		
		Cursor video = this.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, requestedColumn,
								selection, null, null);
		
		if (video.getCount() > 0) {
			video.moveToFirst();
			final String thumbnail = video.getString(video.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			video.close();
			
			return thumbnail;
		} else {
			video.close();
			return "";
		}
	}
	
	/**
	 * The media store value is in seconds, so it is multiplied by 1000 for milliseconds, e.g. 60
	 * becomes 60000; output uses the default time zone.
	 */
	private String formatDate(long epochSec) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(epochSec * 1000);
		final Date date = cal.getTime();
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(date);
	}
	
	private void loadFolderContent(String folder) {
		folderItems.clear();
		folderItems.addAll(queryMediaItems(folder));
		Collections.sort(folderItems);
		gridAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	/**
	 * Column indices follow the projections in queryImages and queryVideos: 0 path, 1 bucket name,
	 * 3 size, 4 modified time, and 5 the video id; photos use their own path as thumbnail.
	 */
	private ArrayList queryMediaItems(String folderName) {
		final Cursor photo = queryImages();
		final Cursor video = queryVideos();
		final ArrayList mediaList = new ArrayList();
		try {
		
		photo.moveToFirst();
		for (int i = 0; i < photo.getCount(); i++) {
			if (photo.getString(1).equals(folderName)) {
				
				final String thumb = photo.getString(0);
				MediaItem2 media = new MediaItem2(
											false,
											getFileName(photo.getString(0)),
											photo.getString(3),
											"photo",
											photo.getString(0),
											"",
											formatDate(Long.parseLong(photo.getString(4))),
											thumb,
											false
									);
								 
				mediaList.add(media);
			}
			
			photo.moveToNext();
		}
		
		photo.close();
		
		video.moveToFirst();
		for (int i = 0; i < video.getCount(); i++) {

			if (video.getString(1).equals(folderName)) {
				
				final String thumb = getVideoThumbnailPath(Integer.parseInt(video.getString(5)));
				MediaItem2 media = new MediaItem2(
											false,
											getFileName(video.getString(0)),
											video.getString(3),
											"video",
											video.getString(0),
											"",
											formatDate(Long.parseLong(video.getString(4))),
											thumb,
											false
									);
								 
				mediaList.add(media);
			}
			
			video.moveToNext();
		}

		return mediaList;
		} finally {
			photo.close();
			video.close();
		}
	}
	
	private void bindGridView() {
		this.photoGrid = (GridView)findViewById(R.id.photo_grid);
	}
	
	
	/**
	 * Returns the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; with no
	 * slash, lastIndexOf gives -1, so the whole string is returned.
	 */
	private String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	private void setupActionBar() {
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void returnSelectedFolder() {
		Intent returnIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("selectedFolderName", folderName);
		data.putBoolean("isSelectedFolder", isFolderSelected);
		returnIntent.putExtras(data);
		setResult(Activity.RESULT_OK, returnIntent);
	}
	
	 /**
	  * The order of these fields fixes the indices read in queryMediaItems, so reordering them
	  * changes which value each index returns.
	  */
	 private Cursor queryImages() {
		 final String fields[] = { MediaStore.Images.ImageColumns.DATA,
				   					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				   					MediaStore.Images.ImageColumns.TITLE,
				 					MediaStore.Images.ImageColumns.SIZE,
				 					MediaStore.Images.ImageColumns.DATE_MODIFIED
	 								};
		 return this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				 fields, null, null, null);
	 }
	 
	 private Cursor queryVideos() {
		 final String fields[] = { MediaStore.Video.VideoColumns.DATA,
				   					MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
				   					MediaStore.Video.VideoColumns.TITLE,
				   					MediaStore.Video.VideoColumns.SIZE,
				   					MediaStore.Video.VideoColumns.DATE_MODIFIED,
				   					MediaStore.Video.VideoColumns._ID	 
	 								};
		 
		 return this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				 fields, null, null, null);
	 }
	 
	 /**
	  * Must run after bindGridView, since photoGrid is null until then.
	  */
	 private void setupGridAdapter()
	 {
		 photoGrid.setVisibility(View.VISIBLE);
		 gridAdapter = new FolderContentAdapter(this, this, R.layout.upload_grid_item, folderItems);
		 photoGrid.setAdapter(gridAdapter);
	 }
	 
	 public void clearFolderItems() {
		 folderItems.clear();
	 }
}
