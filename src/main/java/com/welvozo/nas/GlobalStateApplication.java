/*
 * Holds app-wide state for the NAS client in one Application object and offers static helpers used
 * across screens. onCreate sets up the image loader once and stores the instance in static fields,
 * which the broadcast helpers need, so those helpers must run after it. The helpers build image
 * display options, scale byte counts with a unit kept in a shared static, hash files to MD5 hex,
 * and read a firmware build string from a NAS reply. They also cancel a device's queued transfers
 * from the task database, find the phone's IPv4 address and lazily start a local file server. The
 * remaining members hold screen, mode and text values shared by activities.
 */
package com.welvozo.nas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManager.PairingLevel;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.sessions.LaunchSession;
import com.welvozo.net.HttpConnection;
import com.welvozo.util.AssetFileServer;
import com.welvozo.util.DownloadQueue;
import com.welvozo.util.InstantUploadManager;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.UploadManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.zyxel.zCloud.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GlobalStateApplication extends Application {

	private VolumeControl volumeControl;

	private Context context;
	private LaunchSession launchSession;
	/**
	 * Holds the current page type. setDevice and setCurrentPage both write it, and getDevice,
	 * getCurrentPage and getPageType all read it, so the three getters always agree.
	 */
	private PageType device;

	private List<Object> list = new ArrayList<Object>();
	/**
	 * text1 also backs setPageTitle and getCurrentCategory, and text7 backs getSortPreference, so
	 * writes through setText1 or setText7 change those values too.
	 */
	private String text1 = "";
	private String text2 = "";
	private String text3 = "";
	private String text4 = "";
	private String text5 = "";
	private String text6 = "";
	private String text7 = "";
	private int index;
	private boolean enabled = false;
	/**
	 * Both are set to this application in onCreate. Until then getAppContext returns null, and the
	 * static broadcast helpers throw NullPointerException.
	 */
	private static GlobalStateApplication instance;
	private static GlobalStateApplication appInstance;
	/**
	 * Each clear...ForDevice call replaces its field with a new manager, so these hold whichever
	 * one the last call created.
	 */
	private static DownloadQueue downloadQueue;
	private static UploadManager uploadQueue;
	private static InstantUploadManager instantUploadQueue;
	private static boolean flag = false;
	/**
	 * Static, so all screens share one value; both start as ALBUMART and change only through their
	 * setters.
	 */
	private static DisplayMode displayMode = DisplayMode.ALBUMART;
	private static DisplayMode listMode = DisplayMode.ALBUMART;
	/**
	 * Written by every formatSize call, so read it through getSizeUnit right after that call,
	 * before another call anywhere overwrites it.
	 */
	private static String sizeUnit = "";
	/**
	 * Starts empty; in this class only setRevision writes it.
	 */
	private static String revision = "";
	/**
	 * Overwritten by every image-option getter except getPlainImageOptions, so it holds whichever
	 * options were built last.
	 */
	static DisplayImageOptions imageOptions;
	static DisplayImageOptions plainImageOptions;
	/**
	 * Public and static, written by the instance method setCurrentActivity; it keeps a reference
	 * to the last activity set.
	 */
	public static Activity currentActivity;
	private AssetFileServer fileServer;
	
	/**
	 * This getter and the seven after it, up to getFirmwareRevision, all return the same static
	 * field, so they always give the same string.
	 */
	public static String getRevision() {
		return revision;
	}

	// The firmware build number of the current NAS, as parseRevision read it at login.
	public static String getFirmwareVersion() {
		return revision;
	}

	public static String getFirmwareBuild() {
		return revision;
	}

	public static String getFirmwareVersionCode() {
		return revision;
	}

	public static String getFirmwareBuildNumber() {
		return revision;
	}

	public static String getSystemVersion() {
		return revision;
	}

	public static String getFwRevision() {
		return revision;
	}

	public static String getFirmwareRevision() {
		return revision;
	}

	// The firmware build number of the NAS at the given base URL: the one logged in to gives the
	// build read at login (no request on the main thread, and none to a NAS that is away); another
	// is read from it now.
	public static String getFirmwareVersion(String host) {
		// The address match uses String.equals, so any other spelling of the same NAS address
		// counts as a different host and triggers a request.
		return com.welvozo.util.AppSession.isLoggedIn() && host.equals(com.welvozo.util.AppSession.getCurrent().getAddress()) ? revision : parseRevision(host);
	}

	/**
	 * Always sends a request through parseRevision, even for the NAS logged in to, unlike
	 * getFirmwareVersion(host).
	 */
	public static String extractBuildNumber(String host) {
		return parseRevision(host);
	}

	public static Context getAppContext() {
		return instance;
	}

	// The authtok cookie is always sent.
	public static boolean isAuthCookieDisabled() {
		return false;
	}

	/**
	 * Stores nothing; it only forwards to sendErrorBroadcast, so a code with no mapped action has
	 * no effect.
	 */
	public static void setErrorCode(int errorcode) {
		sendErrorBroadcast(errorcode);
	}

	public static String getErrorCode(String message) {
		return getAfterLastColon(message);
	}

	// Scales a byte count to B/KB/MB/GB; the chosen unit is kept in sizeUnit.
	public static double formatSize(double size) {

		// Divides by 1024 at most once per level and stops at GB. For example, 1536 gives 1.5 with
		// " KB". 5,000,000 gives 4882.8125 KB, then about 4.77 MB, rounded to 4.8 " MB". Values of
		// 1024 GB or more stay in GB. Sizes under 1024, including zero and negatives, keep their
		// value with " B".
		if (size >= 1024) {
			sizeUnit = " KB";
			size /= 1024;
			if (size >= 1024) {
				sizeUnit = " MB";
				size /= 1024;
				if (size >= 1024) {
					sizeUnit = " GB";
					size /= 1024;
				}
			}
		} else {
			sizeUnit = " B";
		}
		// new BigDecimal(double) takes the exact binary value, then HALF_UP rounds it to one
		// decimal: 1.25 becomes 1.3 and 1.24 stays 1.2.
		BigDecimal b1 = new BigDecimal(size);
		size = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return size;
	}

	public void initDiscovery() {
		// Connect SDK needs DiscoveryManager.init before getInstance. The device types and the
		// pairing level are set before start, so discovery begins with them in place.
		DiscoveryManager.init(getApplicationContext());

		DiscoveryManager.getInstance().registerDefaultDeviceTypes();

		DiscoveryManager.getInstance().setPairingLevel(PairingLevel.ON);

		DiscoveryManager.getInstance().start();
        
	}

	public static DisplayImageOptions getPhotoOptions() {
		// Each options getter builds a fresh object per call and also stores it in the shared
		// static. RGB_565 uses two bytes per pixel with no alpha, and IN_SAMPLE_INT decodes at an
		// integer subsample to save memory. Only this getter and getPlainImageOptions set
		// considerExifParams.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		return imageOptions;
	}

	public static DisplayImageOptions getTypePhotoOptions() {
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.type_photo)
				.showImageOnLoading(R.drawable.type_photo)
				.showImageOnFail(R.drawable.type_photo)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		return imageOptions;
	}

	public static DisplayImageOptions getPlainImageOptions() {
		// Sets no placeholder images, so nothing is shown while loading, on failure or for an
		// empty URI. The result is stored in plainImageOptions, not imageOptions.
		plainImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		return plainImageOptions;
	}

	private static String bytesToHex(byte[] bytes) {
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 makes every byte a three-digit hex number whose first digit is dropped,
			// which keeps the leading zero: byte 0x0a gives 266, then "10a", then "0a".
			result += Integer
					.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static void sendErrorBroadcast(int errorcode) {
		Intent intent;
		// Codes 301 and 302 share the token-timeout action, and 503, 10000 and 500 each have their
		// own action. Any other code sends nothing. Broadcasts are plain, not sticky, and go
		// through the static instance.
		if (errorcode == 301 || errorcode == 302) {
			intent = new Intent("com.welvozo.nas.tokentimeout");
			instance.sendBroadcast(intent);
		} else if (errorcode == 503) {
			intent = new Intent("com.welvozo.nas.loginfail");
			instance.sendBroadcast(intent);
		} else if (errorcode == 10000) {
			intent = new Intent("com.welvozo.nas.tasktokenfailed");
			instance.sendBroadcast(intent);
		} else if (errorcode == 500) {
			intent = new Intent("com.welvozo.nas.internalservererror");
			instance.sendBroadcast(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static void clearQueueForDevice(Activity activity, String deviceMac) {

		// Opens the task database, selects _id from Queue rows whose target_mac equals deviceMac,
		// and cancels each through a new DownloadQueue. String.valueOf turns a null mac into the
		// text "null", so a null argument matches only rows holding that text.
		TaskQueueDbHelper dbHelper = new TaskQueueDbHelper(activity);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		downloadQueue = new DownloadQueue(activity);
		String whereclause = "target_mac= ?";
		String[] columns = { "_id" };
		Cursor cursor = sqlDB.query("Queue", columns, whereclause,
				new String[] { String.valueOf(deviceMac) }, null,
				null, null);
		// The count check keeps the do-while from reading a row of an empty cursor, and
		// moveToFirst positions it on the first row.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				// The id is read as text and parsed to long for cancelDownload; the two upload
				// clears below pass it on as a String.
				long id = Long.parseLong(cursor.getString(0));
				downloadQueue.cancelDownload(id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
	}

	public static void clearUploadQueueForDevice(Activity activity, String deviceMac) {

		// Same steps as clearQueueForDevice, over UploadQueue, deleting each row through a new
		// UploadManager.
		TaskQueueDbHelper dbHelper = new TaskQueueDbHelper(activity);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		uploadQueue = new UploadManager(activity);
		String whereclause = "target_mac= ?";
		String[] columns = { "_id" };
		Cursor cursor = sqlDB.query("UploadQueue", columns, whereclause,
				new String[] { String.valueOf(deviceMac) },
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String id = cursor.getString(0);
				uploadQueue.deleteQueueItem(id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
	}

	public static void clearInstantUploadQueueForDevice(Activity activity, String deviceMac) {

		// Same steps over InstantUploadQueue, cancelling each row through a new
		// InstantUploadManager.
		TaskQueueDbHelper dbHelper = new TaskQueueDbHelper(activity);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		instantUploadQueue = new InstantUploadManager(activity);
		String whereclause = "target_mac= ?";
		String[] columns = { "_id" };
		Cursor cursor = sqlDB.query("InstantUploadQueue", columns, whereclause,
				new String[] { String.valueOf(deviceMac) },
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String id = cursor.getString(0);
				instantUploadQueue.cancelUpload(id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
		// The manager is released only after every row is cancelled and the database helper is
		// closed.
		instantUploadQueue.release();
	}

	

	public static void setDisplayMode(DisplayMode viewMode) {
		displayMode = viewMode;
	}

	public static void setListMode(DisplayMode viewMode) {
		listMode = viewMode;
	}

	// Returns the first non-loopback IPv4 address of this device, or null.
	public InetAddress getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Interfaces and addresses are checked in enumeration order, so on a device
					// with several IPv4 addresses the first one listed wins; IPv6 addresses are
					// skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address;
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onCreate() {
		// The image loader is set up before the statics are stored and before super.onCreate; the
		// statics must be set before any static broadcast helper runs.
		initImageLoader(getApplicationContext());
		instance = this;
		appInstance = this;
		super.onCreate();
	}

	public static void sendBroadcastAction(String action) {
		Intent intent = new Intent(action);
		// Sends a plain broadcast with no extras, through appInstance, which onCreate sets to the
		// same object as instance.
		appInstance.sendBroadcast(intent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setLaunchSession(LaunchSession launchSession) {
		this.launchSession = launchSession;
	}

	public VolumeControl getVolumeControl() {
		return volumeControl;
	}

	public PageType getDevice() {
		return device;
	}

	public void setDevice(PageType device) {
		this.device = device;
	}

	// The page (screen) on top, kept in device.
	public PageType getCurrentPage() {
		return device;
	}

	public PageType getPageType() {
		return device;
	}

	public void setCurrentPage(PageType page) {
		device = page;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	// This device's address, where renderers fetch what the phone serves.
	public InetAddress getServerAddress() {
		return getLocalIpAddress();
	}

	// The port of this device's file server, started on first use.
	public int getServerPort() {
		if (fileServer == null) {
			// fileServer is assigned only after start succeeds, so a failed start leaves it null
			// and the next call tries a new server. The failing call returns the port of the
			// unstarted server.
			AssetFileServer server = new AssetFileServer(this);
			try {
				server.start();
				fileServer = server;
			} catch (IOException e) {
				e.printStackTrace();
				return server.getListeningPort();
			}
		}
		return fileServer.getListeningPort();
	}

	// The sort order the file browsers apply, kept in text7.
	public String getSortPreference() {
		return text7;
	}

	// The category of the downloaded-content tab on top, kept in text1.
	public void setPageTitle(String category) {
		text1 = category;
	}

	public String getCurrentCategory() {
		return text1;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getText1() {
		return text1;
	}
	
	public static void setFlag(boolean flag) {
		// Static, so every caller shares it; in this class only isFlag reads it.
		GlobalStateApplication.flag = flag;
	}

	public static boolean isFlag() {
		return flag;
	}


	public void setText1(String text1) {
		this.text1 = text1;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getText2() {
		return text2;
	}

	
	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText4() {
		return text4;
	}

	public void setText4(String text4) {
		this.text4 = text4;
	}

	public String getText5() {
		return text5;
	}

	public void setText5(String text5) {
		this.text5 = text5;
	}

	public String getText6() {
		return text6;
	}

	public void setText6(String text6) {
		this.text6 = text6;
	}
	
	public String getText7() {
		return text7;
	}
	
	public void setText7(String text7) {
		this.text7 = text7;
	}
	
	public static DisplayMode getDisplayMode() {
		return displayMode;
	}
	public static DisplayMode getListMode() {
		return listMode;
	}
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).build();

		// The isInited guard keeps the first configuration on any later call, and logging is
		// turned off only on that first init. denyCacheImageMultipleSizesInMemory keeps one
		// decoded size per image in memory, and WeakMemoryCache lets the garbage collector reclaim
		// cached bitmaps.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
			L.disableLogging();
		}

	}
	 /**
	  * Streams the file in 1024-byte blocks into an MD5 digest and returns it as 32 lowercase hex
	  * digits through bytesToHex. Any failure, such as a missing file, prints the exception and
	  * returns an empty string, so callers should treat "" as no hash. The finally block closes
	  * the stream on both paths.
	  */
	 public static String computeFileMd5(String uploadFilePath)  
	    {  
	        InputStream inputStream = null;
	        try {  
	            String result = "";
	        	inputStream = new FileInputStream(uploadFilePath);  
	            byte[] buffer = new byte[1024];  
	            MessageDigest md5 = MessageDigest.getInstance("MD5");  
	            int numRead = 0;  
	            // Loops until read returns -1; a read of zero bytes adds nothing to the digest.
	            while(numRead != -1)  
	            {  
	                numRead = inputStream.read(buffer);
	                if (numRead > 0)  
	                {  
	                    md5.update(buffer, 0, numRead);  
	                }  
	            }  
	            result = bytesToHex(md5.digest());
	            return result;
	        } catch (Exception e) {
	        	System.out.println(e.toString());
	        	return "";
	        } finally {
	        	try {
        			if(inputStream != null)
	        			inputStream.close();  
	        	} catch (Exception e) {
	        		// a failed close does not change the result
	        	}
	        }
	    }  
	 
	 public static DisplayImageOptions getDefaultMusicOptions() {
		 
		 imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_music)
					.showImageOnLoading(R.drawable.default_music)
					.showImageOnFail(R.drawable.default_music)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}
		
		/**
		 * This getter and the rest below differ from getDefaultMusicOptions only in the
		 * placeholder drawable; none of them sets considerExifParams.
		 */
		public static DisplayImageOptions getTypeMusicOptions() {
			
			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.type_music)
					.showImageOnLoading(R.drawable.type_music)
					.showImageOnFail(R.drawable.type_music)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}
		
		public static DisplayImageOptions getDefaultVideoOptions() {
			
			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_video)
					.showImageOnLoading(R.drawable.default_video)
					.showImageOnFail(R.drawable.default_video)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}
		
		public static DisplayImageOptions getTypeVideoOptions() {
			
			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.type_video)
					.showImageOnLoading(R.drawable.type_video)
					.showImageOnFail(R.drawable.type_video)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}
		
		public static DisplayImageOptions getDefaultVideoGroupOptions() {

			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_video_group)
					.showImageOnLoading(R.drawable.default_video_group)
					.showImageOnFail(R.drawable.default_video_group)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}
		
		public static DisplayImageOptions getTypeFileOptions() {

			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.type_file)
					.showImageOnLoading(R.drawable.type_file)
					.showImageOnFail(R.drawable.type_file)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}
		
		public static DisplayImageOptions getTypeFolderOptions() {

			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.type_folder)
					.showImageOnLoading(R.drawable.type_folder)
					.showImageOnFail(R.drawable.type_folder)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			return imageOptions;
		}

		/**
		 * Posts empty arguments to host, parses the reply as HTML and joins the markup of every
		 * <a> element into one string. The local revision shadows the static field, so this method
		 * never changes the cached value; setRevision stores it.
		 */
		public static String parseRevision(String host) {
			HttpConnection hc = new HttpConnection(host);
			String json = hc.postRequest("", "", "");
			Document doc = Jsoup.parse(json);
			String revision = doc.select("a").toString();
			if(revision != null) {
				try {
					int lastIndexOf = revision.indexOf("//");
					if(lastIndexOf != -1) {
						revision = revision.substring(lastIndexOf + 2, revision.length());
						lastIndexOf = revision.indexOf("/");
						revision = revision.substring(lastIndexOf + 2, revision.indexOf(","));
					}
				} catch (Exception e) {
					e.printStackTrace();
					revision = "";
				}
			}
			System.out.println("revision:" + revision);
			return revision;
		}

		public static void setRevision(String revision) {
			GlobalStateApplication.revision = revision;
		}

		/**
		 * Returns the text after the last colon: "a:b:42" gives "42". No colon or a trailing colon
		 * gives an empty string, and null throws NullPointerException.
		 */
		public static String getAfterLastColon(String text) {
			    String action = "";
			    int lastIndexOf = text.lastIndexOf(":");
			    if(lastIndexOf != -1) {
			    	action = text.substring(lastIndexOf + 1, text.length());
			    }

			    return action;

		}

		/**
		 * Returns the unit of the latest formatSize call made anywhere in the app, or an empty
		 * string before the first call.
		 */
		public static String getSizeUnit() {
			return sizeUnit;
		}


}
