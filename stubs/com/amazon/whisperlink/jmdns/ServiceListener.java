/* Stand-in for WhisperLink's mDNS listener type: JmDNS's own (org.jmdns:jmdns). */
package com.amazon.whisperlink.jmdns;

public interface ServiceListener extends javax.jmdns.ServiceListener {
}
