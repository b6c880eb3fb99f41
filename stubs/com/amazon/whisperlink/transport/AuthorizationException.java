/* Stand-in for the missing WhisperLink core exception AuthorizationException. */
package com.amazon.whisperlink.transport;

import org.apache.a.i;

public class AuthorizationException extends i {
	public AuthorizationException(String message) { super(message); }
	public AuthorizationException(Throwable cause) { super(cause); }
}
