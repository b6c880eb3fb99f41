/*
 * Media kinds; their name() strings travel as type parameters, and FILE changes how titles are
 * recorded.
 */
package com.welvozo.util;

public enum MediaType2
{
  MUSIC, PHOTO, VIDEO, FILE;
}
