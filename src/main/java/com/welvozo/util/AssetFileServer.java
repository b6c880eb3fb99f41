/*
 * Serves a file from local storage over HTTP and supports a single byte range. serve turns the
 * request URI into a file path and passes it to serveFile. serveFile reads the "range" header,
 * chooses a full 200 or a partial 206 response, and opens the file stream that the response body
 * reads from. createStreamResponse adds "Accept-Ranges: bytes" to every response built here.
 * serveFile then adds the length, range and ETag headers.
 */
package com.welvozo.util;

import android.content.res.AssetManager;

import com.welvozo.nas.GlobalStateApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class AssetFileServer extends BaseHttpServer
{
    public AssetManager assetManager;
    
    public AssetFileServer(GlobalStateApplication application)
        {
            super(application);
        }

	
    private HttpResponse createStreamResponse(HttpStatus status, String mimeType ,InputStream message) {
		HttpResponse response = new HttpResponse(status, mimeType, message);
		response.addHeader("Accept-Ranges", "bytes");
		return response;
    }
    
    // Serves the file, honouring a "bytes=start-end" range header with a partial response.
    private HttpResponse serveFile(String qParameters, Map headers, File file, String mime) {
    	HttpResponse response;
    	String eTag;
		try {
			long startFrom = 0;
			long endAt = -1;
			long fileLen = 0;
			long partialLength = 0;
			// The header map is looked up with the lowercase key "range".
			String rangeHeader = (String) headers.get("range");
			if(rangeHeader != null) {
				if (rangeHeader.startsWith("bytes=")) {
					rangeHeader = rangeHeader.substring("bytes=".length());
					int minus = rangeHeader.indexOf('-');
					try {
							// "bytes=100-" sets startFrom to 100, then fails to parse the empty
							// end, so endAt stays at -1 and later becomes the last byte.
							// "bytes=-500" has its minus at index 0, so neither bound is parsed
							// and the range starts at 0.
							if ( minus > 0) {
								startFrom = Long.parseLong(rangeHeader.substring(0, minus));
								endAt = Long.parseLong(rangeHeader.substring(minus + 1));
							}
						}
						catch (NumberFormatException ignored) {
						}
						
					}	
				}
			
		fileLen = file.length();
		// Any range header takes this branch, even one with another unit. For example,
		// "bytes=100-199" on a 1000-byte file gives partialLength 100 and "Content-Range: bytes
		// 100-199/1000".
		if (rangeHeader != null && startFrom >= 0) {
					// A start at or beyond the end of the file returns null instead of a response.
					if (startFrom >= fileLen) {
						return null;
					} else {
						if (endAt < 0 || endAt >= fileLen) {
							endAt = fileLen - 1;
						}
					partialLength = endAt - startFrom + 1;
					if (partialLength < 0) {
						partialLength = 0;
					}
					// The stream reports partialLength as its available byte count, and skip then
					// positions it at startFrom.
					FileInputStream fis = new LimitedFileInputStream(this,file, partialLength);
					fis.skip(startFrom);
					response = createStreamResponse(HttpStatus.PARTIAL_CONTENT,mime, fis);	
				}					
			} else {
				FileInputStream fis = new FileInputStream(file);		
				response = createStreamResponse(HttpStatus.OK, mime, fis);		
			}
			// The ETag changes whenever the file's absolute path, modification time or length
			// changes.
			eTag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());
			if (rangeHeader == null) {				
				response.addHeader("Content-Length", "" + fileLen);
				response.addHeader("ETag", eTag);
			} else {
				response.addHeader("Content-Length", "" + partialLength);
				response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
				response.addHeader("ETag", eTag);
			}
			return response;
		} 
		catch (IOException ioe) {
			System.out.println(ioe.toString());
		}
		return null;
	}
    
    @Override
	public HttpResponse serve(String uri, HttpRequest request, Map header, Map parms, Map files) {
    	HttpResponse resp = null;
		// Drops the first character of the URI, normally its leading slash, to form the path.
		File tmpfile = new File (uri.substring(1));		
		resp = serveFile(uri, header, tmpfile , "image/jpeg");		
		return resp;
	}


	
}
