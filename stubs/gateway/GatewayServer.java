// Stands in for the app's content server ("the gateway"): a small working replacement that the app reaches as an HTTP proxy.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Listens on 127.0.0.1 and answers the gateway's requests (GET http://203.0.113.10:8080/Gateway/...) from the
 * records in data/ (one record a line, TAB-separated name=value fields); serves files/ at /Gateway/files/.
 */
public class GatewayServer {
	private static final String[] SONG_FIELDS = { "songurl", "artist", "image", "image2", "duration", "youtube" };

	private final HttpServer server;
	private final Path dir;
	private final List<Map<String, String>> programs, banners, tracks, notifications;
	private final Map<String, Map<String, String>> users = new HashMap<>();
	private Map<String, String> version;
	private final Map<String, Integer> counts = new HashMap<>();
	private final Map<String, List<String>> received = new HashMap<>();
	private final Set<String> failing = new HashSet<>();

	private GatewayServer(int port, Path dir) throws IOException {
		this.dir = dir;
		programs = load("programs.txt");
		banners = load("banners.txt");
		tracks = load("tracks.txt");
		notifications = load("notifications.txt");
		version = load("version.txt").get(0);
		for (Map<String, String> user : load("users.txt"))
			users.put(user.get("imei"), user);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static GatewayServer start(int port) throws IOException {
		return new GatewayServer(port, Paths.get(System.getProperty("gateway.dir", "stubs/gateway")));
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int count(String rid) {
		return counts.getOrDefault(rid, 0);
	}

	public synchronized List<String> received(String rid) {
		return new ArrayList<>(received.getOrDefault(rid, List.of()));
	}

	public synchronized void fail(String rid, boolean failing) {
		if (failing)
			this.failing.add(rid);
		else
			this.failing.remove(rid);
	}

	public synchronized void setAppVersion(String version, boolean force) {
		this.version = new LinkedHashMap<>(this.version);
		this.version.put("version", version);
		this.version.put("force", force ? "1" : "0");
	}

	private List<Map<String, String>> load(String name) throws IOException {
		List<Map<String, String>> records = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve("data").resolve(name), StandardCharsets.UTF_8)) {
			if (line.isBlank())
				continue;
			Map<String, String> record = new LinkedHashMap<>();
			for (String field : line.split("\t")) {
				int eq = field.indexOf('=');
				record.put(field.substring(0, eq), field.substring(eq + 1));
			}
			records.add(record);
		}
		return records;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/Gateway/files/")) {
			Path file = dir.resolve("files").resolve(path.substring("/Gateway/files/".length()));
			if (Files.isRegularFile(file))
				send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
			else
				send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> query = new TreeMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(eq < 0 ? pair : pair.substring(0, eq),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String rid = query.get("RId");
		List<Map<String, String>> answer = null;
		int status = path.equals("/Gateway/GatewayServlet") ? 400 : 404;
		synchronized (this) {
			if (status == 400 && rid != null) {
				counts.merge(rid, 1, Integer::sum);
				List<String> params = new ArrayList<>();
				query.forEach((name, value) -> {
					if (name.startsWith("m::"))
						params.add(name.substring(3) + "=" + value);
				});
				received.computeIfAbsent(rid, k -> new ArrayList<>()).add(String.join("&", params));
				if (failing.contains(rid))
					status = 500;
				else
					answer = answer(rid, query.get("m::p3"), query.get("m::p4"));
			}
		}
		if (answer == null) {
			send(exchange, status, "text/plain", new byte[0]);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Map<String, String> record : answer) {
			List<String> fields = new ArrayList<>();
			record.forEach((name, value) -> fields.add(name + "=" + value));
			text.append(String.join("\t", fields)).append('\n');
		}
		send(exchange, 200, "text/plain; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The records that answer rid, computed from the data and the request; null for an unknown rid. */
	private List<Map<String, String>> answer(String rid, String p3, String p4) {
		List<Map<String, String>> out = new ArrayList<>();
		switch (rid) {
		case "CLREPORT", "UPDSTREAM", "UPDCRBT":
			if (rid.equals("CLREPORT"))
				users.computeIfAbsent(p3, imei -> Map.of("first_name", "Guest", "user_id", "U" + (2000 + users.size())));
			out.add(Map.of("status", "1"));
			break;
		case "VLDTUSR":
			Map<String, String> user = users.get(p3);
			out.add(user == null ? Map.of("status", "0") : record("status", "1", "first_name", user.get("first_name"),
					"user_id", user.get("user_id")));
			break;
		case "APPVERSION":
			out.add(version);
			break;
		case "GETPROGRAMS":
			return programs;
		case "GETBANNERS":
			return banners;
		case "GETLISTITEMS", "GETTRACKWITHGRID":
			for (Map<String, String> track : tracks)
				if (p3 != null && p3.equals(track.get(rid.equals("GETLISTITEMS") ? "programid" : "grid")))
					out.add(listed(track));
			break;
		case "CRBT1":
			String code = null;
			for (Map<String, String> track : tracks)
				if (track.get("trackid").equals(p4))
					code = track.get(p3);
			out.add(record(p3, code == null || code.isEmpty() ? "null" : code));
			break;
		case "GETNOTIFICATIONS":
			for (Map<String, String> notification : notifications) {
				Map<String, String> record = new LinkedHashMap<>(notification);
				for (Map<String, String> track : tracks)
					if (track.get("trackid").equals(notification.get("trackid")))
						for (String field : SONG_FIELDS)
							record.put(field, track.get(field));
				out.add(record);
			}
			break;
		default:
			return null;
		}
		return out;
	}

	/** A track as the lists give it: its first caller-tune code, and "" for the others (CRBT1 gives those). */
	private static Map<String, String> listed(Map<String, String> track) {
		Map<String, String> record = new LinkedHashMap<>(track);
		boolean first = true;
		for (Map.Entry<String, String> field : record.entrySet())
			if (field.getKey().startsWith("CRBT_")) {
				if (!first)
					field.setValue("");
				first = false;
			}
		return record;
	}

	private static Map<String, String> record(String... pairs) {
		Map<String, String> record = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			record.put(pairs[i], pairs[i + 1]);
		return record;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
