/* Stand-in for the missing WhisperLink core class ThreadUtils. */
package com.amazon.whisperlink.util;

public final class ThreadUtils {
	private ThreadUtils() {}

	/** Runs r on a new worker thread. */
	public static void runInWorker(Runnable r) {
		new Thread(r, "WhisperLink worker").start();
	}
}
