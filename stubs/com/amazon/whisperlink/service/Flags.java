/* Stand-in for the missing WhisperLink core Thrift enum Flags: the service flags (bits of Description.flags). */
package com.amazon.whisperlink.service;

import org.apache.a.h;

public class Flags implements h {
	/** callers send their connection info */
	public static final Flags REQUIRE_DEVICE_CONN_INFO = new Flags(1);
	private final int value;

	private Flags(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
