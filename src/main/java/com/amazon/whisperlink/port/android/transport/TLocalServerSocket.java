package com.amazon.whisperlink.port.android.transport;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;

import org.apache.a.c.c;
import org.apache.a.c.f;

/**
 * Server transport over an Android LocalSocket named by the service string. Each accepted
 * connection is wrapped in a TLocalSocket with the same client timeout.
 */
public class TLocalServerSocket extends c{
	
	private static final String TAG = "TLocalServerSocket";

	private LocalServerSocket serverSocket_ = null;

	private int clientTimeout_ = 0;

	/**
	 * A null service throws NullPointerException. A bind failure throws f carrying the service
	 * name.
	 */
	public TLocalServerSocket(String service, int clientTimeout) throws f {

		Log.debug(TAG, "creating server socket");
		if (service == null) {
			throw new NullPointerException("service name cannot be null.");
		}
		this.clientTimeout_ = clientTimeout;
		try {
			serverSocket_ = new LocalServerSocket(service);
		} catch (IOException ioe) {
			serverSocket_ = null;
			ioe.printStackTrace();
			throw new f(
					"Could not create ServerSocket on '" + service + "'.");
		}
	}


	@Override
	protected TLocalSocket acceptImpl() throws f {
		if (serverSocket_ == null) {
			throw new f(1,
					"No underlying server socket.");
		}
		try {
			// Get the accepted socket from the server socket
			LocalSocket sock = serverSocket_.accept();

			// If the server socket was closed in the middle of this call,
			// then null is returned
			if (serverSocket_ == null) {
				sock.close();
				return null;
			}

			String service = serverSocket_.getLocalSocketAddress().getName();

			// Create TLocalSocket with the accepted socket and return
			TLocalSocket result = new TLocalSocket(service, sock,
					clientTimeout_);
			return result;
		} catch (IOException iox) {
			throw new f(iox);
		}
	}
	

	@Override
	public void listen() {
	}
	
	@Override
	public void close() {
		// serverSocket_ is cleared in finally even when closing fails, so a second close does
		// nothing.
		if (serverSocket_ != null) {
			try {
				LocalSocketAddress addr = serverSocket_
						.getLocalSocketAddress();

				// Connect a temporary socket to the server socket so that any
				// thread blocked in serverSocket_.accept() returns before the
				// server socket is closed.
				LocalSocket tempSocket = new LocalSocket();
				try {
					tempSocket.connect(addr);
				} catch (IOException iox) {
					Log.error(TAG, "Could not connect temporary socket.", iox);
				}
				tempSocket.close();

				if (serverSocket_ != null) {
					serverSocket_.close();
				} else {
					Log.error(TAG,
									"Server socket interrupted, server socket is null");
				}
			} catch (IOException iox) {
				Log.error(TAG, "Could not close server socket.",
								iox);
				return;
			} finally {
				serverSocket_ = null;
			}
		}

	}


	@Override
	public void interrupt() {
		// Closing is the only way used here to release a thread blocked in accept.
		this.close();
	}
}
