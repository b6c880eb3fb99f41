/*
 * NAS stand-in (outside code, not part of the app), command line: starts NasServer (HTTP) and
 * NasDiscovery (UDP) on loopback for a folder tree and a user list, until the process is stopped.
 *   --root DIR  --user NAME:PASSWORD[:SHARE=rw|ro|none,...] (repeatable)  [--port 8080]
 *   [--discovery-port 50128] [--reply-port 50127] [--model MODEL] [--build 51000] [--name NAME]
 */
package nasstub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Main {
	public static void main(String[] args) throws Exception {
		Path root = null;
		List<String> users = new ArrayList<>();
		int port = 8080;
		int discoveryPort = 50128;
		int replyPort = 50127;
		String model = "NAS-C2";
		int build = 51000;
		String name = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			switch (args[i]) {
				case "--root": root = Path.of(v); break;
				case "--user": users.add(v); break;
				case "--port": port = Integer.parseInt(v); break;
				case "--discovery-port": discoveryPort = Integer.parseInt(v); break;
				case "--reply-port": replyPort = Integer.parseInt(v); break;
				case "--model": model = v; break;
				case "--build": build = Integer.parseInt(v); break;
				case "--name": name = v; break;
				default: throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		if (root == null || !Files.isDirectory(root) || users.isEmpty()) {
			System.err.println("usage: nasstub.Main --root DIR --user NAME:PASSWORD[:SHARE=rw|ro|none,...] [--port 8080]"
					+ " [--discovery-port 50128] [--reply-port 50127] [--model MODEL] [--build 51000] [--name NAME]");
			System.exit(2);
		}
		NasServer nas = new NasServer(root, model, build);
		if (name != null) nas.name = name;
		for (String u : users) {
			String[] parts = u.split(":", 3);
			nas.addUser(parts[0], parts[1]);
			if (parts.length == 3) {
				for (String acl : parts[2].split(",")) {
					String[] kv = acl.split("=", 2);
					nas.setAccess(parts[0], kv[0], kv[1]);
				}
			}
		}
		int httpPort = nas.start(port);
		NasDiscovery discovery = new NasDiscovery(nas, discoveryPort, replyPort);
		discovery.start();
		System.out.println("NAS stand-in: http://127.0.0.1:" + httpPort + " serving " + nas.root + ", model " + model
				+ ", build " + build + ", MAC " + nas.mac + "; discovery on udp 127.0.0.1:" + discovery.getPort()
				+ ", replies to port " + replyPort);
		Thread.currentThread().join();
	}
}
