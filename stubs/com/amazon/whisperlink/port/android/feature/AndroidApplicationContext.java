/* Stand-in for the missing WhisperLink port feature AndroidApplicationContext: the host app's Context. */
package com.amazon.whisperlink.port.android.feature;

import android.content.Context;

public interface AndroidApplicationContext {
	Context getAndroidContext();
}
