/*
 * Shows a list of photos full screen in a swipeable pager with a thumbnail strip, and adds
 * slideshow, EXIF, download and share actions for the photo on screen. onCreate copies the list
 * and viewing settings from the DataCache singleton and creates one PhotoViewState per photo, so
 * zoomStates and photoItems share indexes. It then binds and starts RemoteControlService and
 * builds the action bar, pager and gallery in that order. Helper listener classes built with this
 * activity receive pager, gallery, broadcast and service events. In DATE mode the index helpers
 * here translate between the full list and the subset sharing the current photo's first seven date
 * characters.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.welvozo.pagetransform.CubePageTransformer;
import com.welvozo.pagetransform.CubeTransformer;
import com.welvozo.pagetransform.FadeZoomTransformer;
import com.welvozo.pagetransform.NoOpPageTransformer;
import com.welvozo.pagetransform.RotateDownTransformer;
import com.welvozo.pagetransform.ZoomInTransformer;
import com.welvozo.pagetransform.ZoomOutPageTransformer;
import com.welvozo.util.BroadcastActions;
import com.welvozo.util.DataCache;
import com.welvozo.util.FixedDurationScroller;
import com.welvozo.util.MediaType2;
import com.welvozo.util.PhotoItem;
import com.welvozo.util.RendererManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyxel.zCloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PhotoPagerActivity extends WelvoZoActivity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	private static final String TAG = "MstcPhotoPager";

	/**
	 * Counter item in the menu; it stays null until onCreateOptionsMenu runs, which is why
	 * onPrepareOptionsMenu checks it.
	 */
	private MenuItem fileAmountItem;

	public Menu menu;
	/**
	 * Photo count from DataCache; zero makes the menu counter fall back to the size of the loaded
	 * list.
	 */
	int totalCount;
	/**
	 * Size of the same-date subset, set in onCreate only in DATE mode and shown as the counter's
	 * denominator.
	 */
	int dateItemCount;
	/**
	 * Read from DataCache; enablePagerSwipe uses it once to start the remote slideshow and then
	 * clears it.
	 */
	boolean autoStartSlideshow;

	private ShareActionProvider shareProvider;
	GestureDetectorCompat gestureDetector;
	ViewPager pager;
	private Gallery gallery;
	PhotoGridAdapter thumbnailAdapter;
	PhotoPagerAdapter pagerAdapter;
	int screenWidth;
	int screenHeight;
	/**
	 * Offset from an EXIF key token to its value token in parseExif.
	 */
	private final int baseValue = 1;
	ScaleMode scaleMode = ScaleMode.NONE;
	float minScale = 1;
	/**
	 * Last pager position reported by enablePagerSwipe; starting at -1 makes the first report
	 * always count as a change.
	 */
	int lastPosition = -1;
	/**
	 * One PhotoViewState per photo, indexed like photoItems, filled in onCreate before the pager
	 * is built.
	 */
	List zoomStates = new ArrayList();

	PointF lastTouchPoint = new PointF();
	PointF startTouchPoint = new PointF();
	private boolean slideshowRunning = false;
	boolean pendingSetup = false;
	/**
	 * Page transition chosen in preferences; applyPageTransformer maps 0 to 6 onto transformers.
	 */
	private int transformType = 0;
	private int currentIndex = 0;
	int dateGroupPosition = 0;
	List photoItems = new ArrayList();
	PhotoListSource viewMode = PhotoListSource.FOLDER;
	String folderName = "";
	int sortType = 0;
	boolean useRemoteSource = false;
	/**
	 * The three selection lists are parallel: entry i of names, paths and items describes the same
	 * photo, and collectSelection fills them with only the current one.
	 */
	private ArrayList selectedNames = new ArrayList();
	private ArrayList selectedPaths = new ArrayList();
	private ArrayList selectedItems = new ArrayList();
	private com.welvozo.util.DownloadQueue storageHelper;
	private GlobalStateApplication globalState;
	/**
	 * Null until a service connection delivers it, and again after onDestroy; each use in this
	 * class checks for null first.
	 */
	RemoteControlService remoteService = null;
	boolean serviceBound = false;

	boolean pendingStart = false;

	/**
	 * A three-slot window of previous, current and next bitmaps that shiftBitmaps rotates.
	 */
	private Bitmap leftBitmap = null;
	private Bitmap centerBitmap = null;
	private Bitmap rightBitmap = null;

	/**
	 * Asks the pager's parent views not to intercept touch events, so a gesture stays with the
	 * page content.
	 */
	void disablePagerSwipe() {
		Log.i(TAG, "disable pager swipe");
		this.pager.requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Runs after an image has been fitted. Only when the service is bound and the pager position
	 * differs from lastPosition does it publish the index to DataCache, send the sticky
	 * page-changed broadcast, use up the one-time auto-start flag and hide the bars if the service
	 * reports a running slideshow. Parent interception is allowed again in every case.
	 */
	private void enablePagerSwipe() {
		Log.i(TAG, "enable pager swipe");
		if (remoteService != null && this.lastPosition != this.pager.getCurrentItem()) {
			this.lastPosition = this.pager.getCurrentItem();
			com.welvozo.util.DataCache.getInstance().setCurrentIndex(this.pager.getCurrentItem());
			broadcastAction("com.mirtastar.nas.photopagerviewchanged");
			if (autoStartSlideshow) {
				remoteService.setSlideshowActive(true);
				remoteService.startSlideshow();
				autoStartSlideshow = false;
			}
			slideshowRunning = remoteService.isSlideshowActive();
			if (slideshowRunning)
				hideChrome();
		}
		pager.requestDisallowInterceptTouchEvent(false);
	}

	@SuppressLint("DefaultLocale")
	private String totalSize(ArrayList selectedItems) {
		String totalUsage = "0";
		Long total = 0L;
		for (int i = 0; i < selectedItems.size(); i++) {
			total = total + Long.parseLong(((PhotoItem) selectedItems.get(i)).getSize());
		}

		totalUsage = String.valueOf(total);
		return totalUsage;
	}

	/**
	 * The start item is set before the page change listener is attached, so that listener does not
	 * receive the initial jump; the transformer and scroller need the pager created first.
	 */
	private void setupPager(List dataItems, int startIndex) {
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new PhotoPagerAdapter(this, dataItems);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(startIndex);
		pager.setOnPageChangeListener(new PhotoPageChangeListener(this));
		applyPageTransformer();
		setupScroller();
	}

	/**
	 * Compares against currentIndex, so it must run before currentIndex moves to newPosition. A
	 * forward move shifts each bitmap one slot left and clears the right slot; any other move,
	 * including an equal position, shifts the other way and clears the left slot.
	 */
	void shiftBitmaps(int newPosition) {
		if (newPosition > getCurrentIndex()) {
			leftBitmap = centerBitmap;
			centerBitmap = rightBitmap;
			rightBitmap = null;
		} else {
			rightBitmap = centerBitmap;
			centerBitmap = leftBitmap;
			leftBitmap = null;
		}
	}

	/**
	 * values[0] is the matrix's x scale. A photo counts as zoomed only when its minScale is
	 * positive and the scale exceeds it by more than 0.1: with minScale 0.5, a scale of 0.65 is
	 * zoomed and 0.55 is not.
	 */
	boolean isZoomed(int position) {
		PhotoViewState currentState = (PhotoViewState) this.zoomStates.get(position);
		float[] values = new float[9];
		currentState.drawMatrix.getValues(values);
		return currentState.minScale > 0 && values[0] > currentState.minScale && values[0] - currentState.minScale > 0.1;
	}

	/**
	 * Maps a gallery position to a photoItems index. In DATE mode the position counts within
	 * getSameDateItems, so the item is fetched there and located again in the full list; a miss
	 * gives 0 instead of -1.
	 */
	int resolveIndex(int position) {
		int index = position;
		if (this.viewMode == PhotoListSource.DATE) {
			PhotoItem selectedItem = (PhotoItem) getSameDateItems().get(position);
			index = this.photoItems.indexOf(selectedItem);
		}
		if (index == -1) {
			index = 0;
		}

		return index;
	}

	void setActionBarTitle(String title) {
		getActionBar().setTitle(title);
	}

	/**
	 * Builds one "key: value" line per top-level key in JSONObject's iteration order; if parsing
	 * fails the error is printed and whatever text was built so far, possibly empty, is returned.
	 */
	String formatJson(String jsonString) {
		String display = "";
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			Iterator i = json.keys();
			while (i.hasNext()) {
				String key = (String) i.next();
				String val = json.get(key).toString();
				display += key + ": " + val + "\n";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return display;
	}

	void showToast(int messageResId) {
		Toast toast = Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	/**
	 * parseExif runs twice here, once for the array size and once for its contents; the rows have
	 * no click listener attached.
	 */
	void showExifDialog(String json) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.exif).setNeutralButton(R.string.ok, new PhotoPagerExitListener(this));
		alert.setItems((CharSequence[]) parseExif(json).toArray(new CharSequence[parseExif(json).size()]), null);
		alert.show();
	}

	/**
	 * Braces and double quotes are removed, then the text is split on commas, colons, apostrophes
	 * and newlines and each token is trimmed. Each field is read from the token right after its
	 * key name, and rows are added at fixed indexes 0 to 17 in a fixed display order. Input that
	 * yields no tokens returns an empty list.
	 */
	private ArrayList parseExif(String json) {
		ArrayList exifTokens = new ArrayList();
		ArrayList exifList = new ArrayList();

		json = json.replaceAll("[{}\"]", "");
		StringTokenizer st = new StringTokenizer(json, ",:'\n'");

		while (st.hasMoreElements()) {
			exifTokens.add((String) st.nextToken().trim());
		}
		if (exifTokens.size() != 0) {
			exifList.add(0, getString(R.string.exif_make) + ": " + (String) exifTokens.get(exifTokens.indexOf("Make") + (int) baseValue));
			exifList.add(1, getString(R.string.exif_model) + ": " + (String) exifTokens.get(exifTokens.indexOf("Model") + (int) baseValue));
			// Because colons split tokens but spaces do not, a date-time A:B:C d:e:f becomes the
			// tokens A, B, "C d", e and f. Offsets +1 and +2 give A and B, +3 is split on its
			// space into C and d, and +4 and +5 give e and f, rebuilt as A/B/C d:e:f. This happens
			// only when A is all digits.
			if (((String) exifTokens.get(exifTokens.indexOf("DateTimeOriginal") + (int) baseValue)).matches("\\d+")) {
				String[] dateTime = ((String) exifTokens.get(exifTokens.indexOf("DateTimeOriginal") + 3)).split(" ");
				exifList.add(2, getString(R.string.exif_date) + ": " + (String) exifTokens.get(exifTokens.indexOf("DateTimeOriginal") + (int) baseValue) + "/" + (String) exifTokens.get(exifTokens.indexOf("DateTimeOriginal") + 2) + "/" + dateTime[0] + " "

				+ dateTime[1] + ":" + (String) exifTokens.get(exifTokens.indexOf("DateTimeOriginal") + 4) + ":" + (String) exifTokens.get(exifTokens.indexOf("DateTimeOriginal") + 5));
			} else {
				exifList.add(2, getString(R.string.exif_date) + ": ");
			}
			exifList.add(3, getString(R.string.exif_exposure_time) + ": " + (String) exifTokens.get(exifTokens.indexOf("ExposureTime") + (int) baseValue));
			exifList.add(4, getString(R.string.exif_f_number) + ": " + (String) exifTokens.get(exifTokens.indexOf("FNumber") + (int) baseValue));
			exifList.add(5, getString(R.string.exif_exposure_program) + ": " + (String) exifTokens.get(exifTokens.indexOf("ExposureProgram") + (int) baseValue));
			exifList.add(6, getString(R.string.exif_iso_speed) + ": " + (String) exifTokens.get(exifTokens.indexOf("ISOSpeedRatings") + (int) baseValue));
			exifList.add(7, getString(R.string.exif_exposure_bias) + ": " + (String) exifTokens.get(exifTokens.indexOf("ExposureBiasValue") + (int) baseValue));
			exifList.add(8, getString(R.string.exif_light_source) + ": " + (String) exifTokens.get(exifTokens.indexOf("LightSource") + (int) baseValue));
			exifList.add(9, getString(R.string.exif_flash_light) + ": " + (String) exifTokens.get(exifTokens.indexOf("Flash") + (int) baseValue));
			exifList.add(10, getString(R.string.exif_focal_length) + ": " + (String) exifTokens.get(exifTokens.indexOf("FocalLength") + (int) baseValue));
			exifList.add(11, getString(R.string.exif_exif_image_width) + ": " + (String) exifTokens.get(exifTokens.indexOf("ExifImageWidth") + (int) baseValue));
			exifList.add(12, getString(R.string.exif_exif_image_length) + ": " + (String) exifTokens.get(exifTokens.indexOf("ExifImageHeight") + (int) baseValue));
			exifList.add(13, getString(R.string.exif_image_width) + ": " + (String) exifTokens.get(exifTokens.indexOf("ImageWidth") + (int) baseValue));
			exifList.add(14, getString(R.string.exif_image_length) + ": " + (String) exifTokens.get(exifTokens.indexOf("ImageLength") + (int) baseValue));
			String orientation = (String) exifTokens.get(exifTokens.indexOf("Orientation") + (int) baseValue);
			if (!orientation.matches("\\d+"))
				orientation = "";
			if (!orientation.equals("")) {
				// EXIF orientation codes 1 to 8 map to text. Any other number stays as the raw
				// digits, and a non-numeric value is shown as empty.
				switch (Integer.valueOf(orientation)) {
					case 1:
						orientation = getString(R.string.exif_top_left);
						break;
					case 2:
						orientation = getString(R.string.exif_top_right);
						break;
					case 3:
						orientation = getString(R.string.exif_bottom_right);
						break;
					case 4:
						orientation = getString(R.string.exif_bottom_left);
						break;
					case 5:
						orientation = getString(R.string.exif_left_top);
						break;
					case 6:
						orientation = getString(R.string.exif_right_top);
						break;
					case 7:
						orientation = getString(R.string.exif_left_bottom);
						break;
					case 8:
						orientation = getString(R.string.exif_right_bottom);
						break;
				}
			}
			exifList.add(15, getString(R.string.exif_orientation) + ": " + orientation);
			// If the token after latitude is the key name ExposureBiasValue, no value token stood
			// between them and the row is left empty; the longitude check below does the same with
			// the key latitude.
			if (((String) exifTokens.get(exifTokens.indexOf("latitude") + (int) baseValue)).equals("ExposureBiasValue"))
				exifList.add(16, getString(R.string.exif_latitude) + ": ");
			else
				exifList.add(16, getString(R.string.exif_latitude) + ": " + (String) exifTokens.get(exifTokens.indexOf("latitude") + (int) baseValue));
			if (((String) exifTokens.get(exifTokens.indexOf("longitude") + (int) baseValue)).equals("latitude"))
				exifList.add(17, getString(R.string.exif_longitude) + ": ");
			else
				exifList.add(17, getString(R.string.exif_longitude) + ": " + (String) exifTokens.get(exifTokens.indexOf("longitude") + (int) baseValue));
		}

		return exifList;
	}

	private void loadTransformType() {
		// Reads the preferences file named after the package; with no stored value the type is 0,
		// the no-op transition.
		SharedPreferences prefs = getApplication().getSharedPreferences(this.getPackageName(), 0);
		this.transformType = prefs.getInt("SLIDESHOWTRANSFORMTYPE", 0);
	}

	/**
	 * Started as well as bound, so unbinding in onDestroy alone does not end the service.
	 */
	private void startRemoteService() {
		Intent it = new Intent(this, RemoteControlService.class);
		startService(it);
	}

	// Swaps the pager's private scroller for a custom one through reflection
	private void setupScroller() {
		// Any failure here is only printed, and the pager keeps its own scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext());
			mScroller.set(pager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values 0 to 6 each pick one transformer; any other value leaves the pager's transformer
	 * untouched.
	 */
	private void applyPageTransformer() {
		if (this.transformType == 0) {
			pager.setPageTransformer(true, new NoOpPageTransformer());
		} else if (this.transformType == 1) {
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
		} else if (this.transformType == 2) {
			pager.setPageTransformer(true, new CubeTransformer());
		} else if (this.transformType == 3) {
			pager.setPageTransformer(true, new CubePageTransformer());
		} else if (this.transformType == 4) {
			pager.setPageTransformer(true, new RotateDownTransformer());
		} else if (this.transformType == 5) {
			pager.setPageTransformer(true, new ZoomInTransformer());
		} else if (this.transformType == 6) {
			pager.setPageTransformer(true, new FadeZoomTransformer());
		}
	}

	/**
	 * The pager must already exist, since refreshGallery and the DATE mode adapter read its
	 * current item.
	 */
	void setupGallery() {
		gallery = (Gallery) findViewById(R.id.gallery);
		thumbnailAdapter = new PhotoGridAdapter(this, this.viewMode);
		gallery.setAdapter(thumbnailAdapter);
		gallery.setOnItemClickListener(new PhotoPagerItemClickListener(this));
		gallery.setOnItemSelectedListener(new PhotoPagerItemSelectedListener(this));
		this.refreshGallery();
	}

	@SuppressLint("NewApi")
	private void updateScreenSize() {
		Point size = new Point();

		Display display = this.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		this.screenWidth = size.x;
		this.screenHeight = size.y;
		this.screenHeight -= getStatusBarHeight();

	}

	/**
	 * In DATE mode the title becomes the first seven characters of the current photo's date, the
	 * same prefix getSameDateItems groups by; it reads currentIndex, so it must run after the
	 * DataCache load.
	 */
	private void setupActionBar() {

		ActionBar actionBar = getActionBar();
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable.setColor(getResources().getColor(R.color.trans_zyxel_blue));
		actionBar.setBackgroundDrawable(colorDrawable);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);

		getActionBar().show();
		if (this.viewMode == PhotoListSource.DATE) {
			setActionBarTitle(((PhotoItem) this.photoItems.get(getCurrentIndex())).getDate().substring(0, 7));
		}
	}

	/**
	 * Queues only when external storage is in use and isAtOrBefore accepts the selection's byte
	 * total against the resolved storage value; otherwise a toast gives the reason. The storage
	 * path is refreshed first so both checks see it.
	 */
	private void downloadPhoto() {
		this.storageHelper.refreshStoragePath();
		if (this.storageHelper.isExternalStorageUsed()) {
			collectSelection();
			String totalUsage = totalSize(this.selectedItems);
			String usedSpace = this.storageHelper.resolveStoragePath(this.storageHelper.getStoragePath());
			if (this.storageHelper.isAtOrBefore(totalUsage, usedSpace)) {
				savePhoto();
			} else {
				showMessage(getString(R.string.no_space));
			}
		} else {
			showMessage(getString(R.string.insert_sd_card_toast));
		}
	}

	private void collectSelection() {
		this.selectedNames.clear();
		this.selectedPaths.clear();
		this.selectedItems.clear();
		this.selectedNames.add(((PhotoItem) this.photoItems.get(getCurrentIndex())).getName());
		this.selectedPaths.add(((PhotoItem) this.photoItems.get(getCurrentIndex())).getPath());
		this.selectedItems.add(this.photoItems.get(getCurrentIndex()));
	}

	/**
	 * Hands the three parallel lists to the download queue as photos; an exception is only printed
	 * and no message is shown.
	 */
	private void savePhoto() {
		try {
			this.storageHelper.startQueueing(MediaType2.PHOTO, this.selectedItems, this.selectedNames, this.selectedPaths);

		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Picks the photo by pager position, not currentIndex.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		int index = this.pager.getCurrentItem();
		PhotoItem item = (PhotoItem) this.photoItems.get(index);
		if (!useRemoteSource) {
			// Local photos are loaded synchronously and written as a PNG into the external cache
			// dir under the item name's last part (a NAS photo's name holds its folders too). PNG
			// ignores the quality argument.
			Bitmap bmp = ImageLoader.getInstance().loadImageSync(item.getUri());
			File file = new File(getExternalCacheDir(), new File(item.getName()).getName() + ".png");
			boolean written = false;
			FileOutputStream outstream = null;
			try {
				file.createNewFile();
				outstream = new FileOutputStream(file);
				written = bmp.compress(Bitmap.CompressFormat.PNG, 95, outstream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outstream != null) {
					try {
						outstream.close();
					} catch (IOException e) {
						written = false;
					}
				}
			}
			// This Uri is added only if writing the file succeeded above.
			if (written) {
				Uri uri = Uri.fromFile(file);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		} else {
			// For remote items the Uri string is used directly as a file path.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getUri())));
		}

		return shareIntent;
	}

	/**
	 * Reloads the thumbnails, then selects the one matching the pager's current photo.
	 */
	void refreshGallery() {
		thumbnailAdapter.notifyDataSetChanged();
		gallery.setSelection(getGalleryPosition(), true);
	}

	/**
	 * Collects, in list order, every item whose date starts with the first seven date characters
	 * of the pager's current photo, that photo included; a date shorter than seven characters
	 * throws StringIndexOutOfBoundsException.
	 */
	List getSameDateItems() {
		int index = this.pager.getCurrentItem();
		String targetDate = ((PhotoItem) this.photoItems.get(index)).getDate().substring(0, 7);
		List itemList = new ArrayList();
		for (Iterator i = this.photoItems.iterator(); i.hasNext();) {
			PhotoItem item = (PhotoItem) i.next();
			if (item.getDate().startsWith(targetDate)) {
				itemList.add(item);
			}
		}
		return itemList;
	}

	/**
	 * Inverse of resolveIndex: in DATE mode the pager position becomes a position within the
	 * same-date subset, and a miss gives 0.
	 */
	int getGalleryPosition() {
		int currentPosition = this.pager.getCurrentItem();
		int position = currentPosition;
		if (this.viewMode == PhotoListSource.DATE) {
			List sameDateItems = getSameDateItems();
			PhotoItem currentItem = (PhotoItem) this.photoItems.get(currentPosition);
			position = sameDateItems.indexOf(currentItem);
		}

		if (position == -1) {
			position = 0;
		}
		return position;
	}

	/**
	 * Inflated with a null parent, which the class-level InflateParams suppression covers.
	 */
	private void showPauseToast() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.photo_slideshow_pause, null);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Double tap and back both end here: refitting the current page resets its zoom. The page view
	 * is found by its position tag and must exist.
	 */
	private void zoomCurrentImage() {
		ImageView imageView = (ImageView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.image);
		fitImageToScreen(imageView, pager.getCurrentItem());
	}

	private void hideChrome() {
		getActionBar().hide();
		this.gallery.setVisibility(View.GONE);
	}

	private void showChrome() {
		getActionBar().show();
		this.gallery.setVisibility(View.VISIBLE);
	}

	/**
	 * Action bar visibility is the single state that decides both bars.
	 */
	private void toggleChrome() {
		if (getActionBar().isShowing()) {
			hideChrome();
		} else {
			showChrome();
		}
	}

	int getCurrentIndex() {
		return this.currentIndex;
	}

	public void setPage(int currentIndex) {
		this.pager.setCurrentItem(currentIndex, true);
	}

	/**
	 * ScaleToFit.CENTER keeps the aspect ratio: a 2000 by 1000 image on a 1000 by 600 area scales
	 * by min(0.5, 0.6) = 0.5 to 1000 by 500 and sits 50 pixels down. The matrix is kept in the
	 * page's PhotoViewState, which isZoomed reads; with no drawable nothing changes and
	 * enablePagerSwipe is not called.
	 */
	public void fitImageToScreen(ImageView imageView, int pos) {
		PhotoViewState currentState = (PhotoViewState) this.zoomStates.get(pos);

		if (imageView.getDrawable() != null) {
			RectF drawableRect = new RectF(0, 0, imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
			RectF viewRect = new RectF(0, 0, this.screenWidth, this.screenHeight);
			currentState.drawMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

			imageView.setImageMatrix(currentState.drawMatrix);
			enablePagerSwipe();
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; serviceConnection receives it.
	 */
	public void bindRemoteService() {
		Intent it = new Intent(this, RemoteControlService.class);
		bindService(it, this.serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void broadcastAction(String action) {
		sendStickyBroadcast(new Intent(action));
	}

	/**
	 * Looks up the platform's status bar dimension by name; if none is found the height is 0 and
	 * screenHeight keeps the full display height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only flags the slideshow active on the service; the menu handler also calls the service's
	 * startSlideshow, while auto start goes through enablePagerSwipe. The keep-screen-on flag
	 * stays until stopSlideshow clears it.
	 */
	public void startSlideshow() {
		hideChrome();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		showToast(R.string.start_slideshow);
		this.slideshowRunning = true;
		if (this.remoteService != null)
			this.remoteService.setSlideshowActive(true);
	}

	/**
	 * Also clears the DataCache auto-slideshow flag so reopening the pager does not restart it.
	 */
	public void stopSlideshow() {
		showChrome();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		showPauseToast();
		DataCache.getInstance().setAutoSlideshow(false);
		this.slideshowRunning = false;
		if (this.remoteService != null)
			this.remoteService.stopSlideshow();
	}

	/**
	 * Any failure, such as a null current controller, is printed and no dialog appears.
	 */
	public void showDisconnectedDialog() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.error)
					.setMessage(RendererManager.getInstance().getCurrentController().getFriendlyName() + " " + getString(R.string.remote_player_disconntected)).setPositiveButton(R.string.ok, new PhotoPagerEmptyClickListener(this));
			alert.show();

		} catch (Exception e) {
			System.out.println("error:" + e + " occured in showDeviceDisconnectedDialog function in MusicPlayActivity.java");
		}
	}

	@Override
	public void onBackPressed() {
		if (isZoomed(this.pager.getCurrentItem())) {
			zoomCurrentImage();
		} else {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateScreenSize();
		for (int offset = -1; offset <= 1; offset++) {
			if (getCurrentIndex() + offset >= 0 && getCurrentIndex() + offset < this.photoItems.size()) {
				ImageView imageView = (ImageView) pager.findViewWithTag(pager.getCurrentItem() + offset).findViewById(R.id.image);

				if (imageView.getDrawable() == null) {
					return;
				}
				int bitmapWidth = imageView.getDrawable().getBounds().width();
				int bitmapHeight = imageView.getDrawable().getBounds().height();

				PhotoViewState sceneState = (PhotoViewState) this.zoomStates.get(getCurrentIndex() + offset);
				sceneState.minScale = Math.min(this.screenWidth / (double) bitmapWidth, this.screenHeight / (double) bitmapHeight);
				fitImageToScreen(imageView, getCurrentIndex() + offset);
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// Publishes this instance in a static field of RemoteControlService.
		RemoteControlService.photoPagerInstance = this;
		getWindow().setBackgroundDrawableResource(android.R.color.black);

		this.storageHelper = new com.welvozo.util.DownloadQueue(this);

		this.globalState = ((GlobalStateApplication) getApplicationContext());
		this.globalState.setCurrentActivity(this);
		this.globalState.setCurrentPage(PageType.PhotoPagerActivity);

		this.currentIndex = com.welvozo.util.DataCache.getInstance().getCurrentIndex();
		this.totalCount = com.welvozo.util.DataCache.getInstance().getTotalCount();
		this.sortType = com.welvozo.util.DataCache.getInstance().getSortType();
		this.viewMode = com.welvozo.util.DataCache.getInstance().getViewMode();
		this.folderName = com.welvozo.util.DataCache.getInstance().getFolderName();
		this.useRemoteSource = com.welvozo.util.DataCache.getInstance().isRemoteSource();
		this.autoStartSlideshow = com.welvozo.util.DataCache.getInstance().isAutoSlideshow();
		// Copied into this activity's own list, so later adds or removals in the cached list do
		// not change it.
		this.photoItems.clear();
		this.photoItems.addAll(com.welvozo.util.DataCache.getInstance().getPhotoItems());

		for (int i = 0; i < this.photoItems.size(); i++) {
			this.zoomStates.add(new PhotoViewState(this));
		}

		bindRemoteService();
		startRemoteService();
		setupActionBar();
		updateScreenSize();
		this.gestureDetector = new GestureDetectorCompat(this, this);
		this.gestureDetector.setOnDoubleTapListener(this);
		loadTransformType();
		setupPager(this.photoItems, this.currentIndex);
		setupGallery();

		if (this.viewMode == PhotoListSource.DATE)
			this.dateItemCount = getSameDateItems().size();
		if (this.autoStartSlideshow) {
			startSlideshow();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_pager, menu);
		this.fileAmountItem = menu.findItem(R.id.fileAmount);

		MenuItem shareItem = menu.findItem(R.id.photo_share);
		ShareActionProvider myShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		this.shareProvider = myShareActionProvider;
		if (this.useRemoteSource) {
			MenuItem exifItem = menu.findItem(R.id.exif);
			exifItem.setVisible(false);
			MenuItem downloadItem = menu.findItem(R.id.download);
			downloadItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.serviceBound) {
			Log.d(TAG, "onDestroy");
			this.remoteService = null;
			this.serviceBound = false;
			unbindService(this.serviceConnection);
		}

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		zoomCurrentImage();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.download:
				downloadPhoto();
				break;
			case R.id.slideshow:
				// Sets local slideshow state first, then asks the service, if bound, to run it.
				startSlideshow();
				if (this.remoteService != null)
					this.remoteService.startSlideshow();
				break;
			case R.id.exif:
				if (!useRemoteSource)
					new PhotoSourceLoadTask(this).execute(new String[] { ((PhotoItem) this.photoItems.get(getCurrentIndex())).getName() });
				break;
			case R.id.photo_share:
				// The intent is rebuilt on each selection so it refers to the photo on screen.
				if (this.shareProvider != null) {
					Intent shareIntent = createShareIntent();
					this.shareProvider.setShareIntent(shareIntent);
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (this.fileAmountItem != null)
			if (this.totalCount != 0)
				if (this.viewMode == PhotoListSource.DATE) {
					this.fileAmountItem.setTitle("(" + (this.dateGroupPosition + 1) + "/" + this.dateItemCount + ")");
				} else {
					this.fileAmountItem.setTitle("(" + (this.pager.getCurrentItem() + 1) + "/" + this.totalCount + ")");
				}
			else
				this.fileAmountItem.setTitle("(" + (this.pager.getCurrentItem() + 1) + "/" + this.photoItems.size() + ")");
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (this.slideshowRunning) {
			stopSlideshow();
		} else {
			toggleChrome();
		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mirtastar.nas.photoitemlistchanged");
		filter.addAction(BroadcastActions.ACTION_CONNECTED);
		filter.addAction(BroadcastActions.ACTION_DISCONNECTED);
		registerReceiver(this.photoReceiver, filter);

	}

	@Override
	protected void onStop() {
		ImageLoader.getInstance().stop();

		if (RendererManager.getInstance().getDevices() == null || RendererManager.getInstance().getDevices().size() == 0) {
			if (this.slideshowRunning) {
				stopSlideshow();
			}
			System.out.println("stop slide show on pager onStop");
		}
		unregisterReceiver(this.photoReceiver);
		super.onStop();
	}

	/**
	 * The same receiver instance is registered in onStart and unregistered in onStop.
	 */
	private BroadcastReceiver photoReceiver = new PhotoPagerReceiver(this);
	ServiceConnection serviceConnection = new PhotoPagerServiceConnection(this);

}
