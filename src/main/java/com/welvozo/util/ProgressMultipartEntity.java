/*
 * A multipart HTTP entity that can report upload progress. writeTo sends the whole body through a
 * CountingOutputStream built with the given ProgressListener, so every byte written passes through
 * that wrapper.
 */
package com.welvozo.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener progressListener;

	public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener progressListener) {
		super(mode, boundary, charset);
		this.progressListener = progressListener;

	}

	@Override
	public void writeTo(OutputStream out) throws IOException {

		super.writeTo(new CountingOutputStream(out, progressListener));
	}
}
