/* Stand-in for the missing WhisperLink core exception EncryptionException. */
package com.amazon.whisperlink.transport;

import org.apache.a.i;

public class EncryptionException extends i {
	public EncryptionException(Throwable cause) { super(cause); }
}
