/*
 * Stands in for the app maker's content server: the host behind base_url
 * (src/main/res/values/config.xml) that the app reads every feed from as plist XML and that it
 * posts comments, going, likes, favorites, friends, messages, profile, check-ins and sign-ups to.
 * That server can't be had. This one serves the feeds from the small data files in
 * stubs/server/data/ and keeps in memory what the app sends, so the next read shows it. Images,
 * audio and web pages are generated placeholders.
 *
 * ContentServer.start() starts it in-process (once per JVM); main() starts it alone. Run from the
 * project root, or set -Dcontentserver.data=DIR. -Dcontentserver.tier=basic|plus|pro (or 0|1|2)
 * -Dcontentserver.dynamicTabs=0|1 and -Dcontentserver.tabForm=plain|categories override "tier",
 * "useDynamicTabs" and "_tabForm" of data/tabs.txt, which the app applies from its next start on.
 *
 * Data files: "key: value" lines fill the current dict (the root at first); "[a]" appends a new
 * dict to list a of the root and "[a/b]" to list b of the last dict of a; "{a}" opens dict a.
 * The rest of a header line, and a value written {k=v, k=v}, is an inline dict; "[]" is an empty
 * list. $B is replaced by the base URL. Keys starting with _ are the server's own and not sent.
 *
 * The JDK's HttpServer cuts a request target at its first space and rejects characters like { or |
 * with 400, but the app sends raw segments such as "tip calculator" and street addresses. So a
 * small front on the base_url port percent-encodes the request target and hands the connection on.
 */
