/* Stand-in for the missing WhisperLink core exception WPTException. */
package com.amazon.whisperlink.exception;

import org.apache.a.i;

public class WPTException extends i {
	public WPTException(String message) { super(message); }
}
