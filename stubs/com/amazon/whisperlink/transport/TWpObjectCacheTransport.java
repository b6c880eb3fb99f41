/* Stand-in for the missing WhisperLink core transport TWpObjectCacheTransport: the in-process transport (a caller in this process). */
package com.amazon.whisperlink.transport;

import org.apache.a.c.e;

public abstract class TWpObjectCacheTransport extends e {
}
