/* Stand-in for the missing WhisperLink platform interface AccountInfoProvider: the host's account and household proofs for the device handshake. */
package com.amazon.whisperlink.platform;

import org.apache.a.i;

public interface AccountInfoProvider {
	/** A proof of the household over both keys and the nonce, or null without one. */
	String generateEncryptedHouseholdInfo(String localKey, String remoteKey, long nonce) throws i;

	String generateEncryptedAccountInfo(String localKey, String remoteKey, long nonce) throws i;

	/** Whether fingerprint is the peer's proof of the same household. */
	boolean sameHousehold(String fingerprint, String localKey, String remoteKey, long nonce) throws i;

	boolean sameAccount(String fingerprint, String localKey, String remoteKey, long nonce) throws i;
}
