/*
 * NAS stand-in (outside code, not part of the app), media part: builds the music, video and photo
 * lists the app asks for by scanning the shares the session user may read, by file extension (the
 * app's own audio, video and image lists), with paging and search; reads ID3 tags and MP3/WAV
 * durations for music and EXIF for photos; serves the media files (/DMS, and the /adv, video
 * thumbnails) with Range support and the authtok in the query.
 */
package nasstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import static nasstub.NasServer.json;
import static nasstub.NasServer.obj;

class NasMedia {
	static final List<String> AUDIO = List.of("lpcm", "mp3", "wma", "m4a", "m4b", "wav", "ogg", "flac", "aac", "mp2",
			"ac3", "mpa", "aif", "asf");
	static final List<String> VIDEO = List.of("wmv", "mpeg2", "mp1", "mpg", "spts", "mp4", "avi", "vob", "divx", "3gp",
			"vdr", "mpe", "dvr-ms", "xvid", "m1v", "m4v", "mov", "mpv", "mkv", "flv", "mts");
	static final List<String> IMAGE = List.of("jpg", "png", "tif", "tiff", "bmp", "gif");
	private static final String[] EXIF_KEYS = { "Make", "Model", "DateTimeOriginal", "ExposureTime", "FNumber",
			"ExposureProgram", "ISOSpeedRatings", "longitude", "latitude", "ExposureBiasValue", "LightSource", "Flash",
			"FocalLength", "ExifImageWidth", "ExifImageHeight", "ImageWidth", "ImageLength", "Orientation" };

	private final NasServer nas;
	private final Map<String, Item> cache = new ConcurrentHashMap<>();

	NasMedia(NasServer nas) {
		this.nas = nas;
	}

	/** A media file; dir is its folder's key: the share name plus the folder path ("Music/a/b"). */
	static class Item {
		String share;
		String rel;
		String dir;
		Path file;
		long size;
		String title;
		String artist = "";
		String album = "";
		String duration = "";
		String date;

		String id() {
			return "i" + hash(share + rel);
		}

		String url() {
			return "/DMS," + encodePath("/" + share + rel);
		}
	}

	// ---- scanning

	/** Every file of the given kind in the shares the user may read, hidden files left out. */
	private List<Item> scan(String user, List<String> kind) throws IOException {
		List<Item> items = new ArrayList<>();
		for (String share : nas.shares()) {
			if (!nas.canRead(user, share)) continue;
			Path top = nas.root.resolve(share);
			try (Stream<Path> s = Files.walk(top)) {
				for (Path f : (Iterable<Path>) s::iterator) {
					String rel = NasServer.normalize(top.relativize(f).toString().replace('\\', '/'));
					if (rel.contains("/.") || !Files.isRegularFile(f) || !kind.contains(extension(f))) continue;
					items.add(item(share, rel, f));
				}
			}
		}
		return items;
	}

	/** Tags, durations and dates are read once per file version. */
	private Item item(String share, String rel, Path f) throws IOException {
		long size = Files.size(f);
		FileTime mtime = Files.getLastModifiedTime(f);
		String key = f + "|" + size + "|" + mtime.toMillis();
		Item cached = cache.get(key);
		if (cached != null) return cached;
		Item it = new Item();
		it.share = share;
		it.rel = rel;
		it.dir = share + rel.substring(0, rel.lastIndexOf('/'));
		it.file = f;
		it.size = size;
		String name = f.getFileName().toString();
		it.title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		it.date = NasServer.date(mtime);
		String ext = extension(f);
		if (AUDIO.contains(ext)) {
			readTags(it);
			it.duration = duration(f, ext, size);
		} else if (IMAGE.contains(ext)) {
			String taken = exif(f).get("DateTimeOriginal");
			if (taken != null && taken.matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
				it.date = taken.substring(0, 10).replace(':', '-') + taken.substring(10);
			}
		}
		cache.put(key, it);
		return it;
	}

