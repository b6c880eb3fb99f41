/*
 * NAS stand-in (outside code, not part of the app): a small working NAS for runs and tests on this
 * machine. NasServer answers the app's HTTP requests over plain HTTP on loopback from a real folder
 * tree (each top-level folder is a share): the root page with the firmware build, login with the
 * authtok cookie, whoami, session expiry (302), logout, device info and the command CGI, share
 * permissions, the file browser with real effects on disk (move/copy run as a background job whose
 * status is polled), downloads and multipart uploads (MD5 checked when sent). The media lists and
 * the media files are NasMedia's. Only the JDK is used.
 */
package nasstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class NasServer {
	static final String CMD = "/cmd,/ck6fup6";
	static final String EXISTS_FOLDER = "A folder with that name already exists!";
	static final String EXISTS_FILE = "A file with that name already exists!";
	static final String DENIED = "Access denied.";
	static final String MISSING = "No such file or folder.";

	final Path root;
	final String model;
	final int build;
	String name = "nas-standin";
	String mac;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Map<String, String>> access = new HashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, Integer> pendingJobs = new HashMap<>();
	private final Map<String, String> jobErrors = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	final NasMedia media = new NasMedia(this);
	private HttpServer http;
	private ExecutorService workers;
	private ExecutorService jobs;

	static class Session {
		final String user;
		final long created;
		final long leaseMs;
		final long reauthMs;
		long lastUsed;

		Session(String user, long leaseMs, long reauthMs) {
			this.user = user;
			this.leaseMs = leaseMs;
			this.reauthMs = reauthMs;
			created = lastUsed = System.currentTimeMillis();
		}
	}

	/** model and build are what device info and the root page report; the MAC comes from the root path. */
	public NasServer(Path root, String model, int build) {
		this.root = root.toAbsolutePath().normalize();
		this.model = model;
		this.build = build;
		byte[] d = md5(this.root.toString().getBytes(StandardCharsets.UTF_8));
		// The MAC is built from an MD5 of the root path with 02 as its first byte, so the same
		// folder always gives the same address. A real device reports the hardware address of its
		// own network interface.
		mac = String.format("02:%02x:%02x:%02x:%02x:%02x", d[0], d[1], d[2], d[3], d[4]);
	}

	public void addUser(String user, String password) {
		passwords.put(user, password);
		access.put(user, new HashMap<>());
	}

	/** level: "rw" (the default for every share), "ro" or "none". */
	public void setAccess(String user, String share, String level) {
		access.get(user).put(share, level);
	}

	/** Serves on 127.0.0.1; port 0 takes any free port. Returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		workers = Executors.newCachedThreadPool();
		jobs = Executors.newSingleThreadExecutor();
		http.setExecutor(workers);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
		jobs.shutdownNow();
	}

	// ---- users, sessions, shares

	String level(String user, String share) {
		return access.get(user).getOrDefault(share, "rw");
	}

	boolean canRead(String user, String share) {
		return isShare(share) && !level(user, share).equals("none");
	}

	boolean canWrite(String user, String share) {
		return isShare(share) && level(user, share).equals("rw");
	}

	boolean isShare(String share) {
		return share != null && !share.isEmpty() && !share.startsWith(".") && share.indexOf('/') < 0
				&& Files.isDirectory(root.resolve(share));
	}

	List<String> shares() throws IOException {
		List<String> list = new ArrayList<>();
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(root)) {
			for (Path p : dir) {
				String n = p.getFileName().toString();
				if (isShare(n)) list.add(n);
			}
		}
		list.sort(String.CASE_INSENSITIVE_ORDER);
		return list;
	}

	/** A path inside a share: "", "/" and repeated slashes are accepted, ".." is not (null). */
	Path resolve(String share, String rel) {
		if (!isShare(share) || rel == null) return null;
		Path p = root.resolve(share);
		for (String part : rel.split("/")) {
			if (part.isEmpty() || part.equals(".")) continue;
			if (part.equals("..")) return null;
			p = p.resolve(part);
		}
		return p;
	}

	/** The session user for a valid token, touching its idle time; null for none or expired. */
	String sessionUser(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null) return null;
		long now = System.currentTimeMillis();
		if (now - s.lastUsed > s.leaseMs || now - s.created > s.reauthMs) {
			sessions.remove(token);
			return null;
		}
		s.lastUsed = now;
		return s.user;
	}

	static String cookieToken(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null) return null;
		for (String c : cookie.split(";")) {
			c = c.trim();
			if (c.startsWith("authtok=")) return c.substring("authtok=".length());
		}
		return null;
	}

	// ---- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/DMS,") || (path.startsWith("/adv,") && !path.startsWith("/adv,/cgi-bin/"))) {
				media.serveFile(ex, path);
				return;
			}
			if (path.equals("/") || path.isEmpty()) {
				drain(ex);
				rootPage(ex);
				return;
			}
			if (path.equals("/adv,/cgi-bin/file_upload-cgic") || path.equals("/desktop,/cgi-bin/file_upload-cgic")) {
				String user = sessionUser(cookieToken(ex));
				if (user == null) {
					drain(ex);
					redirect(ex);
				} else {
					upload(ex, user);
				}
				return;
			}
			Params p = new Params(ex);
			if (path.equals("/adv,/cgi-bin/weblogin.cgi")) {
				login(ex, p);
				return;
			}
			String user = sessionUser(cookieToken(ex));
			if (path.equals("/adv,/cgi-bin/setuser.cgi") || path.equals("/desktop,/cgi-bin/setuser.cgi")) {
				String token = cookieToken(ex);
				if (user != null && "logout".equals(p.get("perform"))) sessions.remove(token);
				redirect(ex);
				return;
			}
			if (user == null) {
				redirect(ex);
				return;
			}
			if (path.equals("/adv,/cgi-bin/file_download.cgi") || path.equals("/desktop,/cgi-bin/file_download.cgi")) {
				download(ex, user, p);
				return;
			}
			String reply = api(path, user, p);
			if (reply == null) {
				send(ex, 404, "text/plain", "Not found");
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** The JSON (or zysh) text of an authenticated command request; null for an unknown path. */
	private String api(String path, String user, Params p) throws IOException {
		if (path.startsWith(CMD + "/music_main/")) return media.music(path.substring((CMD + "/music_main/").length()), user, p);
		if (path.startsWith(CMD + "/video_main/")) return media.video(path.substring((CMD + "/video_main/").length()), user, p);
		if (path.startsWith(CMD + "/photo_main/")) return media.photo(path.substring((CMD + "/photo_main/").length()), user, p);
		boolean whoamiOk = p.get("whoami") == null || p.get("whoami").equals(user);
		switch (path) {
			case CMD + "/system_main/whoami":
				return json(obj("username", user));
			case CMD + "/system_main/show_sysinfo":
				return json(obj("system", obj("modelName", model, "serverName", name, "mac", List.of(mac),
						"firmwareVersion", String.valueOf(build))));
			case CMD + "/system_main/hostname":
				return json(obj("_hostname", name, "_model_name", model));
			case CMD + "/network_main/getInterfaceInfo":
				// The only interface reported is ge1, with the loopback address. A real device
				// reports the address it has on its network.
				return json(obj("interfaces", List.of(obj("interface", "ge1",
						"ipAddress", InetAddress.getLoopbackAddress().getHostAddress()))));
			case "/adv,/cgi-bin/zysh-cgi":
				return zysh(user, p);
			case CMD + "/share_cgi/cgi_is_valid_user_permission": {
				String uname = p.get("uname");
				boolean ok = whoamiOk && passwords.containsKey(uname)
						&& ("rw".equals(p.get("permission")) ? canWrite(uname, p.get("sname")) : canRead(uname, p.get("sname")));
				return json(obj("can_access", ok ? "y" : "n"));
			}
			case CMD + "/fileBrowser_main/browse":
				return browse(user, p, whoamiOk);
			case CMD + "/fileBrowser_main/create_folder":
				return json(obj("errmsg0", whoamiOk ? createFolder(user, p.get("share"), p.get("path")) : DENIED));
			case CMD + "/fileBrowser_main/non_job_queue_operation":
				return json(obj("errmsg0", nonJobQueue(user, p, whoamiOk)));
			case CMD + "/fileBrowser_main/rename":
				return json(obj("errmsg0", whoamiOk ? rename(user, p.get("share"), p.get("old_path"), p.get("new_path"),
						"file".equals(p.get("target_type"))) : DENIED));
			case CMD + "/fileBrowser_main/delete":
				return batchReply(p, whoamiOk ? delete(user, p) : List.of(DENIED));
			case CMD + "/fileBrowser_main/move_copy":
				return batchReply(p, whoamiOk ? moveCopy(user, p) : List.of(DENIED));
			case CMD + "/fileBrowser_main/mvcp_status":
				return mvcpStatus(user);
			default:
				return null;
		}
	}

	// ---- root page, login

	private void rootPage(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) host = InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
		String html = "<html><head><title>" + name + "</title></head><body><a href=\"http://" + host + "/r" + build
				+ ",/desktop,/login.html\">" + name + "</a></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html);
	}

	/** Success: the authtok cookie and errcode 0; wrong user or password: no cookie and errcode 1. */
	private void login(HttpExchange ex, Params p) throws IOException {
		String user = p.get("username");
		String password = p.get("password");
		if (user == null || password == null || !password.equals(passwords.get(user))) {
			send(ex, 200, "text/html; charset=utf-8", "{errcode:1}");
			return;
		}
		StringBuilder token = new StringBuilder();
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < 32; i++) token.append(chars.charAt(random.nextInt(chars.length())));
		sessions.put(token.toString(), new Session(user, minutes(p.get("lease_time")), minutes(p.get("reauth_time"))));
		ex.getResponseHeaders().add("Set-Cookie", "authtok=" + token + "; path=/");
		send(ex, 200, "text/html; charset=utf-8", "{errcode:0}");
	}

	private static long minutes(String value) {
		try {
			return Long.parseLong(value) * 60000L;
		} catch (NumberFormatException e) {
			return 20160L * 60000L;
		}
	}

	// ---- command CGI

	/** show interface ge1, and a share's per-user privileges; a c0-less listing request is a browse. */
	private String zysh(String user, Params p) throws IOException {
		String c0 = p.get("c0");
		if (c0 == null) return p.get("share") != null ? browse(user, p, p.get("whoami") == null || p.get("whoami").equals(user)) : null;
		if (c0.equals("show interface ge1")) {
			return "[{'zyshdata0':[{'_name':'ge1','_IP_address':'" + InetAddress.getLoopbackAddress().getHostAddress()
					+ "','_MAC_address':'" + mac + "'}]}]";
		}
		if (c0.startsWith("show interface ")) return "[{'zyshdata0':[]}]";
		String prefix = "configure terminal ip smb show share permission user \"";
		if (c0.startsWith(prefix) && c0.endsWith("\"")) {
			String share = c0.substring(prefix.length(), c0.length() - 1);
			StringBuilder sb = new StringBuilder("[{'zyshdata0':[");
			List<String> users = new ArrayList<>(passwords.keySet());
			users.sort(null);
			for (int i = 0; i < users.size(); i++) {
				String u = users.get(i);
				String priv = !isShare(share) || level(u, share).equals("none") ? "deny"
						: level(u, share).equals("rw") ? "full" : "read-only";
				sb.append(i == 0 ? "" : ",").append("{'_name':'").append(u.replace("'", "\\'"))
						.append("','_privilege':'").append(priv).append("'}");
			}
			return sb.append("]}]").toString();
		}
		return null;
	}

	// ---- file browser

	private String browse(String user, Params p, boolean whoamiOk) throws IOException {
		String share = p.get("share") == null ? "" : p.get("share");
		String rel = p.get("path") == null ? "" : p.get("path");
		List<Object> files = new ArrayList<>();
		String error = null;
		if (!whoamiOk) {
			error = DENIED;
		} else if (share.isEmpty()) {
			for (String s : shares()) {
				if (canRead(user, s)) files.add(obj("_file_type", "share", "_sharename", s, "_path", ""));
			}
		} else if (!canRead(user, share)) {
			error = DENIED;
		} else {
			Path dir = resolve(share, rel);
			if (dir == null || !Files.isDirectory(dir)) {
				error = MISSING;
			} else {
				String base = normalize(rel);
				for (Path f : children(dir)) files.add(entry(share, base, f));
			}
		}
		List<Object> page = page(files, p);
		Map<String, Object> reply = obj("total", files.size(), "files", page);
		if (error != null) reply.put("errmsg0", error);
		return json(reply);
	}

	/** Folders first, then files, each by name; dotfiles are left out. */
	static List<Path> children(Path dir) throws IOException {
		List<Path> list = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			for (Path f : ds) {
				if (!f.getFileName().toString().startsWith(".")) list.add(f);
			}
		}
		list.sort(Comparator.comparing((Path f) -> !Files.isDirectory(f))
				.thenComparing(f -> f.getFileName().toString(), String.CASE_INSENSITIVE_ORDER));
		return list;
	}

	private static Map<String, Object> entry(String share, String base, Path f) throws IOException {
		String n = f.getFileName().toString();
		boolean dir = Files.isDirectory(f);
		int dot = n.lastIndexOf('.');
		return obj("_file_type", dir ? "folder" : "text", "_sharename", share, "_file_name", n,
				"_path", base + "/" + n, "_date_modified", date(Files.getLastModifiedTime(f)),
				"_file_extension", dir || dot < 0 ? "" : n.substring(dot + 1), "_file_size", dir ? "0" : String.valueOf(Files.size(f)));
	}

	/** "/a//b/" and "a/b" give "/a/b"; the share root gives "". */
	static String normalize(String rel) {
		StringBuilder sb = new StringBuilder();
		for (String part : rel.split("/")) {
			if (!part.isEmpty() && !part.equals(".")) sb.append('/').append(part);
		}
		return sb.toString();
	}

	static String date(FileTime t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.toMillis()));
	}

	/** The entries from start, at most limit of them; all of them when start and limit are absent. */
	static List<Object> page(List<Object> all, Params p) {
		int start = p.getInt("start", 0);
		int limit = p.getInt("limit", Integer.MAX_VALUE);
		if (start >= all.size() || limit <= 0) return new ArrayList<>();
		return new ArrayList<>(all.subList(start, (int) Math.min(all.size(), (long) start + limit)));
	}

	private String createFolder(String user, String share, String rel) throws IOException {
		if (!canWrite(user, share)) return DENIED;
		Path dir = resolve(share, rel);
		if (dir == null || normalize(rel).isEmpty() || !Files.isDirectory(dir.getParent())) return MISSING;
		if (Files.isDirectory(dir)) return EXISTS_FOLDER;
		if (Files.exists(dir)) return EXISTS_FILE;
		Files.createDirectory(dir);
		return "OK";
	}

	private String rename(String user, String share, String oldRel, String newRel, boolean file) throws IOException {
		if (!canWrite(user, share)) return DENIED;
		Path from = resolve(share, oldRel);
		Path to = resolve(share, newRel);
		if (from == null || to == null || normalize(oldRel).isEmpty() || normalize(newRel).isEmpty() || !Files.exists(from)
				|| !Files.isDirectory(to.getParent()) || to.startsWith(from) && !to.equals(from)) return MISSING;
		if (to.equals(from)) return "OK";
		if (Files.exists(to)) return file ? EXISTS_FILE : EXISTS_FOLDER;
		Files.move(from, to);
		return "OK";
	}

	/** Folder operations of the desktop generation: "<message>:<code>", 1 = exists, 5 = not permitted. */
	private String nonJobQueue(String user, Params p, boolean whoamiOk) throws IOException {
		String share = p.get("share");
		String result;
		if (!whoamiOk) {
			result = DENIED;
		} else if ("create".equals(p.get("action"))) {
			result = createFolder(user, share, p.get("path"));
		} else if ("rename".equals(p.get("action"))) {
			result = rename(user, share, p.get("path"), p.get("target_path"), false);
		} else {
			result = "Unknown action.";
		}
		switch (result) {
			case "OK": return result;
			case EXISTS_FOLDER: case EXISTS_FILE: return result + ":1";
			case DENIED: return result + ":5";
			default: return result + ":2";
		}
	}

	private List<String> delete(String user, Params p) throws IOException {
		String share = p.get("sharename");
		List<String> results = new ArrayList<>();
		for (String[] kv : p.list) {
			if (!kv[0].equals("files") && !kv[0].equals("folders")) continue;
			Path f = resolve(share, kv[1]);
			if (!canWrite(user, share)) {
				results.add(DENIED);
			} else if (f == null || normalize(kv[1]).isEmpty() || !Files.exists(f)) {
				results.add(MISSING);
			} else {
				deleteTree(f);
				results.add("OK");
			}
		}
		return results;
	}

	static void deleteTree(Path f) throws IOException {
		if (Files.isDirectory(f)) {
			try (Stream<Path> s = Files.walk(f)) {
				Iterator<Path> it = s.sorted(Comparator.reverseOrder()).iterator();
				while (it.hasNext()) Files.delete(it.next());
			}
		} else {
			Files.deleteIfExists(f);
		}
	}

	/**
	 * Checks each item at once (one message each) and queues the valid ones as one background job
	 * that overwrites existing targets; mvcp_status reports it.
	 */
	private List<String> moveCopy(String user, Params p) throws IOException {
		boolean move = "mv".equals(p.get("action"));
		String srcShare = p.get("src_sharename");
		String dstShare = p.get("dst_sharename");
		Path dstDir = resolve(dstShare, p.get("dst_path"));
		List<String> results = new ArrayList<>();
		List<Path[]> work = new ArrayList<>();
		for (String[] kv : p.list) {
			if (!kv[0].equals("src_files") && !kv[0].equals("src_folders")) continue;
			Path src = resolve(srcShare, kv[1]);
			if (!canWrite(user, dstShare) || !(move ? canWrite(user, srcShare) : canRead(user, srcShare))) {
				results.add(DENIED);
			} else if (src == null || normalize(kv[1]).isEmpty() || !Files.exists(src) || dstDir == null || !Files.isDirectory(dstDir)) {
				results.add(MISSING);
			} else if (dstDir.startsWith(src)) {
				results.add("Cannot put a folder into itself.");
			} else if (!move && dstDir.equals(src.getParent())) {
				results.add(Files.isDirectory(src) ? EXISTS_FOLDER : EXISTS_FILE);
			} else {
				work.add(new Path[] { src, dstDir.resolve(src.getFileName().toString()) });
				results.add("OK");
			}
		}
		if (!work.isEmpty()) {
			synchronized (this) {
				pendingJobs.merge(user, 1, Integer::sum);
			}
			jobs.execute(() -> runMoveCopy(user, move, work));
		}
		return results;
	}

	private void runMoveCopy(String user, boolean move, List<Path[]> work) {
		String error = null;
		for (Path[] w : work) {
			try {
				if (w[1].equals(w[0])) continue;
				deleteTree(w[1]);
				if (move) {
					Files.move(w[0], w[1]);
				} else {
					copyTree(w[0], w[1]);
				}
			} catch (IOException e) {
				if (error == null) error = (move ? "move:" : "copy:") + w[0].getFileName() + " " + e.getClass().getSimpleName();
			}
		}
		synchronized (this) {
			pendingJobs.merge(user, -1, Integer::sum);
			if (error != null) jobErrors.put(user, error);
		}
	}

	static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			Iterator<Path> it = s.iterator();
			while (it.hasNext()) {
				Path f = it.next();
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** "mvcp" while the user's job runs, "processing" while another user's does, then an error once, else "ready". */
	private synchronized String mvcpStatus(String user) {
		int mine = pendingJobs.getOrDefault(user, 0);
		int all = 0;
		for (int n : pendingJobs.values()) all += n;
		String status = mine > 0 ? "mvcp" : all > 0 ? "processing" : jobErrors.containsKey(user) ? jobErrors.remove(user) : "ready";
		return json(obj("status", status, "result", List.of(obj("_Status", all > 0 ? "running" : "ready"))));
	}

	/** One errmsgI per item; a request with whoami gets one errmsg0 for the whole batch. */
	private static String batchReply(Params p, List<String> results) {
		Map<String, Object> reply = new LinkedHashMap<>();
		if (p.get("whoami") != null) {
			String first = "OK";
			for (String r : results) {
				if (!r.equals("OK")) {
					first = r;
					break;
				}
			}
			reply.put("errmsg0", first);
		} else {
			for (int i = 0; i < results.size(); i++) reply.put("errmsg" + i, results.get(i));
		}
		return json(reply);
	}

	// ---- download and upload

	private void download(HttpExchange ex, String user, Params p) throws IOException {
		String share = p.get("shareName");
		Path f = resolve(share, p.get("path"));
		if (!canRead(user, share)) {
			send(ex, 403, "text/plain", DENIED);
		} else if (f == null || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", MISSING);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
					+ java.net.URLEncoder.encode(f.getFileName().toString(), "UTF-8").replace("+", "%20"));
			ex.sendResponseHeaders(200, Files.size(f));
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f, out);
			}
		}
	}

	/**
	 * multipart/form-data with rformat, target_path ("/share/folder"), an optional md5sum and
	 * file_path. The file is streamed into a hidden part file, then moved over any file of that name.
	 */
	private void upload(HttpExchange ex, String user) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			drain(ex);
			send(ex, 400, "text/plain", "Not multipart");
			return;
		}
		String boundary = type.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
		Map<String, String> fields = new HashMap<>();
		Path part = null;
		String fileName = null;
		String md5 = null;
		try {
			Multipart mp = new Multipart(ex.getRequestBody(), boundary);
			Map<String, String> headers;
			while ((headers = mp.nextPart()) != null) {
				String disposition = headers.getOrDefault("content-disposition", "");
				String field = param(disposition, "name");
				String file = param(disposition, "filename");
				if (file != null) {
					part = root.resolve(".upload-" + Long.toHexString(random.nextLong()) + ".part");
					MessageDigest digest = MessageDigest.getInstance("MD5");
					try (OutputStream out = Files.newOutputStream(part)) {
						mp.copyBody(out, digest);
					}
					md5 = hex(digest.digest());
					String f = file.replace('\\', '/');
					fileName = f.substring(f.lastIndexOf('/') + 1);
				} else {
					ByteArrayOutputStream value = new ByteArrayOutputStream();
					mp.copyBody(value, null);
					fields.put(field, value.toString(StandardCharsets.UTF_8));
				}
			}
			String target = normalize(fields.getOrDefault("target_path", ""));
			String share = target.isEmpty() ? "" : target.substring(1).split("/")[0];
			Path dir = resolve(share, target.substring(Math.min(target.length(), share.length() + 1)));
			String msg;
			boolean ok = false;
			if (part == null || fileName.isEmpty() || fileName.equals("..") || fileName.equals(".")) {
				msg = "No file.";
			} else if (!canWrite(user, share)) {
				msg = DENIED;
			} else if (dir == null || !Files.isDirectory(dir)) {
				msg = MISSING;
			} else if (Files.isDirectory(dir.resolve(fileName))) {
				msg = EXISTS_FOLDER;
			} else {
				Files.move(part, dir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
				part = null;
				ok = true;
				msg = "File uploaded.";
			}
			Map<String, Object> reply = obj("success", ok, "msg", msg);
			if (fields.containsKey("md5sum")) reply.put("md5sum", String.valueOf(ok && fields.get("md5sum").equalsIgnoreCase(md5)));
			send(ex, 200, "text/html; charset=utf-8", json(reply));
		} catch (IOException | RuntimeException | java.security.NoSuchAlgorithmException e) {
			send(ex, 400, "text/plain", String.valueOf(e));
		} finally {
			if (part != null) Files.deleteIfExists(part);
		}
	}

	static String param(String header, String key) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				String v = piece.substring(key.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	/** Streams the parts of a multipart body: headers of each part, then its bytes up to the next delimiter. */
	static class Multipart {
		private final InputStream in;
		private final byte[] delimiter;
		private final byte[] buf = new byte[65536];
		private int pos;
		private int len;
		private boolean done;

		Multipart(InputStream in, String boundary) throws IOException {
			this.in = in;
			delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			// The body starts with the delimiter less its CRLF.
			for (int i = 2; i < delimiter.length; i++) {
				if (read() != delimiter[i]) throw new IOException("Bad multipart start");
			}
		}

		private int read() throws IOException {
			if (pos == len) {
				len = in.read(buf);
				pos = 0;
				if (len <= 0) {
					len = 0;
					return -1;
				}
			}
			return buf[pos++] & 0xff;
		}

		/** After a delimiter: "--" ends the body, CRLF starts a part whose headers are returned. */
		Map<String, String> nextPart() throws IOException {
			if (done) return null;
			int a = read();
			int b = read();
			if (a == '-' && b == '-') {
				done = true;
				return null;
			}
			Map<String, String> headers = new HashMap<>();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			while (true) {
				int c = read();
				if (c < 0) throw new IOException("Truncated multipart headers");
				if (c == '\n') {
					String text = line.toString(StandardCharsets.UTF_8).trim();
					line.reset();
					if (text.isEmpty()) return headers;
					int colon = text.indexOf(':');
					if (colon > 0) headers.put(text.substring(0, colon).trim().toLowerCase(), text.substring(colon + 1).trim());
				} else {
					line.write(c);
				}
			}
		}

		/**
		 * Copies the part's bytes up to the delimiter. The delimiter's first byte (CR) appears nowhere
		 * else in it, so a failed partial match only has to give back the matched bytes.
		 */
		void copyBody(OutputStream out, MessageDigest digest) throws IOException {
			byte[] chunk = new byte[65536];
			int n = 0;
			int matched = 0;
			while (true) {
				int c = read();
				if (c < 0) throw new IOException("Truncated multipart body");
				if (c == (delimiter[matched] & 0xff)) {
					matched++;
					if (matched == delimiter.length) break;
					continue;
				}
				for (int i = 0; i < matched; i++) {
					if (n == chunk.length) n = flush(out, digest, chunk, n);
					chunk[n++] = delimiter[i];
				}
				matched = 0;
				if (c == (delimiter[0] & 0xff)) {
					matched = 1;
					continue;
				}
				if (n == chunk.length) n = flush(out, digest, chunk, n);
				chunk[n++] = (byte) c;
			}
			flush(out, digest, chunk, n);
		}

		private static int flush(OutputStream out, MessageDigest digest, byte[] chunk, int n) throws IOException {
			out.write(chunk, 0, n);
			if (digest != null) digest.update(chunk, 0, n);
			return 0;
		}
	}

	// ---- request parameters and replies

	/** Query-string and form-body parameters in order, repeated keys kept, values URL-decoded. */
	static class Params {
		final List<String[]> list = new ArrayList<>();

		Params(HttpExchange ex) throws IOException {
			add(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			add(new String(body, StandardCharsets.ISO_8859_1));
		}

		private void add(String text) {
			if (text == null || text.isEmpty()) return;
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				list.add(new String[] { decode(k), decode(v) });
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				return s;
			}
		}

		String get(String key) {
			for (String[] kv : list) {
				if (kv[0].equals(key)) return kv[1];
			}
			return null;
		}

		int getInt(String key, int dflt) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (RuntimeException e) {
				return dflt;
			}
		}
	}

	static void drain(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
	}

	/** The answer to a missing or expired session: 302 to the root page. */
	static void redirect(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Location", "/");
		ex.sendResponseHeaders(302, -1);
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- JSON

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Compact JSON of maps, lists, strings, numbers, booleans and null. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object e : (List<?>) o) {
				if (!first) sb.append(',');
				first = false;
				write(sb, e);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			String s = o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
