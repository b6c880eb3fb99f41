/* Stand-in for the missing WhisperLink core exception NonceException: a refused nonce, with how grave the refusal is (0 plain, 1 table full, 2 replay). */
package com.amazon.whisperlink.transport;

public class NonceException extends AuthorizationException {
	private final int errorLevel;

	public NonceException(String message) { this(message, 0); }

	public NonceException(String message, int errorLevel) {
		super(message);
		this.errorLevel = errorLevel;
	}

	public int getErrorLevel() { return errorLevel; }
}
