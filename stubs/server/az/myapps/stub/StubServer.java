/*
 * A stand-in for the app's server, for local runs and tests: an in-memory server on 127.0.0.1 that
 * answers every call the app makes, computed from its seed data (stubs/server/seed.txt) and from
 * what the app sent before. Run alone: java stubs/server/az/myapps/stub/StubServer.java [port]
 */
package az.myapps.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Request handling touches the lists and maps only while holding this object's lock (in handle and
 * picture). The tables are plain collections, so other code using the public fields should take
 * the same lock.
 */
public class StubServer {
	/**
	 * Every seed row gets this updated_at, so an update call with a later since-time returns no
	 * seed rows, and one with an empty since returns all of them. Times compare as strings, which
	 * orders them only because they are zero-padded "yyyy-MM-dd HH:mm:ss".
	 */
	static final String SEED_TIME = "2024-01-01 00:00:00";
	/**
	 * Page size for chat messages and rooms: page 1 holds the 20 newest, page 2 the next 20.
	 */
	static final int CHAT_PAGE = 20;
	/**
	 * At most this many preview images per gallery in gallery/list and gallery/update.
	 */
	static final int PREVIEWS = 5;
	/**
	 * Form keys that register and update copy into a user, each only when the request carries it.
	 */
	static final String[] USER_FIELDS = {"pass", "lang", "name", "surname", "bday", "country_id", "company", "company_bday",
			"buisness_field", "email", "tel", "fax", "contact_tel", "gsm", "address", "reg_type", "web"};

	/**
	 * Only the tables named in loadSeed are filled from the seed; the others start empty on each
	 * start.
	 */
	public final List<Map<String, Object>> users = new ArrayList<>(), cars = new ArrayList<>(), carStatuses = new ArrayList<>(),
			goods = new ArrayList<>(), orders = new ArrayList<>(), messages = new ArrayList<>(), rooms = new ArrayList<>(),
			countries = new ArrayList<>(), cities = new ArrayList<>(), carTypes = new ArrayList<>(), news = new ArrayList<>(),
			galleries = new ArrayList<>(), images = new ArrayList<>(), info = new ArrayList<>();
	/**
	 * Maps an SID cookie value to a user id. A login adds a session and nothing removes one, so
	 * sessions last until the server stops.
	 */
	public final Map<String, Integer> sessions = new HashMap<>();
	public final int port;
	private final HttpServer server;
	/** The folder of the seed, which also holds the placeholder video. */
	private final Path dir;

	private StubServer(int port, Path seed) throws IOException {
		dir = seed.toAbsolutePath().getParent();
		loadSeed(seed);
		// Loopback only. A backlog of 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		// Read back because port 0 asks for any free port; this is the port actually bound.
		this.port = server.getAddress().getPort();
	}

