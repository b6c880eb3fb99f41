/* Stand-in for the missing WhisperLink core class StringUtil. */
package com.amazon.whisperlink.util;

public final class StringUtil {
	private StringUtil() {}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Equal, or both null. */
	public static boolean sameString(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
