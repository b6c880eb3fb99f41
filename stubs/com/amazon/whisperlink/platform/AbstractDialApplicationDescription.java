/* Stand-in for the missing WhisperLink platform class AbstractDialApplicationDescription: a DIAL application and how to start it. */
package com.amazon.whisperlink.platform;

import android.content.Context;

public abstract class AbstractDialApplicationDescription {
	protected String action;
	protected String targetPackage;
	protected Context baseContext;

	public AbstractDialApplicationDescription(DialApplicationDescriptionParameters params) {
		action = params.action;
		targetPackage = params.targetPackage;
		baseContext = params.context;
	}

	/** Starts the application with the DIAL parameter string. */
	public abstract void startService(String param);
}
