/*
 * start opens the socket and runs an accept loop on a daemon thread. That loop starts a thread for
 * each client, which runs handle. handle parses the request line, the headers and the query, calls
 * serve, and passes the result to send. It then always closes the response stream and the socket.
 */
package com.welvozo.util;

import com.welvozo.nas.GlobalStateApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's own small HTTP server, through which a TV renderer fetches local files. Each
 * connection answers one request: serve() gets the decoded path, the request headers (names in
 * lower case) and the query parameters, and its response is sent with Connection: close. A
 * Content-Length header set by serve() bounds the body sent. A null response answers 416 to a
 * ranged request and 404 otherwise.
 */
public abstract class BaseHttpServer
{
	public enum HttpStatus
	{
		OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NOT_FOUND(404, "Not Found"), RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable");

		final int code;
		final String reason;

		HttpStatus(int code, String reason)
		{
			this.code = code;
			this.reason = reason;
		}
	}

	public static class HttpRequest
	{
		final String method;

		HttpRequest(String method)
		{
			this.method = method;
		}
	}

	public static class HttpResponse
	{
		final HttpStatus status;
		final String mimeType;
		final InputStream data;
		/**
		 * The insertion order is kept, so headers go out in the order serve added them.
		 */
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public HttpResponse(HttpStatus status, String mimeType, InputStream data)
		{
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		public void addHeader(String name, String value)
		{
			headers.put(name, value);
		}
	}

	private ServerSocket serverSocket;

	public BaseHttpServer(GlobalStateApplication application)
	{
	}

	/**
	 * Headers and parms hold strings; files is always an empty map.
	 */
	public abstract HttpResponse serve(String uri, HttpRequest request, Map header, Map parms, Map files);

	/**
	 * Listens on a free port of every interface, so that renderers on the LAN reach it.
	 */
	public synchronized void start() throws IOException
	{
		// Port 0 lets the system choose a free port. getListeningPort reports it and gives -1
		// before start.
		serverSocket = new ServerSocket(0);
		final ServerSocket socket = serverSocket;
		Thread acceptor = new Thread("BaseHttpServer")
		{
			public void run()
			{
				// Closing the server socket makes accept throw, which ends the loop by the return
				// below.
				while(!socket.isClosed())
				{
					try
					{
						final Socket client = socket.accept();
						new Thread("BaseHttpServer-client")
						{
							public void run()
							{
								handle(client);
							}
						}.start();
					}
					catch(IOException e)
					{
						return;
					}
				}
			}
		};
		// The acceptor does not keep the process alive; client threads are not marked daemon.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized int getListeningPort()
	{
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	private static String decode(String value) throws UnsupportedEncodingException
	{
		// Escaping '+' first keeps it a literal plus instead of a space: "a+b%20c" decodes to "a+b
		// c".
		return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
	}

	void handle(Socket client)
	{
		HttpResponse response = null;
		try
		{
			// ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			OutputStream out = client.getOutputStream();
			String line = in.readLine();
			if(line == null)
				return;
			String[] parts = line.split(" ");
			// A request line without a target gets no response; the socket is simply closed.
			if(parts.length < 2)
				return;
			Map<String, String> headers = new HashMap<String, String>();
			// Headers run until the blank line. Lines with no colon or an empty name are skipped,
			// and a repeated name keeps its last value.
			while((line = in.readLine()) != null && line.length() > 0)
			{
				int colon = line.indexOf(':');
				if(colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			String target = parts[1];
			Map<String, String> parms = new HashMap<String, String>();
			int question = target.indexOf('?');
			if(question >= 0)
			{
				for(String pair : target.substring(question + 1).split("&"))
				{
					int eq = pair.indexOf('=');
					// Pairs without '=' or with an empty name are dropped: "a=1&b&=2" gives only
					// a=1.
					if(eq > 0)
						parms.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
				// The query is cut off before the path is decoded, so an encoded "%3F" stays part
				// of the path.
				target = target.substring(0, question);
			}
			String uri = decode(target);
			HttpRequest request = new HttpRequest(parts[0]);
			response = serve(uri, request, headers, parms, new HashMap<String, String>());
			if(response == null)
				response = new HttpResponse(headers.containsKey("range") ? HttpStatus.RANGE_NOT_SATISFIABLE : HttpStatus.NOT_FOUND, "text/plain", null);
			// A HEAD request gets the same headers but no body.
			send(response, out, !"HEAD".equals(request.method));
		}
		catch(IOException e)
		{
			System.out.println("BaseHttpServer: " + e);
		}
		finally
		{
			try
			{
				// The response stream is closed here, not in send, so it is closed even when
				// sending fails.
				if(response != null && response.data != null)
					response.data.close();
				client.close();
			}
			catch(IOException ignored)
			{
			}
		}
	}

	private void send(HttpResponse response, OutputStream out, boolean withBody) throws IOException
	{
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(response.status.code).append(' ').append(response.status.reason).append("\r\n");
		head.append("Content-Type: ").append(response.mimeType).append("\r\n");
		// With no body and no length given, Content-Length 0 tells the client that nothing
		// follows.
		if(response.data == null && !response.headers.containsKey("Content-Length"))
			response.headers.put("Content-Length", "0");
		for(Map.Entry<String, String> h : response.headers.entrySet())
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("ISO-8859-1"));
		if(withBody && response.data != null)
		{
			String length = response.headers.get("Content-Length");
			// Without Content-Length the copy runs until the stream ends. With Content-Length
			// 20000 it reads 16384 bytes and then 3616, even if the stream holds more.
			long left = length == null ? Long.MAX_VALUE : Long.parseLong(length);
			byte[] buffer = new byte[16384];
			while(left > 0)
			{
				// The cast cannot overflow because the minimum is at most the buffer size.
				int n = response.data.read(buffer, 0, (int) Math.min(buffer.length, left));
				if(n < 0)
					break;
				out.write(buffer, 0, n);
				left -= n;
			}
		}
		out.flush();
	}
}
