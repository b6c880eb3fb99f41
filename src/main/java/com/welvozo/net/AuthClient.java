/*
 * Logs a user in to a NAS and checks whether a saved token still works, returning a NasDevice for
 * each login. login posts the credentials and retries once when HttpConnection reports "retry".
 * handleLoginResponse then reads the status, the authtok cookie and the errcode field to choose
 * either an error device or a full one. The connection field is replaced on every request and is
 * read afterwards for status and headers, so those reads must follow the post on the same
 * instance. Remembered credentials live in fields and are copied into the device built by
 * createLoginResult.
 */
package com.welvozo.net;

import com.welvozo.util.DeviceUtils;
import com.welvozo.util.NasDevice;
import com.welvozo.util.UrlUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AuthClient
{
	private final String loginPath = "/adv,/cgi-bin/weblogin.cgi";
	private final String whoamiPath = "/cmd,/ck6fup6/system_main/whoami";

	private HttpConnection connection;
	private String nasUrl;
	private String authToken = "";
	private int responseCode = -1;
	private String username = "";
	private String password = "";
	private boolean saveCredentials = false;

	public AuthClient(String url, boolean useHttps)
	{
		String host = UrlUtils.stripScheme(url);
		nasUrl = UrlUtils.toUrl(host, useHttps);
	}

	/**
	 * Builds the device from DeviceInfo. A host that cannot be resolved counts as local. An empty
	 * name, model or MAC gives code "101", and a MAC failing isValidMacAddress gives "100". A
	 * model that DeviceUtils does not support also gives "101".
	 */
	private NasDevice createLoginResult(String nasUrl, String token, String responseString, String errcode)
	{
		DeviceInfo info = new DeviceInfo(nasUrl, token, errcode);
		InetAddress ip = null;
		try
		{
			ip = InetAddress.getByName(UrlUtils.stripPort(UrlUtils.stripScheme(nasUrl)));
		}
		catch (UnknownHostException uhe)
		{
			uhe.printStackTrace();
		}
		boolean isLocal = (ip == null ? true : ip.isSiteLocalAddress());
		String name = info.getServerName();
		String model = info.getModelName();
		String mac = info.getMacAddress();
		String version = info.getAccessToken();
		if(name.equals("") || model.equals("") || mac.equals(""))
		{
			return new NasDevice("101");
		}
		if(!isValidMacAddress(mac))
		{
			return new NasDevice("100");
		}
		if(DeviceUtils.isSupportedModel(model))
		{
			NasDevice result = new NasDevice(name, nasUrl, model, mac, token, saveCredentials, isLocal, version);
			result.setCredentials(username, password);
			return result;
		}
		return new NasDevice("101");
	}

	/**
	 * Takes the text after authtok= up to the next semicolon, or to the end of the Set-Cookie
	 * header. For "authtok=abc; path=/" it returns "abc". It returns empty when the header or the
	 * key is absent, since getHeader yields "" for a missing header.
	 */
	private String extractAuthToken()
	{
		String token = "";

		String setCookie = connection.getHeader("set-cookie");
		if(setCookie.length() != 0)
		{
			int beginIndex = setCookie.indexOf("authtok=");
			if(beginIndex != -1)
			{
				setCookie = setCookie.substring(beginIndex);
				int endIndex = setCookie.indexOf(";");
				if(endIndex == -1)
				{
					endIndex = setCookie.length();
				}
				token = setCookie.substring("authtok=".length(), endIndex);
			}
		}
		return token;
	}

	/**
	 * Status 302 gives a default NasDevice and 503 gives code "100". Any other status stores the
	 * cookie token in authToken, so a reply without authtok becomes a device holding only the
	 * parsed errcode.
	 */
	private NasDevice handleLoginResponse(String response)
	{
		responseCode = connection.getResponseCode2();
		String errcode = extractErrorCode(response);
		if(responseCode == 302)
		{
			return new NasDevice();
		}
		else if(responseCode == 503)
		{
			return new NasDevice("100");
		}
		else
		{
			authToken = extractAuthToken();
			if(authToken.equals(""))
			{
				return new NasDevice(errcode);
			}
			else
			{
				return createLoginResult(nasUrl, authToken, response, errcode);
			}
		}
	}

	/**
	 * Needs exactly six colon-separated hex fields. "aa:bb:cc:dd:ee" has five parts and fails, and
	 * a field that does not parse as hex is caught and also yields false.
	 */
	private boolean isValidMacAddress(String mac)
	{
		boolean isValid = false;
		try
		{
			String[] macSegs = mac.split(":");
			if(macSegs.length == 6)
			{
				for(int i = 0; i < macSegs.length; i++)
				{
					int segInt = Integer.parseInt(macSegs[i], 16);
					if(segInt < 0 || segInt > 256)
					{
						return isValid;
					}
				}
				isValid = true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Returns the text between "errcode:" and the next closing brace, so "{errcode:-2}" gives
	 * "-2". It returns empty for an empty reply or when either marker is missing.
	 */
	private String extractErrorCode(String responseString)
	{
		String errcode = "";
		if(!responseString.equals(""))
		{
			String prefix = "errcode:";
			int beginIndex = responseString.indexOf(prefix);
			if(beginIndex != -1)
			{
				beginIndex += prefix.length();
				int endIndex = responseString.indexOf("}", beginIndex);
				if(endIndex != -1)
				{
					errcode = responseString.substring(beginIndex, endIndex);
				}
			}
		}
		return errcode;
	}

	/**
	 * Credentials and the save flag are stored only when shouldRemember is true; otherwise the
	 * fields keep whatever earlier calls left.
	 */
	public NasDevice login(String username, String password, boolean shouldRemember)
	{
		if(shouldRemember)
		{
			this.username = username;
			this.password = password;
			this.saveCredentials = shouldRemember;
		}
		String body = UrlUtils.joinQuery("username=" + username,
										 "password=" + password,
										 "lease_time=20160",
										 "reauth_time=20160");
		connection = new HttpConnection(nasUrl);
		String response = connection.postRequest(loginPath, body, "");
		// postRequest returns the literal "retry" after an IOException, so one failure gets a
		// second attempt. A second failure passes "retry" on as the response text.
		if(response.equals("retry"))
		{
			response = connection.postRequest(loginPath, body, "");
		}
		return handleLoginResponse(response);
	}

	/**
	 * Sends the same login post with lease and reauth times of 5 and returns only the errcode
	 * text. Unlike login, it always stores the credentials.
	 */
	public String loginForErrorCode(String username, String password)
	{
		this.username = username;
		this.password = password;
		String body = UrlUtils.joinQuery("username=" + username,
										 "password=" + password,
										 "lease_time=5",
										 "reauth_time=5");
		connection = new HttpConnection(nasUrl);
		String response = connection.postRequest(loginPath, body, "");
		if(response.equals("retry"))
		{
			response = connection.postRequest(loginPath, body, "");
		}
		return extractErrorCode(response);
	}

	public boolean checkSession(String authToken)
	{
		boolean apiAlive = false;

		// Returns false without any request when the URL is plain http while HTTPS answers.
		// Otherwise it posts the token to the whoami path.
		if(UrlUtils.isHttpsReachable(nasUrl) && nasUrl.startsWith("http://"))
		{
			return apiAlive;
		}
		else
		{
			connection = new HttpConnection(nasUrl);
			String response = connection.postRequest(whoamiPath, "", authToken);
			if(response.equals("retry"))
			{
				response = connection.postRequest(whoamiPath, "", authToken);
			}
			// This local variable hides the field, so checkSession leaves the stored responseCode
			// unchanged.
			int responseCode = connection.getResponseCode2();
			return responseCode == 200;
		}
	}

}
