package com.welvozo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * File stream that reports the length of the requested range as available bytes.
 */
class LimitedFileInputStream extends FileInputStream
	{
	
		final AssetFileServer owner;
	    final long limit;
	LimitedFileInputStream(AssetFileServer param,File aFile, long rangeLen) throws FileNotFoundException {
		super(aFile);
		owner = param;
		limit = rangeLen;
	}

	@Override
	public int available() {
		return (int) limit;
	}
	
}
