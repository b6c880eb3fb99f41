/*
 * Lets the user pick photos, music or videos on the device for upload to the NAS. The
 * "source_type" extra picks the media kind; onCreate builds a folder view from MediaStore buckets
 * (albums for music) plus one extra entry counting rows of a local database table, and opening a
 * folder or that entry replaces the list with its files and starts selection action mode. All
 * adapters show the same static mediaItems list, so each loader clears or fills it in place and
 * then notifies the adapter for the current sourceType. Selection lives in each item's checked
 * flag, and startUpload hands the target root folder, sub-path and session id to a background
 * task.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.MediaDbHelper;
import com.welvozo.util.ValueLabel;
import com.zyxel.zCloud.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("InflateParams") public class UploadMediaActivity extends WelvoZoActivity {
    /**
     * Static and shared by every instance; the adapters are built over this very list, so it is
     * changed in place and never reassigned, and each change must be followed by
     * notifyDataSetChanged on the matching adapter.
     */
    static final ArrayList mediaItems = new ArrayList();
    /**
     * One pool of eight threads shared across all instances; startUpload runs its task here.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(8);
    /**
     * Replaced by setupPhotoGrid or setupListAdapter; methods that notify these adapters assume
     * the setup for the current sourceType has already run.
     */
    private static UploadPhotoAdapter photoAdapter = null;
    private static MusicListAdapter2 musicAdapter = null;
    private static UploadVideoAdapter videoAdapter = null;
    private ArrayList tempList;
    com.welvozo.util.FileNameValidator fileHelper = new com.welvozo.util.FileNameValidator();
    com.welvozo.net.FileBrowserRequests requestHelper = new com.welvozo.net.FileBrowserRequests();
    com.welvozo.util.StorageInfo textHelper = new com.welvozo.util.StorageInfo();
    /**
     * Set true by onSelectionChanged and false by clearSelectionAndNotify; selectAll and
     * deselectAll leave it unchanged.
     */
    boolean allSelected;
    ArrayList selectedItems;
    String currentFolder;
    com.welvozo.util.UploadManager dialogHelper;
    String packageName;
    String rootFolder;
    String subPath;
    /**
     * Names of entries typed "text" gathered by parseFileList; it grows across calls until
     * resetState clears it.
     */
    ArrayList textFileNames;
    ActionMode actionMode;
    protected ActionMode.Callback actionModeCallback;
    private int itemCount;
    private GridView photoGrid;
    private ListView fileList;
    /**
     * One of "photo", "music" or "video", read from the intent in onCreate; it picks the
     * MediaStore query, the adapter and the local table throughout.
     */
    private String sourceType = "";
    /**
     * Target path on the NAS from the "path" extra: the first segment becomes rootFolder, the rest
     * form subPath.
     */
    private ArrayList pathSegments;
    String tempFolder;
    String newName;
    String newPath;

    public UploadMediaActivity() {
        pathSegments = new ArrayList();
        packageName = "";
        itemCount = 0;
        allSelected = false;
        selectedItems = new ArrayList();
        rootFolder = "";
        subPath = "";
        textFileNames = new ArrayList();
        currentFolder = "";
        tempFolder = "";
        tempList = new ArrayList();
        actionMode = null;
        actionModeCallback = new ActionModeCallback3(this);
    }

    /**
     * Marks every item, folder entries included, then refreshes the adapter and the action-mode
     * title; any sourceType other than photo or music falls through to the video adapter.
     */
    final void selectAll() {
        tempList.clear();
        for (Object mediaItem : mediaItems) {
            ((com.welvozo.util.MediaItem2) mediaItem).checked = true;
        }
        if (sourceType.equals("photo")) {
            photoAdapter.notifyDataSetChanged();
        } else if (sourceType.equals("music")) {
            musicAdapter.notifyDataSetChanged();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        updateActionModeTitle();
    }

    final void deselectAll() {
        for (Object mediaItem : mediaItems) {
            ((com.welvozo.util.MediaItem2) mediaItem).checked = false;
        }
        if (sourceType.equals("photo")) {
            photoAdapter.notifyDataSetChanged();
        } else if (sourceType.equals("music")) {
            musicAdapter.notifyDataSetChanged();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        updateActionModeTitle();
    }

    /**
     * Rebuilds selectedItems from scratch out of the checked flags, keeping the order of
     * mediaItems.
     */
    final void collectSelected() {
        selectedItems.clear();
        for (Object mediaItem : mediaItems) {
            if (((com.welvozo.util.MediaItem2) mediaItem).checked) {
                selectedItems.add((com.welvozo.util.MediaItem2) mediaItem);
            }
        }
    }

    /**
     * Returns the path of the first matching thumbnail, or an empty string when MediaStore has no
     * thumbnail row for this video id.
     */
    private String loadVideoThumbnail(final int mediaStoreId) {
        String thumbPath = "";
        final Uri videoThumbsUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        final String[] projection = {"_data", "video_id"};
        // kind=1 selects the MINI_KIND thumbnail
        final String whereClause = "video_id=" + mediaStoreId + " AND kind=1";
        final Cursor thumbCursor = this.getContentResolver().query(videoThumbsUri, projection, whereClause, null, null);
        if (thumbCursor.getCount() > 0) {
            thumbCursor.moveToFirst();
            final int dataColIndex = thumbCursor.getColumnIndex("_data");
            thumbPath = thumbCursor.getString(dataColIndex);
            thumbCursor.close();
            return thumbPath;
        }
        thumbCursor.close();
        return thumbPath;
    }

    /**
     * MediaStore date_modified is in seconds, so it is scaled to milliseconds before formatting in
     * the default time zone with a fixed US-locale pattern.
     */
    private String formatTime(final long epochSeconds) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(1000L * epochSeconds);
        final Date date = cal.getTime();
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return formatter.format(date);
    }

    /**
     * Runs the same MediaStore query as listFolderNames and counts rows per bucket name. The list
     * is pre-filled with zeros so index i matches folderNames index i; two photos in one bucket
     * and one in another give [2, 1] in the order the buckets first appear.
     */
    private ArrayList countFilesPerFolder(final ArrayList folderNames) {
        final Cursor cursor = this.queryMedia(sourceType);
        final ArrayList folderCounts = new ArrayList();
        final int j = folderNames.size();
        for (int k = 0; k < j; ++k) {
            folderCounts.add(0);
        }
        cursor.moveToFirst();
        final int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
            // Column 1 is the bucket name for photos and videos but the album for music, so music
            // folders are albums.
            final String folderName = cursor.getString(1);
            final int index = folderNames.indexOf(folderName);
            final int n = ((Integer) folderCounts.get(index)).intValue() + 1;
            folderCounts.set(index, n);
            cursor.moveToNext();
        }
        cursor.close();
        return folderCounts;
    }

    private String loadAlbumArt(final int mediaStoreId) {
        String artPath = "";
        final String[] projection = {"album_art"};
        // The id here is an album id from the music query's album_id column; the album_art column
        // holds a file path or null.
        final Cursor art = this.getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + Integer.toString(mediaStoreId)), projection, (String) null, (String[]) null, (String) null);
        if (art.getCount() > 0 && art.getColumnCount() > 0) {
            art.moveToNext();
            artPath = art.getString(0);
            art.close();
            return artPath;
        }
        art.close();
        return artPath;
    }

    /**
     * Callers rely on column order: 0 is the file path, 1 the folder or album, 3 the size, 4
     * date_modified and 5 the video or album id. Any other type returns null.
     */
    private Cursor queryMedia(final String type) {
        Cursor cursor = null;
        if (type.equals("photo")) {
            final Uri uriPhoto = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String[] projectionPhoto = {"_data", "bucket_display_name", "title", "_size", "date_modified"};
            cursor = this.getContentResolver().query(uriPhoto, projectionPhoto, null, null, null);
        } else if (type.equals("video")) {
            final Uri uriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final String[] projectionVideo = {"_data", "bucket_display_name", "title", "_size", "date_modified", "_id"};
            cursor = this.getContentResolver().query(uriVideo, projectionVideo, null, null, null);
        } else if (type.equals("music")) {
            final Uri uriMusic = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final String[] projectionMusic = {"_data", "album", "title", "_size", "date_modified", "album_id"};
            cursor = this.getContentResolver().query(uriMusic, projectionMusic, null, null, null);
        }
        return cursor;
    }

    /**
     * Builds the photo folder view; it notifies photoAdapter, so setupPhotoGrid must run first,
     * and the caller is expected to have cleared mediaItems.
     */
    private void loadFolderEntries(final String folderType) {
        final ArrayList folderNames = this.listFolderNames();
        // Gathered in a separate pass over rows in the same order, so entry i pairs each bucket
        // name with the path of its first file, which serves as the folder thumbnail.
        final ArrayList folderPaths = this.listFolderPaths();
        final ArrayList folderCounts = this.countFilesPerFolder(folderNames);
        for (int i = 0; i < folderNames.size(); ++i) {
            final com.welvozo.util.MediaItem2 folderItem = new com.welvozo.util.MediaItem2(true, (String) folderNames.get(i), Integer.toString((Integer) folderCounts.get(i)), folderType, "", "", "", (String) folderPaths.get(i), false);
            UploadMediaActivity.mediaItems.add(folderItem);
        }
        this.itemCount = this.countMediaRows();
        // Extra folder entry named after the package for the rows of the local database table
        if (this.itemCount > 0) {
            final com.welvozo.util.MediaItem2 libItem = new com.welvozo.util.MediaItem2(true, packageName, Integer.toString(this.itemCount), folderType, "", "", "", "", false);
            UploadMediaActivity.mediaItems.add(libItem);
        }
        // Folder entries and the package entry are sorted together by MediaItem2's natural
        // ordering.
        Collections.sort(UploadMediaActivity.mediaItems);
        photoAdapter.notifyDataSetChanged();
        this.invalidateOptionsMenu();
    }

    /**
     * Replaces the folder view with the files of one bucket and enters selection mode; photo
     * counterpart of showMusicFolder, refreshing photoAdapter.
     */
    final void openFolder(final String folderName) {
        UploadMediaActivity.mediaItems.clear();
        final ArrayList fileList = this.loadFilesInFolder(folderName);
        UploadMediaActivity.mediaItems.addAll(fileList);
        Collections.sort(UploadMediaActivity.mediaItems);
        this.startActionMode(this.actionModeCallback);
        this.invalidateActionMode();
        photoAdapter.notifyDataSetChanged();
        this.invalidateOptionsMenu();
    }

    /**
     * Same folder build as loadFolderEntries but with empty thumbnail paths, notifying the music
     * or video adapter; shared by both list-based types.
     */
    private void loadMusicFolders(final String folderType) {
        final ArrayList folderNames = this.listFolderNames();
        final ArrayList folderCounts = this.countFilesPerFolder(folderNames);
        for (int i = 0; i < folderNames.size(); ++i) {
            final com.welvozo.util.MediaItem2 folderItem = new com.welvozo.util.MediaItem2(true, (String) folderNames.get(i), Integer.toString((Integer) folderCounts.get(i)), folderType, "", "", "", "", false);
            UploadMediaActivity.mediaItems.add(folderItem);
        }
        this.itemCount = this.countMediaRows();
        if (this.itemCount > 0) {
            final com.welvozo.util.MediaItem2 libItem = new com.welvozo.util.MediaItem2(true, this.packageName, Integer.toString(this.itemCount), folderType, "", "", "", "", false);
            UploadMediaActivity.mediaItems.add(libItem);
        }
        Collections.sort(UploadMediaActivity.mediaItems);
        if (this.sourceType.equals("music")) {
            musicAdapter.notifyDataSetChanged();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        this.invalidateOptionsMenu();
    }

    private void bindViews() {
        this.photoGrid = (GridView) this.findViewById(R.id.photo_grid);
        this.fileList = (ListView) this.findViewById(R.id.file_browser_list);
    }

    /**
     * List-based counterpart of openFolder for music and video.
     */
    final void showMusicFolder(final String folderName) {
        UploadMediaActivity.mediaItems.clear();
        final ArrayList fileList = this.loadFilesInFolder(folderName);
        UploadMediaActivity.mediaItems.addAll(fileList);
        Collections.sort(UploadMediaActivity.mediaItems);
        this.startActionMode(this.actionModeCallback);
        this.invalidateActionMode();
        if (sourceType.equals("music")) {
            musicAdapter.notifyDataSetChanged();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        this.invalidateOptionsMenu();
    }

    /**
     * File.length gives 0 for a missing file, so a stale database path shows size "0".
     */
    private String getFileSize(final String path) {
        final File file = new File(path);
        return String.valueOf(file.length());
    }

    private void setupActionBar() {
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setTitle(R.string.upload_to_nas);
        this.getActionBar().setIcon(R.drawable.navigation_upload);
    }

    /**
     * Scans every MediaStore row of the current type and keeps those whose column 1 equals
     * folderName. The thumbnail path is the video thumbnail for videos, the album art for music
     * and the file itself for photos.
     */
    private ArrayList loadFilesInFolder(final String folderName) {
        final Cursor cursor = this.queryMedia(sourceType);
        final ArrayList fileList = new ArrayList();
        cursor.moveToFirst();
        for (int j = cursor.getCount(), i = 0; i < j; ++i) {
            final String currentBucketName = cursor.getString(1);
            if (currentBucketName.equals(folderName)) {
                String absolutePath = "";
                if (sourceType.equals("video")) {
                    final String videoId = cursor.getString(5);
                    absolutePath = this.loadVideoThumbnail(Integer.parseInt(videoId));
                } else if (sourceType.equals("music")) {
                    final String albumId = cursor.getString(5);
                    absolutePath = this.loadAlbumArt(Integer.parseInt(albumId));
                } else {
                    absolutePath = cursor.getString(0);
                }
                // Size is the _size column as text while the date goes through formatTime; the
                // first constructor argument is false here and true for folder entries.
                final com.welvozo.util.MediaItem2 fileItem = new com.welvozo.util.MediaItem2(false, this.getFileName(cursor.getString(0)), cursor.getString(3), sourceType, cursor.getString(0), "", this.formatTime(Long.parseLong(cursor.getString(4))), absolutePath, false);
                fileList.add(fileItem);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return fileList;
    }

    /**
     * Needs at least one path segment; with ["Public", "a", "b"], rootFolder becomes "Public" and
     * subPath "/a/b".
     */
    final void updateRootAndPath() {
        this.rootFolder = (String) this.pathSegments.get(0);
        this.subPath = this.buildPathString();
    }

    /**
     * Skips index 0 and prefixes each later segment with a slash, so a one-segment path yields an
     * empty string.
     */
    private String buildPathString() {
        String pathString = "";
        for (int i = 1; i < this.pathSegments.size(); ++i) {
            pathString = pathString + "/" + this.pathSegments.get(i);
        }
        return pathString;
    }

    /**
     * Keeps everything after the last slash; with no slash, lastIndexOf gives -1 and the whole
     * string comes back.
     */
    private String getFileName(final String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    /**
     * Rebuilds the folder view for the current type, recreating the adapter first because the
     * loaders notify it.
     */
    private void reloadList() {
        UploadMediaActivity.mediaItems.clear();
        if (sourceType.equals("photo")) {
            this.setupPhotoGrid();
            this.loadFolderEntries("photo_folder");
        } else if (sourceType.equals("music")) {
            this.setupListAdapter();
            this.loadMusicFolders("music_folder");
        } else if (sourceType.equals("video")) {
            this.setupListAdapter();
            this.loadMusicFolders("video_folder");
        }
        this.invalidateOptionsMenu();
    }

    /**
     * Expects an object whose "files" value is a JSON array, read as a string and parsed again;
     * only entries whose _file_type is "text" add their _file_name. If the outer parse fails
     * nothing is added; a failure inside the loop stops it but keeps names already added.
     */
    final void parseFileList(final String jsonResponse) {
        JSONArray fileArray = null;
        JSONObject fileObj;
        try {
            fileObj = (JSONObject) new JSONTokener(jsonResponse).nextValue();
            final String files = fileObj.getString("files");
            fileArray = new JSONArray(files);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        if (fileArray != null) {
            try {
                for (int i = 0; i < fileArray.length(); ++i) {
                    fileObj = fileArray.getJSONObject(i);
                    final String fileType = fileObj.getString("_file_type");
                    if (fileType.equals("text")) {
                        final String fileName = fileObj.getString("_file_name");
                        this.textFileNames.add(fileName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    final void invalidateActionMode() {
        if (this.actionMode != null) {
            this.actionMode.invalidate();
        }
    }

    final void showFolderExistsError(final String folderName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = getString(R.string.error_create_folder_exist) + getString(R.string.create_folder_exist_text);
        final OpenFolderDialogListener listener = new OpenFolderDialogListener(this);
        final CancelSelectionListener cancelListener = new CancelSelectionListener(this);
        builder.setTitle(this.getString(R.string.error)).setMessage(message).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, cancelListener);
        builder.show();
    }

    private void setupPhotoGrid() {
        this.photoGrid.setVisibility(0);
        photoAdapter = new UploadPhotoAdapter(this, this, R.layout.upload_grid_item, UploadMediaActivity.mediaItems);
        this.photoGrid.setAdapter(photoAdapter);
    }

    /**
     * Not cancelable, so the dialog can only be closed through its OK button.
     */
    final void showErrorDialog(final String errorMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DismissDialogListener5 dismissListener = new DismissDialogListener5(this);
        builder.setTitle(R.string.error).setMessage(errorMessage).setCancelable(false).setPositiveButton(R.string.ok, dismissListener);
        builder.show();
    }

    /**
     * Returns the "errmsg0" field, or an empty string when the text is not a JSON object or lacks
     * that key.
     */
    final String parseErrorMessage(final String jsonResponse) {
        String errMsg = "";
        try {
            final JSONObject json = new JSONObject(jsonResponse);
            errMsg = json.getString("errmsg0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errMsg;
    }

    /**
     * Loads the package entry's files from the local "Photo" table instead of MediaStore. Names
     * join title and extension with a dot, size is read from disk, and date_modified is shown as
     * stored rather than passed through formatTime.
     */
    final void loadPhotos() {
        final MediaDbHelper dbHelper = new MediaDbHelper(this);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        UploadMediaActivity.mediaItems.clear();
        final String[] projection = {"title", "path", "date_modified", "extension"};
        final Cursor cursor = db.query("Photo", projection, null, null, null, null, null);
        // moveToFirst returns false on an empty table, so the do-while body never runs for zero
        // rows.
        if (cursor.moveToFirst()) {
            do {
                final String fileName = cursor.getString(0) + "." + cursor.getString(3);
                final com.welvozo.util.MediaItem2 fileItem = new com.welvozo.util.MediaItem2(false, fileName, this.getFileSize(cursor.getString(1)), sourceType, cursor.getString(1), "", cursor.getString(2), cursor.getString(1), false);
                UploadMediaActivity.mediaItems.add(fileItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        Collections.sort(UploadMediaActivity.mediaItems);
        this.startActionMode(this.actionModeCallback);
        this.invalidateActionMode();
        photoAdapter.notifyDataSetChanged();
        this.invalidateOptionsMenu();
    }

    private void setupListAdapter() {
        if (sourceType.equals("music")) {
            this.fileList.setVisibility(0);
            musicAdapter = new MusicListAdapter2(this, this, R.layout.music_list_item, UploadMediaActivity.mediaItems);
            this.fileList.setAdapter(musicAdapter);
        } else {
            this.fileList.setVisibility(0);
            videoAdapter = new UploadVideoAdapter(this, this, R.layout.video_list_item, UploadMediaActivity.mediaItems);
            this.fileList.setAdapter(videoAdapter);
        }
    }

    /**
     * Music counterpart of loadPhotos; here path is column 0 and title column 1, and albumart_path
     * serves as the thumbnail.
     */
    final void loadMusic() {
        final MediaDbHelper dbHelper = new MediaDbHelper(this);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        UploadMediaActivity.mediaItems.clear();
        final String[] projection = {"path", "title", "date_modified", "albumart_path", "extension"};
        final Cursor cursor = db.query("Music", projection, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                final String fileName = cursor.getString(1) + "." + cursor.getString(4);
                final com.welvozo.util.MediaItem2 fileItem = new com.welvozo.util.MediaItem2(false, fileName, this.getFileSize(cursor.getString(0)), sourceType, cursor.getString(0), "", cursor.getString(2), cursor.getString(3), false);
                UploadMediaActivity.mediaItems.add(fileItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        Collections.sort(UploadMediaActivity.mediaItems);
        this.startActionMode(this.actionModeCallback);
        this.invalidateActionMode();
        musicAdapter.notifyDataSetChanged();
        this.invalidateOptionsMenu();
    }

    /**
     * Video counterpart of loadPhotos, with title at 0, path at 1 and albumart_path as the
     * thumbnail.
     */
    final void loadVideos() {
        final MediaDbHelper dbHelper = new MediaDbHelper(this);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        UploadMediaActivity.mediaItems.clear();
        final String[] projection = {"title", "path", "date_modified", "albumart_path", "extension"};
        final Cursor cursor = db.query("Video", projection, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                final String fileName = cursor.getString(0) + "." + cursor.getString(4);
                final com.welvozo.util.MediaItem2 fileItem = new com.welvozo.util.MediaItem2(false, fileName, this.getFileSize(cursor.getString(1)), sourceType, cursor.getString(1), "", cursor.getString(2), cursor.getString(3), false);
                UploadMediaActivity.mediaItems.add(fileItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        Collections.sort(UploadMediaActivity.mediaItems);
        this.startActionMode(this.actionModeCallback);
        this.invalidateActionMode();
        videoAdapter.notifyDataSetChanged();
        this.invalidateOptionsMenu();
    }

    /**
     * Counts every row of the local table for the current type; any type other than music or photo
     * counts the Video table.
     */
    private int countMediaRows() {
        final MediaDbHelper dbHelper = new MediaDbHelper(this);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        if (sourceType.equals("music")) {
            final Cursor cursor = db.query("Music", null, null, null, null, null, null);
            count = cursor.getCount();
            cursor.close();
        } else if (sourceType.equals("photo")) {
            final Cursor cursor = db.query("Photo", null, null, null, null, null, null);
            count = cursor.getCount();
            cursor.close();
        } else {
            final Cursor cursor = db.query("Video", null, null, null, null, null, null);
            count = cursor.getCount();
            cursor.close();
        }
        dbHelper.close();
        return count;
    }

    /**
     * Distinct bucket names in first-seen row order, matching the order listFolderPaths and
     * countFilesPerFolder use.
     */
    private ArrayList listFolderNames() {
        final Cursor cursor = this.queryMedia(sourceType);
        final ArrayList folderNames = new ArrayList();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); ++i) {
            final String folderName = cursor.getString(1);
            if (!folderNames.contains(folderName)) {
                folderNames.add(folderName);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return folderNames;
    }

    private ArrayList listFolderPaths() {
        final Cursor cursor = this.queryMedia(sourceType);
        final ArrayList folderPaths = new ArrayList();
        final ArrayList folderNames = new ArrayList();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); ++i) {
            final String folderName = cursor.getString(1);
            if (!folderNames.contains(folderName)) {
                folderNames.add(folderName);
                folderPaths.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return folderPaths;
    }

    /**
     * Sets RESULT_OK with a "result" extra for the caller but does not finish the activity.
     */
    final void setUploadResult() {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putString("result", "start upload");
        intent.putExtras(bundle);
        this.setResult(-1, intent);
    }

    /**
     * Sends rootFolder, subPath and the current session id, so updateRootAndPath must already have
     * set the wanted target.
     */
    final void startUpload() {
        new FileListLoadTask(this).executeOnExecutor(executor, new String[]{this.rootFolder, this.subPath, AppSession.getInstance().getSessionId()});
    }

    /**
     * The title shows the target as "/root/sub", and the first choice, the current folder, is
     * preselected.
     */
    final void showSourceChoiceDialog() {
        final ValueLabel[] items = {new ValueLabel(this.getString(R.string.cur_folder), R.drawable.sorting_folder), new ValueLabel(this.getString(R.string.new_folder), R.drawable.sorting_newfolder)};
        final IconArrayAdapter adapter = new IconArrayAdapter(this, this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items, items);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String path = this.getString(R.string.upload_title) + " /" + this.rootFolder + this.subPath;
        final OptionsDialogListener listener = new OptionsDialogListener(this);
        builder.setTitle(path).setSingleChoiceItems(adapter, 0, listener);
        builder.show();
    }

    final void showCreateFolderDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.create_folder_dialog, null);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.editText1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final RenameDialogListener3 listener = new RenameDialogListener3(this, nameInput);
        final NoOpDialogListener nullListener = new NoOpDialogListener(this);
        builder.setTitle(this.getString(R.string.create_folder_title)).setView(dialogView).setPositiveButton(R.string.create, listener).setNegativeButton(R.string.cancel, nullListener);
        builder.show();
    }

    /**
     * Unlike deselectAll, it also resets allSelected, skips adapters that were never created and
     * leaves the action-mode title alone.
     */
    final void clearSelectionAndNotify() {
        this.allSelected = false;
        for (Object mediaItem : UploadMediaActivity.mediaItems) {
            ((com.welvozo.util.MediaItem2) mediaItem).checked = false;
        }
        if (sourceType.equals("photo")) {
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        } else if (sourceType.equals("music")) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        } else if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * onCreate calls this before building any view, since the static list may still hold entries
     * from an earlier instance.
     */
    public void resetState() {
        UploadMediaActivity.mediaItems.clear();
        this.rootFolder = "";
        this.subPath = "";
        this.textFileNames.clear();
    }

    /**
     * Changes no checked flag; it only records allSelected and redraws the current adapter.
     */
    protected void onSelectionChanged() {
        this.allSelected = true;
        if (sourceType.equals("photo")) {
            photoAdapter.notifyDataSetChanged();
        } else {
            if (sourceType.equals("music")) {
                musicAdapter.notifyDataSetChanged();
                return;
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    public void showToast(final String text) {
        // Duration 0 is Toast.LENGTH_SHORT.
        final Toast newtoast = Toast.makeText(this, text, 0);
        newtoast.show();
    }

    public void updateActionModeTitle() {
        if (this.actionMode != null) {
            final int selectedCount = this.getSelectedCount();
            final String title = selectedCount + " " + this.getString(R.string.selected);
            this.actionMode.setTitle(title);
            this.actionMode.invalidate();
        }
    }

    /**
     * Counts checked items across the whole list, folder entries included.
     */
    public int getSelectedCount() {
        int selected = 0;
        for (Object item :UploadMediaActivity.mediaItems) {
            if (((com.welvozo.util.MediaItem2) item).checked) {
                ++selected;
            }
        }
        return selected;
    }

    @Override
    public void onBackPressed() {
        // Leaves with RESULT_OK when the list is empty or its first item reports isChecked;
        // otherwise it rebuilds the folder view instead of leaving.
        if (UploadMediaActivity.mediaItems.size() != 0) {
            if (((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(0)).isChecked()) {
                this.setResult(-1);
                com.welvozo.util.ActivityHelper.finishActivity(this);
            } else {
                this.reloadList();
            }
        } else {
            this.setResult(-1);
            com.welvozo.util.ActivityHelper.finishActivity(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upload_media);
        final Bundle extras = this.getIntent().getExtras();
        // Requires the "source_type" extra. Without any extras, extras is null and this throws.
        this.sourceType = extras.getString("source_type");
        // updateRootAndPath later reads its first element as the root folder.
        this.pathSegments = this.getIntent().getStringArrayListExtra("path");
        this.packageName = this.getPackageName();
        // The firmware build must be numeric or parseInt throws and creation fails; builds above
        // the threshold whose model check is false get a different toast.
        final String firmware = GlobalStateApplication.getFirmwareBuild();
        final int fwBuild = Integer.parseInt(firmware);
        final boolean ssh = DeviceUtils.checkNewFirmware(AppSession.getInstance().getModel());
        if (fwBuild > 50632 && !ssh) {
            this.showToast(this.getString(R.string.new_fw_upload_toast));
        } else {
            this.showToast(this.getString(R.string.upload_toast));
        }
        this.dialogHelper = new com.welvozo.util.UploadManager(this);
        this.resetState();
        this.bindViews();
        this.setupActionBar();
        // Each branch sets up the adapter before loading, because the loaders notify that adapter.
        if (sourceType.equals("photo")) {
            this.setupPhotoGrid();
            this.loadFolderEntries("photo_folder");
        } else if (sourceType.equals("music")) {
            this.setupListAdapter();
            this.loadMusicFolders("music_folder");
        } else if (sourceType.equals("video")) {
            this.setupListAdapter();
            this.loadMusicFolders("video_folder");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.upload_media, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation leaves with RESULT_OK, as back does from an empty list.
            case android.R.id.home: {
                this.setResult(-1);
                com.welvozo.util.ActivityHelper.finishActivity(this);
                return true;
            }
            // Only enters selection mode; no item is checked here.
            case R.id.action_select_item: {
                this.startActionMode(this.actionModeCallback);
                this.invalidateActionMode();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
