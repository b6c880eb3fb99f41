/* Stand-in for the missing WhisperLink core class EncryptionUtil: secure random numbers, Base64 and HMAC-SHA256 fingerprints. */
package com.amazon.whisperlink.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.amazon.whisperlink.transport.EncryptionException;

public final class EncryptionUtil {
	public static final SecureRandom randomGenerator = new SecureRandom();
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private EncryptionUtil() {}

	public static String base64Encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Base64 of the HMAC-SHA256 under key of each part (UTF-8, 0-terminated) and then the nonce (8 bytes). */
	public static String hmacEncrypt(String[] parts, long nonce, byte[] key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			for (String part : parts) {
				mac.update(String.valueOf(part).getBytes(UTF8));
				mac.update((byte) 0);
			}
			mac.update(ByteBuffer.allocate(8).putLong(nonce).array());
			return base64Encode(mac.doFinal());
		} catch (GeneralSecurityException e) {
			throw new EncryptionException(e);
		}
	}
}
