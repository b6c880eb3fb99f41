/*
 * Passes every write to the wrapped stream, then reports the running byte total to the listener.
 */
package com.welvozo.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
    private final ProgressListener listener;
    private long count;

    public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
        super(out);
        this.listener = listener;
        this.count = 0;
    }

    public void write(int b) throws IOException {
        out.write(b);
        count++;
        listener.onBytesWritten(count);
    }

    /**
     * Adds len bytes per call, so writes of 100 and then 50 report 100 and then 150.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
        listener.onBytesWritten(count);
    }
}