package com.zalralor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class ContentServer {

	private static final int PAGE = 30;
	/**
	 * Detail controller, data file, list key, favorites type and section controller of the feeds
	 * that favorites and search point into.
	 */
	private static final String[][] FEEDS = {
		{"NewsDetailViewController", "news", "news", "news", "NewsViewController"},
		{"VideoDetailViewController", "videos", "videos", "videos", "VideosViewController"},
		{"MusicDetailViewController", "music", "tracks", "music", "MusicViewController"},
		{"PhotoViewController", "photos", "photos", "photos", "PhotosViewController"},
		{"DiscDetailViewController", "discography", "albums", "albums", "DiscViewController"},
		{"TourBusDetailViewController", "tours", "tours", "shows", "TourBusViewController"},
		{"ItemDetailViewController", "items", "items", "items", "ItemsViewController"},
		{"LocationsDetailViewController", "locations", "locations", "items", "LocationsViewController"},
		{"MenusDetailViewController", "menus", "items", "items", "MenusViewController"}};

	private static boolean started;
	private static String base;
	private static ExecutorService pool;
	private static final long START = System.currentTimeMillis();
	private static final Map<String, Map<String, Object>> data = new HashMap<>();

	// what the app sent
	private static int seq = 10000;
	private static final List<Map<String, Object>> comments = new ArrayList<>();
	private static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private static final Set<String> follows = new HashSet<>(), blocks = new HashSet<>(), likes = new HashSet<>();
	private static final Map<String, Set<String>> going = new HashMap<>();
	private static final Map<String, double[]> located = new HashMap<>();
	private static final List<Map<String, Object>> favorites = new ArrayList<>(), messages = new ArrayList<>(),
		signups = new ArrayList<>(), shares = new ArrayList<>(), checkins = new ArrayList<>();
	private static final Map<String, byte[]> uploads = new HashMap<>();

	public static void main(String[] args) {
		start();
		System.out.println("Content server at " + base);
	}

	/**
	 * Starts the server on the port of base_url unless this JVM already did (the flag is a system
	 * property, as Robolectric loads this class once per sandbox). While another process holds the
	 * port (other test runs), it retries for up to a minute.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			int port = port();
			base = "http://localhost:" + port;
			if (Boolean.getBoolean("contentserver.started")) {
				started = true;
				return;
			}
			System.setProperty("java.awt.headless", "true");
			load();
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "content-server");
				t.setDaemon(true);
				return t;
			});
			ServerSocket front = bind(port);
			HttpServer inner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			inner.createContext("/", ContentServer::exchange);
			inner.setExecutor(pool);
			inner.start();
			int innerPort = inner.getAddress().getPort();
			pool.execute(() -> {
				while (true) {
					try {
						Socket client = front.accept();
						pool.execute(() -> relay(client, innerPort));
					} catch (IOException e) {
						return;
					}
				}
			});
			started = true;
			System.setProperty("contentserver.started", "true");
		} catch (Exception e) {
			throw new IllegalStateException("content server did not start", e);
		}
	}

	private static int port() throws IOException {
		File conf = new File("src/main/res/values/config.xml");
		Matcher m = Pattern.compile("name=\"base_url\">\\s*http://[^:<]+:(\\d+)").matcher(conf.exists() ? Files.readString(conf.toPath()) : "");
		return m.find() ? Integer.parseInt(m.group(1)) : 8642;
	}

	private static ServerSocket bind(int port) throws Exception {
		for (int i = 0; ; i++) {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			try {
				s.bind(new InetSocketAddress("localhost", port));
				return s;
			} catch (BindException e) {
				s.close();
				if (i >= 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** Passes one connection to the inner server with its request target percent-encoded. */
	private static void relay(Socket client, int innerPort) {
		try (client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
			InputStream in = client.getInputStream();
			OutputStream out = inner.getOutputStream();
			String line = readLine(in);
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			StringBuilder head = new StringBuilder(line.substring(0, a + 1));
			for (char c : line.substring(a + 1, b).toCharArray()) {
				head.append(c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
			}
			head.append(line.substring(b)).append("\r\n");
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				if (!h.toLowerCase().startsWith("connection:")) {
					head.append(h).append("\r\n");
				}
			}
			out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
				}
			});
			inner.getInputStream().transferTo(client.getOutputStream());
		} catch (Exception e) {
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static void exchange(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Object[] reply;
		try {
			List<String> s = new ArrayList<>();
			for (String seg : ex.getRequestURI().getRawPath().substring(1).split("/", -1)) {
				s.add(decode(seg));
			}
			Map<String, String> form = new HashMap<>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = type != null && type.startsWith("multipart/") ? multipart(type, body, form) : form(new String(body, UTF_8), form);
			synchronized (ContentServer.class) {
				reply = handle(s, form, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Object[] {500, "text/plain", e.toString()};
		}
		byte[] out = reply[2] instanceof byte[] ? (byte[]) reply[2] : ((String) reply[2]).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
		ex.getResponseHeaders().set("Connection", "close");
		if (reply.length > 3) {
			ex.getResponseHeaders().set("Location", (String) reply[3]);
		}
		ex.sendResponseHeaders((Integer) reply[0], out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] form(String body, Map<String, String> form) {
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		}
		return null;
	}

	/** Fills form with the text parts and returns the bytes of the file part, if any. */
	private static byte[] multipart(String type, byte[] body, Map<String, String> form) {
		String all = new String(body, ISO_8859_1), file = null;
		for (String part : all.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) {
				continue;
			}
			String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, h).contains("filename=")) {
				file = value;
			} else {
				form.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return file == null ? null : file.getBytes(ISO_8859_1);
	}

	// ---------------------------------------------------------------------------------- routes

	private static Object[] handle(List<String> s, Map<String, String> f, byte[] file) throws Exception {
		String band = seg(s, 1), dev = seg(s, 2);
		Map<String, Object> r = new LinkedHashMap<>();
		switch (s.get(0)) {
		case "services":
			return plist(seg(s, 2).equals("tabs") ? tabs() : out(data("theme")));
		case "band":
		case "home_pictures":
		case "links":
		case "attendees":
		case "ustream":
		case "playlist":
		case "store":
			return plist(out(data(s.get(0))));
		case "updates":
			r = out(data("updates"));
			r.put("total", String.valueOf(list(r, "updates").size()));
			return plist(r);
		case "push":
			r = out(data("push"));
			if (!seg(s, 3).isEmpty() && num(seg(s, 3)) >= num(r.get("timestamp"))) {
				r.put("message", "");
			}
			return plist(r);
		case "music":
			return feed("music", "tracks", null, seg(s, 4));
		case "music_detail":
		case "videos_detail":
		case "discography_detail":
		case "items_detail":
		case "locations_detail":
			String[] detail = {"music", "tracks", "videos", "videos", "discography", "albums", "items", "items", "locations", "locations"};
			int d = Arrays.asList(detail).indexOf(s.get(0).replace("_detail", ""));
			return feed(detail[d], detail[d + 1], seg(s, 2), "");
		case "news":
		case "news_page":
		case "news_detail":
			return news(s.get(0).equals("news_detail") ? seg(s, 3) : null, s.get(0).equals("news") ? seg(s, 4) : "1", seg(s, 5));
		case "videos":
		case "photos":
			return feed(s.get(0), s.get(0), null, seg(s, 4));
		case "videos_page":
		case "photos_page":
			return feed(s.get(0).replace("_page", ""), s.get(0).replace("_page", ""), null, "");
		case "discography":
			return feed("discography", "albums", null, seg(s, 3).equals("plist") ? seg(s, 4) : "");
		case "show_photos":
			r.put("photos", out(select(list(data("show_photos"), "photos"), "_show", seg(s, 2))));
			return plist(r);
		case "show_photos_post":
			Map<String, Object> shot = row("guid", String.valueOf(++seq), "id", String.valueOf(seq), "caption", f.getOrDefault("caption", ""), "_show", seg(s, 2));
			shot.put("thumbnail", upload(file));
			shot.put("fullsize", shot.get("thumbnail"));
			list(data("show_photos"), "photos").add(0, shot);
			return text("true");
		case "tours":
			return tours(null, seg(s, 3).equals("plist") ? seg(s, 5) : "");
		case "tours_detail":
			return tours(seg(s, 2), "");
		case "tours_going":
			List<Object> fans = new ArrayList<>();
			for (String u : going(seg(s, 2))) {
				fans.add(row("id", u, "nickname", user(u).get("nickname"), "profile_image", user(u).get("profile_image")));
			}
			r.put("users", fans);
			return plist(r);
		case "going":
			return text(going(seg(s, 2)).add(seg(s, 1)) ? "1" : "0");
		case "comments":
			return comments(seg(s, 2), seg(s, 3), seg(s, 4), seg(s, 5), seg(s, 6));
		case "comments_post":
			Map<String, Object> c = row("id", String.valueOf(++seq), "type", seg(s, 2).toLowerCase(), "item_id", seg(s, 3), "parent_id", seg(s, 4),
				"user_id", seg(s, 5), "body", f.getOrDefault("body", ""), "_time", System.currentTimeMillis());
			double[] at = located.getOrDefault(seg(s, 5), new double[2]);
			c.put("lat", String.valueOf(at[0]));
			c.put("lon", String.valueOf(at[1]));
			if (file != null) {
				c.put("thumbnail", upload(file));
				c.put("fullsize", c.get("thumbnail"));
			}
			comments.add(c);
			return text("true");
		case "flag_comment":
			for (Map<String, Object> x : comments) {
				if (x.get("id").equals(seg(s, 2))) {
					x.put("_flagged", "1");
				}
			}
			return text("true");
		case "location_logger":
			located.put(f.getOrDefault("device_id", "").isEmpty() ? "null" : f.get("device_id"), new double[] {num(f.get("latitude")), num(f.get("longitude"))});
			return text("true");
		case "music_like":
		case "item_like":
			return like(s.get(0).equals("music_like") ? "music" : "items", s.get(0).equals("music_like") ? "tracks" : "items", seg(s, 1), seg(s, 2));
		case "video_click":
			for (Map<String, Object> v : list(data("videos"), "videos")) {
				if (seg(s, 2).equals(v.get("id")) || seg(s, 2).equals(v.get("guid"))) {
					v.put("plays", String.valueOf((int) num(v.get("plays")) + 1));
				}
			}
			return text("1");
		case "login_twitter":
		case "login_foursquare":
			String service = s.get(0).substring(6);
			if (seg(s, 1).isEmpty() || seg(s, 2).isEmpty()) {
				return text("false");
			}
			user(seg(s, 3)).put(service + "_id", String.valueOf((seg(s, 1).hashCode() & 0xfffff) + 1));
			if (service.equals("twitter")) {
				user(seg(s, 3)).put("nickname", seg(s, 1));
			}
			return text("true");
		case "login_twitter_reset":
		case "login_foursquare_reset":
			service = s.get(0).substring(6, s.get(0).length() - 6);
			user(seg(s, 1)).put(service + "_id", "");
			return text("true");
		case "share":
			shares.add(row("_user", dev, "share_type", f.get("share_type"), "item_guid", f.get("item_guid")));
			return text("true");
		case "mailing_list":
			if (!f.isEmpty()) {
				Map<String, Object> sign = new LinkedHashMap<>(f);
				sign.put("device_id", dev);
				signups.add(sign);
				return text("true");
			}
			r.put("signups", signups);
			return plist(r);
		case "items":
			r.put("items", out(select(category(list(data("items"), "items"), seg(s, 4)), "type_id", seg(s, 3))));
			return plist(r);
		case "extras":
			List<Map<String, Object>> extras = list(data("extras"), "extras");
			List<Map<String, Object>> one = select(extras, "id", seg(s, 3));
			r.put("extra", one.isEmpty() ? new LinkedHashMap<>() : out(one.get(0)));
			r.put("children", out(select(extras, "parent_id", seg(s, 3))));
			return plist(r);
		case "categories":
			List<Map<String, Object>> cats = select(list(data("categories"), "categories"), "_controller", seg(s, 2));
			cats = out(cats.isEmpty() ? select(list(data("categories"), "categories"), "_controller", "*") : cats);
			for (Map<String, Object> cat : cats) {
				cat.put("children", String.valueOf(select(cats, "parent_id", (String) cat.get("id")).size()));
			}
			r.put("categories", cats);
			return plist(r);
		case "search":
			return search(seg(s, 2), seg(s, 3));
		case "top_users":
			r.put("users", topUsers());
			return plist(r);
		case "top_users_lookup":
			r.put("user", profile(dev, null));
			return plist(r);
		case "favorites":
			return favorites(seg(s, 1), seg(s, 3), seg(s, 4), f);
		case "locations":
			List<Map<String, Object>> places = out(list(data("locations"), "locations"));
			if (!seg(s, 4).isEmpty()) {
				double lat = num(seg(s, 3)), lon = num(seg(s, 4));
				places.sort(Comparator.comparingDouble(p -> Math.hypot(num(p.get("lat")) - lat, num(p.get("lon")) - lon)));
			}
			r.put("locations", places);
			return plist(r);
		case "locations_geo":
			List<Map<String, Object>> geo = list(data("geo"), "places");
			Map<String, Object> hit = geo.get(0);
			for (Map<String, Object> g : geo) {
				if (String.join("/", s.subList(3, s.size())).toLowerCase().contains(((String) g.get("_match")).toLowerCase())) {
					hit = g;
				}
			}
			r.put("coordinates", out(hit));
			return plist(r);
		case "menus":
			return menus(seg(s, 1), seg(s, 3));
		case "qr":
			// a printed code is a short link here that redirects to what it names
			for (Map<String, Object> q : select(list(data("qr"), "codes"), "code", seg(s, 1))) {
				return new Object[] {302, "text/plain", "", q.get("url")};
			}
			return new Object[] {404, "text/plain", ""};
		case "account":
			r.put("user", profile(dev, null));
			r.put("following", friends(dev, "following"));
			r.put("followers", friends(dev, "followers"));
			return plist(r);
		case "profile":
			r.put("user", profile(seg(s, 3), dev));
			r.put("following", friends(seg(s, 3), "following"));
			r.put("followers", friends(seg(s, 3), "followers"));
			return plist(r);
		case "profile_update":
			for (String k : new String[] {"direct_messaging", "save_location", "email_updates"}) {
				if (f.containsKey(k)) {
					user(dev).put(k, f.get(k).equals("true") ? "1" : "0");
				}
			}
			if (f.containsKey("email")) {
				user(dev).put("email", f.get("email"));
			}
			return text("true");
		case "status":
			user(dev).put("status", f.getOrDefault("status", ""));
			return text("true");
		case "friends_following":
		case "friends_followers":
		case "friends_blocked":
			r.put("friends", friends(dev, s.get(0).substring(8)));
			return plist(r);
		case "friends_add":
			follows.add(dev + ">" + seg(s, 3));
			return text("true");
		case "friends_delete":
			for (String id : (seg(s, 3).isEmpty() ? f.getOrDefault("delete_ids", "") : seg(s, 3)).split(",")) {
				follows.remove(dev + ">" + id);
			}
			return text("true");
		case "friends_block":
			blocks.add(dev + ">" + seg(s, 3));
			follows.remove(seg(s, 3) + ">" + dev);
			return text("true");
		case "friends_unblock":
			blocks.remove(dev + ">" + seg(s, 3));
			return text("true");
		case "friends_find":
			List<Map<String, Object>> found = new ArrayList<>();
			if (signedIn(f)) {
				for (Map<String, Object> x : out(list(data("friends_external"), "friends"))) {
					x.put("following", String.valueOf(follows.contains(dev + ">" + x.get("device_id"))));
					found.add(x);
				}
			}
			r.put("friends", found);
			return plist(r);
		case "friends_invite":
			return text(String.valueOf(signedIn(f) && !f.getOrDefault("friend_list", "").isEmpty()));
		case "messages_get":
		case "messages_sent":
			return messages(dev, s.get(0).equals("messages_sent"), seg(s, 3));
		case "messages_post":
			messages.add(row("id", String.valueOf(++seq), "parent_id", seg(s, 4).isEmpty() ? "0" : seg(s, 4), "from_device_id", dev,
				"_to", seg(s, 3), "app_id", band, "body", f.getOrDefault("body", ""), "_time", System.currentTimeMillis()));
			return text("true");
		case "checkin_locations":
			List<Map<String, Object>> venues = signedIn(f) ? out(list(data("venues"), "venues")) : new ArrayList<>();
			venues.sort(Comparator.comparingDouble(v -> Math.hypot(num(v.get("geolat")) - num(f.get("lat")), num(v.get("geolong")) - num(f.get("lon")))));
			r.put("venues", venues);
			return plist(r);
		case "checkin":
			if (!signedIn(f)) {
				return plist(row("message", "", "error", "Not signed in to Foursquare"));
			}
			r = out(data("checkin"));
			for (Map<String, Object> v : select(list(data("venues"), "venues"), "id", seg(s, 4))) {
				r.put("message", r.get("message") + " " + v.get("name"));
			}
			checkins.add(row("_user", dev, "venue", seg(s, 4), "shout", f.getOrDefault("shout", "")));
			return plist(r);
		case "social_account":
		case "twitter":
			String who = s.get(0).equals("twitter") ? "@" + seg(s, 1) : user(seg(s, 1)).get("nickname") + " on " + (seg(s, 2).isEmpty() ? "twitter" : seg(s, 2));
			return new Object[] {200, "text/html; charset=utf-8", "<html><body><h2>" + escape(who) + "</h2></body></html>"};
		case "img":
			return new Object[] {200, "image/png", png(s.get(s.size() - 1))};
		case "audio":
		case "media":
			return new Object[] {200, s.get(0).equals("audio") ? "audio/mpeg" : "video/mp4", wav()};
		case "uploads":
			return uploads.containsKey(seg(s, 1)) ? new Object[] {200, "image/jpeg", uploads.get(seg(s, 1))} : new Object[] {404, "text/plain", ""};
		default:
			return new Object[] {404, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict/></plist>"};
		}
	}

	private static String seg(List<String> s, int i) {
		return i < s.size() ? s.get(i) : "";
	}

	private static boolean signedIn(Map<String, String> f) {
		return !f.getOrDefault("username", "").isEmpty() && !f.getOrDefault("password", "").isEmpty();
	}

	/** The dynamic tab configuration: data/tabs.txt with the system property overrides, the tabs of its form, every tab filled from _tab. */
	private static Map<String, Object> tabs() {
		Map<String, Object> r = out(data("tabs"));
		String tier = System.getProperty("contentserver.tier", (String) r.get("tier"));
		r.put("tier", tier.equals("2") ? "pro" : tier.equals("1") ? "plus" : tier.equals("0") ? "basic" : tier);
		r.put("useDynamicTabs", System.getProperty("contentserver.dynamicTabs", (String) r.get("useDynamicTabs")));
		String form = System.getProperty("contentserver.tabForm", (String) data("tabs").get("_tabForm"));
		List<Map<String, Object>> served = new ArrayList<>();
		for (Map<String, Object> tab : list(data("tabs"), "kTabData")) {
			if (!tab.containsKey("_form") || form.equals(tab.get("_form"))) {
				served.add(tab);
			}
		}
		r.put("kTabData", out(served));
		int i = 0;
		for (Map<String, Object> tab : list(r, "kTabData")) {
			i++;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) data("tabs").get("_tab")).entrySet()) {
				tab.putIfAbsent(e.getKey(), e.getValue() instanceof String ? ((String) e.getValue()).replace("#", String.valueOf(i)) : e.getValue());
			}
			tab.putIfAbsent("icon_text", tab.get("kTabDisplayName"));
		}
		return r;
	}

	/** A list feed of one data file; guid picks one row (detail), category keeps that category's rows. */
	private static Object[] feed(String file, String key, String guid, String category) {
		List<Map<String, Object>> rows = category(list(data(file), key), category);
		if (guid != null) {
			List<Map<String, Object>> one = select(rows, "guid", guid);
			rows = one.isEmpty() ? select(rows, "id", guid) : one;
		}
		Map<String, Object> r = out(data(file));
		r.put(key, out(rows));
		return plist(r);
	}

	private static List<Map<String, Object>> category(List<Map<String, Object>> rows, String category) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (category.isEmpty() || category.equals("0") || category.equals("null") || !row.containsKey("category_id") || category.equals(row.get("category_id"))) {
				r.add(row);
			}
		}
		return r;
	}

	private static Object[] news(String guid, String page, String category) {
		List<Map<String, Object>> rows = category(list(data("news"), "news"), category);
		Map<String, Object> r = new LinkedHashMap<>();
		String[][] counts = {{"o_cnt", "type", "official"}, {"t_cnt", "type", "twitter"}, {"r_cnt", "twitter_type", "reply"}, {"b_cnt", "type", "buzz"}};
		for (String[] c : counts) {
			r.put(c[0], String.valueOf(select(rows, c[1], c[2]).size()));
		}
		r.put("featured_image", data("news").get("featured_image"));
		if (guid != null) {
			rows = select(rows, "guid", guid);
		}
		int from = (Math.max((int) num(page), 1) - 1) * PAGE;
		r.put("news", out(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()))));
		return plist(r);
	}

	/** Show dates come from _days (days from today) so that upcoming shows stay upcoming. */
	private static Object[] tours(String guid, String category) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : category(list(data("tours"), "tours"), category)) {
			if (guid != null && !guid.equals(t.get("guid"))) {
				continue;
			}
			Map<String, Object> o = out(t);
			Date when = new Date(START / 86400000L * 86400000L + (long) num(t.get("_days")) * 86400000L + 20 * 3600000L);
			o.put("when", new SimpleDateFormat("MMM d", Locale.US).format(when).toUpperCase());
			o.put("longdate", new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(when));
			o.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(when));
			o.put("past", when.getTime() < System.currentTimeMillis() ? "1" : "0");
			o.put("going", String.valueOf(going((String) t.get("id")).size()));
			rows.add(o);
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("tours", rows);
		return plist(r);
	}

	private static Set<String> going(String tour) {
		return going.computeIfAbsent(tour, k -> {
			Set<String> g = new LinkedHashSet<>();
			for (Map<String, Object> t : select(list(data("tours"), "tours"), "id", k)) {
				g.addAll(Arrays.asList(((String) t.getOrDefault("_going", "")).split("\\s+")));
			}
			g.remove("");
			return g;
		});
	}

	private static Object[] like(String file, String key, String dev, String guid) {
		if (!likes.add(file + ">" + dev + ">" + guid)) {
			return text("0");
		}
		for (Map<String, Object> row : select(list(data(file), key), "guid", guid)) {
			row.put("likes", String.valueOf((int) num(row.get("likes")) + 1));
		}
		return text("1");
	}

	// -------------------------------------------------------------------------------- comments

	private static Object[] comments(String type, String item, String parent, String page, String dev) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Map<String, Object> c = comments.get(i);
			if (c.get("type").equals(type.toLowerCase()) && c.get("item_id").equals(item) && c.get("parent_id").equals(parent)
				&& !c.containsKey("_flagged") && (!page.startsWith("photos") || c.containsKey("thumbnail"))
				&& (!page.endsWith("location") || num(c.get("lat")) != 0 || num(c.get("lon")) != 0)) {
				rows.add(comment(c));
			}
		}
		if (page.endsWith("location")) {
			double[] at = located.getOrDefault(dev, new double[2]);
			rows.sort(Comparator.comparingDouble(c -> Math.hypot(num(c.get("lat")) - at[0], num(c.get("lon")) - at[1])));
		}
		int from = page.matches("\\d+") ? (Math.max(Integer.parseInt(page), 1) - 1) * PAGE : 0;
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("total", String.valueOf(rows.size()));
		r.put("comments", rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
		return plist(r);
	}

	private static Map<String, Object> comment(Map<String, Object> c) {
		Map<String, Object> o = out(c);
		Map<String, Object> u = user((String) c.get("user_id"));
		o.put("nickname", u.get("nickname"));
		o.put("profile_image", u.get("profile_image"));
		long time = (Long) c.get("_time");
		o.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
		long m = (System.currentTimeMillis() - time) / 60000;
		o.put("timeago", m < 60 ? m + " minutes ago" : m < 1440 ? m / 60 + " hours ago" : m / 1440 + " days ago");
		int replies = 0;
		for (Map<String, Object> x : comments) {
			replies += x.get("parent_id").equals(c.get("id")) && !x.containsKey("_flagged") ? 1 : 0;
		}
		o.put("replies", String.valueOf(replies));
		return o;
	}

	private static int count(String key, Object value) {
		int n = 0;
		for (Map<String, Object> c : comments) {
			n += value.equals(c.get(key)) && !c.containsKey("_flagged") ? 1 : 0;
		}
		return n;
	}

	// ---------------------------------------------------------------------- users and friends

	private static Map<String, Object> user(String dev) {
		return users.computeIfAbsent(dev, k -> {
			Map<String, Object> u = new LinkedHashMap<>((Map<String, Object>) data("users").get("_new"));
			u.put("device_id", k);
			u.put("created", new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date()));
			return u;
		});
	}

	/** The counts that follow from what the users did, added to the counts of the data file. */
	private static Map<String, Object> stats(String dev) {
		Map<String, Object> o = out(user(dev));
		int wall = 0, mine = 0, liked = 0, shared = 0, points = 0;
		for (Map<String, Object> c : comments) {
			if (dev.equals(c.get("user_id")) && !c.containsKey("_seed")) {
				if (c.get("type").equals("fanwall")) {
					wall++;
				} else {
					mine++;
				}
			}
		}
		for (String l : likes) {
			liked += l.contains(">" + dev + ">") ? 1 : 0;
		}
		for (Map<String, Object> x : shares) {
			shared += dev.equals(x.get("_user")) ? 1 : 0;
		}
		for (Map<String, Object> x : checkins) {
			points += dev.equals(x.get("_user")) ? (int) num(list(data("checkin"), "scores").get(0).get("points")) : 0;
		}
		add(o, "total_comments", mine);
		add(o, "total_fanwall", wall);
		add(o, "total_likes", liked);
		add(o, "total_shared", shared);
		add(o, "total_points", points + mine + wall + liked + shared);
		return o;
	}

	private static void add(Map<String, Object> o, String key, int n) {
		o.put(key, String.valueOf((int) num(o.get(key)) + n));
	}

	/** A user as seen by viewer (null: by the user itself, with the account's counts). */
	private static Map<String, Object> profile(String dev, String viewer) {
		Map<String, Object> o = stats(dev);
		o.put("id", dev);
		o.put("guid", dev);
		o.put("total", o.get("total_points"));
		o.put("following", String.valueOf(relations(follows, dev, 0).size()));
		o.put("followers", String.valueOf(relations(follows, dev, 1).size()));
		o.put("blocked", String.valueOf(relations(blocks, dev, 0).size()));
		int in = 0, out = 0;
		for (Map<String, Object> m : messages) {
			in += dev.equals(m.get("_to")) || "*".equals(m.get("_to")) ? 1 : 0;
			out += dev.equals(m.get("from_device_id")) ? 1 : 0;
		}
		o.put("total_messages", String.valueOf(in));
		o.put("total_sent", String.valueOf(out));
		List<Map<String, Object>> top = topUsers();
		o.put("rank", "0");
		for (int i = 0; i < top.size(); i++) {
			if (dev.equals(top.get(i).get("device_id"))) {
				o.put("rank", String.valueOf(i + 1));
			}
		}
		if (viewer != null) {
			for (String k : new String[] {"twitter_id", "foursquare_id", "facebook_id"}) {
				o.put(k, ((String) o.getOrDefault(k, "")).isEmpty() ? "0" : o.get(k));
			}
			o.put("is_friend", follows.contains(viewer + ">" + dev) ? "1" : "0");
			o.put("is_blocked", blocks.contains(viewer + ">" + dev) ? "1" : "0");
		}
		return o;
	}

	/** The other ends of the pairs a>b that have dev at position side (0: a, 1: b). */
	private static List<String> relations(Set<String> pairs, String dev, int side) {
		List<String> r = new ArrayList<>();
		for (String p : pairs) {
			String[] ab = p.split(">", 2);
			if (ab[side].equals(dev)) {
				r.add(ab[1 - side]);
			}
		}
		return r;
	}

	private static List<Map<String, Object>> friends(String dev, String which) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String id : relations(which.equals("blocked") ? blocks : follows, dev, which.equals("followers") ? 1 : 0)) {
			Map<String, Object> u = out(user(id));
			u.put("guid", id);
			u.put("name", u.get("nickname"));
			r.add(u);
		}
		return r;
	}

	private static List<Map<String, Object>> topUsers() {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String dev : new ArrayList<>(users.keySet())) {
			Map<String, Object> s = stats(dev);
			if (num(s.get("total_points")) > 0) {
				r.add(row("nickname", s.get("nickname"), "device_id", dev, "total", s.get("total_points"), "profile_image", s.get("profile_image")));
			}
		}
		r.sort(Comparator.comparingDouble(u -> -num(u.get("total"))));
		return r;
	}

	private static Object[] messages(String dev, boolean sent, String thread) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Map<String, Object> m = messages.get(i);
			boolean mine = dev.equals(m.get("from_device_id")), toMe = dev.equals(m.get("_to")) || "*".equals(m.get("_to"));
			boolean show = sent ? mine : !thread.isEmpty() ? (thread.equals(m.get("id")) || thread.equals(m.get("parent_id"))) && (mine || toMe)
				: "0".equals(m.get("parent_id")) && toMe;
			if (show) {
				Map<String, Object> o = out(m);
				Map<String, Object> from = user((String) m.get("from_device_id"));
				o.put("nickname", from.get("nickname"));
				o.put("profile_image", from.get("profile_image"));
				long time = (Long) m.get("_time");
				o.put("created", new SimpleDateFormat("MMM d, h:mm a", Locale.US).format(new Date(time)));
				o.put("timeago", (System.currentTimeMillis() - time) / 60000 + " minutes ago");
				o.put("reply_count", String.valueOf(select(messages, "parent_id", (String) m.get("id")).size()));
				rows.add(o);
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("messages", rows);
		return plist(r);
	}

	// ----------------------------------------------------------------- favorites, search, menus

	private static Object[] favorites(String action, String dev, String id, Map<String, String> f) {
		if (action.equals("add")) {
			String guid = f.getOrDefault("guid", ""), controller = f.getOrDefault("controller", "");
			// The screens send their section's controller or the detail one; the item is looked up
			// in that feed (in all feeds for another name) and listed with the detail controller.
			boolean named = false;
			for (String[] feed : FEEDS) {
				named |= controller.equals(feed[0]) || controller.equals(feed[4]);
			}
			Map<String, Object> fav = row("id", String.valueOf(++seq), "content_guid", guid, "controller", controller, "type", "items", "_user", dev,
				"created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), "imgurl", "", "body", guid);
			for (String[] feed : FEEDS) {
				for (Map<String, Object> row : list(data(feed[1]), feed[2])) {
					if ((guid.equals(row.get("guid")) || guid.equals(row.get("id"))) && (!named || controller.equals(feed[0]) || controller.equals(feed[4]))) {
						Map<String, Object> hit = found(feed, row);
						for (String k : new String[] {"controller", "type", "imgurl", "body"}) {
							fav.put(k, hit.get(k));
						}
					}
				}
			}
			for (Map<String, Object> x : favorites) {
				if (x.get("_user").equals(dev) && x.get("content_guid").equals(guid) && x.get("controller").equals(fav.get("controller"))) {
					return text("true");
				}
			}
			favorites.add(0, fav);
			return text("true");
		}
		if (action.equals("remove")) {
			favorites.removeIf(x -> x.get("id").equals(id) && x.get("_user").equals(dev));
			return text("true");
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("favorites", out(select(favorites, "_user", dev)));
		return plist(r);
	}

	private static Map<String, Object> found(String[] feed, Map<String, Object> row) {
		Object title = row.getOrDefault("title", row.getOrDefault("name", row.getOrDefault("caption", row.get("venue"))));
		Object img = row.getOrDefault("thumbnail", row.getOrDefault("img", row.getOrDefault("imgurl", "")));
		Object guid = row.getOrDefault("guid", row.get("id"));
		return row("id", guid, "content_guid", guid, "controller", feed[0], "type", feed[3], "imgurl", img, "body", title);
	}

	private static Object[] search(String item, String query) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String[] feed : FEEDS) {
			if (!item.equals("all") && !item.equals(feed[3]) && !item.equals(feed[1])) {
				continue;
			}
			for (Map<String, Object> row : list(data(feed[1]), feed[2])) {
				for (String k : new String[] {"title", "name", "caption", "description", "body", "venue", "city"}) {
					if (row.get(k) instanceof String && ((String) row.get(k)).toLowerCase().contains(query.toLowerCase())) {
						r.add(found(feed, row));
						break;
					}
				}
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("favorites", r);
		return plist(out);
	}

	private static Object[] menus(String action, String guid) {
		Map<String, Object> r = new LinkedHashMap<>();
		if (action.equals("index")) {
			r.put("header_image", data("menus").get("header_image"));
			r.put("menusections", out(list(data("menus"), "menusections")));
		} else if (action.equals("section")) {
			r.put("guid", "");
			r.put("items", out(select(list(data("menus"), "items"), "_section", guid)));
		} else {
			r.put("guid", "");
			for (Map<String, Object> item : select(list(data("menus"), "items"), "guid", guid)) {
				r.putAll(out(item));
			}
		}
		return plist(r);
	}

	// ------------------------------------------------------------------------------ data files

	private static void load() throws IOException {
		File dir = new File(System.getProperty("contentserver.data", "stubs/server/data"));
		for (File f : dir.listFiles()) {
			if (f.getName().endsWith(".txt")) {
				data.put(f.getName().replace(".txt", ""), read(f));
			}
		}
		for (Map<String, Object> u : list(data("users"), "users")) {
			users.put((String) u.get("device_id"), u);
			for (String to : ((String) u.getOrDefault("_follows", "")).split("\\s+")) {
				if (!to.isEmpty()) {
					follows.add(u.get("device_id") + ">" + to);
				}
			}
		}
		for (Map<String, Object> c : list(data("comments"), "comments")) {
			c.put("id", String.valueOf(++seq));
			c.put("_time", START - (long) num(c.get("_ago")) * 60000);
			c.put("_seed", "1");
			comments.add(c);
		}
		for (Map<String, Object> c : comments) {
			// a reply names its parent by the parent's position in comments.txt (from 1)
			if (c.containsKey("_reply")) {
				c.put("parent_id", comments.get((int) num(c.get("_reply")) - 1).get("id"));
			}
		}
		for (Map<String, Object> m : list(data("messages"), "messages")) {
			m.put("id", String.valueOf(++seq));
			m.put("_time", START - (long) num(m.get("_ago")) * 60000);
			messages.add(m);
		}
	}

	private static Map<String, Object> read(File f) throws IOException {
		Map<String, Object> root = new LinkedHashMap<>(), cur = root;
		for (String raw : Files.readAllLines(f.toPath(), UTF_8)) {
			String line = raw.strip().replace("$B", base);
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			char c = line.charAt(0);
			int end = line.indexOf(c == '[' ? ']' : '}');
			if ((c == '[' || c == '{') && end > 0) {
				Map<String, Object> parent = root;
				String[] path = line.substring(1, end).split("/");
				for (int i = 0; i < path.length - 1; i++) {
					Object p = parent.get(path[i]);
					parent = p instanceof List ? ((List<Map<String, Object>>) p).get(((List<?>) p).size() - 1) : (Map<String, Object>) p;
				}
				String key = path[path.length - 1];
				if (c == '[') {
					cur = new LinkedHashMap<>();
					((List<Object>) parent.computeIfAbsent(key, k -> new ArrayList<>())).add(cur);
				} else {
					cur = (Map<String, Object>) parent.computeIfAbsent(key, k -> new LinkedHashMap<>());
				}
				cur.putAll(inline(line.substring(end + 1)));
			} else {
				int i = line.indexOf(':');
				String v = line.substring(i + 1).strip();
				cur.put(line.substring(0, i).strip(), v.equals("[]") ? new ArrayList<>()
					: v.startsWith("{") && v.endsWith("}") ? inline(v.substring(1, v.length() - 1)) : v);
			}
		}
		return root;
	}

	private static Map<String, Object> inline(String s) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String pair : s.split(",")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				r.put(pair.substring(0, i).strip(), pair.substring(i + 1).strip());
			}
		}
		return r;
	}

	private static Map<String, Object> data(String name) {
		Map<String, Object> d = data.get(name);
		if (d == null) {
			throw new IllegalStateException("no data file " + name + ".txt");
		}
		return d;
	}

	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		return (List<Map<String, Object>>) m.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String key, String value) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (value != null && value.equals(row.get(key))) {
				r.add(row);
			}
		}
		return r;
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return r;
	}

	private static double num(Object s) {
		try {
			return Double.parseDouble(((String) s).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A copy to send: without the server's own _keys, comment counts brought up to date. */
	private static Map<String, Object> out(Map<String, Object> m) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				o.put(e.getKey(), e.getValue() instanceof Map ? out((Map<String, Object>) e.getValue())
					: e.getValue() instanceof List ? out((List<Map<String, Object>>) e.getValue()) : e.getValue());
			}
		}
		for (String k : new String[] {"total_comments", "comments"}) {
			if (o.get(k) instanceof String && m.containsKey("guid")) {
				add(o, k, count("item_id", m.get("guid")));
			}
		}
		return o;
	}

	private static List<Map<String, Object>> out(List<Map<String, Object>> rows) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			r.add(out(row));
		}
		return r;
	}

	// ---------------------------------------------------------------------------------- answers

	private static Object[] text(String s) {
		return new Object[] {200, "text/plain; charset=utf-8", s};
	}

	private static Object[] plist(Map<String, Object> root) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		write(sb, root);
		return new Object[] {200, "text/xml; charset=utf-8", sb.append("</plist>\n").toString()};
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append("<dict>\n");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				sb.append("<key>").append(escape(e.getKey())).append("</key>");
				write(sb, e.getValue());
			}
			sb.append("</dict>\n");
		} else if (v instanceof List) {
			sb.append("<array>\n");
			for (Object x : (List<?>) v) {
				write(sb, x);
			}
			sb.append("</array>\n");
		} else {
			sb.append("<string>").append(escape(String.valueOf(v))).append("</string>\n");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String upload(byte[] file) {
		if (file == null) {
			return "";
		}
		String name = ++seq + ".jpg";
		uploads.put(name, file);
		return base + "/uploads/" + name;
	}

	/** A gradient PNG coloured after its name; a WxH in the name sets its size (96x96 otherwise). */
	private static byte[] png(String name) throws IOException {
		Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
		boolean sized = m.find();
		int w = sized ? Math.min(Integer.parseInt(m.group(1)), 1024) : 96, h = sized ? Math.min(Integer.parseInt(m.group(2)), 1024) : 96;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		g.setPaint(new GradientPaint(0, 0, c, w, h, c.darker().darker()));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Half a second of a 440 Hz tone as 8 kHz 8-bit mono WAV. */
	private static byte[] wav() {
		int n = 4000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(ISO_8859_1));
		out.writeBytes(le(36 + n, 4));
		out.writeBytes("WAVEfmt ".getBytes(ISO_8859_1));
		out.writeBytes(le(16, 4));
		out.writeBytes(le(1, 2));
		out.writeBytes(le(1, 2));
		out.writeBytes(le(8000, 4));
		out.writeBytes(le(8000, 4));
		out.writeBytes(le(1, 2));
		out.writeBytes(le(8, 2));
		out.writeBytes("data".getBytes(ISO_8859_1));
		out.writeBytes(le(n, 4));
		for (int i = 0; i < n; i++) {
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return out.toByteArray();
	}

	private static byte[] le(int v, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}
}
