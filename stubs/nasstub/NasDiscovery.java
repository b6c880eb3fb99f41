/*
 * NAS stand-in (outside code, not part of the app), discovery part: listens for the app's UDP
 * discovery probe on loopback and answers each with the reply layout the app parses (MAC, name,
 * IPv4 address, then "MOD_ID:<model>" and other TAB-ended text fields), sent to the prober's
 * address at the port the app listens on for replies (its probing socket closes at once).
 */
package nasstub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class NasDiscovery implements Runnable {
	private final NasServer nas;
	private final int replyPort;
	private final DatagramSocket socket;

	/** Listens on 127.0.0.1:listenPort (0 = any free port); replies go to the prober's address at replyPort. */
	public NasDiscovery(NasServer nas, int listenPort, int replyPort) throws SocketException {
		this.nas = nas;
		this.replyPort = replyPort;
		// No address reuse: on the app's own reply port (50127) this fails instead of taking its replies.
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort));
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "nas-discovery");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket probe = new DatagramPacket(buf, buf.length);
				socket.receive(probe);
				// A probe: 00 42 .. 01, the prober's address and netmask after the 12-byte header.
				if (probe.getLength() >= 12 && buf[0] == 0 && buf[1] == 0x42 && buf[3] == 1) {
					byte[] reply = reply(buf);
					socket.send(new DatagramPacket(reply, reply.length, probe.getAddress(), replyPort));
				}
			} catch (IOException e) {
				if (!socket.isClosed()) e.printStackTrace();
			}
		}
	}

	/**
	 * 00 42 02 02, probe bytes 4..9, the total length (2 bytes), the MAC (6 bytes), 2 zero bytes, the
	 * name (16 bytes, NUL-padded), the IPv4 address (4 bytes), then "MOD_ID:<model>\t".
	 */
	private byte[] reply(byte[] probe) {
		byte[] text = ("MOD_ID:" + nas.model + "\t").getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[40 + text.length];
		r[1] = 0x42;
		r[2] = 2;
		r[3] = 2;
		System.arraycopy(probe, 4, r, 4, 6);
		r[10] = (byte) (r.length >> 8);
		r[11] = (byte) r.length;
		String[] mac = nas.mac.split(":");
		for (int i = 0; i < 6; i++) r[12 + i] = (byte) Integer.parseInt(mac[i], 16);
		byte[] name = nas.name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(name, 0, r, 20, Math.min(16, name.length));
		System.arraycopy(socket.getLocalAddress().getAddress(), 0, r, 36, 4);
		System.arraycopy(text, 0, r, 40, text.length);
		return r;
	}
}
