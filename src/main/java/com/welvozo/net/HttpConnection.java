/*
 * Wraps one HTTP or HTTPS connection for POST requests to a NAS base URL, and adds a static
 * reachability probe. Each post opens a connection, stores it in the field matching the URL
 * scheme, sends the body and collects the reply text. getResponseCode2 and getHeader then read the
 * stored connection, so they give real results only after a post on the same instance. Those
 * readers choose a field by the constructor's baseUrl, while postRequestLongTimeout chooses by its
 * own argument, so the two URLs need the same scheme.
 */
package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpConnection
{
	/**
	 * Set by the plain-HTTP branch of either post; getResponseCode2 and getHeader read it when
	 * baseUrl is not https.
	 */
	private HttpURLConnection httpConnection;
	private HttpsURLConnection httpsConnection = null;
	private String baseUrl;

	public HttpConnection(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * Sends a GET with a 10 s connect timeout and a 20 s read timeout, and treats 200 or 301 as
	 * online. Any exception leaves the code at 0, so the result is false.
	 */
	public static boolean isNasOnline(String url)
	{
		System.out.println("is NAS Online url:" + url);
		int responseCode = 0;
		try
		{
			URL target = new URL(url);
			if(url.startsWith("https://"))
			{
				HttpsURLConnection httpsConnection = (HttpsURLConnection)target.openConnection();
				// Both static setters here change process-wide defaults, so they also affect later
				// HttpsURLConnection instances.
				HttpsURLConnection.setDefaultHostnameVerifier(new AcceptAllHostnameVerifier());
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[]{ new TrustAllCertsManager() }, null);
				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				HttpsURLConnection.setFollowRedirects(false);
				httpsConnection.setConnectTimeout(10 * 1000);
				httpsConnection.setReadTimeout(20 * 1000);
				httpsConnection.connect();
				responseCode = httpsConnection.getResponseCode();
			}
			else
			{
				HttpURLConnection httpConnection = (HttpURLConnection)target.openConnection();
				httpConnection.setInstanceFollowRedirects(false);
				httpConnection.setConnectTimeout(10 * 1000);
				httpConnection.setReadTimeout(20 * 1000);
				httpConnection.connect();
				responseCode = httpConnection.getResponseCode();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return responseCode == 200 || responseCode == 301;
	}

	public int getResponseCode2()
	{
		// 503 is the result whenever reading the status throws, including before any post has set
		// a connection field.
		int code = 503;
		try
		{
			if(baseUrl.startsWith("https://"))
			{
				code = httpsConnection.getResponseCode();
			}
			else
			{
				code = httpConnection.getResponseCode();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return code;
	}

	/**
	 * Walks header fields by index until both key and value are null, comparing names without
	 * regard to case. It returns the first match, or empty if none is found. Index 0 is the status
	 * line, whose key is null, so the loop steps past it instead of stopping.
	 */
	public String getHeader(String target)
	{
		String key;
		String value;
		int i = 0;
		while(true)
		{
			if(baseUrl.startsWith("https://"))
			{
				key = httpsConnection.getHeaderFieldKey(i);
				value = httpsConnection.getHeaderField(i);
			}
			else
			{
				key = httpConnection.getHeaderFieldKey(i);
				value = httpConnection.getHeaderField(i);
			}
			if(key == null && value == null)
			{
				value = "";
				break;
			}
			else if(key != null && key.equalsIgnoreCase(target))
				break;
			i++;
		}
		return value;
	}

	// Sends data as the UTF-8 body and appends the reply's lines to buffer; both streams are closed.
	private static void sendAndRead(HttpURLConnection connection, String data, StringBuffer buffer) throws IOException
	{
		// Content-Length counts UTF-8 bytes, not characters, so "é" adds 2.
		connection.setRequestProperty("Content-Length", String.valueOf(data.getBytes("utf-8").length));
		DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
		try
		{
			writer.write(data.getBytes("utf-8"));
		}
		finally
		{
			writer.close();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
		try
		{
			String line;
			// readLine drops line breaks, so the lines of a multi-line reply are joined with no
			// separator.
			while((line = reader.readLine()) != null)
			{
				buffer.append(line);
			}
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Returns the reply text, or "retry" on an IOException. After a SocketException or any other
	 * exception, it returns whatever text was collected before the failure. The cookie is added
	 * only for a non-empty token when the app has not disabled auth cookies.
	 */
	public String postRequest(String url, String data, String token)
	{
		StringBuffer buffer = new StringBuffer();
		try
		{
			URL requestUrl = new URL(baseUrl + url);
			if(baseUrl.startsWith("https://"))
			{
				httpsConnection = (HttpsURLConnection)requestUrl.openConnection();
				httpsConnection.setHostnameVerifier(new AcceptAllHostnameVerifier());
				javax.net.ssl.SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new ConnectionTrustManager(this) }, null);
				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				httpsConnection.setDoOutput(true);
				httpsConnection.setDoInput(true);
				httpsConnection.setRequestMethod("POST");
				httpsConnection.setUseCaches(false);
				// The static call changes the default for every new connection; the instance call
				// below applies to this request.
				HttpsURLConnection.setFollowRedirects(false);
				httpsConnection.setInstanceFollowRedirects(false);
				httpsConnection.setConnectTimeout(10 * 1000);
				httpsConnection.setReadTimeout(20 * 1000);
				if(token.length() > 0 && !GlobalStateApplication.isAuthCookieDisabled())
				{
					String cookie = "authtok=" + token;
					httpsConnection.setRequestProperty("Cookie", cookie);
				}
				sendAndRead(httpsConnection, data, buffer);
			}
			else
			{
				httpConnection = (HttpURLConnection)requestUrl.openConnection();
				httpConnection.setDoOutput(true);
				httpConnection.setDoInput(true);
				httpConnection.setRequestMethod("POST");
				httpConnection.setUseCaches(false);
				HttpURLConnection.setFollowRedirects(false);
				httpConnection.setInstanceFollowRedirects(false);
				httpConnection.setConnectTimeout(10 * 1000);
				httpConnection.setReadTimeout(20 * 1000);
				if(token.length() > 0 && !GlobalStateApplication.isAuthCookieDisabled())
				{
					String cookie = "authtok=" + token;
					httpConnection.setRequestProperty("Cookie", cookie);
				}
				sendAndRead(httpConnection, data, buffer);
			}
		}
		catch(SocketException ex)
		{
			// SocketException extends IOException, so this earlier catch keeps socket errors from
			// producing "retry".
			ex.printStackTrace();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			return "retry";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Replaces &quot; with a backslash-quote and &apos; with an apostrophe, so &quot;a&quot;
		// becomes \"a\".
		return buffer.toString().replace("&quot;", "\\\"").replace("&apos;", "'");
	}

	/**
	 * Works like postRequest, with three differences: a 30-second read timeout, a base URL
	 * supplied by the caller, and a cookie sent whenever the token is non-empty. It never returns
	 * "retry"; every exception yields the text collected so far.
	 */
	public String postRequestLongTimeout(String baseUrl, String url, String data, String token)
	{
		StringBuffer buffer = new StringBuffer();
		try
		{
			URL requestUrl = new URL(baseUrl + url);
			if(baseUrl.startsWith("https://"))
			{
				httpsConnection = (HttpsURLConnection) requestUrl.openConnection();
				httpsConnection.setHostnameVerifier(new AcceptAllHostnameVerifier());
				javax.net.ssl.SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new ConnectionTrustManagerLong(this) }, null);
				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				httpsConnection.setDoOutput(true);
				httpsConnection.setDoInput(true);
				httpsConnection.setRequestMethod("POST");
				httpsConnection.setUseCaches(false);
				HttpsURLConnection.setFollowRedirects(false);
				httpsConnection.setInstanceFollowRedirects(false);
				httpsConnection.setConnectTimeout(10 * 1000);
				httpsConnection.setReadTimeout(30 * 1000);
				if(token.length() > 0)
				{
					String cookie = "authtok=" + token;
					httpsConnection.setRequestProperty("Cookie", cookie);
				}
				sendAndRead(httpsConnection, data, buffer);
			}
			else
			{
				httpConnection = (HttpURLConnection)requestUrl.openConnection();
				httpConnection.setDoOutput(true);
				httpConnection.setDoInput(true);
				httpConnection.setRequestMethod("POST");
				httpConnection.setUseCaches(false);
				HttpURLConnection.setFollowRedirects(false);
				httpConnection.setInstanceFollowRedirects(false);
				httpConnection.setConnectTimeout(10 * 1000);
				httpConnection.setReadTimeout(30 * 1000);
				if(token.length() > 0)
				{
					String cookie = "authtok=" + token;
					httpConnection.setRequestProperty("Cookie", cookie);
				}
				sendAndRead(httpConnection, data, buffer);
			}
		}
		catch(SocketException ex)
		{
			ex.printStackTrace();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return buffer.toString().replace("&quot;", "\\\"").replace("&apos;", "'");
	}
}
