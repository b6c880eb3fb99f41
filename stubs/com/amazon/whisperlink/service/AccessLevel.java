/* Stand-in for the missing WhisperLink core Thrift enum AccessLevel: access level a service admits (Description.accessLevel). */
package com.amazon.whisperlink.service;

import org.apache.a.h;

public class AccessLevel implements h {
	/** any device */
	public static final AccessLevel ALL = new AccessLevel(0);
	/** this device only */
	public static final AccessLevel LOCAL = new AccessLevel(1);
	private final int value;

	private AccessLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
