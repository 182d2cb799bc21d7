/*
 * Stand-in for the tracking platform's server: a small HTTP+JSON server on a loopback port (test
 * code only). It answers each method the app's DALs post to <address()><Method> from a data file
 * (users, groups, devices with their latest report, history points and compact "tracks" that are
 * expanded into points at start, geofences, alarms, exception types, named places for the address
 * look-up), and keeps device edits and geofence saves in memory. It also serves the device command
 * page whose address the "Device" method hands out. Replies: {"State", "Message", payload}; State 0
 * success, 100 success with nothing in range, 2 bad token, 3 no such device of that user.
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlatformServer {

	/**
	 * Time strings in this fixed-width pattern sort lexically in time order, which points() and
	 * the alarm sort rely on.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Shared by the HTTP threads and tests; every request works on it inside synchronized (data).
	 */
	private final JsonObject data;
	private final HttpServer server;

	private PlatformServer(JsonObject data) throws IOException {
		this.data = data;
		// History must exist before expandTrack appends to it, or getAsJsonArray("history") would
		// give null.
		if (!data.has("history")) {
			data.add("history", new JsonArray());
		}
		// Tracks are expanded once, here, and appended after any history from the file, so history
		// is not in time order until points() sorts it.
		for (JsonObject track : each("tracks")) {
			expandTrack(track);
		}
		// Port 0 lets the system pick a free port; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path under /api/ reaches handle, which takes the rest of the path as the method
		// name.
		server.createContext("/api/", this::handle);
		server.start();
	}

	/** Starts a server on an ephemeral loopback port with the data of that file. */
	public static PlatformServer start(File dataFile) throws IOException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		return new PlatformServer(JsonParser.parseString(text).getAsJsonObject());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for WebService.ServerAddress: "http://<loopback>:<port>/api/". */
	public String address() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data; a test that changes it should hold its lock (synchronized (data())). */
	public JsonObject data() {
		return data;
	}

	/** The live record of a device (Latitude, Longitude, Status, ... as in the data file), or null. */
	public JsonObject device(int id) {
		return find("devices", "Id", id);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// For example "/api/History" gives "History".
		String method = exchange.getRequestURI().getPath().substring("/api/".length());
		String type = "application/json; charset=utf-8";
		String body;
		int code = 200;
		try {
			// Reads and edits all happen under the data lock, so in-memory edits from one request
			// are whole when the next request or a test sees them.
			synchronized (data) {
				// The command page is read from the query string and has no JSON body.
				if (method.equals("CommandPage")) {
					type = "text/html; charset=utf-8";
					body = commandPage(exchange.getRequestURI().getQuery());
				} else {
					String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					// A body that is not a JSON object throws here, and the catch below turns that
					// into a 400.
					JsonObject reply = answer(method, JsonParser.parseString(request).getAsJsonObject());
					body = reply == null ? null : reply.toString();
				}
			}
			// Null means an unknown method, or a command page for no known device.
			if (body == null) {
				code = 404;
				body = "not found: " + method;
			}
		} catch (RuntimeException e) {
			// This also catches missing or malformed fields read further down, such as a
			// non-numeric value given to getAsInt.
			code = 400;
			body = "bad request: " + e;
		}
		// The length is sent in the headers, so the body must be fully encoded before anything is
		// written.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private JsonObject answer(String method, JsonObject q) {
		// This method spells its keys "DeviceID" and "UserID", unlike the others, and needs no
		// token.
		if (method.equals("Device")) {
			// 指令页面: 请求里没有 Token, 只核对用户与设备
			JsonObject device = device(num(q, "DeviceID"));
			if (device == null || num(device, "UserId") != num(q, "UserID")) {
				return reply(3, "设备不存在");
			}
			// The page address is carried in the Message field.
			return reply(0, address() + "CommandPage?DeviceID=" + num(device, "Id"));
		}
		JsonObject user = find("users", "Token", str(q, "Token"));
		// A UserId in the request, when present, must match the user owning the token; otherwise
		// State 2.
		if (user == null || q.has("UserId") && num(q, "UserId") != num(user, "UserId")) {
			return reply(2, "登录已失效，请重新登录");
		}
		int userId = num(user, "UserId");
		// num gives 0 when the request has no DeviceId.
		int deviceId = num(q, "DeviceId");
		JsonObject device = device(deviceId);
		// ExcdeptionList with DeviceId 0 lists alarms of every device of the user, so it skips the
		// ownership check below.
		boolean allDevices = method.equals("ExcdeptionList") && deviceId == 0;
		// The device must exist and belong to the token's user, but only for requests that carry
		// DeviceId.
		if (q.has("DeviceId") && !allDevices && (device == null || num(device, "UserId") != userId)) {
			return reply(3, "设备不存在");
		}
		switch (method) {
		case "DeviceListForMap": {
			JsonArray list = new JsonArray();
			for (JsonObject d : each("devices")) {
				// Name filter is a case-sensitive substring match on Keyword.
				if (num(d, "UserId") == userId && str(d, "Name").contains(str(q, "Keyword"))) {
					// withOrigin returns a copy, so the stored record is not changed.
					list.add(withOrigin(d));
				}
			}
			return list("DeviceList", list);
		}
		case "DeviceListForGroup": {
			JsonArray groups = new JsonArray();
			// A group with no devices is still listed, with an empty Items array.
			for (JsonObject g : each("groups")) {
				if (num(g, "UserId") != userId) {
					continue;
				}
				JsonArray items = new JsonArray();
				for (JsonObject d : each("devices")) {
					if (num(d, "UserId") == userId && num(d, "GroupId") == num(g, "GroupId")) {
						// Renames Name to DeviceName and SerialNumber to Serialnumber for this
						// reply.
						JsonObject item = new JsonObject();
						item.add("Id", d.get("Id"));
						item.add("DeviceName", d.get("Name"));
						item.add("Status", d.get("Status"));
						item.add("Serialnumber", d.get("SerialNumber"));
						item.add("Model", d.get("Model"));
						item.add("IsShowOBD", d.get("IsShowOBD"));
						items.add(item);
					}
				}
				JsonObject group = new JsonObject();
				group.add("GroupName", g.get("GroupName"));
				group.add("Items", items);
				groups.add(group);
			}
			return list("Items", groups);
		}
		case "Tracking": {
			JsonObject item = withOrigin(device);
			item.add("DeviceName", device.get("Name"));
			return reply(0, "成功", "Item", item);
		}
		case "GetDeviceInfo": {
			JsonObject item = device.deepCopy();
			item.add("Sn", device.get("SerialNumber"));
			return reply(0, "成功", "Item", item);
		}
		case "EditDevice": {
			// Each pair maps a request key to the stored key; only keys present in the request
			// overwrite the live record, so later replies show the edit.
			String[][] fields = { { "DeviceName", "Name" }, { "CarNum", "CarNum" }, { "Contact", "CarUsername" },
					{ "ContactPhone", "CellPhone" }, { "PhoneNum", "PhoneNum" }, { "Avatar", "Avatar" } };
			for (String[] f : fields) {
				if (q.has(f[0])) {
					device.add(f[1], q.get(f[0]));
				}
			}
			return reply(0, "保存成功");
		}
		case "History": {
			JsonArray items = new JsonArray();
			for (JsonObject p : points(deviceId, str(q, "StartTime"), str(q, "EndTime"))) {
				// SelectCount counts returned points only, after the LBS filter; 0 or absent means
				// no limit. With SelectCount 2, ShowLbs 0 and points GPS, LBS, GPS, GPS, the first
				// and third are returned.
				if (num(q, "SelectCount") > 0 && items.size() >= num(q, "SelectCount")) {
					break;
				}
				if (num(q, "ShowLbs") != 0 || str(p, "DataType").equals("1")) {
					// The copy lets DeviceId be dropped from the reply without touching the stored
					// point.
					JsonObject item = p.deepCopy();
					item.remove("DeviceId");
					items.add(item);
				}
			}
			return list("Items", items);
		}
		case "Stroke": {
			// 行程: 连续的速度大于 0 的点 (至少两个)
			List<List<JsonObject>> runs = new ArrayList<>();
			List<JsonObject> run = null;
			for (JsonObject p : points(deviceId, str(q, "StartTime"), str(q, "EndTime"))) {
				if (p.get("Speed").getAsDouble() > 0) {
					if (run == null) {
						// A zero-speed point sets run to null, so the next moving point starts a
						// new run. Speeds 0, 30, 40, 0, 20, 0 give runs [30, 40] and [20]; the
						// second is dropped below.
						runs.add(run = new ArrayList<>());
					}
					run.add(p);
				} else {
					run = null;
				}
			}
			JsonArray trips = new JsonArray();
			for (List<JsonObject> r : runs) {
				if (r.size() < 2) {
					continue;
				}
				double km = 0, maxSpeed = 0;
				for (int i = 0; i < r.size(); i++) {
					maxSpeed = Math.max(maxSpeed, r.get(i).get("Speed").getAsDouble());
					if (i > 0) {
						// Distance sums the legs between consecutive points of the run.
						km += km(r.get(i - 1).get("Lat").getAsDouble(), r.get(i - 1).get("Lng").getAsDouble(),
								r.get(i).get("Lat").getAsDouble(), r.get(i).get("Lng").getAsDouble());
					}
				}
				JsonObject trip = new JsonObject();
				trip.add("StartTime", r.get(0).get("Time"));
				trip.add("EndTime", r.get(r.size() - 1).get("Time"));
				// Rounds to two decimals: 1.23456 km becomes 123 / 100.0 = 1.23.
				trip.addProperty("Distance", Math.round(km * 100) / 100.0);
				trip.addProperty("MaxSpeed", maxSpeed);
				trips.add(trip);
			}
			return list("Items", trips);
		}
		case "GetAddressByLatLng": {
			// 地址: 离该点最近的地名 + "附近"
			double lat = q.get("Lat").getAsDouble(), lng = q.get("Lng").getAsDouble();
			JsonObject nearest = null;
			for (JsonObject place : each("places")) {
				// The strict < keeps the earlier place on a tie.
				if (nearest == null || km(lat, lng, place.get("Lat").getAsDouble(), place.get("Lng").getAsDouble())
						< km(lat, lng, nearest.get("Lat").getAsDouble(), nearest.get("Lng").getAsDouble())) {
					nearest = place;
				}
			}
			// With no places at all the reply is State 100 with an empty Address.
			JsonObject reply = reply(nearest == null ? 100 : 0, "成功");
			reply.addProperty("Address", nearest == null ? "" : str(nearest, "Name") + "附近");
			return reply;
		}
		case "GeofenceList": {
			JsonArray items = new JsonArray();
			for (JsonObject f : each("geofences")) {
				if (num(f, "DeviceId") == deviceId) {
					items.add(f.deepCopy());
				}
			}
			return list("Items", items);
		}
		case "SaveGeofence": {
			// GeofenceId 0 asks for a new fence; any other id must name an existing fence.
			JsonObject fence = find("geofences", "GeofenceId", num(q, "GeofenceId"));
			if (num(q, "GeofenceId") == 0) {
				// New ids are one above the largest id over all devices: with ids 3 and 7 the new
				// fence gets 8.
				int id = 0;
				for (JsonObject f : each("geofences")) {
					id = Math.max(id, num(f, "GeofenceId"));
				}
				fence = new JsonObject();
				fence.addProperty("GeofenceId", id + 1);
				fence.addProperty("DeviceId", deviceId);
				data.getAsJsonArray("geofences").add(fence);
			} else if (fence == null || num(fence, "DeviceId") != deviceId) {
				return reply(3, "围栏不存在");
			}
			for (String key : new String[] { "FenceName", "Latitude", "Longitude", "Radius" }) {
				// A key absent from the request is stored as JSON null.
				fence.add(key, q.get(key));
			}
			return reply(0, "保存成功");
		}
		case "ExcdeptionList": {
			List<JsonObject> alarms = each("alarms");
			// each returns a new list, so sorting newest first does not reorder the stored alarms.
			alarms.sort(Comparator.comparing((JsonObject a) -> str(a, "CreateDate")).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject a : alarms) {
				JsonObject d = device(num(a, "DeviceId"));
				// Alarms of unknown devices or other users' devices are skipped.
				if (d != null && num(d, "UserId") == userId && (allDevices || num(d, "Id") == deviceId)) {
					JsonObject item = new JsonObject();
					item.add("ExceptionName", a.get("ExceptionName"));
					item.add("DeviceName", d.get("Name"));
					item.add("CreateDate", a.get("CreateDate"));
					// UserName is that of the requesting user.
					item.add("UserName", user.get("UserName"));
					items.add(item);
				}
			}
			return list("Items", items);
		}
		case "ExceptionType":
			return list("Items", data.getAsJsonArray("exceptionTypes").deepCopy());
		default:
			return null;
		}
	}

	private String commandPage(String query) {
		// The regex keeps the digits after DeviceID=; with no match the whole query reaches
		// parseInt, which throws and gives a 400.
		JsonObject device = query == null ? null : device(Integer.parseInt(query.replaceAll(".*DeviceID=(\\d+).*", "$1")));
		if (device == null) {
			return null;
		}
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>设备指令</title></head><body>");
		page.append("<h3>").append(str(device, "Name")).append(" 设备指令</h3><p>IMEI：")
				.append(str(device, "SerialNumber")).append("</p><ul>");
		// A fixed list of labels; the page sends no command.
		for (String command : new String[] { "立即定位", "断油断电", "恢复油电", "设防", "撤防" }) {
			page.append("<li>").append(command).append("</li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	/** The device's points with start < Time <= end, oldest first. */
	private List<JsonObject> points(int deviceId, String start, String end) {
		List<JsonObject> points = new ArrayList<>();
		for (JsonObject p : each("history")) {
			String time = str(p, "Time");
			// Start is exclusive and end inclusive, so a new query starting at the last returned
			// Time does not repeat that point.
			if (num(p, "DeviceId") == deviceId && time.compareTo(start) > 0 && time.compareTo(end) <= 0) {
				points.add(p);
			}
		}
		// Needed because track points were appended after the file's history.
		points.sort(Comparator.comparing(p -> str(p, "Time")));
		return points;
	}

	/**
	 * A track: Count points StepSeconds apart from Start, driving a loop (the heading turns once
	 * round) of about StepMeters a step, standing still StopFor points of every StopEvery, and
	 * every LbsEvery-th point a coarse LBS point (DataType "2").
	 */
	private void expandTrack(JsonObject t) {
		// Start must follow the TIME pattern.
		LocalDateTime time = LocalDateTime.parse(str(t, "Start"), TIME);
		double lat = t.get("Lat").getAsDouble(), lng = t.get("Lng").getAsDouble();
		int count = num(t, "Count"), step = num(t, "StepSeconds"), lbs = num(t, "LbsEvery"), stopEvery = num(t, "StopEvery");
		for (int i = 0; i < count; i++, time = time.plusSeconds(step)) {
			// The heading turns evenly through 360 degrees over Count points; meters stays 0 on
			// stopped points.
			double heading = 360.0 * i / count, meters = 0;
			// With StopEvery 10 and StopFor 3, points whose i % 10 is 7, 8 or 9 stand still.
			if (i % stopEvery < stopEvery - num(t, "StopFor")) {
				// Each step varies by up to 40% around StepMeters.
				meters = t.get("StepMeters").getAsDouble() * (1 + 0.4 * Math.sin(i / 6.0));
				// 111320 metres per degree of latitude; longitude degrees are scaled by the cosine
				// of the just-updated latitude.
				lat += meters * Math.cos(Math.toRadians(heading)) / 111320;
				lng += meters * Math.sin(Math.toRadians(heading)) / (111320 * Math.cos(Math.toRadians(lat)));
			}
			// With LbsEvery 5, points 4, 9, 14 ... are LBS.
			boolean gps = i % lbs != lbs - 1;
			JsonObject p = new JsonObject();
			p.add("DeviceId", t.get("DeviceId"));
			p.addProperty("Time", TIME.format(time));
			// The LBS offset changes only the written point; the running lat and lng continue
			// unshifted.
			p.addProperty("Lat", String.format(Locale.ROOT, "%.6f", gps ? lat : lat + 0.0008));
			p.addProperty("Lng", String.format(Locale.ROOT, "%.6f", gps ? lng : lng - 0.0006));
			// m/s times 3.6 gives km/h: 100 m in a 10 s step gives 36.
			p.addProperty("Speed", String.valueOf(Math.round(meters / step * 3.6)));
			p.addProperty("Course", String.valueOf(Math.round(heading)));
			p.addProperty("DataType", gps ? "1" : "2");
			data.getAsJsonArray("history").add(p);
		}
	}

	private static JsonObject withOrigin(JsonObject device) {
		JsonObject copy = device.deepCopy();
		// OLat and OLng are plain copies of the map coordinates here, with no conversion.
		copy.add("OLat", device.get("Latitude"));
		copy.add("OLng", device.get("Longitude"));
		return copy;
	}

	private static JsonObject reply(int state, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("State", state);
		reply.addProperty("Message", message);
		return reply;
	}

	private static JsonObject reply(int state, String message, String member, JsonElement payload) {
		JsonObject reply = reply(state, message);
		reply.add(member, payload);
		return reply;
	}

	private static JsonObject list(String member, JsonArray items) {
		// Empty lists still carry the empty array, with State 100.
		return items.size() == 0 ? reply(100, "没有数据", member, items) : reply(0, "成功", member, items);
	}

	/**
	 * The list is new, but its elements are the live stored objects.
	 */
	private List<JsonObject> each(String name) {
		List<JsonObject> list = new ArrayList<>();
		if (data.has(name)) {
			for (JsonElement e : data.getAsJsonArray(name)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject find(String name, String key, Object value) {
		for (JsonObject o : each(name)) {
			// Comparing string forms lets an int id match the stored value; the first match wins.
			if (str(o, key).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private static int num(JsonObject o, String key) {
		// Missing or null keys give 0; a non-numeric value throws.
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine with an earth radius of 6371 km.
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
