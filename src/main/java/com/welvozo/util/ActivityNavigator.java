package com.welvozo.util;

import android.app.Activity;

/**
 * The device list is opened by the main screen for a result, so both going home and going on to
 * the main screen after a login close it.
 */
public class ActivityNavigator {

	public static void goHome(Activity activity) {
		ActivityHelper.finishActivity(activity);
	}

	public static void openMain(Activity activity) {
		ActivityHelper.finishActivity(activity);
	}
}
