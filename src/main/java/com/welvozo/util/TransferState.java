/*
 * Declares getters for session id, message and total bytes, plus a sent-bytes setter.
 */
package com.welvozo.util;

public interface TransferState {
    String getSessionId();

    void setBytesSent(long bytesSent);

    String getMessage();

    long getTotalBytes();
}
