/*
 * Static helpers for building base URLs and query strings. stripScheme and stripPort reduce an
 * address to its host. toUrl adds a scheme after probing the host over HTTP. joinQuery and
 * joinQueryPrepended URL-encode each "key=value" pair and join the pairs with "&".
 */
package com.welvozo.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UrlUtils {

	public static String encodeQueryValue(String pair) {
		String encoded = null;
        // The value is everything after the first "=", or the whole string when there is none. For
        // example, "q=a b" becomes "q=a+b", and "k=" is returned unchanged.
        String value = pair.substring(pair.indexOf("=") + 1);
        if(value.length() != 0){
	        try {
				encoded = URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {			
				e.printStackTrace();
			}
	        // replace swaps every occurrence of the value text, including any inside the key.
	        pair = pair.replace(value, encoded);        
        }
        return pair;
	}
	
	public static String toUrl(String baseUrl, boolean useHttps) {
		String result = "";
		
		if(baseUrl.equals("")) {
			return result;
		}
		
		// The probe runs before useHttps is checked, so each non-empty call makes an HTTP request
		// that may wait out the 3-second timeouts.
		if(UrlUtils.isHttpsReachable(baseUrl) || useHttps) {
			result = "https://" + baseUrl;
		} else {
			result = "http://" + baseUrl;
		}
		
		return result;
	}
	
	/**
	 * For example, ("a=1", "b=x y") gives "a=1&b=x+y", and null or no arguments give "".
	 */
	public static String joinQuery(String ... strings) {
		String result = "";
		
		if(strings == null) {
			return result;
		}
		
		for(int i= 0; i < strings.length; i++) {			
			String pair = strings[i]; 
			pair = encodeQueryValue(pair);					
			if (i != strings.length - 1) {
				result += pair + "&";
			} else {
				result += pair;
			}
		}
		
		return result;
	}
	
	public static String joinQueryPrepended(String[] strings, String ... strings2) {
		 // strings2 fills the front of the array and strings follows it, so {"b=2"} with "a=1"
		 // gives "a=1&b=2".
		 String[] result = new String[strings.length + strings2.length];
	        System.arraycopy(strings, 0, result, strings2.length, strings.length);
	        for(int i = 0; i < strings2.length; i++) {
	        	result[i] = strings2[i];
	        }
	    return UrlUtils.joinQuery(result);
	}
	
	public static String stripScheme(String baseUrl) {
		String result = baseUrl;
		
		if(baseUrl.equals("")) {
			return result;
		}
		
		if(baseUrl.startsWith("http://")) {
			result = baseUrl.substring("http://".length());
		} else if (baseUrl.startsWith("https://")) {
			result = baseUrl.substring("https://".length());
		}
		
		return result;
	}
	/**
	 * Cuts at the first colon, so "host:8080/path" becomes "host". An address that still carries
	 * its scheme would become "http", so strip the scheme first.
	 */
	public static String stripPort(String baseUrl) {
		String result = baseUrl;
		
		if(!baseUrl.contains(":")) {
			return result;
		} 
		else{
			result = baseUrl.substring(0, baseUrl.indexOf(":"));
		}
		
		return result;
	}
	// Checks whether the plain HTTP page of the host refers to its HTTPS address.
	public static boolean isHttpsReachable(String baseUrl) {
		boolean result = false;
		
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://" + baseUrl).openConnection();
			urlConnection.setRequestMethod("POST");			
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			BufferedReader responseReader = null;
			StringBuffer stringBuffer = new StringBuffer();
			try {
				urlConnection.connect();
				responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line = "";
				while ((line = responseReader.readLine()) != null) {
					stringBuffer.append(line);
				}
			} finally {
				// The nested finally disconnects even when closing the reader throws.
				try {
					if (responseReader != null) {
						responseReader.close();
					}
				} finally {
					urlConnection.disconnect();
				}
			}
			result = stringBuffer.toString().indexOf("https://" + baseUrl) >= 0;
		} catch (Exception e) {
		}		
		
		return result;
	}
}
