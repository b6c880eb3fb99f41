// Stand-in for Connect SDK (not served by any registry): the description of a media item sent to a renderer.
package com.connectsdk.core;

public class MediaInfo
{
	private final String url;
	private final String mimeType;

	MediaInfo(String url, String mimeType)
	{
		this.url = url;
		this.mimeType = mimeType;
	}

	public String getUrl()
	{
		return url;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public static class Builder
	{
		private final String url;
		private final String mimeType;

		public Builder(String url, String mimeType)
		{
			this.url = url;
			this.mimeType = mimeType;
		}

		public MediaInfo build()
		{
			return new MediaInfo(url, mimeType);
		}
	}
}
