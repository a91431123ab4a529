/*
 * Stands in for the game's servers: the map server (game-server.example, used by util/RaonServer)
 * and the backup server (cloud-save.example, used by util/BackUpDatabase). One plain HTTP server
 * on 127.0.0.1 keeps in memory what it is sent and answers from that. Any other path (such as
 * the house-ad server of ad/CloseAD) gets an error answer.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvivel.enc.AES;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer {
	public static final String MAP_SERVER = "bounceball.mapServer";
	public static final String BACKUP_SERVER = "bounceball.backupServer";
	public static final String AD_SERVER = "bounceball.adServer";
	static final String MAP_PATH = "/maps/api", BACKUP_PATH = "/backup";
	static final int PAGE = 10;
	static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	// the key text util/RaonServer gives its AES
	static final AES aes = new AES("AES_KEY_PLACEHOLDER");

	static class StoredMap {
		int idx, authorIndex, version, plays, ratingSum, reviews, bad;
		String author, name, data, date, time;

		double average() {
			return reviews == 0 ? 0 : (double) ratingSum / reviews;
		}

		JSONObject toJson() throws Exception {
			return new JSONObject().put("idx", idx).put("authorIndex", authorIndex).put("authorName", author)
				.put("name", URLEncoder.encode(name, UTF_8)).put("date", date).put("time", time)
				.put("version", version).put("downloadCount", plays)
				.put("rating", Math.round(average())).put("reviewCount", reviews).put("bad", bad);
		}
	}

	// Requests are handled one at a time on the server's dispatcher thread.
	static final List<StoredMap> maps = new ArrayList<StoredMap>();
	static final Map<String, Integer> authors = new HashMap<String, Integer>();
	static final Map<String, byte[]> backups = new HashMap<String, byte[]>();
	static int lastIdx;

	/**
	 * Starts the server once per process, points the three URL properties at it and returns its
	 * base URL. Call it before the game's classes read the properties.
	 */
	public static synchronized String start() {
		String base = System.getProperty("bounceball.localServer");
		if (base != null)
			return base;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", LocalServer::handle);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty(MAP_SERVER, base + MAP_PATH);
		System.setProperty(BACKUP_SERVER, base + BACKUP_PATH);
		System.setProperty(AD_SERVER, base + "/apps/ads/ad.php");
		System.setProperty("bounceball.localServer", base);
		return base;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JSONObject answer;
		try {
			Map<String, byte[]> parts = parts(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
			if (path.equals(MAP_PATH))
				answer = mapAction(new JSONObject(aes.decrypt(new String(parts.get("data"), ISO_8859_1))));
			else if (path.equals(BACKUP_PATH))
				answer = backupAction(new JSONObject(new String(parts.get("data"), ISO_8859_1)), parts.get("uploadfile"));
			else
				answer = error("No such service: " + path);
		} catch (Exception e) {
			answer = error("" + e);
		}
		byte[] body = (path.equals(MAP_PATH) ? aes.encrypt(answer.toString()) : answer.toString()).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The parts of a multipart/form-data body by name, each as its raw bytes. */
	static Map<String, byte[]> parts(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0)
			return parts;
		String boundary = "--" + contentType.substring(at + "boundary=".length());
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(part);
			if (head < 0 || !name.find() || name.start() > head)
				continue;
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			parts.put(name.group(1), content.getBytes(ISO_8859_1));
		}
		return parts;
	}

	static JSONObject mapAction(JSONObject q) throws Exception {
		String action = q.getString("action");
		if (action.equals("IsAlive"))
			return ok();
		if (action.equals("GetMapList"))
			return ok().put("maps", mapList(q.getString("sort"), q.optString("search"), q.getInt("from")));
		if (action.equals("UploadMap"))
			return upload(q.getString("id"), q.getString("mapName"), q.getString("mapData"), q.optInt("version"));
		StoredMap map = null;
		for (StoredMap m : maps)
			if (m.idx == q.optInt("idx", -1))
				map = m;
		if (map == null)
			return error("No such map");
		switch (action) {
		case "DownloadMap":
			return ok().put("map", map.data);
		case "RatingMap":
			map.ratingSum += q.getInt("rating");
			map.reviews++;
			return ok();
		case "PlayMap":
			map.plays++;
			return ok();
		case "BadMap":
			map.bad++;
			return ok();
		case "RemoveMap":
			if (!map.author.equals(q.getString("id")))
				return error("Only the author can remove a map");
			maps.remove(map);
			return ok();
		}
		return error("No such action: " + action);
	}

	/** One page from `from`: Newest first, or by Rating, Plays, a name Search, the author's own (Mine), or shuffled (Random). */
	static JSONArray mapList(String sort, String search, int from) throws Exception {
		List<StoredMap> found = new ArrayList<StoredMap>();
		for (StoredMap m : maps)
			if (sort.equals("Search") ? m.name.toLowerCase().contains(search.toLowerCase())
					: !sort.equals("Mine") || m.author.equals(search))
				found.add(m);
		Comparator<StoredMap> newest = Comparator.comparingInt((StoredMap m) -> -m.idx);
		if (sort.equals("Random"))
			Collections.shuffle(found);
		else if (sort.equals("Rating"))
			found.sort(Comparator.comparingDouble((StoredMap m) -> -m.average()).thenComparing(newest));
		else if (sort.equals("Plays"))
			found.sort(Comparator.comparingInt((StoredMap m) -> -m.plays).thenComparing(newest));
		else
			found.sort(newest);
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(from + PAGE, found.size()); i++)
			page.put(found.get(i).toJson());
		return page;
	}

	static JSONObject upload(String id, String name, String data, int version) throws Exception {
		for (StoredMap m : maps)
			if (m.name.equalsIgnoreCase(name))
				return new JSONObject().put("result", 2).put("message", "This name is taken");
		authors.putIfAbsent(id, authors.size() + 1);
		StoredMap map = new StoredMap();
		map.idx = ++lastIdx;
		map.authorIndex = authors.get(id);
		map.author = id;
		map.name = name;
		map.data = data;
		map.version = version;
		map.date = LocalDate.now().toString();
		map.time = LocalTime.now().withNano(0).toString();
		maps.add(map);
		return ok();
	}

	static JSONObject backupAction(JSONObject q, byte[] file) throws Exception {
		String action = q.getString("action"), id = q.getString("id");
		if (action.equals("CloudSaveWrite") && file != null) {
			backups.put(id, file);
			return ok();
		}
		if (action.equals("CloudSaveOpen") && backups.containsKey(id))
			return ok().put("data", new String(backups.get(id), UTF_8));
		return error(action.equals("CloudSaveOpen") ? "No backup for this id" : "Bad request: " + action);
	}

	static JSONObject ok() {
		return new JSONObject(Collections.singletonMap("result", 0));
	}

	static JSONObject error(String message) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("result", 1);
		m.put("message", message);
		return new JSONObject(m);
	}
}
