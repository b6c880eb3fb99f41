/* Stand-in for the missing WhisperLink core transport TWhisperLinkTransport: a transport between devices over a channel; the public keys are those of its TLS session. */
package com.amazon.whisperlink.transport;

import java.net.Socket;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import com.amazon.whisperlink.util.EncryptionUtil;

import org.apache.a.c.e;

public class TWhisperLinkTransport extends e {
	private final e inner;
	private final Socket socket;
	private final String channel;
	private String peerAppId;

	/** inner carries the bytes over socket (null when there is none), which came by channel. */
	public TWhisperLinkTransport(e inner, Socket socket, String channel) {
		this.inner = inner;
		this.socket = socket;
		this.channel = channel;
	}

	public String getChannel() { return channel; }

	public String getPeerAppId() { return peerAppId; }

	/** Base64 of our certificate's public key on the TLS session, or null. */
	public String getLocalPublicKey() {
		SSLSession session = session();
		return session == null ? null : key(session.getLocalCertificates());
	}

	public String getRemotePublicKey() {
		SSLSession session = session();
		try {
			return session == null ? null : key(session.getPeerCertificates());
		} catch (SSLPeerUnverifiedException e) {
			return null;
		}
	}

	private SSLSession session() {
		return socket instanceof SSLSocket ? ((SSLSocket) socket).getSession() : null;
	}

	private static String key(Certificate[] chain) {
		return chain == null || chain.length == 0 ? null : EncryptionUtil.base64Encode(chain[0].getPublicKey().getEncoded());
	}

	public boolean isOpen() { return inner.isOpen(); }
	public void open() { inner.open(); }
	public void close() { inner.close(); }
	public int read(byte[] buf, int off, int len) { return inner.read(buf, off, len); }
	public void write(byte[] buf, int off, int len) { inner.write(buf, off, len); }
	public void flush() { inner.flush(); }
}
