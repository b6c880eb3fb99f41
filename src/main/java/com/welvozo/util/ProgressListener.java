/*
 * Receives a byte count; CountingOutputStream passes its running total.
 */
package com.welvozo.util;

public interface ProgressListener {
    void onBytesWritten(long bytesWritten);
}
