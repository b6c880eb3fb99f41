package com.amazon.whisperlink.port.android.transport;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.util.Log;

import java.io.IOException;

import org.apache.a.c.a_2;
import org.apache.a.c.f;

/**
 * Client-side or accepted-side transport over LocalSocket. Reads and writes wait in 500 ms slices
 * and retry on the IOException message "Try again".
 */
public class TLocalSocket extends a_2 {

	private final static String TAG = "TLocalSocket";

	/** Default timeout block */
	public static final int DEFAULT_TIMEOUT_BLOCK = 500;

	private static final int RECEIVE_BUFFER_SIZE = 65536;

	private static final int SEND_BUFFER_SIZE = 65536;

	protected LocalSocket socket_;

	/** is a client trying to connection */
	protected boolean isClient = false;

	/** Number of retries for reads and writes that would block */
	protected int numReads = 0;

	/** Socket is currently open */
	private volatile boolean open;

	/** Server Socket endpoint */
	protected String service;

	public TLocalSocket(String service, int timeout) throws f {
		this(service, new LocalSocket(), timeout, true);
	}

	public TLocalSocket(String service, LocalSocket socket, int timeout)
			throws f {
		this(service, socket, timeout, false);
	}

	public TLocalSocket(String service, LocalSocket socket, int timeout,
			boolean isClient) throws f {
		this.socket_ = socket;
		// Example: a timeout of 2000 gives 4 retries. Any timeout below 500 gives 0, which read
		// and write treat as unlimited retries.
		this.numReads = timeout / DEFAULT_TIMEOUT_BLOCK;
		this.service = service;

		/**
		 * if we are a client we need to call the connect() to initialize the
		 * socket this is done in open() method
		 */
		this.isClient = isClient;
		// An accepted socket is already connected, so its streams are fetched now. A client socket
		// gets them in open() after connect.
		if (!isClient) {
			init();
			open = true;
		} else {
			open = false;
		}
	}

	/**
	 * Initializes the socket object
	 * 
	 * @throws f if the socket streams cannot be obtained
	 */
	private void init() throws f {
		try {

			// With this timeout, each blocking read or write waits at most 500 ms before the retry
			// loop counts it.
			socket_.setSoTimeout(DEFAULT_TIMEOUT_BLOCK);
			socket_.setSendBufferSize(SEND_BUFFER_SIZE);
			socket_.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
		} catch (IOException iox) {
			// A configuration failure is only logged. A failure to get the streams closes the
			// socket and throws.
			Log.warning(TAG, "Could not configure socket.",
							iox);
		}
		try {

			inputStream_ = socket_
					.getInputStream();

			outputStream_ = socket_
					.getOutputStream();

		} catch (IOException iox) {
			close();
			throw new f(1, iox);
		}
	}

	@Override
	public void close() {
		// Cleared before flushing, so isOpen reports false during teardown.
		open = false;
		try {
			if (outputStream_ != null) {
				flush();
			}
		} catch (f e) {
			Log.warning(TAG,
							"Failed to flush stream", e);
		}
		super.close();
		if (socket_ != null) {
			try { // Close the socket object
				socket_.close();
			} catch (IOException iox) {
				Log.warning(TAG,
								"Could not close socket.", iox);
			}
		}
	}

	@Override
	public String getPeerAppId() {
		String appname = null;
		try {
			AndroidApplicationContext context = (AndroidApplicationContext)PlatformManager.getPlatformManager()
					.getFeature(AndroidApplicationContext.class);

			String[] packages = context.getAndroidContext().getPackageManager()
					.getPackagesForUid(socket_.getPeerCredentials().getUid());
			if (packages != null && packages.length > 0) {
				appname = packages[0];
			} else {
				Log.error(TAG,
								"Unable to get peer package name on LocalSocket");
			}
		} catch (Exception e) {
			Log.error(TAG,
							"Unable to get peer credentials or name for uid on LocalSocket",
							e);
		}

		return appname;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void open() throws f {
		// This method will block until a connection attempt is accepted

		if (open) {
			throw new f(2,
					"Socket already connected.");
		}
		try {
			LocalSocketAddress socketAddress = new LocalSocketAddress(
					service);
			socket_.connect(socketAddress);
			open = socket_.isConnected();

			if (!open) {
				this.close();
				throw new f(1,
						"Unable to connect to client socket");
			}

			// The streams only exist after connect, so init must follow it.
			init();
		} catch (IOException e) {
			this.close();
			throw new f(1, e);
		}
	}

	@Override
	public int read(byte[] buf, int off, int len) throws f {
		if (inputStream_ == null) {
			if (open) {
				throw new f(1,
						"Cannot read from null inputStream");
			} else {
				throw new f(4,
						"Socket was closed already");
			}
		}
		int retries = 0;
		int numBytes = 0;
		while (true) {
			/**
			 * retries could be 0 if the number of reads are unbounded.
			 * Otherwise, retry the specified number of times.
			 */
			try {
				if ((numBytes = inputStream_.read(buf, off, len)) < 0) {
					throw new f(4);
				}
				return numBytes;
			} catch (IOException e) {
				// With numReads 4 this makes 5 attempts in total, about 2.5 s of blocking, before
				// f(4) is thrown.
				if ((numReads == 0 || retries < numReads)
						&& e.getMessage().trim().equals("Try again")) {
					retries++;
					continue;
				} else {
					Log.debug(TAG, "EOF reached after reading "
							+ numReads + " times.");
					throw new f(4,
							e.getMessage(), e);
				}
			} catch (NullPointerException e) {
				Log.error(TAG,
								"TLocalSocket is closed, and input stream is null");
				throw new f(4);
			}
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		try {
			if (outputStream_ == null) {
				throw new f(1,
						"Cannot write to null outputStream");
			}

			int retries = 0;
			while (true) {
				/**
				 * retries could be 0 if the number of reads are unbounded.
				 * Otherwise, retry the specified number of times.
				 */
				try {
					outputStream_.write(buf, off, len);
					break;
				} catch (IOException e) {
					if ((numReads == 0 || retries < numReads)
							&& e.getMessage().equals("Try again")) {
						retries++;
						continue;
					} else {
						throw new f(1, e);
					}
				} catch (NullPointerException e) {
					Log.error(TAG,
									"TLocalSocket is closed, and output stream is null");
					throw new f(1);
				}
			}
		} catch (Throwable t) {
			// Pass the transport exception on unchanged, as this method declares none
			throw rethrowUnchecked(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
