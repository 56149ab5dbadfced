/*
 * Stand-in for the app's content server. The app reaches it through com.nortator.a.util.Conn and
 * Constants (BASE_URL, the play log, the banner and app links) and reads its answers with
 * com.nortator.a.util.JsonUtils; every answer here has the shape that JsonUtils parses.
 *
 * Everything is computed from catalogue.txt (the data file beside this folder) and the request:
 * paging, lookups by id and the category filter. Comments that the app publishes and the plays it
 * logs are kept in memory for as long as the server runs. Posters and episode audio are the small
 * files in files/, served with Content-Length and byte ranges so that a download reports progress
 * and can resume.
 *
 * Built only on the JDK (com.sun.net.httpserver); JSON is written by hand.
 * Run: java stubs/server/java/contentserver/ContentServer.java [port]   (from the project folder;
 * the folder holding catalogue.txt is found as stubs/server, or ".", or -Dcontentserver.dir=...)
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentServer {

	/** Port when none is given. Constants.BASE_URL points at 127.0.0.1 and this port by default. */
	public static final int DEFAULT_PORT = 8765;
	/** Comments a page; CommentsActivity takes a shorter page as the last one. */
	static final int COMMENT_PAGE_SIZE = 10;
	/** Books a page when the request names no size (the category lists ask for 18). */
	static final int BOOK_PAGE_SIZE = 18;

	private final File dir;
	private final int port;

	private final Map<String, Category> categories = new LinkedHashMap<>();
	private final Map<String, Book> books = new LinkedHashMap<>();
	private final Map<String, Ad> strips = new LinkedHashMap<>();
	private final Map<String, Ad> apps = new LinkedHashMap<>();
	/** Seed comments from the catalogue, then those published; guarded by this. */
	private final List<Comment> comments = new ArrayList<>();
	private int lastCommentId;

	private ContentServer(File dir, int port) {
		this.dir = dir;
		this.port = port;
	}

	/**
	 * Loads the catalogue and starts the server on 127.0.0.1 at the given port (0 picks a free
	 * one). Each start has its own in-memory comments and play counts. Stop it with stop(0).
	 */
	public static HttpServer start(int port) throws IOException {
		File dir = findDir();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ContentServer content = new ContentServer(dir, server.getAddress().getPort());
		content.load(new File(dir, "catalogue.txt"));
		server.createContext("/", content::handle);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpServer server = start(port);
		System.out.println("content server stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** The folder holding catalogue.txt and files/: -Dcontentserver.dir, else stubs/server, else ".". */
	private static File findDir() throws IOException {
		String given = System.getProperty("contentserver.dir");
		File[] candidates = given != null ? new File[] { new File(given) }
				: new File[] { new File("stubs/server"), new File(".") };
		for (File candidate : candidates) {
			if (new File(candidate, "catalogue.txt").isFile()) {
				return candidate.getCanonicalFile();
			}
		}
		throw new IOException("catalogue.txt not found (set -Dcontentserver.dir to the folder of the content server)");
	}

	// ------------------------------------------------------------------ catalogue

	static final class Category {
		String id, name, picture, status, createTime, updateTime;
	}

	static final class Book {
		String id, categoryId, title, author, reader, picture, last, praise, createTime, intro;
		boolean recommended;
		int plays;
		final List<Episode> episodes = new ArrayList<>();
	}

	static final class Episode {
		String title, file;
		int seconds;
	}

	/** A home banner picture (strip) or a recommended app: both lead to a target through a logged click. */
	static final class Ad {
		String id, appId, typeId, title, picture, target;
		int insert;
	}

	static final class Comment {
		int id;
		String bookId, userId, nickname, createTime, content;
	}

	private void load(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			try {
				switch (f[0]) {
				case "category":
					need(f, 7);
					Category c = new Category();
					c.id = f[1];
					c.name = f[2];
					c.picture = f[3];
					c.status = f[4];
					c.createTime = f[5];
					c.updateTime = f[6];
					categories.put(c.id, c);
					break;
				case "book":
					need(f, 13);
					Book b = new Book();
					b.id = f[1];
					b.categoryId = f[2];
					b.title = f[3];
					b.author = f[4];
					b.reader = f[5];
					b.picture = f[6];
					b.recommended = "yes".equals(f[7]);
					b.last = f[8];
					b.plays = Integer.parseInt(f[9]);
					b.praise = f[10];
					b.createTime = f[11];
					b.intro = f[12];
					if (!categories.containsKey(b.categoryId)) {
						throw new IllegalArgumentException("unknown category " + b.categoryId);
					}
					books.put(b.id, b);
					break;
				case "episode":
					need(f, 5);
					Book owner = books.get(f[1]);
					if (owner == null) {
						throw new IllegalArgumentException("unknown book " + f[1]);
					}
					Episode e = new Episode();
					e.title = f[2];
					e.file = f[3];
					e.seconds = Integer.parseInt(f[4]);
					owner.episodes.add(e);
					break;
				case "strip":
				case "app":
					need(f, 8);
					Ad a = new Ad();
					a.id = f[1];
					a.appId = f[2];
					a.typeId = f[3];
					a.insert = Integer.parseInt(f[4]);
					a.title = f[5];
					a.picture = f[6];
					a.target = f[7];
					("strip".equals(f[0]) ? strips : apps).put(a.id, a);
					break;
				case "comment":
					need(f, 7);
					Comment m = new Comment();
					m.id = Integer.parseInt(f[1]);
					m.bookId = f[2];
					m.userId = f[3];
					m.nickname = f[4];
					m.createTime = f[5];
					m.content = f[6];
					if (!books.containsKey(m.bookId)) {
						throw new IllegalArgumentException("unknown book " + m.bookId);
					}
					comments.add(m);
					lastCommentId = Math.max(lastCommentId, m.id);
					break;
				default:
					throw new IllegalArgumentException("unknown record " + f[0]);
				}
			} catch (RuntimeException ex) {
				throw new IOException(file + " line " + (n + 1) + ": " + ex.getMessage(), ex);
			}
		}
	}

	private static void need(String[] fields, int count) {
		if (fields.length != count) {
			throw new IllegalArgumentException("expected " + count + " fields, found " + fields.length);
		}
	}

	// ------------------------------------------------------------------ routes

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex);
			String base = baseUrl(ex);
			switch (path) {
			case "/api/ad/recommend":
				sendJson(ex, recommended(base));
				return;
			case "/api/ad/strip":
				sendJson(ex, stripAds(base));
				return;
			case "/api/book/list":
				sendJson(ex, bookList(base, q));
				return;
			case "/api/book/detail":
				sendJson(ex, bookDetail(base, q.get("id")));
				return;
			case "/api/category/list":
				sendJson(ex, categoryList(base));
				return;
			case "/api/app/list":
				sendJson(ex, appList(base));
				return;
			case "/api/comment/list":
				sendJson(ex, commentList(base, q.get("audio_id"), q.get("page")));
				return;
			case "/api/comment/publish":
				sendJson(ex, publish(base, q));
				return;
			case "/log/play":
				sendJson(ex, logPlay(q));
				return;
			case "/ad/distribute":
				click(ex, base, "banner", strips.get(q.get("ad_id")), q);
				return;
			case "/ad/click":
				click(ex, base, "app", apps.get(q.get("id")), q);
				return;
			default:
				break;
			}
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				if (!name.isEmpty() && !name.contains("/") && !name.contains("..")) {
					serveFile(ex, new File(new File(dir, "files"), name));
					return;
				}
			} else if (path.startsWith("/audio/")) {
				// /audio/{book id}/{episode number from 1}.mp3: one address per episode, so every
				// download has its own url and local file.
				String[] parts = path.substring("/audio/".length()).split("/");
				Book book = parts.length == 2 ? books.get(parts[0]) : null;
				if (book != null && parts[1].endsWith(".mp3")) {
					int n = toInt(parts[1].substring(0, parts[1].length() - 4), 0);
					if (n >= 1 && n <= book.episodes.size()) {
						serveFile(ex, new File(new File(dir, "files"), book.episodes.get(n - 1).file));
						return;
					}
				}
			} else if (path.startsWith("/landing/")) {
				String[] parts = path.substring("/landing/".length()).split("/");
				Ad ad = parts.length != 2 ? null
						: "strip".equals(parts[0]) ? strips.get(parts[1])
						: "app".equals(parts[0]) ? apps.get(parts[1]) : null;
				if (ad != null) {
					sendHtml(ex, 200, ad.title);
					return;
				}
			}
			Map<String, Object> none = new LinkedHashMap<>();
			none.put("code", 404);
			none.put("msg", "no such address: " + path);
			send(ex, 404, "application/json; charset=utf-8", json(none).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Recommended books of the home grid (JsonUtils.JsonAvData): data.count, data.list. */
	private Map<String, Object> recommended(String base) {
		List<Object> list = new ArrayList<>();
		for (Book b : books.values()) {
			if (b.recommended) {
				list.add(bookItem(base, b));
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("count", String.valueOf(list.size()));
		data.put("list", list);
		return ok(data);
	}

	/** Home banner (JsonUtils.JsonStripData): data[] with app_id, type_id and insert as numbers. */
	private Map<String, Object> stripAds(String base) {
		List<Object> list = new ArrayList<>();
		for (Ad a : sorted(strips)) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", a.id);
			o.put("app_id", toInt(a.appId, 0));
			o.put("type_id", toInt(a.typeId, 0));
			o.put("insert", a.insert);
			o.put("title", a.title);
			o.put("picture", base + "files/" + a.picture);
			list.add(o);
		}
		return ok(list);
	}

	/** Recommended apps (JsonUtils.JsonSoftwareData): data[] of strings. */
	private Map<String, Object> appList(String base) {
		List<Object> list = new ArrayList<>();
		for (Ad a : sorted(apps)) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", a.id);
			o.put("app_id", a.appId);
			o.put("type_id", a.typeId);
			o.put("insert", String.valueOf(a.insert));
			o.put("title", a.title);
			o.put("picture", base + "files/" + a.picture);
			list.add(o);
		}
		return ok(list);
	}

	private static List<Ad> sorted(Map<String, Ad> ads) {
		List<Ad> list = new ArrayList<>(ads.values());
		list.sort(Comparator.comparingInt(a -> a.insert));
		return list;
	}

	/** Category list (JsonUtils.JsonData): data.count, data.list with six string fields. */
	private Map<String, Object> categoryList(String base) {
		List<Object> list = new ArrayList<>();
		for (Category c : categories.values()) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", c.id);
			o.put("category_name", c.name);
			o.put("category_poster", base + "files/" + c.picture);
			o.put("status", c.status);
			o.put("create_time", c.createTime);
			o.put("update_time", c.updateTime);
			list.add(o);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("count", String.valueOf(list.size()));
		data.put("list", list);
		return ok(data);
	}

	/**
	 * Books of a category a page at a time (JsonUtils.JsonStorytellData): category (all books when
	 * empty), hot ("yes": most played first, otherwise newest first), page from 1, size (18 when
	 * missing). A page past the end has an empty list.
	 */
	private Map<String, Object> bookList(String base, Map<String, String> q) {
		String category = q.getOrDefault("category", "");
		int page = Math.max(1, toInt(q.get("page"), 1));
		int size = toInt(q.get("size"), BOOK_PAGE_SIZE);
		if (size < 1) {
			size = BOOK_PAGE_SIZE;
		}
		List<Book> all = new ArrayList<>();
		synchronized (this) {
			for (Book b : books.values()) {
				if (category.isEmpty() || category.equals(b.categoryId)) {
					all.add(b);
				}
			}
			Comparator<Book> order = "yes".equals(q.get("hot"))
					? Comparator.comparingInt((Book b) -> b.plays).reversed()
					: Comparator.comparing((Book b) -> b.createTime).reversed();
			all.sort(order.thenComparing(Comparator.comparingInt((Book b) -> toInt(b.id, 0)).reversed()));
		}
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			list.add(bookItem(base, all.get(i)));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("count", String.valueOf(all.size()));
		data.put("page", String.valueOf(page));
		data.put("size", String.valueOf(size));
		data.put("list", list);
		return ok(data);
	}

	private static Map<String, Object> bookItem(String base, Book b) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", b.id);
		o.put("title", b.title);
		o.put("poster_path", posters(base, b));
		return o;
	}

	private static Map<String, Object> posters(String base, Book b) {
		Map<String, Object> p = new LinkedHashMap<>();
		String url = base + "files/" + b.picture;
		p.put("poster_source", url);
		p.put("poster_180_260", url);
		p.put("poster_400_400", url);
		return p;
	}

	/** One book with its episodes (JsonUtils.parsePopuJson); code 404 for an unknown id. */
	private Map<String, Object> bookDetail(String base, String id) {
		Book b = id == null ? null : books.get(id);
		if (b == null) {
			return refusal("没有这本书");
		}
		int seconds = 0;
		List<Object> episodes = new ArrayList<>();
		for (int i = 0; i < b.episodes.size(); i++) {
			Episode e = b.episodes.get(i);
			seconds += e.seconds;
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("title", e.title);
			o.put("source_url", base + "audio/" + b.id + "/" + (i + 1) + ".mp3");
			o.put("duration", String.valueOf(e.seconds));
			episodes.add(o);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("id", b.id);
		d.put("category_id", b.categoryId);
		d.put("title", b.title);
		d.put("author", b.author);
		d.put("reader", b.reader);
		d.put("duration", String.valueOf(seconds));
		d.put("duration_format", formatSeconds(seconds));
		d.put("source_path", base + "audio/" + b.id + "/");
		d.put("last", b.last);
		d.put("intro", b.intro);
		synchronized (this) {
			d.put("play", String.valueOf(b.plays));
			d.put("comment", String.valueOf(commentsOf(b.id).size()));
		}
		d.put("praise", b.praise);
		d.put("episode", episodes);
		d.put("poster_path", posters(base, b));
		return ok(d);
	}

	/** A book's comments, newest first, 10 a page (JsonUtils.JsonCommentData): data[]. */
	private Map<String, Object> commentList(String base, String bookId, String pageText) {
		if (bookId == null || !books.containsKey(bookId)) {
			Map<String, Object> r = refusal("没有这本书");
			r.put("data", new ArrayList<>());
			return r;
		}
		int page = Math.max(1, toInt(pageText, 1));
		List<Object> list = new ArrayList<>();
		synchronized (this) {
			List<Comment> all = commentsOf(bookId);
			for (int i = (page - 1) * COMMENT_PAGE_SIZE; i < all.size() && i < page * COMMENT_PAGE_SIZE; i++) {
				list.add(commentItem(base, all.get(i)));
			}
		}
		return ok(list);
	}

	/** Comments of one book, newest first (by time, then by id). Call holding this. */
	private List<Comment> commentsOf(String bookId) {
		List<Comment> all = new ArrayList<>();
		for (Comment c : comments) {
			if (c.bookId.equals(bookId)) {
				all.add(c);
			}
		}
		all.sort(Comparator.comparing((Comment c) -> c.createTime).thenComparingInt(c -> c.id).reversed());
		return all;
	}

	private static Map<String, Object> commentItem(String base, Comment c) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", String.valueOf(c.id));
		o.put("nickname", c.nickname);
		o.put("avatar_url", base + "files/icon.png");
		o.put("content", c.content);
		o.put("create_time", c.createTime);
		return o;
	}

	/**
	 * Publishes a comment (form fields name, user_id, audio_id, content, category): code 200 and
	 * the comment, or code 404 (CommentsActivity's "评论失败") for empty content or an unknown book.
	 */
	private Map<String, Object> publish(String base, Map<String, String> q) {
		String bookId = q.get("audio_id");
		String content = q.getOrDefault("content", "").trim();
		if (bookId == null || !books.containsKey(bookId)) {
			return refusal("没有这本书");
		}
		if (content.isEmpty()) {
			return refusal("评论内容为空");
		}
		Comment c = new Comment();
		c.bookId = bookId;
		c.userId = q.getOrDefault("user_id", "");
		c.nickname = q.getOrDefault("name", "");
		c.content = content;
		c.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		synchronized (this) {
			c.id = ++lastCommentId;
			comments.add(c);
		}
		System.out.println("[content server] comment " + c.id + " on book " + bookId + " by " + c.nickname);
		return ok(commentItem(base, c));
	}

	/** The play log MediaService posts: book_id, category_id, app_type, mac. Counts the play. */
	private Map<String, Object> logPlay(Map<String, String> q) {
		Book b = books.get(q.getOrDefault("book_id", ""));
		if (b == null) {
			return refusal("没有这本书");
		}
		int plays;
		synchronized (this) {
			plays = ++b.plays;
		}
		System.out.println("[content server] play book " + b.id + " category " + q.get("category_id")
				+ " app_type " + q.get("app_type") + " mac " + q.get("mac") + " -> " + plays);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("book_id", b.id);
		data.put("play", String.valueOf(plays));
		return ok(data);
	}

	/** A banner or app link: logs the click, then redirects (302) to the ad's target. */
	private void click(HttpExchange ex, String base, String kind, Ad ad, Map<String, String> q) throws IOException {
		if (ad == null) {
			sendHtml(ex, 404, "没有这个广告");
			return;
		}
		String target = ad.target.startsWith("/") ? base + ad.target.substring(1) : ad.target;
		System.out.println("[content server] " + kind + " click " + ad.id + " " + q + " -> " + target);
		ex.getResponseHeaders().set("Location", target);
		ex.sendResponseHeaders(302, -1);
	}

	// ------------------------------------------------------------------ files

	/**
	 * Sends a file with Content-Length. A Range header ("bytes=a-" or "bytes=a-b", as DownloadTask
	 * sends to resume) gets 206 and the rest of the file from a; an end past the file is clipped; a
	 * start at or past the end gets 416.
	 */
	private static void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			sendHtml(ex, 404, "没有这个文件");
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.trim().startsWith("bytes=") && !range.contains(",")) {
			String spec = range.trim().substring("bytes=".length());
			int dash = spec.indexOf('-');
			if (dash > 0) {
				from = toLong(spec.substring(0, dash).trim(), 0);
				String end = spec.substring(dash + 1).trim();
				if (!end.isEmpty()) {
					to = Math.min(toLong(end, to), length - 1);
				}
				if (from >= length || from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
		}
		String name = file.getName();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = to - from + 1;
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[4096];
			while (count > 0) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
				if (read < 0) {
					break;
				}
				out.write(buffer, 0, read);
				count -= read;
			}
		}
	}

	// ------------------------------------------------------------------ request and answer helpers

	/** http://{Host header}/, or this server's own address when the request has no Host. */
	private String baseUrl(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + port;
		}
		return "http://" + host + "/";
	}

	/** Query parameters, plus the form fields of a POST body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), q);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parseForm(body.toString(StandardCharsets.UTF_8), q);
			}
		}
		return q;
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static long toLong(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	private static String formatSeconds(int seconds) {
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", 200);
		r.put("msg", "ok");
		r.put("data", data);
		return r;
	}

	private static Map<String, Object> refusal(String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", 404);
		r.put("msg", msg);
		return r;
	}

	private static void sendJson(HttpExchange ex, Map<String, Object> answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void sendHtml(HttpExchange ex, int status, String title) throws IOException {
		String t = escapeHtml(title);
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
				+ "</title></head><body><h1>" + t + "</h1></body></html>";
		send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ JSON writer

	/** Writes maps, lists, strings, numbers and booleans as JSON. */
	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			writeString(sb, value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
