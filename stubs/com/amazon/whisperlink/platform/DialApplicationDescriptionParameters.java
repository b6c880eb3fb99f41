/* Stand-in for the missing WhisperLink platform class DialApplicationDescriptionParameters: what a DIAL application launches. */
package com.amazon.whisperlink.platform;

import android.content.Context;

public class DialApplicationDescriptionParameters {
	public final Context context;
	public final String targetPackage;
	public final String action;

	public DialApplicationDescriptionParameters(Context context, String targetPackage, String action) {
		this.context = context;
		this.targetPackage = targetPackage;
		this.action = action;
	}
}
