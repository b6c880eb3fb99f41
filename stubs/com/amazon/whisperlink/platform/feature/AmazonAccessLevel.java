/* Stand-in for the missing WhisperLink platform feature AmazonAccessLevel: tells signed apps from others. */
package com.amazon.whisperlink.platform.feature;

public interface AmazonAccessLevel {
	boolean isAmazonApplication(String packageName);
}