	public static StubServer start(int port) {
		Path seed = Paths.get("stubs/server/seed.txt");
		// Resolved against the working folder: the repository root first, then stubs/server
		// itself.
		if (!Files.exists(seed)) seed = Paths.get("seed.txt");
		try {
			return new StubServer(port, seed);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] a) {
		StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8095);
		System.out.println("Stand-in server at http://127.0.0.1:" + s.port + "/");
	}

	private void loadSeed(Path seed) throws IOException {
		// Seed lines are "@table|col|col..." headers followed by "table|value|value..." rows.
		// Field 0 is the table name, so column 0 of a header never becomes a key. A row before its
		// table's header, or a table not listed here, stops the load with an exception.
		Map<String, List<Map<String, Object>>> tables = Map.of("user", users, "country", countries, "city", cities,
				"car_type", carTypes, "news", news, "gallery", galleries, "image", images, "info", info);
		Map<String, String[]> columns = new HashMap<>();
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			// The -1 limit keeps trailing empty fields, so "a||" still has three fields and later
			// columns keep their positions.
			String[] f = line.split("\\|", -1);
			if (f[0].startsWith("@")) {
				columns.put(f[0].substring(1), f);
				continue;
			}
			String[] keys = columns.get(f[0]);
			Map<String, Object> r = new LinkedHashMap<>();
			// Fields past the header's columns are dropped. Columns the row lacks stay absent
			// rather than empty.
			for (int i = 1; i < f.length && i < keys.length; i++) r.put(keys[i], value(keys[i], f[i]));
			r.put("updated_at", SEED_TIME);
			// Seed users are always active, so they can log in at once.
			if (f[0].equals("user")) r.put("active", 1);
			tables.get(f[0]).add(r);
		}
	}

	static Object value(String key, String v) {
		// Ids, *_id, *type and buisness_field become Integer when all digits: "12" as country_id
		// gives 12, while "055" as tel stays a string. Comparing seed ids with equals relies on
		// this.
		if (key.matches("id|.*_id|.*type|buisness_field") && v.matches("-?\\d+")) return Integer.valueOf(v);
		return v;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> p = new HashMap<>();
			// Query parameters go in first; a form body then overrides any key it repeats.
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded")))
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			// Pictures and video are served outside the lock; picture takes the lock only for its
			// lookup.
			if (path.startsWith("gallery/small/") || path.startsWith("gallery/big/") || path.startsWith("img/news/small/")
					|| path.startsWith("img/news/big/")) {
				byte[] png = picture(path);
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			if (path.equals("video/monde.mp4")) {
				send(ex, 200, "video/mp4", Files.readAllBytes(dir.resolve("monde.mp4")));
				return;
			}
			Object r;
			// One call runs at a time, so the handlers below change the tables without locks of
			// their own.
			synchronized (this) {
				r = call(path, p, ex);
			}
			// A null from call means an unknown path, or a login that is not a POST.
			if (r == null) send(ex, 404, "application/json; charset=utf-8", json(error("unknown call " + path)).getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "application/json; charset=utf-8", json(r).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(error(e.toString())).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			// A key without "=" gets an empty value, URLDecoder turns "+" into a space, and a
			// repeated key keeps its last value.
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown length.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private Object call(String path, Map<String, String> p, HttpExchange ex) {
		switch (path) {
			case "mobuser/login": return ex.getRequestMethod().equals("POST") ? login(p, ex) : null;
			case "mobuser/pass-restore": return passRestore(p);
			case "mobuser/register": return register(p);
			case "mobuser/update": return updateUser(p);
			case "mobuser/details": return details(p);
			case "mobuser/feedback": return feedback(p);
			case "dict/update": return dictUpdate(p);
			// An empty since matches every row with a non-empty updated_at. style is echoed back,
			// "1" by default.
			case "news/list": return row("style", p.getOrDefault("style", "1"), "news", newsRows(p, ""));
			case "news/update": {
				List<Map<String, Object>> l = newsRows(p, time(p.get("updated_at")));
				return row("total", l.size(), "news", l);
			}
			case "gallery/list": return galleryRows(p, "");
			case "gallery/update": return galleryRows(p, time(p.get("updated_at")));
			case "gallery/image-list": return imageList(p);
			case "info/get": return infoGet(p);
			case "cars/list": return carsList(p);
			case "cars/details": return carDetails(p);
			case "cars/add-car": return addCar(p);
			case "cars/edit-car": return editCar(p);
			case "cars/del-car": return delCar(p);
			case "cars/history": return carHistory(p);
			case "cars/all-history": return allHistory(p);
			case "cars/new-status": return newStatus(p);
			case "cars/search": return carSearch(p);
			case "goods/list": return goodsList(p);
			case "goods/new-status": return saveGood(p, null);
			case "goods/update": {
				Map<String, Object> g = find(goods, "id", num(p.get("good_id")));
				return g == null ? error("good not found") : saveGood(p, g);
			}
			case "goods/del-good": return delGood(p);
			case "goods/history": return goodsHistory(p);
			case "goods/search": return goodsSearch(p);
			case "chat.app-host.example/api/messages":
				return ex.getRequestMethod().equals("POST") ? postMessage(p, ex) : getMessages(p, ex);
			case "chat.service.example/api/rooms": return chatRooms(p, ex);
			default: return null;
		}
	}

	private Object login(Map<String, String> p, HttpExchange ex) {
		Map<String, Object> u = userByLogin(p.get("login"));
		if (u == null) return error("login not found in db");
		if (!String.valueOf(u.get("pass")).equals(p.get("pass"))) return error("wrong password");
		if (num(u.get("active")) != 1) return error("not active");
		// Each login makes a new 32-hex-digit session; the user's earlier sessions stay valid.
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, num(u.get("id")));
		ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
		return row("status", "ok", "id", u.get("id"), "type", u.get("type"), "name", str(u.get("name")),
				"surname", str(u.get("surname")), "tel", str(u.get("tel")), "login", str(u.get("login")),
				"email", str(u.get("email")), "pass", str(u.get("pass")));
	}

	private Object passRestore(Map<String, String> p) {
		String login = p.get("login"), email = p.get("email");
		// A login, when given, decides alone; an email is matched ignoring case. Nothing is sent;
		// only existence is checked.
		if (login != null && !login.isEmpty()) return userByLogin(login) == null ? error("login not found") : ok();
		if (email != null && !email.isEmpty())
			return first(users, u -> email.equalsIgnoreCase(str(u.get("email")))) == null ? error("email not found") : ok();
		return error("login not found");
	}

	private Object register(Map<String, String> p) {
		String login = p.get("login");
		if (login == null || login.isEmpty()) return error("login empty");
		if (userByLogin(login) != null) return error("login exists");
		// A missing or non-numeric type is stored as -1. The id is one above the highest so far.
		Map<String, Object> u = row("id", nextId(users), "login", login, "type", num(p.get("type")), "active", 1,
				"updated_at", now());
		setUserFields(u, p);
		users.add(u);
		return ok();
	}

	private Object updateUser(Map<String, String> p) {
		Map<String, Object> u = find(users, "id", num(p.get("id")));
		if (u == null) return error("user not found");
		setUserFields(u, p);
		u.put("updated_at", now());
		return ok();
	}

	private void setUserFields(Map<String, Object> u, Map<String, String> p) {
		// A key sent empty overwrites the field with "", and a key not sent leaves it unchanged.
		for (String k : USER_FIELDS) if (p.containsKey(k)) u.put(k, value(k, p.get(k)));
		if (p.containsKey("country_list")) {
			List<Integer> l = new ArrayList<>();
			// Brackets and spaces are stripped, so "[1, 2,3]" gives [1, 2, 3]. A non-number entry
			// throws, and the call answers 500.
			for (String s : p.get("country_list").replaceAll("[\\[\\]\\s]", "").split(","))
				if (!s.isEmpty()) l.add(Integer.valueOf(s));
			u.put("country_list", l);
		}
	}

	private Object details(Map<String, String> p) {
		Map<String, Object> u = find(users, "id", num(p.get("muser_id")));
		if (u == null) return error("user not found");
		Map<String, Object> m = row("country_id", u.get("country_id"), "buisness_field", u.get("buisness_field"),
				"reg_type", u.get("reg_type"), "type", u.get("type"));
		for (String k : new String[] {"login", "lang", "name", "surname", "company", "company_bday", "bday", "tel", "fax",
				"contact_tel", "gsm", "email", "web", "address"}) m.put(k, str(u.get(k)));
		for (String k : new String[] {"bday", "company_bday"}) if (str(u.get(k)).isEmpty()) m.put(k, "0000-00-00");
		List<Object> cl = new ArrayList<>();
		Object l = u.get("country_list");
		if (l instanceof List) for (Object c : (List<?>) l) cl.add(row("country_id", c));
		return row("muser", m, "muser_country", cl);
	}

	private Object feedback(Map<String, String> p) {
		orders.add(row("id", nextId(orders), "muser_id", num(p.get("muser_id")), "type", num(p.get("type")),
				"text", str(p.get("text")), "date", now()));
		// This call answers with key "error" set to "ok", not with the status key of ok().
		// Feedback is stored in orders.
		return row("error", "ok");
	}

	private Object dictUpdate(Map<String, String> p) {
		String since = time(p.get("last_update_dt"));
		Predicate<Map<String, Object>> newer = r -> str(r.get("updated_at")).compareTo(since) > 0;
		return row("countries", where(countries, newer), "cities", where(cities, newer), "car_types", where(carTypes, newer));
	}

	private List<Map<String, Object>> newsRows(Map<String, String> p, String since) {
		String lang = p.getOrDefault("lang", "az");
		// Newest id first, filtered by lang ("az" by default), then cut by offset and limit.
		return page(where(news, n -> n.get("lang").equals(lang) && str(n.get("updated_at")).compareTo(since) > 0).stream()
				.sorted(Comparator.comparing((Map<String, Object> n) -> num(n.get("id"))).reversed())
				.map(n -> row("id", n.get("id"), "title", n.get("title"), "content", n.get("content"), "image", n.get("image")))
				.collect(Collectors.toList()), p);
	}

	private List<Map<String, Object>> galleryRows(Map<String, String> p, String since) {
		String lang = p.getOrDefault("lang", "az");
		List<Map<String, Object>> l = new ArrayList<>();
		// All galleries are listed whatever the lang; lang only picks the title's translation.
		for (Map<String, Object> g : where(galleries, g -> str(g.get("updated_at")).compareTo(since) > 0)) {
			List<Object> imgs = new ArrayList<>();
			for (Map<String, Object> i : where(images, i -> i.get("gallery_id").equals(g.get("id"))))
				if (imgs.size() < PREVIEWS) imgs.add(row("image", i.get("image")));
			l.add(row("gallery_id", g.get("id"), "gallery", tr(g, "title", lang), "images", imgs));
		}
		return page(l, p);
	}

	private Object imageList(Map<String, String> p) {
		String lang = p.getOrDefault("lang", "az");
		return where(images, i -> num(i.get("gallery_id")) == num(p.get("gallery_id"))).stream()
				.map(i -> row("image", i.get("image"), "description", tr(i, "description", lang), "publish_date", str(i.get("publish_date"))))
				.collect(Collectors.toList());
	}

	/** A gallery or news picture: a square of the colour its seed row gives. */
	private byte[] picture(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, Object> i;
		synchronized (this) {
			i = first(path.startsWith("gallery/") ? images : news, r -> name.equals(r.get("image")));
		}
		if (i == null) return null;
		int size = path.contains("/small/") ? 64 : 256;
		// The colour column is hex RRGGBB, so "ff8800" gives 0xFF8800. Anything else throws and
		// becomes a 500.
		return png(size, size, Integer.parseInt(str(i.get("color")), 16));
	}

	private Object infoGet(Map<String, String> p) {
		Map<String, Object> i = first(info, r -> r.get("lang").equals(p.get("lang")));
		// Without a row for the lang, the first info row is used; with no rows at all, the list is
		// empty.
		if (i == null && !info.isEmpty()) i = info.get(0);
		List<Object> l = new ArrayList<>();
		if (i != null) l.add(row("tel", i.get("tel"), "tel2", i.get("tel2"), "web", i.get("web"), "mail", i.get("mail"),
				"address", i.get("address"), "lat", i.get("lat"), "lon", i.get("lon")));
		return l;
	}

	private Object carsList(Map<String, String> p) {
		return where(cars, c -> num(c.get("muser_id")) == num(p.get("muser_id"))).stream()
				.map(c -> row("id", c.get("id"), "type_id", c.get("type_id"), "name", c.get("name"))).collect(Collectors.toList());
	}

	private Object carDetails(Map<String, String> p) {
		List<Object> l = new ArrayList<>();
		Map<String, Object> c = find(cars, "id", num(p.get("car_id")));
		// The list holds at most one car, and its images are always null.
		if (c != null) l.add(row("name", c.get("name"), "nomer", c.get("nomer"), "type_id", c.get("type_id"),
				"image_1", null, "image_2", null, "image_3", null));
		return l;
	}

	private Object addCar(Map<String, String> p) {
		if (find(users, "id", num(p.get("muser_id"))) == null) return error("user not found");
		if (str(p.get("name")).isEmpty() || find(carTypes, "id", num(p.get("type_id"))) == null) return error("bad params");
		cars.add(row("id", nextId(cars), "muser_id", num(p.get("muser_id")), "name", p.get("name"),
				"nomer", p.get("nomer"), "type_id", num(p.get("type_id"))));
		return ok();
	}

	private Object editCar(Map<String, String> p) {
		Map<String, Object> c = find(cars, "id", num(p.get("car_id")));
		if (c == null) return error("car not found");
		if (p.containsKey("name")) c.put("name", p.get("name"));
		if (p.containsKey("nomer")) c.put("nomer", p.get("nomer"));
		if (p.containsKey("type_id")) c.put("type_id", num(p.get("type_id")));
		return ok();
	}

	private Object delCar(Map<String, String> p) {
		int id = num(p.get("car_id"));
		Map<String, Object> c = find(cars, "id", id);
		if (c == null) return error("car not found");
		// A car with any status 2, whatever its dates, is refused with "23000". Otherwise its
		// statuses are removed along with it.
		if (first(carStatuses, s -> num(s.get("car_id")) == id && num(s.get("status_id")) == 2) != null) return error("23000");
		cars.remove(c);
		carStatuses.removeIf(s -> num(s.get("car_id")) == id);
		return ok();
	}

	private Object carHistory(Map<String, String> p) {
		int id = num(p.get("car_id"));
		String from = str(p.get("date_from"));
		Map<String, Object> c = find(cars, "id", id);
		// Lists statuses that end on or after date_from, oldest start first; with no date_from,
		// all of them.
		return where(carStatuses, s -> num(s.get("car_id")) == id && str(s.get("date_to")).compareTo(from) >= 0).stream()
				.sorted(Comparator.comparing(s -> str(s.get("date_from"))))
				.map(s -> row("status_id", s.get("status_id"), "city_id", s.get("city_id"), "city_to_id", s.get("city_to_id"),
						"car_id", id, "date_from", s.get("date_from"), "date_to", s.get("date_to"), "address", s.get("address"),
						"name", c == null ? "" : c.get("name")))
				.collect(Collectors.toList());
	}

	private Object allHistory(Map<String, String> p) {
		// Both dates must be ISO yyyy-MM-dd; a missing or bad one throws, and the call answers
		// 500.
		LocalDate from = LocalDate.parse(p.get("date_from")), till = LocalDate.parse(p.get("date_till"));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> c : where(cars, c -> num(c.get("muser_id")) == num(p.get("muser_id")))) {
			List<Object> ds = new ArrayList<>();
			// One entry per day with both ends included, at most 1000 per car. A from equal to
			// till gives 1 entry; a from after till gives none.
			for (LocalDate d = from; !d.isAfter(till) && ds.size() < 1000; d = d.plusDays(1)) {
				String day = d.toString();
				Map<String, Object> s = null;
				// Where statuses overlap on a day, the last one in list order wins.
				for (Map<String, Object> r : carStatuses)
					if (num(r.get("car_id")) == num(c.get("id")) && str(r.get("date_from")).compareTo(day) <= 0
							&& str(r.get("date_to")).compareTo(day) >= 0) s = r;
				// Days without a status report zeros, and a null city_to_id also becomes 0.
				ds.add(s == null ? row("sid", 0, "c", 0, "cto", 0)
						: row("sid", s.get("status_id"), "c", s.get("city_id"), "cto", s.get("city_to_id") == null ? 0 : s.get("city_to_id")));
			}
			l.add(row("n", c.get("name"), "ds", ds));
		}
		return l;
	}

	private Object newStatus(Map<String, String> p) {
		int carId = num(p.get("car_id")), statusId = num(p.get("status_id"));
		String from = str(p.get("date_from")), till = str(p.get("date_till"));
		if (find(cars, "id", carId) == null) return error("car not found");
		if (statusId < 1 || statusId > 4 || find(cities, "id", num(p.get("city_id"))) == null || !isDate(from) || !isDate(till)
				|| from.compareTo(till) > 0) return error("bad params");
		// Any overlapping status 2 blocks the change.
		if (first(carStatuses, s -> num(s.get("car_id")) == carId && num(s.get("status_id")) == 2 && meets(s, from, till)) != null)
			return error("there is work");
		// The new status takes the days it covers from the car's earlier statuses, as a day-by-day schedule does.
		for (Map<String, Object> s : where(carStatuses, s -> num(s.get("car_id")) == carId && meets(s, from, till))) {
			String sFrom = str(s.get("date_from")), sTill = str(s.get("date_to"));
			// A status spanning the whole new range is split. An old status of 1-31 Jan with a new
			// one of 10-20 Jan leaves 1-9 Jan on the old row and 21-31 Jan on a copy with a new
			// id. The copy is made before the trim below, which would lose the original end.
			if (sFrom.compareTo(from) < 0 && sTill.compareTo(till) > 0) {
				Map<String, Object> rest = new LinkedHashMap<>(s);
				rest.put("id", nextId(carStatuses));
				rest.put("date_from", LocalDate.parse(till).plusDays(1).toString());
				carStatuses.add(rest);
			}
			// An overlap at the start only trims the old end, and one at the end only moves the
			// old start. A status lying fully inside the new range is removed.
			if (sFrom.compareTo(from) < 0) s.put("date_to", LocalDate.parse(from).minusDays(1).toString());
			else if (sTill.compareTo(till) > 0) s.put("date_from", LocalDate.parse(till).plusDays(1).toString());
			else carStatuses.remove(s);
		}
		carStatuses.add(row("id", nextId(carStatuses), "car_id", carId, "status_id", statusId, "city_id", num(p.get("city_id")),
				"city_to_id", null, "date_from", from, "date_to", till, "address", null));
		return ok();
	}

	private Object carSearch(Map<String, String> p) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> s : carStatuses) {
			Map<String, Object> c = find(cars, "id", num(s.get("car_id")));
			// Only status 1 rows of cars that still exist. Each filter is skipped when its
			// parameter is missing or empty. country_to_id applies only to statuses with a
			// city_to_id, which newStatus never sets.
			if (c == null || num(s.get("status_id")) != 1 || !matches(p, "city_from_id", s.get("city_id"))
					|| !matches(p, "country_from_id", countryOf(s.get("city_id"))) || !matches(p, "type_id", c.get("type_id"))
					|| (s.get("city_to_id") != null && !matches(p, "country_to_id", countryOf(s.get("city_to_id"))))
					|| !meets(s, p.get("date_from"), p.get("date_till"))) continue;
			l.add(row("car_id", c.get("id"), "type_id", c.get("type_id"), "city_id", s.get("city_id"), "date_from", s.get("date_from"),
					"date_to", s.get("date_to"), "distance", distance(s.get("city_id"), s.get("city_to_id"))));
		}
		return row("search", l);
	}

	private Object goodsList(Map<String, String> p) {
		String from = str(p.get("date_from"));
		// Deleted goods (status 3) are hidden, and only goods ending on or after date_from are
		// listed.
		return where(goods, g -> num(g.get("muser_id")) == num(p.get("muser_id")) && num(g.get("goods_status_id")) != 3
				&& str(g.get("date_to")).compareTo(from) >= 0).stream()
				.map(g -> pick(g, "id", "muser_id", "name", "length", "height", "width", "volumn", "mass", "palett", "date_from", "date_to",
						"city_from_id", "city_to_id", "car_type_id", "goods_status_id", "address", "comments"))
				.collect(Collectors.toList());
	}

	private Object saveGood(Map<String, String> p, Map<String, Object> g) {
		if (g == null && find(users, "id", num(p.get("muser_id"))) == null) return error("user not found");
		String from = str(p.get("date_from")), till = str(p.get("date_till"));
		// All checks run before a new good is created, so a rejected request adds nothing.
		if (find(cities, "id", num(p.get("city_id"))) == null || find(cities, "id", num(p.get("city_to_id"))) == null
				|| find(carTypes, "id", num(p.get("car_type_id"))) == null || !isDate(from) || !isDate(till)
				|| from.compareTo(till) > 0) return error("bad params");
		if (g == null) {
			// New goods start with status 1; an update keeps muser_id and status.
			g = row("id", nextId(goods), "muser_id", num(p.get("muser_id")), "goods_status_id", 1);
			goods.add(g);
		}
		// The request sends the origin as city_id, the mass as weigth and the pallet flag as
		// palette ("true" gives "Y"). They are stored under the keys the other calls read.
		g.put("city_from_id", num(p.get("city_id")));
		g.put("city_to_id", num(p.get("city_to_id")));
		g.put("car_type_id", num(p.get("car_type_id")));
		for (String k : new String[] {"name", "length", "height", "width", "volumn", "address", "comments"}) g.put(k, str(p.get(k)));
		g.put("mass", str(p.get("weigth")));
		g.put("palett", "true".equals(p.get("palette")) ? "Y" : "N");
		g.put("date_from", from);
		g.put("date_to", till);
		return ok();
	}

	private Object delGood(Map<String, String> p) {
		Map<String, Object> g = find(goods, "id", num(p.get("good_id")));
		if (g == null) return error("good not found");
		// The good is kept with status 3, so goods/history still lists it while list and search
		// skip it.
		g.put("goods_status_id", 3);
		return ok();
	}

	private Object goodsHistory(Map<String, String> p) {
		return where(goods, g -> num(g.get("muser_id")) == num(p.get("muser_id"))).stream()
				.map(g -> pick(g, "id", "name", "city_from_id", "city_to_id", "goods_status_id", "date_from", "date_to"))
				.collect(Collectors.toList());
	}

	private Object goodsSearch(Map<String, String> p) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> g : goods) {
			// A palette parameter present with any value, even empty, requires "Y".
			if (num(g.get("goods_status_id")) != 1 || !matches(p, "city_from_id", g.get("city_from_id"))
					|| !matches(p, "city_to_id", g.get("city_to_id")) || !matches(p, "country_from_id", countryOf(g.get("city_from_id")))
					|| !matches(p, "country_to_id", countryOf(g.get("city_to_id"))) || !matches(p, "type_id", g.get("car_type_id"))
					|| (p.containsKey("palette") && !"Y".equals(g.get("palett"))) || !meets(g, p.get("date_from"), p.get("date_till")))
				continue;
			Map<String, Object> r = pick(g, "id", "palett", "city_from_id", "city_to_id", "car_type_id", "length", "height", "width",
					"volumn", "mass", "date_from", "date_to");
			r.put("distance", distance(g.get("city_from_id"), g.get("city_to_id")));
			l.add(r);
		}
		return row("search", l);
	}

	private Map<String, Object> sessionUser(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				c = c.trim();
				// Every Cookie header and each ";"-separated part are searched; the first SID with
				// a live session wins.
				if (c.startsWith("SID=") && sessions.containsKey(c.substring(4))) return find(users, "id", sessions.get(c.substring(4)));
			}
		return null;
	}

	private Map<String, Object> roomFor(Map<String, Object> u, Map<String, String> p) {
		// Operators (type 3) pick a room by room_id. Anyone else gets their own room, created on
		// first use, even by a read.
		if (num(u.get("type")) == 3) return find(rooms, "id", num(p.get("room_id")));
		Map<String, Object> r = find(rooms, "muser_id", num(u.get("id")));
		if (r == null) {
			r = row("id", nextId(rooms), "muser_id", u.get("id"), "opened", 0);
			rooms.add(r);
		}
		return r;
	}

	private Object getMessages(Map<String, String> p, HttpExchange ex) {
		Map<String, Object> u = sessionUser(ex);
		if (u == null) return error("not logged in");
		Map<String, Object> room = roomFor(u, p);
		if (room == null) return error("room not found");
		boolean oper = num(u.get("type")) == 3;
		// An operator reading a room marks it opened for good.
		if (oper) room.put("opened", 1);
		// Private messages are shown only to operators.
		List<Map<String, Object>> l = where(messages, m -> m.get("room_id").equals(room.get("id")) && (oper || num(m.get("private")) == 0));
		// Marks as read every message from the other side in the room, not only those on the page
		// returned. The rows are the stored ones.
		for (Map<String, Object> m : l) if (oper != fromOperator(m)) m.put("read", 1);
		l.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
		int pg = Math.max(1, num(p.get("page")));
		List<Object> out = new ArrayList<>();
		// Bounds are clamped, so a page past the end is empty, and a missing page or one below 1
		// counts as 1.
		for (Map<String, Object> m : l.subList(Math.min(l.size(), (pg - 1) * CHAT_PAGE), Math.min(l.size(), pg * CHAT_PAGE))) {
			Map<String, Object> f = find(users, "id", num(m.get("from")));
			Map<String, Object> r = pick(m, "id", "from", "to", "room_id", "message", "send_date", "read", "private");
			r.put("from_name", f == null ? "" : (str(f.get("name")) + " " + str(f.get("surname"))).trim());
			r.put("login", f == null ? "" : str(f.get("login")));
			r.put("user_type", f == null ? 0 : f.get("type"));
			out.add(r);
		}
		// Rounds up: 41 messages give 3 pages, and none gives 0.
		return row("messages", out, "totalPages", (l.size() + CHAT_PAGE - 1) / CHAT_PAGE);
	}

	private Object postMessage(Map<String, String> p, HttpExchange ex) {
		Map<String, Object> u = sessionUser(ex);
		if (u == null) return error("not logged in");
		Map<String, Object> room = roomFor(u, p);
		if (room == null) return error("room not found");
		if (str(p.get("message")).isEmpty()) return error("empty message");
		boolean oper = num(u.get("type")) == 3;
		// Operator messages go to the room owner, while a user's own messages have no "to".
		// private is kept only when an operator sends private=1.
		messages.add(row("id", nextId(messages), "from", u.get("id"), "to", oper ? room.get("muser_id") : null, "room_id", room.get("id"),
				"message", p.get("message"), "send_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "read", 0,
				"private", oper && num(p.get("private")) == 1 ? 1 : 0));
		return ok();
	}

	private Object chatRooms(Map<String, String> p, HttpExchange ex) {
		Map<String, Object> u = sessionUser(ex);
		if (u == null) return error("not logged in");
		if (num(u.get("type")) != 3) return error("not operator");
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : rooms) {
			Map<String, Object> owner = find(users, "id", num(r.get("muser_id")));
			List<Map<String, Object>> ms = where(messages, m -> m.get("room_id").equals(r.get("id")));
			Map<String, Object> last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
			l.add(row("id", r.get("id"), "muser_id", r.get("muser_id"), "name", owner == null ? "" : str(owner.get("name")),
					"login", owner == null ? "" : str(owner.get("login")), "last_message_date", last == null ? null : last.get("send_date"),
					"opened", r.get("opened"), "user_type", owner == null ? 0 : owner.get("type"),
					"last_message", last == null ? "" : last.get("message"),
					"unread_count", ms.stream().filter(m -> !fromOperator(m) && num(m.get("read")) == 0).count()));
		}
		// Newest last message first. Rooms without messages sort as "" and come last.
		l.sort(Comparator.comparing((Map<String, Object> r) -> str(r.get("last_message_date"))).reversed());
		int pg = Math.max(1, num(p.get("page")));
		return row("messages", l.subList(Math.min(l.size(), (pg - 1) * CHAT_PAGE), Math.min(l.size(), pg * CHAT_PAGE)));
	}

	private boolean fromOperator(Map<String, Object> m) {
		Map<String, Object> f = find(users, "id", num(m.get("from")));
		return f != null && num(f.get("type")) == 3;
	}

	private Map<String, Object> userByLogin(String login) {
		return login == null ? null : first(users, u -> login.equals(str(u.get("login"))));
	}

	static boolean matches(Map<String, String> p, String key, Object v) {
		String want = p.get(key);
		// A missing or empty parameter means no filter. Both sides go through num, so two values
		// that are not numbers (-1 each) match.
		return want == null || want.isEmpty() || num(want) == num(v);
	}

	static boolean meets(Map<String, Object> r, String from, String till) {
		// True when the row's date_from..date_to overlaps from..till; an empty bound is open.
		return (from == null || from.isEmpty() || str(r.get("date_to")).compareTo(from) >= 0)
				&& (till == null || till.isEmpty() || str(r.get("date_from")).compareTo(till) <= 0);
	}

	private Object countryOf(Object cityId) {
		Map<String, Object> c = find(cities, "id", num(cityId));
		return c == null ? null : c.get("country_id");
	}

	private Object distance(Object a, Object b) {
		Map<String, Object> x = find(cities, "id", num(a)), y = find(cities, "id", num(b));
		if (x == null || y == null) return null;
		double la1 = Math.toRadians(Double.parseDouble(str(x.get("lat")))), la2 = Math.toRadians(Double.parseDouble(str(y.get("lat"))));
		double dl = Math.toRadians(Double.parseDouble(str(y.get("lon"))) - Double.parseDouble(str(x.get("lon"))));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		// Haversine with an Earth radius of 6371 km, rounded to whole km: one degree of latitude
		// gives 111.
		return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
	}

	static boolean isDate(String s) {
		try {
			LocalDate.parse(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String time(String s) {
		if (s == null || s.isBlank()) return "";
		// Splits at non-digits and keeps the first six groups, filling missing ones with 0, so
		// "2024-3-5 7:08" gives "2024-03-05 07:08:00". Input starting with a non-digit yields an
		// empty first group and throws. The hour is taken mod 24.
		String[] f = s.trim().split("\\D+");
		int[] v = new int[6];
		for (int i = 0; i < 6 && i < f.length; i++) v[i] = Integer.parseInt(f[i]);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3] % 24, v[4], v[5]);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String tr(Map<String, Object> r, String key, String lang) {
		Object v = r.get(key + "_" + lang);
		// Falls back to the "_az" column, then to "".
		return str(v == null ? r.get(key + "_az") : v);
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		// A missing or non-numeric offset counts as 0. A missing limit (-1), or any negative one,
		// means all the rest, and limit 0 gives none. With 12 rows, offset 10 and limit 5 give
		// rows 10 and 11. The result is a copy, not a view of the source list.
		int off = Math.max(0, num(p.get("offset"))), lim = num(p.get("limit"));
		if (off > l.size()) return new ArrayList<>();
		return new ArrayList<>(l.subList(off, lim < 0 ? l.size() : Math.min(l.size(), off + lim)));
	}

	static List<Map<String, Object>> where(List<Map<String, Object>> l, Predicate<Map<String, Object>> f) {
		return l.stream().filter(f).collect(Collectors.toList());
	}

	static Map<String, Object> first(List<Map<String, Object>> l, Predicate<Map<String, Object>> f) {
		return l.stream().filter(f).findFirst().orElse(null);
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String key, int v) {
		// Compares through num, so 5 and "5" match. A v of -1 also matches rows whose key is
		// missing or not a number.
		return first(l, r -> num(r.get(key)) == v);
	}

	static int nextId(List<Map<String, Object>> l) {
		// One above the highest id, or 1 for an empty table; removing the top row frees its id
		// again.
		return l.stream().mapToInt(r -> num(r.get("id"))).max().orElse(0) + 1;
	}

	static Map<String, Object> pick(Map<String, Object> r, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, r.get(k));
		return m;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		// Arguments alternate key and value, and keys must be Strings. Insertion order is kept, so
		// JSON fields come out in the order given.
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok() {
		return row("status", "ok");
	}

	static Map<String, Object> error(String msg) {
		return row("status", "error", "msg", msg);
	}

	static int num(Object o) {
		// Numbers are cut to int. Null, empty or non-numeric input gives -1, which the handlers
		// treat as absent.
		if (o instanceof Number) return ((Number) o).intValue();
		try {
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Numbers and booleans go out bare, so Integer ids become JSON numbers while strings like
	 * "055" stay quoted. Any other object is quoted via toString.
	 */
	static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(quote(e.getKey().toString())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		return quote(o.toString());
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
			}
		}
		return b.append('"').toString();
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// The stream is closed before raw is read, which finishes the zlib data that IDAT must
		// hold.
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			// Each scanline is a filter byte 0 followed by RGB triples, so 64 px gives 193 bytes.
			byte[] line = new byte[w * 3 + 1];
			for (int x = 0; x < w; x++) {
				line[1 + x * 3] = (byte) (rgb >> 16);
				line[2 + x * 3] = (byte) (rgb >> 8);
				line[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) z.write(line);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
		// 8 bits per sample, colour type 2 (RGB), default compression and filter, no interlace.
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		// The CRC covers type and data but not the length; the int cast keeps its 32 bits.
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
