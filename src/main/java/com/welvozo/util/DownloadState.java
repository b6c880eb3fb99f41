/*
 * Download states; the download tasks return the name() of SUCCESS or FAILED as their result
 * string.
 */
package com.welvozo.util;

public enum DownloadState
{
  DOWNLOADING, PENDING, SUCCESS, FAILED;
}
