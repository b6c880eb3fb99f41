package com.welvozo.util;

import android.app.Activity;

/**
 * Closes a screen, returning to the one that opened it (with the result already set).
 */
public class ActivityHelper {

	public static void finishActivity(Activity activity) {
		activity.finish();
	}
}
