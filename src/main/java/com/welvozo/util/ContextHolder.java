/*
 * Holds a ContextWrapper for later use by classes in this package.
 */
package com.welvozo.util;

import android.content.ContextWrapper;

public class ContextHolder {

	ContextWrapper context;
	
	ContextHolder(ContextWrapper inContext) {
		context = inContext;
	}
}
