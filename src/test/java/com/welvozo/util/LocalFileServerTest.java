/*
 * Starts an AssetFileServer for the test application, writes a ten-byte file whose name holds a
 * space into a temp folder under target, and requests it over HTTP on the server's listening port.
 * Requests go through get, which adds a Range header when one is given. Bodies go through body,
 * which reads the whole answer as ASCII. The assertions cover a full 200 answer, 206 answers
 * carrying Content-Range for closed, open and overlong ranges, 416 for a range starting at the
 * size, and 404 for a missing file.
 */
package com.welvozo.util;

import static org.junit.Assert.assertEquals;

import com.welvozo.nas.GlobalStateApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's own file server, from which a renderer fetches local files: whole files, byte
 * ranges, and the answers to ranges past the end and to missing files. Loopback only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class LocalFileServerTest {
	AssetFileServer server;
	String path;

	@Before
	public void serve() throws Exception {
		server = new AssetFileServer((GlobalStateApplication) RuntimeEnvironment.getApplication());
		server.start();
		// the server reads the path relative to the working directory ("/" on a phone)
		Path dir = Files.createTempDirectory(Paths.get("target"), "served");
		Files.write(dir.resolve("a b.jpg"), "0123456789".getBytes("US-ASCII"));
		// The space is sent as %20, so the server must decode it; backslashes become slashes so a
		// Windows temp path still forms a URL path.
		path = "/" + dir.toString().replace('\\', '/') + "/a%20b.jpg";
	}

	HttpURLConnection get(String file, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + file).openConnection();
		if (range != null)
			c.setRequestProperty("Range", range);
		return c;
	}

	static String body(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		// Reads until read returns -1 at end of stream, appending each chunk of up to 64 bytes.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toString("US-ASCII");
	}

	@Test
	public void wholeFilesAndRanges() throws Exception {
		HttpURLConnection whole = get(path, null);
		assertEquals(200, whole.getResponseCode());
		assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
		assertEquals("10", whole.getHeaderField("Content-Length"));
		assertEquals("0123456789", body(whole));

		// Both ends are inclusive: bytes 2 to 5 are four bytes, 2345.
		HttpURLConnection middle = get(path, "bytes=2-5");
		assertEquals(206, middle.getResponseCode());
		assertEquals("bytes 2-5/10", middle.getHeaderField("Content-Range"));
		assertEquals("4", middle.getHeaderField("Content-Length"));
		assertEquals("2345", body(middle));

		HttpURLConnection tail = get(path, "bytes=7-");
		assertEquals(206, tail.getResponseCode());
		assertEquals("bytes 7-9/10", tail.getHeaderField("Content-Range"));
		assertEquals("789", body(tail));

		// The end past the last byte is clipped to 9, which gives three bytes.
		HttpURLConnection past = get(path, "bytes=7-20");
		assertEquals("bytes 7-9/10", past.getHeaderField("Content-Range"));
		assertEquals("3", past.getHeaderField("Content-Length"));

		// Start 10 equals the size, so no byte falls in the range.
		assertEquals(416, get(path, "bytes=10-20").getResponseCode());
		assertEquals(404, get("/target/no-such-file.jpg", null).getResponseCode());
	}
}
