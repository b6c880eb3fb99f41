/* Stand-in for the missing WhisperLink core exception NotSupportedException (unchecked). */
package com.amazon.whisperlink.util;

public class NotSupportedException extends RuntimeException {
	public NotSupportedException(String message) { super(message); }
}
