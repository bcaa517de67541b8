// Stand-in for the attendance web service: answers the app's .asmx URLs from in-memory state seeded by /webservice/seed.json.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every reply is {@code <?xml ...?><string xmlns="http://tempuri.org/">PAYLOAD</string>}; the payload is not
 * XML-escaped because the app cuts it out by position and parses it as it is. Seed days ("day", "from", "to")
 * are offsets from today. State lives only in memory; dates follow the real current date.
 */
@SuppressWarnings("unchecked")
public class AttendanceWebService {
	static final String WS = "/webservice/staff-attendance.asmx/";
	static final String DEVICE = "/webservice/staff-attendance-device.asmx/";
	static final DateTimeFormatter DAY = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);

	/** The self-signed certificate for attendance-portal.example that the build makes; the tests trust it. */
	static final String KEYSTORE = "target/stub-tls.p12", KEYSTORE_PASSWORD = "stand-in";

	HttpsServer server;
	List<Map<String, Object>> users, staff, leaveTypes;
	/** Punch times ("HH:mm") per "code~date"; the first is the in-time, the last (of two or more) the out-time. */
	Map<String, List<String>> marks = new HashMap<>();
	List<Leave> leaves = new ArrayList<>();

	static class Leave {
		String code, type, approver;
		LocalDate from, to;

		Leave(String code, String type, LocalDate from, LocalDate to, String approver) {
			this.code = code;
			this.type = type;
			this.from = from;
			this.to = to;
			this.approver = approver;
		}
	}

	public static AttendanceWebService start() throws IOException {
		final AttendanceWebService ws = new AttendanceWebService();
		String seed = new String(readAll(AttendanceWebService.class.getResourceAsStream("/webservice/seed.json")), StandardCharsets.UTF_8);
		ws.load((Map<String, Object>) new Parser(seed).value());
		// Listens where the app's host name points (a hosts file given with -Djdk.net.hosts.file maps
		// attendance-portal.example to a loopback address).
		ws.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("attendance-portal.example"), 443), 0);
		ws.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		ws.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ws.serve(exchange);
			}
		});
		ws.server.start();
		return ws;
	}

	static SSLContext tls() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Attendance web service stand-in listening on port 443");
	}

	void load(Map<String, Object> seed) {
		users = (List<Map<String, Object>>) seed.get("users");
		staff = (List<Map<String, Object>>) seed.get("staff");
		leaveTypes = (List<Map<String, Object>>) seed.get("leaveTypes");
		LocalDate today = LocalDate.now();
		for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("marks"))
			marks.put(m.get("code") + "~" + today.plusDays(Long.parseLong((String) m.get("day"))), (List<String>) m.get("times"));
		for (Map<String, Object> l : (List<Map<String, Object>>) seed.get("leaves"))
			leaves.add(new Leave((String) l.get("code"), (String) l.get("type"), today.plusDays(Long.parseLong((String) l.get("from"))),
					today.plusDays(Long.parseLong((String) l.get("to"))), (String) l.get("approver")));
	}

	void serve(HttpExchange exchange) throws IOException {
		String query = "POST".equals(exchange.getRequestMethod())
				? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
		String parameter = "";
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith("parameter="))
					parameter = URLDecoder.decode(pair.substring(10), "UTF-8");
		String payload;
		try {
			payload = reply(exchange.getRequestURI().getPath(), parameter);
		} catch (RuntimeException e) {
			payload = "0"; // malformed parameter (bad Base64, date or field count)
		}
		if (payload == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + payload + "</string>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	String reply(String path, String p) {
		LocalDate today = LocalDate.now();
		List<String> rows = new ArrayList<>();
		switch (path) {
			case WS + "OfficeLogin": {
				String[] a = p.split("~", 2);
				Map<String, Object> u = find(users, "userName", a[0]);
				if (u == null || a.length < 2 || !a[1].equals(u.get("password")))
					return "[]";
				return "[" + obj("UserMaster_Code", s(u, "userCode"), "DisplayName", s(u, "displayName"), "UserName", s(u, "userName"),
						"Branch_Code", s(u, "branchCode"), "Latitude", s(u, "latitude"), "Longitude", s(u, "longitude"),
						"DeviceSerial", s(u, "serial")) + "]";
			}
			case DEVICE + "SaveLatLong": {
				String[] a = p.split("~", -1);
				Map<String, Object> u = find(users, "userCode", a[0]);
				if (u == null || a.length != 4)
					return "0";
				u.put("latitude", a[1]);
				u.put("longitude", a[2]);
				u.put("serial", a[3]);
				return "1";
			}
			case WS + "Get_StaffAttendabceDetails":
				if (find(users, "userCode", p) == null)
					return "[]";
				for (Map<String, Object> st : staff)
					rows.add(obj("FacultyInfo_Code", s(st, "code"), "Faculty_Name", s(st, "name"), "Father_Name", s(st, "father"),
							"DOB", s(st, "dob"), "DesignationName", s(st, "designation"), "IsExists", enrolled(st), "FingerPrint", s(st, "finger")));
				return "[" + String.join(",", rows) + "]";
			case WS + "GetATT_FacultyInfo":
				if (find(users, "userCode", p) == null)
					return "[]";
				for (Map<String, Object> st : staff) {
					String code = s(st, "code");
					List<String> punches = punches(code, today);
					Leave leave = leaveOn(code, today);
					rows.add(obj("UserMaster_Code", code, "DisplayName", s(st, "name"), "Designation_Name", s(st, "designation"),
							"DOB", s(st, "dob"), "IsExistsFingerPrint", enrolled(st), "InTime", in(punches), "OutTime", out(punches),
							"FingerPrint", s(st, "finger"), "Father_Name", s(st, "father"), "AttendanceType", type(punches, leave),
							"AttendanceTypeForLeave", leaveName(leave)));
				}
				return "[" + String.join(",", rows) + "]";
			case DEVICE + "GetFcaultyInfoCode": {
				// The id screens send a staff code (today's row); the date-wise screen sends a date as
				// dd-MMM-yyyy (every staff row that day).
				LocalDate day = dateOf(p);
				for (Map<String, Object> st : staff) {
					String code = s(st, "code");
					if (day == null && !code.equals(p))
						continue;
					List<String> punches = punches(code, day == null ? today : day);
					Leave leave = leaveOn(code, day == null ? today : day);
					rows.add(obj("FacultyInfo_Code", code, "Faculty_Name", s(st, "name"), "CurrentDesignation", s(st, "designation"),
							"DOB", s(st, "dob"), "IsExistsFingerPrint", enrolled(st), "Isscan", enrolled(st), "InTime", in(punches),
							"OutTime", out(punches), "FingerPrint", s(st, "finger"), "Father_Name", s(st, "father"),
							"AttendanceType", type(punches, leave), "AttendanceTypeForLeave", leaveName(leave)));
				}
				return "[" + String.join(",", rows) + "]";
			}
			case WS + "SaveUpdateFingerPrint": {
				String[] a = p.split("~", 2);
				Map<String, Object> st = find(staff, "code", a[0]);
				if (st == null || a.length < 2)
					return "0";
				st.put("finger", a[1]);
				return "1";
			}
			case WS + "ATT_MarksAttendance": {
				String code = decode(p).split("~")[0];
				if (find(staff, "code", code) == null)
					return "Employee not found";
				String key = code + "~" + today;
				if (!marks.containsKey(key))
					marks.put(key, new ArrayList<String>());
				List<String> punches = marks.get(key);
				punches.add(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
				return punches.size() == 1 ? "Attendance marked" : "Out time marked";
			}
			case WS + "ATT_SaveUpdateAttendanceLeave": {
				// id~leave~leave~from~to~approver; the leave is a type code or, from the first spinner pick, its name
				String[] a = decode(p).split("~", -1);
				Map<String, Object> type = find(leaveTypes, "code", a[1]);
				if (type == null)
					type = find(leaveTypes, "name", a[1]);
				LocalDate from = LocalDate.parse(a[3], DAY), to = LocalDate.parse(a[4], DAY);
				if (find(staff, "code", a[0]) == null || find(staff, "code", a[5]) == null || type == null || to.isBefore(from))
					return "0";
				leaves.add(new Leave(a[0], s(type, "code"), from, to, a[5]));
				return "1";
			}
			case WS + "LeaveMaster":
				for (Map<String, Object> t : leaveTypes)
					rows.add(obj("LeaveType_Name", s(t, "name"), "LeaveType_Code", s(t, "code")));
				return "[" + String.join(",", rows) + "]";
			case WS + "ATT_GetAttendanceByUserwise": {
				// "dd-MMM-yyyy~code": one row per day of that month, up to today
				String[] a = decode(p).split("~", -1);
				LocalDate first = LocalDate.parse(a[0], DAY).withDayOfMonth(1);
				Map<String, Object> st = find(staff, "code", a[1]);
				for (LocalDate d = first; st != null && d.getMonth() == first.getMonth() && !d.isAfter(today); d = d.plusDays(1)) {
					List<String> punches = punches(a[1], d);
					Leave leave = leaveOn(a[1], d);
					rows.add(obj("Name", s(st, "name"), "EmpID", a[1], "DesignationName", s(st, "designation"), "InTime", in(punches),
							"OutTime", out(punches), "AttendanceType", type(punches, leave), "AttendanceTypeForLeave", leaveName(leave),
							"ApproveAttendance", leave == null ? "" : s(find(staff, "code", leave.approver), "name"),
							"OutTimeDetails", String.join(", ", punches), "FromDate", d.format(DAY) + " 00:00:00"));
				}
				return "[" + String.join(",", rows) + "]";
			}
			case WS + "GetAttendanceGraphReport": {
				if (find(users, "userCode", p) == null)
					return "[]";
				int present = 0, onLeave = 0;
				for (Map<String, Object> st : staff) {
					if (!punches(s(st, "code"), today).isEmpty())
						present++;
					else if (leaveOn(s(st, "code"), today) != null)
						onLeave++;
				}
				return "[" + obj("TotalStaff", "" + staff.size(), "Present", "" + present, "OnLeavePresent", "" + onLeave,
						"NotMarked", "" + (staff.size() - present - onLeave)) + "]";
			}
			default:
				return null;
		}
	}

	List<String> punches(String code, LocalDate day) {
		List<String> punches = marks.get(code + "~" + day);
		return punches == null ? new ArrayList<String>() : punches;
	}

	Leave leaveOn(String code, LocalDate day) {
		for (Leave l : leaves)
			if (l.code.equals(code) && !day.isBefore(l.from) && !day.isAfter(l.to))
				return l;
		return null;
	}

	String leaveName(Leave leave) {
		return leave == null ? "" : s(find(leaveTypes, "code", leave.type), "name");
	}

	static String in(List<String> punches) {
		return punches.isEmpty() ? "" : punches.get(0);
	}

	static String out(List<String> punches) {
		return punches.size() < 2 ? "" : punches.get(punches.size() - 1);
	}

	static String type(List<String> punches, Leave leave) {
		return !punches.isEmpty() ? "Present" : leave != null ? "Leave" : "Absent";
	}

	static String enrolled(Map<String, Object> st) {
		return s(st, "finger").isEmpty() ? "0" : "1";
	}

	static LocalDate dateOf(String p) {
		try {
			return LocalDate.parse(p, DAY);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> m : list)
			if (value.equals(m.get(key)))
				return m;
		return null;
	}

	static String s(Map<String, Object> m, String key) {
		return (String) m.get(key);
	}

	/** A JSON object of string values from key, value pairs. */
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		return sb.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < ' ')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Reads the seed: objects, arrays and strings (other literals are kept as their text). */
	static class Parser {
		String text;
		int pos;

		Parser(String text) {
			this.text = text;
		}

		Object value() {
			while (Character.isWhitespace(text.charAt(pos)))
				pos++;
			char c = text.charAt(pos++);
			if (c == '{' || c == '[') {
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				while (true) {
					Object item = value();
					if (item == null)
						return c == '{' ? map : list;
					if (c == '{') {
						value(); // the ':'
						map.put((String) item, value());
					} else
						list.add(item);
				}
			}
			if (c == '}' || c == ']')
				return null;
			if (c == ',' || c == ':')
				return c == ',' ? value() : "";
			StringBuilder sb = new StringBuilder();
			if (c == '"') {
				for (char d; (d = text.charAt(pos++)) != '"'; )
					sb.append(d == '\\' ? unescape(text.charAt(pos++)) : d);
				return sb.toString();
			}
			for (pos--; ",:}] \t\r\n".indexOf(text.charAt(pos)) < 0; pos++)
				sb.append(text.charAt(pos));
			return sb.toString();
		}

		char unescape(char c) {
			if (c == 'u') {
				pos += 4;
				return (char) Integer.parseInt(text.substring(pos - 4, pos), 16);
			}
			return c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
		}
	}
}