	static String extension(Path f) {
		String n = f.getFileName().toString();
		int dot = n.lastIndexOf('.');
		return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	static String hash(String s) {
		return NasServer.hex(NasServer.md5(s.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
	}

	static String encodePath(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.isEmpty()) continue;
			sb.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return sb.toString();
	}

	/** The folders that hold items (at any depth): each folder key with its subfolder keys and items. */
	static class Tree {
		final TreeMap<String, TreeSet<String>> subdirs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, List<Item>> files = new HashMap<>();
		final TreeSet<String> tops = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

		Tree(List<Item> items) {
			for (Item it : items) {
				files.computeIfAbsent(it.dir, k -> new ArrayList<>()).add(it);
				String child = it.dir;
				subdirs.computeIfAbsent(child, k -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
				while (child.indexOf('/') > 0) {
					String parent = child.substring(0, child.lastIndexOf('/'));
					subdirs.computeIfAbsent(parent, k -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).add(child);
					child = parent;
				}
				tops.add(child);
			}
		}

		String keyOf(String id) {
			for (String k : subdirs.keySet()) {
				if (("c" + hash(k)).equals(id)) return k;
			}
			return null;
		}

		int childCount(String key) {
			return subdirs.get(key).size() + files.getOrDefault(key, List.of()).size();
		}

		List<Item> filesOf(String key) {
			List<Item> list = new ArrayList<>(files.getOrDefault(key, List.of()));
			list.sort(Comparator.comparing((Item i) -> i.title, String.CASE_INSENSITIVE_ORDER));
			return list;
		}

		Item firstUnder(String key) {
			for (Map.Entry<String, List<Item>> e : files.entrySet()) {
				if (e.getKey().equals(key) || e.getKey().startsWith(key + "/")) return e.getValue().get(0);
			}
			return null;
		}
	}

	static String title(String key) {
		return key.substring(key.lastIndexOf('/') + 1);
	}

	private static String envelope(String arrayKey, List<Object> all, NasServer.Params p) {
		return json(obj("total", all.size(), arrayKey, NasServer.page(all, p)));
	}

	private static List<Item> search(List<Item> items, String keyword, boolean music) {
		String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
		List<Item> found = new ArrayList<>();
		for (Item it : items) {
			String text = it.title + "\n" + it.file.getFileName() + (music ? "\n" + it.artist + "\n" + it.album : "");
			if (text.toLowerCase(Locale.ROOT).contains(k)) found.add(it);
		}
		found.sort(Comparator.comparing((Item i) -> i.title, String.CASE_INSENSITIVE_ORDER));
		return found;
	}

	// ---- music

	String music(String action, String user, NasServer.Params p) throws IOException {
		List<Item> items = scan(user, AUDIO);
		Tree tree = new Tree(items);
		List<Object> out = new ArrayList<>();
		switch (action) {
			case "allsong_view":
				for (Item it : search(items, "", true)) out.add(song(it));
				break;
			case "search":
				for (Item it : search(items, p.get("keyword"), true)) out.add(song(it));
				break;
			case "parent_artist_view":
				for (Map.Entry<String, List<Item>> e : artists(items).entrySet()) {
					out.add(obj("objType", "container", "title", e.getKey(), "property_id", "a" + hash(e.getKey()),
							"property_childCount", String.valueOf(e.getValue().size())));
				}
				break;
			case "parent_folder_view":
				for (String k : tree.tops) out.add(musicFolder(tree, k));
				break;
			case "direct_folder_view": {
				String id = p.get("itemid") == null ? "" : p.get("itemid");
				for (Map.Entry<String, List<Item>> e : artists(items).entrySet()) {
					if (id.equals("a" + hash(e.getKey()))) {
						for (Item it : e.getValue()) out.add(song(it));
					}
				}
				String key = tree.keyOf(id);
				if (key != null) {
					for (String sub : tree.subdirs.get(key)) out.add(musicFolder(tree, sub));
					for (Item it : tree.filesOf(key)) out.add(song(it));
				}
				break;
			}
			default:
				return null;
		}
		return envelope("musicAlbums", out, p);
	}

	private static TreeMap<String, List<Item>> artists(List<Item> items) {
		TreeMap<String, List<Item>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Item it : search(items, "", true)) {
			map.computeIfAbsent(it.artist.isEmpty() ? "Unknown" : it.artist, k -> new ArrayList<>()).add(it);
		}
		return map;
	}

	private static Map<String, Object> musicFolder(Tree tree, String key) {
		return obj("objType", "container", "title", title(key), "property_id", "c" + hash(key),
				"property_childCount", String.valueOf(tree.childCount(key)));
	}

	/** A cover.jpg/folder.jpg (or .png) beside the song is its album art. */
	private Map<String, Object> song(Item it) throws IOException {
		String art = null;
		for (Path f : NasServer.children(it.file.getParent())) {
			String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
			if (n.matches("(cover|folder)\\.(jpg|png)")) {
				art = "/DMS," + encodePath("/" + it.share + it.rel.substring(0, it.rel.lastIndexOf('/')) + "/" + f.getFileName());
				break;
			}
		}
		return obj("objType", "item", "title", it.title, "artist", it.artist.isEmpty() ? "Unknown" : it.artist,
				"album", it.album, "property_id", it.id(), "res_resURL", it.url(), "res_duration", it.duration,
				"res_size", String.valueOf(it.size), "albumArtURI", art);
	}

	// ---- video

	String video(String action, String user, NasServer.Params p) throws IOException {
		List<Item> items = scan(user, VIDEO);
		Tree tree = new Tree(items);
		List<Object> out = new ArrayList<>();
		switch (action) {
			case "allvideo_view":
				for (Item it : search(items, "", false)) out.add(videoItem(it));
				break;
			case "search":
				for (Item it : search(items, p.get("keyword"), false)) out.add(videoItem(it));
				break;
			case "parent_folder_view":
				for (String k : tree.tops) out.add(videoFolder(tree, k));
				break;
			case "direct_folder_view": {
				String key = tree.keyOf(p.get("itemid"));
				if (key != null) {
					for (String sub : tree.subdirs.get(key)) out.add(videoFolder(tree, sub));
					for (Item it : tree.filesOf(key)) out.add(videoItem(it));
				}
				break;
			}
			default:
				return null;
		}
		return envelope("video", out, p);
	}

	private static Map<String, Object> videoFolder(Tree tree, String key) {
		return obj("objType", "container", "title", title(key), "property_id", "c" + hash(key), "res_resURL", "",
				"res_size", "", "property_childCount", String.valueOf(tree.childCount(key)));
	}

	/** An image of the same base name beside the video is its thumbnail, served under /adv,. */
	private static Map<String, Object> videoItem(Item it) {
		String thumb = null;
		for (String ext : new String[] { "jpg", "png" }) {
			String name = it.title + "." + ext;
			if (Files.isRegularFile(it.file.resolveSibling(name))) {
				thumb = "/adv,/thumbnail" + encodePath("/" + it.share + it.rel.substring(0, it.rel.lastIndexOf('/')) + "/" + name);
				break;
			}
		}
		return obj("objType", "item", "title", it.title, "property_id", it.id(), "res_resURL", it.url(),
				"res_size", String.valueOf(it.size), "albumArtURI", thumb);
	}

	// ---- photos

	String photo(String action, String user, NasServer.Params p) throws IOException {
		List<Item> items = scan(user, IMAGE);
		items.sort(Comparator.comparing((Item i) -> i.date).reversed());
		Tree tree = new Tree(items);
		List<Object> out = new ArrayList<>();
		String id = p.get("itemid") == null ? "" : p.get("itemid");
		switch (action) {
			case "allphoto_view":
				for (Item it : items) out.add(photoItem(it));
				break;
			case "search":
				for (Item it : search(items, p.get("keyword"), false)) out.add(photoItem(it));
				break;
			case "parent_year_view":
			case "direct_date_view": {
				// Years ("y2024") hold months ("m2024-05"), which hold photos, newest first.
				TreeMap<String, Integer> groups = new TreeMap<>(Comparator.reverseOrder());
				for (Item it : items) {
					if (action.equals("parent_year_view")) {
						groups.merge(it.date.substring(0, 4), 1, Integer::sum);
					} else if (id.startsWith("y") && it.date.startsWith(id.substring(1))) {
						groups.merge(it.date.substring(0, 7), 1, Integer::sum);
					} else if (id.startsWith("m") && it.date.startsWith(id.substring(1))) {
						out.add(photoItem(it));
					}
				}
				for (Map.Entry<String, Integer> g : groups.entrySet()) {
					out.add(obj("objType", "container", "title", g.getKey(),
							"property_id", (g.getKey().length() == 4 ? "y" : "m") + g.getKey(),
							"property_childCount", String.valueOf(g.getValue())));
				}
				break;
			}
			case "parent_folder_view":
				for (String k : tree.tops) out.add(photoFolder(tree, k));
				break;
			case "direct_folder_view": {
				String key = tree.keyOf(id);
				if (key != null) {
					for (String sub : tree.subdirs.get(key)) out.add(photoFolder(tree, sub));
					for (Item it : tree.filesOf(key)) out.add(photoItem(it));
				}
				break;
			}
			case "exif_info":
				return exifInfo(user, p.get("filename"));
			default:
				return null;
		}
		return envelope("photo", out, p);
	}

	private static Map<String, Object> photoFolder(Tree tree, String key) {
		Item first = tree.firstUnder(key);
		return obj("objType", "container", "title", title(key), "property_id", "c" + hash(key), "res_photoURI", "",
				"res_thumbnail", first.url(), "date", first.date, "filename", "/" + key, "res_size", "0",
				"property_childCount", String.valueOf(tree.childCount(key)));
	}

	/** filename is the photo's path with its share ("/Photos/2024/a.jpg"), the key of exif_info. */
	private static Map<String, Object> photoItem(Item it) {
		return obj("objType", "item", "title", it.title, "property_id", it.id(), "res_photoURI", it.url(),
				"res_thumbnail", it.url(), "date", it.date, "filename", "/" + it.share + it.rel,
				"res_size", String.valueOf(it.size));
	}

	/** Every key in the order the app's reader needs, values free of its separators. */
	private String exifInfo(String user, String filename) throws IOException {
		String rel = NasServer.normalize(filename == null ? "" : filename);
		String share = rel.isEmpty() ? "" : rel.substring(1).split("/")[0];
		Path f = nas.canRead(user, share) ? nas.resolve(share, rel.substring(share.length() + 1)) : null;
		if (f == null || !Files.isRegularFile(f)) return json(obj("errmsg0", NasServer.MISSING));
		Map<String, String> exif = exif(f);
		exif.putIfAbsent("DateTimeOriginal", item(share, rel.substring(share.length() + 1), f).date.replace('-', ':'));
		exif.putIfAbsent("Orientation", "1");
		Map<String, Object> reply = new java.util.LinkedHashMap<>();
		for (String k : EXIF_KEYS) {
			String v = exif.getOrDefault(k, "");
			reply.put(k, k.equals("DateTimeOriginal") ? v.replaceAll("[,'\"{}\n]", " ") : v.replaceAll("[,:'\"{}\n]", " ").trim());
		}
		return json(reply);
	}

	// ---- serving media files

	/** GET/HEAD of /DMS,<share path> and /adv,/thumbnail<share path>, ?authtok=<token>, with Range. */
	void serveFile(HttpExchange ex, String rawPath) throws IOException {
		NasServer.drain(ex);
		String query = ex.getRequestURI().getRawQuery();
		String token = null;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("authtok=")) token = pair.substring("authtok=".length());
		}
		String user = nas.sessionUser(token);
		if (user == null) {
			NasServer.send(ex, 401, "text/plain", "Unauthorized");
			return;
		}
		String rest = rawPath.startsWith("/DMS,") ? rawPath.substring(5)
				: rawPath.startsWith("/adv,/thumbnail/") ? rawPath.substring("/adv,/thumbnail".length()) : "";
		List<String> parts = new ArrayList<>();
		for (String s : rest.split("/")) {
			if (!s.isEmpty()) parts.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
		}
		String share = parts.isEmpty() ? "" : parts.remove(0);
		Path f = nas.canRead(user, share) ? nas.resolve(share, String.join("/", parts)) : null;
		String ext = f == null ? "" : extension(f);
		if (f == null || !Files.isRegularFile(f) || !(AUDIO.contains(ext) || VIDEO.contains(ext) || IMAGE.contains(ext))) {
			NasServer.send(ex, 404, "text/plain", NasServer.MISSING);
			return;
		}
		long size = Files.size(f);
		long from = 0;
		long to = size - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] r = range.substring(6).trim().split("-", -1);
			try {
				if (r[0].isEmpty()) {
					from = Math.max(0, size - Long.parseLong(r[1]));
				} else {
					from = Long.parseLong(r[0]);
					if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
				}
			} catch (NumberFormatException e) {
				from = size;
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				NasServer.send(ex, 416, "text/plain", "Range not satisfiable");
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		long length = to - from + 1;
		String type = Files.probeContentType(f);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length);
		try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
			in.skipNBytes(from);
			byte[] buf = new byte[65536];
			while (length > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, length));
				if (n < 0) break;
				out.write(buf, 0, n);
				length -= n;
			}
		}
	}

	// ---- tags: ID3v2 (2.2 to 2.4) text frames, then ID3v1

	private static void readTags(Item it) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(it.file.toFile(), "r")) {
			byte[] head = new byte[10];
			if (raf.length() >= 10) raf.readFully(head);
			if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
				int ver = head[3];
				byte[] tag = new byte[(int) Math.min(syncsafe(head, 6), raf.length() - 10)];
				raf.readFully(tag);
				int pos = 0;
				if ((head[5] & 0x40) != 0 && ver >= 3) pos = ver == 4 ? syncsafe(tag, 0) : 4 + ByteBuffer.wrap(tag).getInt(0);
				int idLen = ver == 2 ? 3 : 4;
				while (pos + idLen * 2 + (ver == 2 ? 0 : 2) <= tag.length && tag[pos] != 0) {
					String id = new String(tag, pos, idLen, StandardCharsets.ISO_8859_1);
					int size = ver == 2 ? ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff)
							: ver == 4 ? syncsafe(tag, pos + 4) : ByteBuffer.wrap(tag).getInt(pos + 4);
					int data = pos + (ver == 2 ? 6 : 10);
					if (size <= 0 || data + size > tag.length) break;
					String text = id.startsWith("T") ? text(tag, data, size) : null;
					if (id.equals("TIT2") || id.equals("TT2")) it.title = text;
					if (id.equals("TPE1") || id.equals("TP1")) it.artist = text;
					if (id.equals("TALB") || id.equals("TAL")) it.album = text;
					pos = data + size;
				}
			}
			if (raf.length() >= 128 && (it.artist.isEmpty() || it.album.isEmpty())) {
				byte[] v1 = new byte[128];
				raf.seek(raf.length() - 128);
				raf.readFully(v1);
				if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
					String name = it.file.getFileName().toString();
					if (it.title.isEmpty() || name.startsWith(it.title + ".")) it.title = latin(v1, 3, 30, it.title);
					if (it.artist.isEmpty()) it.artist = latin(v1, 33, 30, "");
					if (it.album.isEmpty()) it.album = latin(v1, 63, 30, "");
				}
			}
		}
		if (it.title == null || it.title.isEmpty()) {
			String name = it.file.getFileName().toString();
			it.title = name.substring(0, name.lastIndexOf('.'));
		}
	}

	private static String latin(byte[] b, int off, int len, String dflt) {
		String s = new String(b, off, len, StandardCharsets.ISO_8859_1);
		int nul = s.indexOf(0);
		s = (nul < 0 ? s : s.substring(0, nul)).trim();
		return s.isEmpty() ? dflt : s;
	}

	private static int syncsafe(byte[] b, int off) {
		return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
	}

	private static String text(byte[] b, int off, int len) {
		int enc = b[off];
		String s = new String(b, off + 1, len - 1, enc == 1 ? StandardCharsets.UTF_16 : enc == 2 ? StandardCharsets.UTF_16BE
				: enc == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
		int nul = s.indexOf(0);
		return (nul < 0 ? s : s.substring(0, nul)).trim();
	}

	// ---- durations: WAV from its header, MP3 (layer III) from the Xing frame count or the bit rate

	private static String duration(Path f, String ext, long size) throws IOException {
		double seconds = -1;
		byte[] b = new byte[65536];
		int n;
		try (InputStream in = Files.newInputStream(f)) {
			n = in.readNBytes(b, 0, b.length);
		}
		ByteBuffer bb = ByteBuffer.wrap(b, 0, n).order(ByteOrder.LITTLE_ENDIAN);
		if (ext.equals("wav") && n > 12 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
			long byteRate = 0;
			for (int pos = 12; pos + 8 <= n; ) {
				String id = new String(b, pos, 4, StandardCharsets.ISO_8859_1);
				long len = bb.getInt(pos + 4) & 0xffffffffL;
				if (id.equals("fmt ") && pos + 16 <= n) byteRate = bb.getInt(pos + 16) & 0xffffffffL;
				if (id.equals("data") && byteRate > 0) seconds = Math.min(len, size - pos - 8) / (double) byteRate;
				pos += 8 + len + (len & 1);
			}
		} else if (ext.equals("mp3")) {
			int start = n >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3' ? 10 + syncsafe(b, 6) : 0;
			for (int i = start; i + 4 <= n && i < start + 16384; i++) {
				int b1 = b[i + 1] & 0xff;
				int b2 = b[i + 2] & 0xff;
				if ((b[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || ((b1 >> 1) & 3) != 1) continue;
				int version = (b1 >> 3) & 3;
				boolean mpeg1 = version == 3;
				int[] rates = mpeg1 ? new int[] { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 }
						: new int[] { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
				int rateIndex = b2 >> 4;
				int srIndex = (b2 >> 2) & 3;
				if (version == 1 || rateIndex == 0 || rateIndex == 15 || srIndex == 3) continue;
				int sampleRate = new int[] { 44100, 48000, 32000 }[srIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
				boolean mono = ((b[i + 3] & 0xff) >> 6) == 3;
				int xing = i + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
				if (xing + 12 <= n) {
					String tag = new String(b, xing, 4, StandardCharsets.ISO_8859_1);
					ByteBuffer be = ByteBuffer.wrap(b);
					if ((tag.equals("Xing") || tag.equals("Info")) && (be.getInt(xing + 4) & 1) != 0) {
						seconds = be.getInt(xing + 8) * (mpeg1 ? 1152.0 : 576.0) / sampleRate;
						break;
					}
				}
				seconds = (size - i) * 8.0 / (rates[rateIndex] * 1000.0);
				break;
			}
		}
		if (seconds < 0) return "";
		long s = Math.round(seconds);
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	// ---- EXIF of JPEG files: IFD0, the Exif IFD and the GPS IFD; the frame header's size

	static Map<String, String> exif(Path f) throws IOException {
		Map<String, String> out = new HashMap<>();
		byte[] b = new byte[262144];
		int n;
		try (InputStream in = Files.newInputStream(f)) {
			n = in.readNBytes(b, 0, b.length);
		}
		if (n < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8) return out;
		int pos = 2;
		while (pos + 4 <= n && (b[pos] & 0xff) == 0xff) {
			int marker = b[pos + 1] & 0xff;
			int len = ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
			if (marker == 0xe1 && pos + 10 <= n && new String(b, pos + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
				try {
					readExif(ByteBuffer.wrap(b, pos + 10, Math.min(len - 8, n - pos - 10)).slice(), out);
				} catch (RuntimeException e) {
					// a damaged EXIF block leaves what was read
				}
			}
			if (marker >= 0xc0 && marker <= 0xc2 && pos + 9 <= n) {
				out.putIfAbsent("ImageLength", String.valueOf(((b[pos + 5] & 0xff) << 8) | (b[pos + 6] & 0xff)));
				out.putIfAbsent("ImageWidth", String.valueOf(((b[pos + 7] & 0xff) << 8) | (b[pos + 8] & 0xff)));
			}
			if (marker == 0xda) break;
			pos += 2 + len;
		}
		return out;
	}

	private static void readExif(ByteBuffer bb, Map<String, String> out) {
		bb.order(bb.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		Map<Integer, Object> main = ifd(bb, bb.getInt(4));
		if (main.get(0x8769) instanceof long[]) main.putAll(ifd(bb, (int) ((long[]) main.get(0x8769))[0]));
		Map<Integer, Object> gps = main.get(0x8825) instanceof long[] ? ifd(bb, (int) ((long[]) main.get(0x8825))[0]) : Map.of();
		String[][] names = { { "Make", "271" }, { "Model", "272" }, { "DateTimeOriginal", "36867" },
				{ "ExposureProgram", "34850" }, { "ISOSpeedRatings", "34855" }, { "LightSource", "37384" },
				{ "Flash", "37385" }, { "ExifImageWidth", "40962" }, { "ExifImageHeight", "40963" },
				{ "ImageWidth", "256" }, { "ImageLength", "257" }, { "Orientation", "274" } };
		for (String[] nm : names) {
			Object v = main.get(Integer.parseInt(nm[1]));
			if (v instanceof String) out.put(nm[0], (String) v);
			if (v instanceof long[]) out.put(nm[0], String.valueOf(((long[]) v)[0]));
		}
		if (main.get(0x829a) instanceof double[]) {
			double[] t = (double[]) main.get(0x829a);
			out.put("ExposureTime", t[0] < t[1] && t[0] > 0 ? "1/" + Math.round(t[1] / t[0]) : fmt(t[0] / t[1], 1));
		}
		putRational(out, "FNumber", main.get(0x829d));
		putRational(out, "ExposureBiasValue", main.get(0x9204));
		putRational(out, "FocalLength", main.get(0x920a));
		putDegrees(out, "latitude", gps.get(2), gps.get(1));
		putDegrees(out, "longitude", gps.get(4), gps.get(3));
	}

	private static void putRational(Map<String, String> out, String key, Object v) {
		if (v instanceof double[] && ((double[]) v)[1] != 0) out.put(key, fmt(((double[]) v)[0] / ((double[]) v)[1], 1));
	}

	private static void putDegrees(Map<String, String> out, String key, Object v, Object ref) {
		if (!(v instanceof double[]) || ((double[]) v).length < 6) return;
		double[] d = (double[]) v;
		double deg = d[0] / d[1] + d[2] / d[3] / 60 + (d[5] == 0 ? 0 : d[4] / d[5] / 3600);
		if ("S".equals(ref) || "W".equals(ref)) deg = -deg;
		out.put(key, fmt(deg, 6));
	}

	private static String fmt(double v, int digits) {
		return String.format(Locale.ROOT, "%." + digits + "f", v);
	}

	/** Tag to value: ASCII as String, integers as long[], rationals as double[] {num, den, ...}. */
	private static Map<Integer, Object> ifd(ByteBuffer bb, int off) {
		Map<Integer, Object> tags = new HashMap<>();
		int count = bb.getShort(off) & 0xffff;
		for (int i = 0; i < count; i++) {
			int e = off + 2 + 12 * i;
			int tag = bb.getShort(e) & 0xffff;
			int type = bb.getShort(e + 2) & 0xffff;
			int num = bb.getInt(e + 4);
			int unit = type == 3 ? 2 : type == 4 || type == 9 ? 4 : type == 5 || type == 10 ? 8 : 1;
			int at = unit * num <= 4 ? e + 8 : bb.getInt(e + 8);
			if (type == 2) {
				byte[] s = new byte[num];
				for (int k = 0; k < num; k++) s[k] = bb.get(at + k);
				String text = new String(s, StandardCharsets.ISO_8859_1);
				tags.put(tag, (text.indexOf(0) < 0 ? text : text.substring(0, text.indexOf(0))).trim());
			} else if (type == 3 || type == 4 || type == 9) {
				long[] v = new long[num];
				for (int k = 0; k < num; k++) {
					v[k] = type == 3 ? bb.getShort(at + 2 * k) & 0xffff : type == 4 ? bb.getInt(at + 4 * k) & 0xffffffffL : bb.getInt(at + 4 * k);
				}
				tags.put(tag, v);
			} else if (type == 5 || type == 10) {
				double[] v = new double[num * 2];
				for (int k = 0; k < num * 2; k++) {
					v[k] = type == 5 ? bb.getInt(at + 4 * k) & 0xffffffffL : bb.getInt(at + 4 * k);
				}
				tags.put(tag, v);
			}
		}
		return tags;
	}
}
