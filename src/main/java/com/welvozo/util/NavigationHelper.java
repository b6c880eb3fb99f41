package com.welvozo.util;

import android.app.Activity;

public class NavigationHelper {

	public static void goBack(Activity activity) {
		ActivityHelper.finishActivity(activity);
	}
}
