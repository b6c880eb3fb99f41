/*
 * Checks NonceManager from both ends of an exchange. Nonces that one manager creates must pass the
 * other manager's checkNonce. Nonces built by hand with a chosen increment and time then show
 * which ones checkNonce turns down, and the error level it gives for each.
 */
package com.amazon.whisperlink.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.transport.NonceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nonces two devices exchange, and what checkNonce refuses. */
@RunWith(RobolectricTestRunner.class)
public class NonceManagerTest {
	/**
	 * JUnit makes a new test object for each test method, so each test starts with an empty
	 * manager.
	 */
	private final NonceManager m = new NonceManager();

	private long nonce(int increment, long time) {
		return new Nonce(m, increment, time).serializeNonce();
	}

	/**
	 * Returns the error level of the NonceException that checkNonce throws for this nonce. An
	 * accepted nonce fails the test, so the final return is never reached.
	 */
	private int refused(boolean isCreator, long nonce) {
		try {
			m.checkNonce("dev", isCreator, nonce);
		} catch (NonceException e) {
			return e.getErrorLevel();
		}
		fail("accepted " + nonce);
		return -1;
	}

	@Test
	public void createdNoncesPassThePeer() throws Exception {
		NonceManager peer = new NonceManager();
		long asked = m.createNonce("dev", false);
		// Cast to int, the nonce keeps its low 32 bits. These are negative for a nonce made with
		// isCreator false and positive for the creator's. Each later creator nonce is one higher.
		assertTrue((int) asked < 0);
		peer.checkNonce("me", true, asked);
		long answered = peer.createNonce("me", true);
		assertTrue((int) answered > 0);
		m.checkNonce("dev", false, answered);
		long second = peer.createNonce("me", true);
		assertEquals((int) answered + 1, (int) second);
		m.checkNonce("dev", false, second);
	}

	@Test
	public void checkNonceRefusesSignReplayAgeAndDisorder() throws Exception {
		long t2 = System.currentTimeMillis();
		long t1 = t2 - 3 * 4096;
		long a = nonce(-10, t1);
		long b = nonce(-11, t1);
		long c = nonce(-12, t2);
		// On the creator side, negative increments pass in the order -10, -11, -12, while the time
		// stays the same or moves forward from t1 to t2.
		m.checkNonce("dev", true, a);
		m.checkNonce("dev", true, b);
		m.checkNonce("dev", true, c);
		assertEquals(0, refused(true, nonce(5, t2)));
		assertEquals(0, refused(false, nonce(-13, t2)));
		// Replaying an accepted nonce gives level 2. A wrong sign, a time before the accepted
		// ones, a time well after t2, or an increment out of step with its time each give level 0.
		assertEquals(2, refused(true, a));
		assertEquals(2, refused(true, b));
		assertEquals(0, refused(true, nonce(-13, t1 - 2 * 4096)));
		assertEquals(0, refused(true, nonce(-13, t2 + (2102401L << 12))));
		// Earlier than c in time but with a later increment.
		assertEquals(0, refused(true, nonce(-15, t1)));
		// removeNonces forgets what was accepted for the device, so the replayed nonce a passes
		// again.
		m.removeNonces("dev");
		m.checkNonce("dev", true, a);
	}
}
