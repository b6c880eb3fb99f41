/*
 * Opens the server end and a client end through TLocalSocketFactory, with ShadowLocalSocketImpl in
 * place of Android's local sockets. The server side runs on a second thread. Each side sends four
 * bytes and checks the four it reads.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.a.c.c;
import org.apache.a.c.e;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bytes between two ends of the "unx" channel (Android local sockets, see ShadowLocalSocketImpl). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocketImpl.class)
public class TLocalSocketFactoryTest {
	@Test
	public void clientAndServerExchangeBytes() throws Exception {
		TLocalSocketFactory factory = new TLocalSocketFactory();
		final c server = factory.getServerTransport("wl.test", 2000);
		// listen runs before the thread starts and before the client opens, so the server is bound
		// when the client connects.
		server.listen();
		final AtomicReference<String> got = new AtomicReference<String>();
		Thread t = new Thread(new Runnable() {
			public void run() {
				e peer = server.accept();
				byte[] buf = new byte[4];
				// read may return fewer bytes than asked for, so both sides loop until all four
				// have arrived.
				int n = 0;
				while (n < 4) n += peer.read(buf, n, 4 - n);
				got.set(new String(buf));
				peer.write("pong".getBytes(), 0, 4);
				peer.flush();
			}
		});
		t.start();
		e client = factory.getTransport("wl.test", 2000);
		client.open();
		assertTrue(client.isOpen());
		client.write("ping".getBytes(), 0, 4);
		client.flush();
		byte[] buf = new byte[4];
		int n = 0;
		while (n < 4) n += client.read(buf, n, 4 - n);
		assertEquals("pong", new String(buf));
		// join waits at most 5 s. got is an AtomicReference, so the value the thread stored is
		// visible here.
		t.join(5000);
		assertEquals("ping", got.get());
		client.close();
		server.close();
	}
}
