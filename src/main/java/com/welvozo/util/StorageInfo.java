/*
 * Collects paths and free-space figures for the device's storage. initStorage chooses a primary
 * path and, while external storage is mounted, an external path. When the primary external storage
 * is not removable, it looks for a secondary volume in the cache directories or /proc/mounts.
 * updateStats and updateStatsForPath read StatFs for a given path and fill two separate sets of
 * fields, the first for the primary figures and the second for the external ones. The getters
 * return "" or 0 until the matching method has run.
 */
package com.welvozo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.NumberFormat;
import java.util.Scanner;

public class StorageInfo
    {
	
	    /**
	     * Used only for the /proc/mounts scan on older releases.
	     */
	    private Scanner mountsScanner;
        /**
         * One formatter is shared by all formatSize calls. It follows the default locale, so the
         * decimal separator may be a comma.
         */
        private NumberFormat sizeFormat = NumberFormat.getInstance();
        private String path = "";
        private long freePercentLegacy = 0;
        private String totalText = "";
        private String totalSize = "";
        private String freeText = "";
        private String freeSize = "";
        private String externalPath = "";
        private String freeBytes = "";
        private String rawFreeBytes = "";
        private long freePercent = 0;
        private boolean mounted = false;
        private boolean removable = false;

        public StorageInfo() {
        	
        }

        public String formatSize(long size)
        {
            String prefix=null;
            float number=0;

            // Each step divides by 1024 and moves up one unit, stopping at GB. For example, 1536
            // gives "1.5KB", and 5000000 becomes 4882.8 KB and then "4.77MB". Values under 1024
            // stay in bytes, such as "512B".
            if(size >= 1024)
            {
                prefix="KB";
                number=size/1024f;
                if(number >= 1024)
                {
                    prefix="MB";
                    number=number/1024;
                    if(number >=1024)
                    {
                        prefix="GB";
                        number=number/1024;
                    }
                }
            }
            else
            {
                prefix="B";
                number=size;
            }
            sizeFormat.setMaximumFractionDigits(2);
            StringBuilder resultBuffer = new StringBuilder(sizeFormat.format(number));
            if (prefix != null) 
                resultBuffer.append(prefix);     
            return resultBuffer.toString();        
        }

        @SuppressLint("NewApi")
        public void findExternalCacheRoot(Activity activity) {
        	try
	    	{
        		String externalRoot = "";	
        		
        		// From API 19, the app's external cache directories are listed, one per storage
        		// volume. Index 1 is taken as the secondary volume and cut before
        		// "/Android/data/", so "/storage/ABCD-1234/Android/data/pkg/cache" becomes
        		// "/storage/ABCD-1234".
        		if (Build.VERSION.SDK_INT > 18) {        		
        			File[] getDirs = activity.getExternalCacheDirs();
	            	for (int i=0; i < getDirs.length; i++){
	            		System.out.println(getDirs[i]);
	            	}
	            	if (getDirs.length > 1 ) {
	            		if (getDirs[1] != null ) {
							// A path without "/Android/data/" throws here, and the catch below
							// then leaves externalPath unchanged.
							externalRoot = getDirs[1].getPath().substring(0, getDirs[1].getPath().indexOf("/Android/data/"));
	            		}
	            	}
        		} else {        		
        		
        			File file = new File("/proc/mounts");	            
		            if (file.exists()) {
		                mountsScanner = new Scanner(file);
		                while (mountsScanner.hasNext()) {		                
		                    String line = mountsScanner.nextLine();		                   		             
		                    // The second space-separated field of a vold line is its mount point.
		                    // The scan stops at the first such mount under /storage that differs
		                    // from path. Otherwise, externalRoot keeps the last vold mount seen,
		                    // or "" if there is none.
		                    if (line.startsWith("/dev/block/vold/")) { 
		                    	externalRoot = line.split(" ")[1];
		                    	System.out.println(externalRoot);
		                    	if ( externalRoot.startsWith("/storage")) {
		                    		if (! externalRoot.equals(path)) {
				                    	break;
		                    		}
		                    	}
		                    }
		                }
		                mountsScanner.close();
		            }
        		}
        		// This line is reached only when nothing above threw, so a failure keeps the
        		// previous externalPath.
        		externalPath = externalRoot;
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();

	    	}
        }

        public void updateStats(String p)
        {
            StatFs stats = new StatFs(p);
            long blockSize = stats.getBlockSize();
            long totalBlocks = stats.getBlockCount();
            long availableBlocks = stats.getAvailableBlocks();
            long[] sizes = {totalBlocks * blockSize, availableBlocks * blockSize};
            path = p;
            // The percentage is rounded down, so 3 GB free of 16 GB gives 18. A zero total throws
            // ArithmeticException out of this method after path has already been set.
            freePercentLegacy = 100 * sizes[1] / sizes[0];
            freeBytes = String.valueOf(sizes[1]);
            totalText = formatSize(sizes[0]);
            freeText = formatSize(sizes[1]);
        }

        public boolean isRemovable() {
        	return Environment.isExternalStorageRemovable();
        }

        /**
         * When the primary external storage is removable, path is the internal data directory and
         * externalPath is that removable storage. Otherwise, path is the built-in primary storage
         * and a secondary volume is searched for. In both cases, the external path is set only
         * while the primary external storage is mounted.
         */
        public void initStorage(Activity activity) {
			removable = isRemovable();
		
			if (removable == true) {				
				path = Environment.getDataDirectory().getPath();
				mounted = isMounted();
				if (mounted == true) {
					externalPath = Environment.getExternalStorageDirectory().getPath();
				}			
			} else {
				path = Environment.getExternalStorageDirectory().getPath();
				mounted = isMounted();
				if (mounted == true) {
					findExternalCacheRoot(activity);			
				}
			}
        }
        public void updateStatsForPath(String p)
        {
            StatFs stats = new StatFs(p);
            long blockSize = stats.getBlockSize();
            long totalBlocks = stats.getBlockCount();
            long availableBlocks = stats.getAvailableBlocks();
            long[] sizes = {totalBlocks * blockSize, availableBlocks * blockSize};
            // Here a zero total is caught: externalPath is already set, and the other fields keep
            // their previous values.
            try {
                externalPath = p;
                freePercent = 100 * sizes[1] / sizes[0];
                rawFreeBytes = String.valueOf(sizes[1]);
                totalSize = formatSize(sizes[0]);
                freeSize = formatSize(sizes[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public boolean isMounted() {
    		String extState = Environment.getExternalStorageState();
    		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
    		if (Environment.MEDIA_MOUNTED.equals(extState)) {
    			return true;
    		}
    		return false;
    	}
       

        public String getExternalPath(){
            return externalPath;
        }
        public String getPath2(){
            return path;
        }

        public String getFreeSize(){
            return freeSize;
        }
        public String getFreeText()
        {
            return freeText;
        }

        public long getFreePercent()
        {
            return freePercent;
        }

        public long getFreePercentLegacy()
        {
            return freePercentLegacy;
        }

        public String getTotalSize() {
            return totalSize;
        }

        public String getTotalText() {
            return totalText;
        }
        public String getFreeBytes() {
            return freeBytes;
        }
        public String getRawFreeBytes() {
            return rawFreeBytes;
        }
    }
