/* Stand-in for the missing WhisperLink core class WPServer: serves the platform's system services on a server transport; the service id comes in front of each method name. */
package com.amazon.whisperlink.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;

import org.apache.a.a.o;
import org.apache.a.c.c;
import org.apache.a.c.d;
import org.apache.a.c.e;
import org.apache.a.j;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolDecorator;

public class WPServer {
	private static final String TAG = "WPServer";
	private static final ThreadLocal<e> currentTransport = new ThreadLocal<e>();
	private final c serverTransport;
	private final String channel;
	private final Map<String, j> processors = new ConcurrentHashMap<String, j>();
	private volatile boolean running;

	public WPServer(c serverTransport, String channel) {
		this.serverTransport = serverTransport;
		this.channel = channel;
	}

	/** The transport of the call this thread serves, or null. */
	public static e getCurrentTransport() {
		return currentTransport.get();
	}

	/** Serves the service and lists it with the platform's registrar. */
	public void addService(DefaultSystemService service) {
		processors.put(service.getSystemServiceDescription().sid, service.createProcessor());
		PlatformCoreManager.getPlatform().getRegistrar().registerService(service.getSystemServiceDescription(), PlatformCoreManager.getPlatform().getAppId());
	}

	public void start() {
		running = true;
		serverTransport.listen();
		new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						final e client = serverTransport.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(client);
							}
						}, TAG + " connection").start();
					} catch (RuntimeException ex) {
						if (running) Log.error(TAG, "accept failed", ex);
					}
				}
			}
		}, TAG + " " + channel).start();
	}

	public void stop() {
		running = false;
		serverTransport.close();
	}

	void serve(e client) {
		e transport = client instanceof d ? new TWhisperLinkTransport(client, ((d) client).getSocket(), channel) : client;
		currentTransport.set(transport);
		TProtocol prot = new TBinaryProtocol(transport);
		try {
			while (true) {
				TMessage msg = prot.readMessageBegin();
				int sep = msg.name.indexOf(TMultiplexedProtocol.SEPARATOR);
				j processor = sep < 0 ? null : processors.get(msg.name.substring(0, sep));
				if (processor == null) {
					Log.error(TAG, "No service for call " + msg.name);
					break;
				}
				final TMessage call = new TMessage(msg.name.substring(sep + 1), msg.type, msg.seqid);
				TProtocol stored = new TProtocolDecorator(prot) {
					public TMessage readMessageBegin() {
						return call;
					}
				};
				processor.process(new o(stored), new o(prot));
			}
		} catch (TException ex) {
			Log.debug(TAG, "connection ended: " + ex);
		} catch (RuntimeException ex) {
			Log.debug(TAG, "connection ended: " + ex);
		} finally {
			currentTransport.remove();
			transport.close();
		}
	}
}
