/* Stand-in for the missing WhisperLink core Thrift enum Security: the security a service asks for (bits of Description.security). */
package com.amazon.whisperlink.service;

import org.apache.a.h;

public class Security implements h {
	/** TLS on the channel */
	public static final Security EXTERNAL_ENCRYPTION = new Security(1);
	/** verified callers */
	public static final Security VERIFICATION = new Security(2);
	/** service-level encryption */
	public static final Security SERVICE_ENCRYPTION = new Security(4);
	/** signed apps on both sides */
	public static final Security AMAZON_SIGNING = new Security(8);
	private final int value;

	private Security(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
