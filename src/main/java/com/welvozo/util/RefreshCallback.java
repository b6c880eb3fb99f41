/*
 * Callback with no arguments and no result, run through execute().
 */
package com.welvozo.util;

public interface RefreshCallback {
	public void execute();
}
