/*
 * The replacement server: stands in for the app's web services, which can't be reached here. A small
 * HTTP server on the loopback address that answers every endpoint the app calls; the app sends every
 * request here keeping path and query, so requests are routed by path (and op_code). Answers are
 * computed from data.json beside this file (grades, textbooks, chapters, questions, videos, places,
 * schools, Facebook accounts) and from users kept in memory. The JSON shapes are those the app's
 * parsers read; error bodies come with HTTP 200, as the parsers expect them. Tests start it with
 * start(port) and steer it through the static hooks (setDown, reset, lastOtp, ...).
 */
package com.quavodor.ncert.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src=\"([^\"]+)\"");
	private static final Pattern ID_SEGMENT = Pattern.compile("/([0-9][0-9,]*)(?=/|$)");
	private static final Pattern PROFILE_FIELD = Pattern.compile("data\\[profile\\]\\[(\\w+)\\]");
	private static final List<String> PROFILE_KEYS = Arrays.asList("uid", "email", "mobile", "isd", "picture",
			"username", "first_name", "last_name", "name", "alternate_email", "is_mobile_verified");
	private static final List<String> EDITABLE = Arrays.asList("username", "first_name", "last_name", "email",
			"alternate_email", "grade_id", "mobile", "isd", "school_id");
	private static final double NEARBY_KM = 10;
	private static final String COOKIE = "QSESS";
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static JsonObject data;
	private static String dataText;

	// In-memory state, emptied by reset()
	private static final List<JsonObject> users = new ArrayList<>();
	private static final List<JsonObject> schools = new ArrayList<>();
	private static final List<JsonObject> fbAccounts = new ArrayList<>();
	private static final Map<String, String> sessions = new LinkedHashMap<>();
	private static final Map<String, String> otps = new LinkedHashMap<>();
	private static final List<Map<String, String>> devices = new ArrayList<>();
	private static final List<Map<String, String>> tracking = new ArrayList<>();
	private static boolean down;
	private static String versionStatus, countryCode;
	private static int nextUid, nextSchoolId, nextDeviceId;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Replacement server at " + url());
	}

	/** Starts the server (0 = any free port) with fresh state and returns its port; a running server is kept. */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			reset();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", ReplacementServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static synchronized String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/************ Hooks for tests ************/

	/** Forgets users, sessions, OTPs, devices, tracking posts and added schools and chapters; restores the settings. */
	public static synchronized void reset() {
		if (dataText == null) {
			try (InputStream in = ReplacementServer.class.getResourceAsStream("data.json")) {
				dataText = new String(in != null ? in.readAllBytes()
						: Files.readAllBytes(Paths.get("stubs/server/com/quavodor/ncert/server/data.json")), UTF_8);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		data = JsonParser.parseString(dataText).getAsJsonObject();
		users.clear();
		sessions.clear();
		otps.clear();
		devices.clear();
		tracking.clear();
		schools.clear();
		for (JsonObject s : list("schools")) {
			JsonObject state = find(list("states"), "id", str(find(list("cities"), "id", str(s, "city")), "state"));
			s = s.deepCopy();
			s.addProperty("state", str(state, "id"));
			s.addProperty("country", str(state, "country"));
			schools.add(s);
		}
		fbAccounts.clear();
		fbAccounts.addAll(list("facebook"));
		down = false;
		versionStatus = "supported";
		countryCode = "IN";
		nextUid = 101;
		nextSchoolId = 6001;
		nextDeviceId = 1;
	}

	/** While down, every request gets HTTP 503. */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	/** supported, not-supported, partially-supported, coming-soon or advertisement. */
	public static synchronized void setVersionStatus(String status) {
		versionStatus = status;
	}

	/** Two-letter code of the country the caller seems to be in (default IN). */
	public static synchronized void setCountry(String code) {
		countryCode = code;
	}

	/** The last OTP issued to a mobile number ending in these digits, or null. */
	public static synchronized String lastOtp(String mobile) {
		String otp = null;
		for (Map.Entry<String, String> e : otps.entrySet()) {
			if (e.getKey().endsWith(digits(mobile))) otp = e.getValue();
		}
		return otp;
	}

	public static synchronized List<Map<String, String>> devices() {
		return new ArrayList<>(devices);
	}

	/** Every tracking, notification-tracking and location post, its form fields plus "path". */
	public static synchronized List<Map<String, String>> tracking() {
		return new ArrayList<>(tracking);
	}

	/** Registers a user as sign-up does; returns the uid. */
	public static synchronized int addUser(String email, String password, String fullName, int gradeId, String mobile, String isd) {
		JsonObject u = newUser(email, fullName, "" + gradeId, mobile, isd, null);
		u.addProperty("password", password);
		return u.get("uid").getAsInt();
	}

	/** A Facebook account the stand-in may sign in with (token "fb-" + id), besides those in data.json. */
	public static synchronized void addFacebookAccount(String id, String name, String email) {
		fbAccounts.add(o("id", id, "name", name, "email", email));
	}

	/** A chapter the textbook gains, after its last one (until reset). */
	public static synchronized void addChapter(int textbookId, int id, String name) {
		int flow = 1;
		for (JsonObject c : list("chapters")) {
			if (str(c, "tb").equals("" + textbookId)) flow++;
		}
		data.getAsJsonArray("chapters").add(o("id", id, "tb", textbookId, "flow", flow, "name", name));
	}

	/************ Routing ************/

	/** JSON answers with 200, images and ZIPs as bytes, 404 for unknown paths, 503 while down. */
	private static void handle(HttpExchange x) throws IOException {
		int status;
		String type;
		byte[] body;
		synchronized (ReplacementServer.class) {
			try {
				Object reply = down ? "Service unavailable" : route(x);
				if (reply == null) reply = "Not found";
				status = down ? 503 : reply instanceof String ? 404 : 200;
				body = reply instanceof byte[] ? (byte[]) reply
						: (reply instanceof String ? (String) reply : GSON.toJson((JsonElement) reply)).getBytes(UTF_8);
				type = reply instanceof byte[] ? (body[0] == 'P' ? "application/zip" : "image/png")
						: reply instanceof String ? "text/plain" : "application/json; charset=utf-8";
			} catch (Exception e) {
				status = 500;
				body = GSON.toJson(error(0, 500, String.valueOf(e))).getBytes(UTF_8);
				type = "application/json; charset=utf-8";
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	private static Object route(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getRawPath().replaceAll("/+$", "");
		Map<String, String> p = params(x.getRequestURI().getRawQuery());
		if ("POST".equals(x.getRequestMethod())) p.putAll(params(new String(x.getRequestBody().readAllBytes(), UTF_8)));
		// Numeric path segments become "#": "/userapi/users/101/location" is "POST /userapi/users/#/location"
		Matcher m = ID_SEGMENT.matcher(path);
		StringBuffer route = new StringBuffer(x.getRequestMethod() + " ");
		String id = "";
		while (m.find()) {
			if (id.isEmpty()) id = m.group(1);
			m.appendReplacement(route, "/#");
		}
		m.appendTail(route);
		String op = p.getOrDefault("op_code", "");
		switch (route.toString()) {
		case "GET /contentapi/v1/grades":
			return grades(p);
		case "GET /contentapi/v1/textbooks":
			return textbooks(p);
		case "GET /contentapi/v1/chapters":
			return chapters(p);
		case "GET /contentapi/v1/study_material":
		case "GET /contentapi/v1-test-api/study_material":
		case "GET /contentapi/v1-test-api/study_material/#":
			return studyMaterial(p, id);
		case "GET /mobileapi/config":
			return ok(data.get("adConfig"));
		case "GET /mobileapi/validate_version":
			return version();
		case "GET /userapi/users/me":
			JsonObject me = sessionUser(x);
			return me == null ? error(null, 10002, "You are not logged in") : account(me);
		case "GET /userapi/users/#":
			return profile(id, p.getOrDefault("type", "profile,school"));
		case "GET /userapi/location":
			return country(x);
		case "GET /userapi/cities":
			return "validate_pincode".equals(op) ? pinCode(p.get("pincode")) : cities(p);
		case "GET /userapi/countries":
			return places("countries", null, null);
		case "GET /userapi/states":
			return o("states", places("states", "country", p.get("country_id")));
		case "GET /schoolapi/schools":
			return nearby(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long")));
		case "GET /schoolapi/search":
			return search(p);
		case "GET /mnapi/json/logout":
			sessions.remove(cookie(x));
			x.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
			return o("status", "success");
		case "POST /userapi/users/authenticate":
			JsonObject u = credentials(p);
			return u == null ? error(null, 401, "Invalid email or password") : account(session(x, u));
		case "POST /userapi/users":
			return "forgot_password".equals(op) ? forgotPassword(p.getOrDefault("username", "")) : register(x, p);
		case "POST /userapi/users/#":
			return "change_password".equals(op) ? changePassword(id, p) : updateProfile(id, p);
		case "POST /userapi/users/#/location":
			return location(id, p, path);
		case "POST /userapi/verify/phone":
			return sendOtp(p.get("mobile"));
		case "POST /userapi/users/#/verify/phone":
			return verifyOtp(id, p);
		case "POST /userapi/thirdpartyauth/facebook":
			return facebook(x, op, p);
		case "POST /schoolapi/schools":
			return addSchool(p);
		case "POST /notificationapi/devices":
			return device(p);
		case "POST /notificationapi/track_notifications":
		case "POST /trackingapi/v1/activity":
			p.put("path", path);
			tracking.add(p);
			return o("status", 1);
		default:
			// An image the data names, under any host path: a small PNG
			String name = path.substring(path.lastIndexOf('/') + 1);
			return "GET".equals(x.getRequestMethod()) && name.matches(".+\\.(png|jpe?g|gif)") && dataText.contains(name) ? png(name) : null;
		}
	}

	/************ Content ************/

	private static Object grades(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<String, JsonElement> g : data.getAsJsonObject("grades").entrySet()) {
			rows.add(o("id", g.getKey(), "name", g.getValue().getAsString()));
		}
		return ok(project(rows, p));
	}

	private static Object textbooks(Map<String, String> p) {
		String grade = p.get("filters[grade_id]");
		if (grade == null) return error(0, 400, "filters[grade_id] is required");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : list("textbooks")) {
			JsonObject s = data.getAsJsonObject("subjects").getAsJsonObject(str(t, "subject"));
			if (str(t, "grade").equals(grade)) rows.add(o("textbook_id", t.get("id"), "name", t.get("name"), "curriculum_id", 1,
					"grade_id", t.get("grade"), "hasTextbookSolution", t.get("sol"), "subject_id", t.get("subject"),
					"subject_name", s.get("name"), "fileName", t.get("file"), "hasCurr", t.get("curr"), "flow", t.get("flow"),
					"subject_flow", s.get("flow")));
		}
		return ok(project(rows, p));
	}

	private static Object chapters(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : list("chapters")) {
			if (str(c, "tb").equals(p.get("filters[textbookId]")))
				rows.add(o("id", c.get("id"), "flow", c.get("flow"), "name", c.get("name"), "textbookIds", str(c, "tb")));
		}
		rows.sort(Comparator.comparingInt(r -> r.get("flow").getAsInt()));
		return ok(project(rows, p));
	}

	/** Videos of a grade, questions by id (ids in the path), or a chapter's questions as JSON or as a ZIP. */
	private static Object studyMaterial(Map<String, String> p, String ids) throws IOException {
		if ("fat_video".equals(p.get("entity"))) return videos(p.get("filters[grade_id]"));
		List<JsonObject> rows = new ArrayList<>();
		if (!ids.isEmpty()) {
			for (String id : ids.split(",")) {
				JsonObject q = find(list("questions"), "id", id);
				if (q != null) rows.add(question(q));
			}
			if (rows.isEmpty()) return error(0, 404, "No question found with id " + ids);
		} else {
			for (JsonObject q : list("questions")) {
				if (str(q, "ch").equals(p.get("filters[chapterId]"))
						&& str(find(list("chapters"), "id", str(q, "ch")), "tb").equals(p.get("filters[textbookId]")))
					rows.add(question(q));
			}
		}
		return "htmlzip".equals(p.get("OUTPUT")) ? zip(rows) : ok(project(rows, p));
	}

	private static JsonObject question(JsonObject q) {
		Set<String> order = new LinkedHashSet<>(), pages = new LinkedHashSet<>(), exercises = new LinkedHashSet<>();
		for (JsonObject s : list("questions")) {
			if (str(s, "ch").equals(str(q, "ch"))) {
				order.add(str(s, "id"));
				pages.add(str(s, "page"));
				exercises.add(str(s, "ex"));
			}
		}
		return o("id", str(q, "id"), "chapterId", str(q, "ch"), "exerciseId", str(q, "ex"), "pageNo", str(q, "page"),
				"setNo", "1", "questionNo", str(q, "no"), "flow", rank(order, str(q, "id")), "tcMapId", str(q, "id"),
				"textbookId", str(find(list("chapters"), "id", str(q, "ch")), "tb"), "pageFlow", rank(pages, str(q, "page")),
				"questionHtml", str(q, "q"), "solutionHtml", str(q, "s"), "edition", str(data, "edition"), "isActive", "1",
				"exerciseFlow", rank(exercises, str(q, "ex")), "sloId", str(q, "slo"), "sloMapIsActive", "1",
				"exerciseName", str(q, "exName"));
	}

	/**
	 * The chapter for offline reading: "/questions.json" (lands in textbooksolution/) holding the question
	 * JSON, then "img/" and one PNG per image the HTML names. No questions gives an empty ZIP.
	 */
	private static byte[] zip(List<JsonObject> rows) throws IOException {
		if (rows.isEmpty()) return new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("/questions.json"));
			zip.write(GSON.toJson(ok(rows)).getBytes(UTF_8));
			zip.putNextEntry(new ZipEntry("img/"));
			Set<String> done = new HashSet<>();
			for (JsonObject r : rows) {
				Matcher m = IMG_SRC.matcher(str(r, "questionHtml") + str(r, "solutionHtml"));
				while (m.find()) {
					String name = m.group(1).substring(m.group(1).lastIndexOf('/') + 1).replaceAll("\\s|%20", "_");
					if (done.add(name)) {
						zip.putNextEntry(new ZipEntry("img/" + name));
						zip.write(png(name));
					}
				}
			}
		}
		return out.toByteArray();
	}

	private static Object videos(String grade) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject v : list("videos")) {
			if (!str(v, "grade").equals(grade)) continue;
			rows.add(o("id", str(v, "id"), "video_id", "v" + str(v, "id"), "thumbnail", str(v, "thumb"), "video_path", "/videos/",
					"file_name", str(v, "file"), "width", "640", "height", "360", "title", str(v, "title"),
					"free_duration", str(v, "free"), "is_active", "1", "created", str(v, "created"), "type", "1",
					"top_video", "1", "video_type", "2", "slo_id", str(v, "slo"), "is_active_map", "1", "slo_title", str(v, "title"),
					"full_video_path", str(data, "imageHost") + "/videos/", "subject_id", str(v, "subject"),
					"subject_name", str(data.getAsJsonObject("subjects").getAsJsonObject(str(v, "subject")), "name")));
		}
		return ok(rows);
	}

	/** The notice for the status set by setVersionStatus; an advertisement runs from yesterday to tomorrow. */
	private static Object version() {
		JsonObject v = data.getAsJsonObject("version").deepCopy();
		long now = System.currentTimeMillis() / 1000;
		v.addProperty("id", str(v, "id") + "-" + versionStatus);
		v.addProperty("status", versionStatus);
		v.addProperty("message", str(v.getAsJsonObject("messages"), versionStatus));
		v.remove("messages");
		v.addProperty("start_date", "" + (now - 86400));
		v.addProperty("end_date", "" + (now + 86400));
		return ok(v);
	}

	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		for (int i = 0; i < 96 * 96; i++) image.setRGB(i % 96, i / 96, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/************ Users ************/

	private static Object register(HttpExchange x, Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim().toLowerCase(), password = p.getOrDefault("password", "");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(null, 400, "Please enter a valid email id");
		if (password.isEmpty() || !password.equals(p.get("confirmpassword"))) return error(null, 400, "Passwords do not match");
		if (find(users, "email", email) != null) return error(null, 409, "The email " + email + " is already registered. Please log in.");
		if (!data.getAsJsonObject("grades").has(p.getOrDefault("gradeId", ""))) return error(null, 400, "Please select your class");
		JsonObject u = newUser(email, p.get("fullname"), p.get("gradeId"), p.get("mobile"), p.get("isd"), p.get("pincode"));
		u.addProperty("password", password);
		return account(session(x, u));
	}

	private static JsonObject newUser(String email, String name, String grade, String mobile, String isd, String pincode) {
		String full = name == null ? "" : name.trim();
		int space = full.indexOf(' ');
		JsonObject u = o("uid", nextUid++, "email", email.toLowerCase(), "password", null, "name", full,
				"first_name", space < 0 ? full : full.substring(0, space), "last_name", space < 0 ? "" : full.substring(space + 1),
				"username", null, "mobile", mobile == null ? "" : mobile, "isd", isd == null ? "" : isd, "alternate_email", "",
				"grade_id", Integer.parseInt(grade), "school_id", "", "is_mobile_verified", 0, "picture", "", "fb_id", "",
				"pincode", pincode);
		users.add(u);
		return u;
	}

	/** The user whose email or username and password the form carries, or null. */
	private static JsonObject credentials(Map<String, String> p) {
		String name = p.getOrDefault("username", "").trim();
		JsonObject u = name.isEmpty() ? null : find(users, "email", name.toLowerCase());
		if (u == null && !name.isEmpty()) u = find(users, "username", name);
		return u != null && !str(u, "password").isEmpty() && str(u, "password").equals(p.get("password")) ? u : null;
	}

	private static JsonObject session(HttpExchange x, JsonObject u) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, str(u, "uid"));
		x.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
		return u;
	}

	private static String cookie(HttpExchange x) {
		for (String header : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith(COOKIE + "=")) return c.trim().substring(COOKIE.length() + 1);
			}
		}
		return "";
	}

	private static JsonObject sessionUser(HttpExchange x) {
		String uid = sessions.get(cookie(x));
		return uid == null ? null : find(users, "uid", uid);
	}

	private static JsonObject account(JsonObject u) {
		return o("uid", u.get("uid"), "grade_id", u.get("grade_id"), "email", u.get("email"));
	}

	private static Object profile(String uid, String type) {
		JsonObject u = find(users, "uid", uid), reply = new JsonObject();
		if (u == null) return error(null, 10002, "User not found");
		if (type.contains("profile")) {
			JsonObject profile = new JsonObject();
			for (String key : PROFILE_KEYS) profile.add(key, u.get(key));
			String mobile = str(u, "mobile");
			profile.addProperty("mobile10", mobile.substring(Math.max(0, mobile.length() - 10)));
			profile.addProperty("curriculum_name", str(data, "curriculum"));
			profile.addProperty("grade_name", str(data.getAsJsonObject("grades"), str(u, "grade_id")));
			reply.add("profile", profile);
		}
		JsonObject s = find(schools, "id", str(u, "school_id"));
		if (type.contains("school") && s != null) {
			reply.add("school", o("id", str(s, "id"), "name", str(s, "name"), "address", str(s, "address"),
					"city_id", str(s, "city"), "city_name", str(find(list("cities"), "id", str(s, "city")), "name"),
					"state_id", str(s, "state"), "state_name", str(find(list("states"), "id", str(s, "state")), "name"),
					"country_id", str(s, "country"), "country_name", str(find(list("countries"), "id", str(s, "country")), "name")));
		}
		return reply;
	}

	/** One or more data[profile][field] values; all are checked before any is stored. */
	private static Object updateProfile(String uid, Map<String, String> p) {
		JsonObject u = find(users, "uid", uid);
		if (u == null) return failed(10002, "User not found");
		Map<String, String> fields = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			Matcher m = PROFILE_FIELD.matcher(e.getKey());
			if (m.matches()) fields.put(m.group(1), e.getKey().contains("email") ? e.getValue().trim().toLowerCase() : e.getValue().trim());
		}
		if (fields.isEmpty()) return failed(400, "Nothing to update");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			String key = e.getKey(), value = e.getValue();
			JsonObject other = key.equals("email") || key.equals("username") ? find(users, key, value) : null;
			if (!EDITABLE.contains(key) || value.isEmpty() && !key.equals("alternate_email")) return failed(400, "Please enter a valid " + key);
			if (other != null && other != u) return failed(409, "The " + key + " " + value + " is already taken");
			if (key.equals("grade_id") && !data.getAsJsonObject("grades").has(value) || key.equals("school_id") && find(schools, "id", value) == null)
				return failed(400, "Unknown " + key + " " + value);
		}
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getKey().equals("grade_id")) u.addProperty("grade_id", Integer.parseInt(e.getValue()));
			else u.addProperty(e.getKey(), e.getValue());
		}
		if (fields.containsKey("first_name") || fields.containsKey("last_name"))
			u.addProperty("name", (str(u, "first_name") + " " + str(u, "last_name")).trim());
		if (fields.containsKey("mobile")) u.addProperty("is_mobile_verified", 0);
		return o("status", "success", "message", "Profile updated");
	}

	private static Object changePassword(String uid, Map<String, String> p) {
		JsonObject u = find(users, "uid", uid);
		if (u == null) return error(null, 10002, "User not found");
		if (!str(u, "password").equals(p.get("old"))) return error(null, 401, "Your old password is incorrect");
		if (p.getOrDefault("new", "").isEmpty() || !p.get("new").equals(p.get("confirmed"))) return error(null, 400, "New password and confirm password do not match");
		u.addProperty("password", p.get("new"));
		return o("status", "success");
	}

	private static Object forgotPassword(String email) {
		email = email.trim().toLowerCase();
		return find(users, "email", email) == null ? failed(404, "No account is registered with " + email)
				: o("status", "success", "message", "A link to reset your password has been sent to " + email);
	}

	/** Token "fb-" + account id. connect tells how the account stands; association links it or makes a new user. */
	private static Object facebook(HttpExchange x, String op, Map<String, String> p) {
		String token = p.getOrDefault("access_token", "");
		// Any token made of "fb-" and an id found among the data.json accounts or those added
		// through addFacebookAccount is taken as valid, and Facebook is never asked. A real
		// Facebook access token is an opaque string that Facebook issues, not one built from the
		// account id.
		JsonObject fb = token.startsWith("fb-") ? find(fbAccounts, "id", token.substring(3)) : null;
		if (fb == null) return error(null, 190, "Invalid Facebook access token");
		String fbId = str(fb, "id"), email = str(fb, "email").toLowerCase();
		JsonObject linked = find(users, "fb_id", fbId), registered = find(users, "email", email);
		JsonObject fbUser = o("id", fbId, "name", str(fb, "name"), "email", email);
		if ("connect".equals(op)) {
			if (linked != null) return ok(o("state", "already_linked", "message", "Welcome back, " + str(fb, "name"),
					"mn_user", o("id", session(x, linked).get("uid")), "fb_user", fbUser));
			if (registered != null) return ok(o("state", "fb_email_registered", "message", "An account with " + email
					+ " already exists. Enter its password to link Facebook.", "mn_user", o("id", registered.get("uid")), "fb_user", fbUser));
			return ok(o("state", "fb_email_not_registered", "message", "Complete your registration to continue with Facebook.", "fb_user", fbUser));
		}
		if ("linkAccount".equals(p.get("method"))) {
			JsonObject u = credentials(p);
			if (u == null) return error(null, 401, "Invalid email or password");
			if (linked != null && linked != u || !str(u, "fb_id").isEmpty() && !str(u, "fb_id").equals(fbId))
				return error(null, 409, "This account is already linked to another Facebook account");
			u.addProperty("fb_id", fbId);
			return ok(o("userId", session(x, u).get("uid")));
		}
		if ("newConnection".equals(p.get("method"))) {
			if (linked != null) return o("status", 0, "data", o("message", "This Facebook account is already connected"));
			if (registered != null) return error(null, 409, "The email " + email + " is already registered. Please link your account.");
			if (!data.getAsJsonObject("grades").has(p.getOrDefault("gradeId", ""))) return error(null, 400, "Please select your class");
			JsonObject u = newUser(email, str(fb, "name"), p.get("gradeId"), p.get("mobile"), null, p.get("pincode"));
			u.addProperty("fb_id", fbId);
			return ok(o("grade", u.get("grade_id"), "userId", session(x, u).get("uid")));
		}
		return error(null, 400, "Unknown Facebook request");
	}

	private static Object sendOtp(String mobile) {
		if (digits(mobile).length() < 10) return error(0, "140013", "Please enter a valid mobile number");
		String otp = String.format("%06d", RANDOM.nextInt(1000000));
		otps.remove(digits(mobile));
		otps.put(digits(mobile), otp);
		return ok(o("otp", otp));
	}

	private static Object verifyOtp(String uid, Map<String, String> p) {
		JsonObject u = find(users, "uid", uid);
		if (u == null) return error(0, 10002, "You are not logged in");
		String otp = otps.get(digits(p.get("mobile")));
		if (otp == null || !otp.equals(p.get("otp"))) return error(0, 140014, "The OTP you entered is incorrect");
		otps.remove(digits(p.get("mobile")));
		u.addProperty("is_mobile_verified", 1);
		return ok(o("UserIdentity", o("mobile", p.get("mobile"), "verified", "1")));
	}

	private static Object location(String uid, Map<String, String> p, String path) {
		p.put("path", path);
		tracking.add(p);
		boolean valid = find(users, "uid", uid) != null && p.getOrDefault("latitude", "").matches("-?\\d+(\\.\\d+)?")
				&& p.getOrDefault("longitude", "").matches("-?\\d+(\\.\\d+)?");
		return valid ? o("status", "success") : failed(400, "Unknown user or location");
	}

	private static Object device(Map<String, String> p) {
		if (p.getOrDefault("access_token", "").isEmpty()) return error(0, 400, "access_token is required");
		Map<String, String> d = null;
		for (Map<String, String> old : devices) {
			if (old.get("device_id") != null && old.get("device_id").equals(p.get("device_id"))) d = old;
		}
		if (d == null) {
			d = new LinkedHashMap<>();
			d.put("id", "" + nextDeviceId++);
			devices.add(d);
		}
		d.putAll(p);
		return ok(o("id", d.get("id")));
	}

	/************ Places and schools ************/

	private static Object country(HttpExchange x) {
		JsonObject c = find(list("countries"), "code", countryCode);
		if (c == null) return error(0, 404, "No country found for this address");
		return ok(o("ip", x.getRemoteAddress().getAddress().getHostAddress(), "country_id", str(c, "id"), "country_name",
				str(c, "name"), "country_code", str(c, "code"), "is_active", "1", "geoip_id", str(c, "id")));
	}

	private static Object pinCode(String pin) {
		if (pin == null || !pin.matches("\\d{6}")) return error(0, 400, "A pin code has 6 digits");
		return ok(o("is_valid", data.getAsJsonObject("pincodes").has(pin)));
	}

	/** id: name of the entries of a place list (all, or those whose key equals value). */
	private static JsonObject places(String list, String key, String value) {
		JsonObject reply = new JsonObject();
		for (JsonObject e : list(list)) {
			if (key == null || str(e, key).equals(value)) reply.addProperty(str(e, "id"), str(e, "name"));
		}
		return reply;
	}

	/** state id: {city id: name} for the state asked for, or for every state of the country. */
	private static Object cities(Map<String, String> p) {
		JsonObject reply = new JsonObject();
		for (JsonObject s : list("states")) {
			if (str(s, "id").equals(p.get("state_id")) || str(s, "country").equals(p.get("country_id")))
				reply.add(str(s, "id"), places("cities", "state", str(s, "id")));
		}
		return reply;
	}

	private static Object nearby(double lat, double lng) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject s : schools) {
			if (!s.has("lat")) continue;
			double dLat = Math.toRadians(s.get("lat").getAsDouble() - lat), dLng = Math.toRadians(s.get("lng").getAsDouble() - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
			double km = 6371 * 2 * Math.asin(Math.sqrt(a));
			if (km <= NEARBY_KM) rows.add(school(s, Math.round(km * 100) / 100.0));
		}
		rows.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
		return o("schools", rows);
	}

	private static Object search(Map<String, String> p) {
		String query = p.getOrDefault("query", "").trim().toLowerCase(), country = p.getOrDefault("country_id", "1");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject s : schools) {
			if (str(s, "country").equals(country) && (str(s, "name") + " " + str(s, "address")).toLowerCase().contains(query))
				rows.add(school(s, 0));
		}
		return o("schools", rows.subList(Math.min(rows.size(), Integer.parseInt(p.getOrDefault("offset", "0"))), rows.size()));
	}

	private static JsonObject school(JsonObject s, double km) {
		int count = 0;
		for (JsonObject u : users) {
			if (str(u, "school_id").equals(str(s, "id"))) count++;
		}
		return o("id", str(s, "id"), "name", str(s, "name"), "address", str(s, "address"),
				"image", str(s, "logo").isEmpty() ? "" : str(data, "imageHost") + "/schools/" + str(s, "logo"),
				"usersCount", count, "latitude", s.has("lat") ? str(s, "lat") : null, "longitude", s.has("lng") ? str(s, "lng") : null,
				"distance", km);
	}

	private static Object addSchool(Map<String, String> p) {
		String name = p.getOrDefault("name", "").trim();
		if (name.isEmpty()) return error(null, 400, "Please enter the name of the school");
		JsonObject s = o("id", "" + nextSchoolId++, "name", name, "address", p.getOrDefault("address", "").trim(),
				"city", p.get("cityId"), "state", p.get("stateId"), "country", p.get("countryId"), "logo", "");
		schools.add(s);
		return o("school_id", str(s, "id"));
	}

	/************ Helpers ************/

	private static JsonObject o(Object... keysAndValues) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) j.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		return j;
	}

	private static JsonObject ok(Object value) {
		return o("status", 1, "data", value);
	}

	/** {"error":{"code","message"}}, with a status when one is given. */
	private static JsonObject error(Object status, Object code, String message) {
		JsonObject j = o("error", o("code", code, "message", message));
		if (status != null) j.add("status", GSON.toJsonTree(status));
		return j;
	}

	private static JsonObject failed(int code, String message) {
		return error("failed", code, message);
	}

	/** Keeps only the keys a "projection" parameter names. */
	private static List<JsonObject> project(List<JsonObject> rows, Map<String, String> p) {
		if (p.containsKey("projection")) {
			for (JsonObject r : rows) r.keySet().retainAll(Arrays.asList(p.get("projection").split(",")));
		}
		return rows;
	}

	private static List<JsonObject> list(String key) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(key)) rows.add(e.getAsJsonObject());
		return rows;
	}

	private static JsonObject find(List<JsonObject> rows, String key, String value) {
		for (JsonObject r : rows) {
			if (str(r, key).equals(value)) return r;
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String rank(Set<String> values, String value) {
		return "" + (new ArrayList<>(values).indexOf(value) + 1);
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
		return p;
	}
}
