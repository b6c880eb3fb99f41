/* Stand-in for the missing WhisperLink core feature DialServer: the host's DIAL history broadcast. */
package com.amazon.whisperlink.core.android.feature;

public interface DialServer {
	/** The action of the history broadcast, or null for none. */
	String getDialServerDetailsAction();

	String getDialServerDetailsCategory();
}
