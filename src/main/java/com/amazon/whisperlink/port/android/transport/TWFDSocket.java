package com.amazon.whisperlink.port.android.transport;

import android.annotation.TargetApi;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import org.apache.a.c.d;
import org.apache.a.c.e;
import org.apache.a.c.f;

/**
 * TWFDSocket is a socket that can connect to remote Wifi Direct device.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TWFDSocket extends e {
	protected d socket;

	private int port;

	private final int connectTimeout;

	private int readTimeout;

	private String macAddress = null;

	private TWFDSocketFactory factory;

	private WifiDirectConnectionManager mManager;

	private TWFDSocketFactory$ConnListener connectionListener;

	private static final String TAG = "TWFDSocket";

	// wait a max of 20 seconds to connect to a remote device
	private static final int CONNECT_TIMEOUT = 20 * 1000;

	public TWFDSocket() {
		this.connectTimeout = 0;
	}

	public TWFDSocket(String macAddress, int port, TWFDSocketFactory factory,
			int connectTimeout, int readTimeout) {
		super();
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.macAddress = macAddress;
		this.factory = factory;
		// factory must be non-null. The connection manager is taken from it.
		this.mManager = factory.getCommunicationManager();
	}

	@Override
	public void close() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		tearDownSocket();
	}

	@Override
	public void flush() {
		if (socket != null) {
			socket.flush();
		}
	}

	@Override
	public boolean isOpen() {
		return socket != null && socket.isOpen();
	}

	@Override
	public void open() throws f {
		// For Wifi Direct sockets, we need to make sure it is connected to the
		// remote device.
		if (!mManager.isEnabled()) {
			throw new f("Wifi Direct is not enabled.");
		}

		// A new listener is used for each open. It is registered with the factory before
		// connecting so a connection event cannot be missed, and it is removed in tearDownSocket.
		connectionListener = new TWFDSocketFactory$ConnListener(macAddress, factory.mManager);
		factory.addConnectedListener(connectionListener);

		WifiP2pManager.Channel channel;
		WifiP2pManager manager;
		// Channel and manager are read together under the manager's lock so they form a matching
		// pair.
		synchronized (mManager) {
			channel = mManager.getChannel();
			manager = mManager.getManager();
		}

		// Already connected, so only the current connection info is requested instead of a new
		// connect.
		if (mManager.isConnected()) {
			Log.debug(TAG, "is connected already");
			// in case we are currently connected to the same node.
			manager.requestConnectionInfo(channel, connectionListener);
		} else {
			Log.debug(TAG, "not conencted, need to make a connection");
			// make a connection to the remote peer

			manager.connect(channel, WifiDirectConnectionManager.getConfig(macAddress),
					connectionListener);
		}

		// wait for connection to remote device
		long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
		// Waits up to 20 s for the Wi-Fi Direct link, separately from connectTimeout, which goes
		// to the socket. The deadline is rechecked after each wake-up. An interrupt is logged and
		// the wait continues.
		synchronized (connectionListener) {
			while (!connectionListener.isConnected()) {
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0) {
					break;
				}
				try {
					connectionListener.wait(remaining);
				} catch (InterruptedException e) {
					Log.error(TAG,
									"Interrupted waiting for connect", e);
				}
			}
		}

		if (!connectionListener.isConnected()) {
			// failed to make a connection to the remote peer
			throw new f("Failed to connect to remote Wifi Direct device!");
		} else {
			String targetIpAddr = connectionListener.getTargetIpAddr();
			Log.debug(TAG, "target Ip address to connect to="
					+ targetIpAddr);
			// With an empty address no socket is created and open fails.
			if (!StringUtil.isEmpty(targetIpAddr)) {
				socket = new d(targetIpAddr, port, connectTimeout,
						readTimeout);
			} else {
				throw new f("No target address for remote Wifi Direct device!");
			}
		}

		// since we already are connected to the remote Wifi Direct node, we can
		// open the socket
		if (socket != null) {
			socket.open();
		}
	}

	@Override
	public int read(byte[] buf, int off, int len) throws f {
		// Returns -1 when no socket was opened.
		int result = -1;
		if (socket != null) {
			result = socket.read(buf, off, len);
		}
		return result;
	}

	/**
	 * Only affects an existing socket. The stored readTimeout is not updated.
	 */
	public void setReadTimeout(int readTimeout) {
		if (socket != null) {
			socket.a(readTimeout);
		}
	}

	/**
	 * Removing the group ends the Wi-Fi Direct connection itself, not only this socket. The result
	 * is only logged.
	 */
	protected void tearDownSocket() {
		WifiP2pManager.Channel channel;
		WifiP2pManager manager;
		synchronized (mManager) {
			channel = mManager.getChannel();
			manager = mManager.getManager();
		}
		manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				Log.debug(TAG, "removing group failed");
			}

			@Override
			public void onSuccess() {
				Log.debug(TAG, "removing group success");
			}
		});

		if (connectionListener != null) {
			factory.removeConnectedListenner(connectionListener);
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		if (socket != null) {
			socket.write(buf, off, len);
		}
	}
}
