// Stand-in for Connect SDK (not served by any registry): the description of a media item sent to a renderer.
package com.connectsdk.core;

public class MediaInfo
{
	private final String url;

	MediaInfo(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public static class Builder
	{
		private final String url;

		public Builder(String url, String mimeType)
		{
			this.url = url;
		}

		public MediaInfo build()
		{
			return new MediaInfo(url);
		}
	}
}
