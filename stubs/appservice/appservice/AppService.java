// Stand-in for the app's service (appservice API, image upload, version file, image service, pay pages), on 127.0.0.1.
package appservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers what the app's callers expect, computed from an in-memory store loaded from seed.json.
 * Replies use the APIResult envelope {state, message, code, result}, result being JSON text:
 * 2 = fetched or done, 1 = refused (code 100: unknown or missing ak), 0 = login failed.
 */
public class AppService {

	static final String DIR = "stubs/appservice/";
	static final int PAGE = 10;
	static final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
	static final SecureRandom random = new SecureRandom();
	static HttpServer server;
	static JSONObject db; // tables of seed.json, kept up to date with what the app writes
	static Map<String, String> aks; // ak -> userId
	static Map<String, byte[]> uploads; // image path -> bytes
	static Map<String, Integer> mixSent; // userId -> rows of the mixed list sent since its first page
	static int nextId;
	/** When set, served as the version file instead of android_app.json (a test hook; null = the file). */
	public static String versionFile;

	/** Starts the stand-in on 127.0.0.1 (port 0 = any free port) and returns its base URL. */
	public static String start(int port) throws IOException {
		// Each start reloads seed.json and clears sessions, uploads, paging state and the id
		// counter. In this stub, anything the app writes lasts only until the next start.
		db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8));
		aks = new HashMap<String, String>();
		uploads = new HashMap<String, byte[]>();
		mixSent = new HashMap<String, Integer>();
		nextId = 1000;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void stop() {
		server.stop(0);
	}

	/** The last verify code sent to phone (what the SMS gateway would have delivered). */
	public static String lastVerifyCode(String phone) {
		return verifyCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("appservice.port", "0"))));
	}

	// ---- HTTP ----

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		String type = "application/json;charset=UTF-8";
		byte[] out;
		int status = 200;
		try {
			if (path.startsWith("/appservice/")) {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
					p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
				String name = path.substring("/appservice/".length());
				if (name.equals("payDonation/alipay.action") || name.equals("payMembership/alipay.action")) {
					type = "text/html;charset=UTF-8";
					out = payPage(name, p).getBytes(StandardCharsets.UTF_8);
				} else {
					String reply = api(name, p);
					status = reply == null ? 404 : 200;
					out = (reply == null ? envelope(1, "no such service: " + name, 0, null) : reply).getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.equals("/app/upload/uploadImg.action")) {
				out = upload(contentType, body).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/android_app.html")) {
				out = versionFile != null ? versionFile.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(Paths.get(DIR + "android_app.json"));
			} else {
				out = image(path);
				type = "image/png";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			bo.write(b, 0, n);
		return bo.toByteArray();
	}

	static Map<String, String> form(String s) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&"))
				if (kv.length() > 0) {
					int i = kv.indexOf('=');
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
		return p;
	}

	// ---- envelope and refusals ----

	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int state, code;

		Refusal(int state, int code, String message) {
			super(message);
			this.state = state;
			this.code = code;
		}
	}

	static Refusal no(String message) {
		return new Refusal(1, 0, message);
	}

	static String envelope(int state, String message, int code, String result) {
		JSONObject o = o("state", state, "message", message, "code", code);
		o.put("result", result);
		return o.toJSONString();
	}

	static String fetch(Object result) {
		return envelope(2, "成功", 0, JSON.toJSONString(result));
	}

	static String done(String message) {
		return envelope(2, message, 0, null);
	}

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	// ---- store helpers ----

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static List<JSONObject> rows(String table) {
		return (List) db.getJSONArray(table);
	}

	static List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : rows(table))
			if (String.valueOf(value).equals(r.getString(key)))
				l.add(r);
		return l;
	}

	static JSONObject first(String table, String key, Object value) {
		List<JSONObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONObject user(String userId) {
		return first("users", "userId", userId);
	}

	static JSONObject add(String table, JSONObject row) {
		db.getJSONArray(table).add(row);
		return row;
	}

	static String newId() {
		return String.valueOf(nextId++);
	}

	static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().length() == 0)
			throw no("缺少参数 " + key);
		return v;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	static boolean past(String time) {
		return time != null && time.compareTo(now()) < 0;
	}

	/** Newest first by key; rows with the same time keep the later-added one first. */
	static List<JSONObject> newestFirst(List<JSONObject> l, final String key) {
		List<JSONObject> s = new ArrayList<JSONObject>(l);
		Collections.reverse(s);
		Collections.sort(s, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return String.valueOf(b.getString(key)).compareTo(String.valueOf(a.getString(key)));
			}
		});
		return s;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static double dbl(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in km; unknown positions are farthest. */
	static double distance(JSONObject r, double lat, double lon) {
		double la = dbl(r.get("lat")), lo = dbl(r.get("lon"));
		if (Double.isNaN(la) || Double.isNaN(lo) || Double.isNaN(lat) || Double.isNaN(lon))
			return Double.MAX_VALUE;
		double dLa = Math.toRadians(la - lat), dLo = Math.toRadians(lo - lon);
		double h = Math.pow(Math.sin(dLa / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(dLo / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static List<JSONObject> byDistance(List<JSONObject> l, Map<String, String> p) {
		final double lat = dbl(p.get("lat")), lon = dbl(p.get("lon"));
		List<JSONObject> s = new ArrayList<JSONObject>(l);
		Collections.sort(s, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
			}
		});
		return s;
	}

	/** pageNo (from 1) / pageSize paging. */
	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int size = Math.max(1, num(p.get("pageSize"), PAGE)), no = Math.max(1, num(p.get("pageNo"), 1));
		return new ArrayList<T>(l.subList(Math.min(l.size(), (no - 1) * size), Math.min(l.size(), no * size)));
	}

	/**
	 * upOrDown paging over an ordered list, the cursor being the row whose keys equal the params
	 * of the same names: "1" = the page after it, "2" = all rows before it, none = the first page.
	 */
	static List<JSONObject> cursor(List<JSONObject> l, Map<String, String> p, String... keys) {
		int at = -1;
		for (int i = 0; i < l.size() && at < 0; i++) {
			at = i;
			for (String k : keys)
				if (!String.valueOf(l.get(i).getString(k)).equals(p.get(k)))
					at = -1;
		}
		String dir = p.get("upOrDown");
		if ("1".equals(dir) && p.get(keys[0]) != null)
			return at < 0 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(l.subList(at + 1, Math.min(l.size(), at + 1 + PAGE)));
		if ("2".equals(dir) && at >= 0)
			return new ArrayList<JSONObject>(l.subList(0, at));
		return new ArrayList<JSONObject>(l.subList(0, Math.min(l.size(), PAGE)));
	}

	// ---- users ----

	static JSONObject rank(JSONObject u) {
		JSONObject best = null;
		for (JSONObject r : rows("ranks"))
			if (r.getIntValue("power") <= u.getIntValue("power") && (best == null || r.getIntValue("power") > best.getIntValue("power")))
				best = r;
		return best != null ? best : o("dutyId", "", "dutyDesc", "", "power", 0, "memberFee", 0);
	}

	static List<JSONObject> friends(JSONObject me, boolean predecessors) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject link : where("links", predecessors ? "junior" : "predecessor", me.getString("userId"))) {
			JSONObject f = user(link.getString(predecessors ? "predecessor" : "junior"));
			if (f != null)
				l.add(o("userId", f.get("userId"), "userName", f.get("userName"), "portrait", f.get("portrait"),
						"signature", f.get("signature"), "time", link.get("since")));
		}
		return l;
	}

	static JSONObject card(JSONObject u) {
		return o("userId", u.get("userId"), "userName", u.get("userName"), "portrait", u.get("portrait"),
				"areaName", u.get("areaName"), "dutyDesc", rank(u).get("dutyDesc"));
	}

	/** An activity's joins and a user's contributions, newest first, as PersonInfoHistoryListItem. */
	static List<JSONObject> history(JSONObject u) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject j : where("joins", "userId", u.get("userId"))) {
			JSONObject a = first("activities", "activityId", j.get("activityId"));
			if (a != null)
				l.add(o("signInTime", a.get("startTime"), "activityName", a.get("activityName"),
						"con_sub_name", a.get("activityName"), "type", a.get("type")));
		}
		for (JSONObject c : where("contributions", "userId", u.get("userId"))) {
			JSONObject ch = first("charities", "ctbtId", c.get("ctbtId"));
			l.add(o("signInTime", c.get("time"), "activityName", ch.get("conName"), "con_sub_name", ch.get("conSubName"), "type", ""));
		}
		return newestFirst(l, "signInTime");
	}

	// ---- activities ----

	static JSONObject activity(Map<String, String> p) {
		JSONObject a = first("activities", "activityId", need(p, "activityId"));
		if (a == null)
			throw no("活动不存在");
		return a;
	}

	static JSONObject joinOf(JSONObject a, JSONObject u) {
		for (JSONObject j : where("joins", "activityId", a.get("activityId")))
			if (j.getString("userId").equals(u.getString("userId")))
				return j;
		return null;
	}

	/** Activities I organise or have joined, newest start first. */
	static List<JSONObject> myActivities(JSONObject me) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : rows("activities"))
			if (a.getString("userId").equals(me.getString("userId")) || joinOf(a, me) != null)
				l.add(a);
		return newestFirst(l, "startTime");
	}

	static JSONObject publisher(JSONObject a) {
		JSONObject u = user(a.getString("userId"));
		return u != null ? u : o("userId", "", "userName", "", "portrait", "");
	}

	// ---- charity ----

	static JSONObject charity(Map<String, String> p) {
		JSONObject c = first("charities", "ctbtId", need(p, "ctbtId"));
		if (c == null)
			throw no("项目不存在");
		return c;
	}

	static int raised(JSONObject c) {
		int sum = c.getIntValue("raised");
		for (JSONObject x : where("contributions", "ctbtId", c.get("ctbtId")))
			sum += x.getIntValue("amount");
		return sum;
	}

	static int count(JSONObject c) {
		return c.getIntValue("count") + where("contributions", "ctbtId", c.get("ctbtId")).size();
	}

	static boolean over(JSONObject c) {
		return raised(c) >= c.getIntValue("targetPrice");
	}

	/** Users ranked by the sum of their contributions (to one project if ctbtId is given). */
	static List<JSONObject> ranking(String ctbtId) {
		final Map<String, Integer> sum = new HashMap<String, Integer>();
		for (JSONObject x : rows("contributions"))
			if (ctbtId == null || ctbtId.equals(x.getString("ctbtId"))) {
				Integer s = sum.get(x.getString("userId"));
				sum.put(x.getString("userId"), (s == null ? 0 : s) + x.getIntValue("amount"));
			}
		List<String> ids = new ArrayList<String>(sum.keySet());
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				return sum.get(b) - sum.get(a);
			}
		});
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject u = user(id);
			l.add(o("userId", u == null ? "" : id, "nickname", u == null ? "" : u.get("userName"),
					"portrait", u == null ? "" : u.get("portrait"), "total", "" + sum.get(id), "rownum", l.size() + 1));
		}
		return l;
	}

	// ---- the API ----

	static String api(String name, Map<String, String> p) {
		JSONObject me = aks.containsKey(p.get("ak")) ? user(aks.get(p.get("ak"))) : null;
		try {
			if (me == null && !name.startsWith("login/"))
				throw new Refusal(1, 100, "登录已过期，请重新登录");
			return call(name, p, me);
		} catch (Refusal r) {
			return envelope(r.state, r.getMessage(), r.code, null);
		}
	}

	static String call(String name, Map<String, String> p, JSONObject me) {
		String uid = me == null ? null : me.getString("userId");
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject a, c, u;
		switch (name) {

		// login and account
		case "login/userLogin.action":
			u = first("users", "phone", need(p, "phone"));
			if (u == null || !u.getString("pwd").equals(need(p, "pwd")))
				throw new Refusal(0, 0, "手机号或密码错误");
			String ak = UUID.randomUUID().toString().replace("-", "");
			aks.put(ak, u.getString("userId"));
			if (p.get("baiduUserId") != null) // where pushes to this user go
				u.put("baiduUserId", p.get("baiduUserId"));
			return envelope(2, "登录成功", 0, JSON.toJSONString(o("userId", u.get("userId"), "userName", u.get("userName"),
					"power", u.getIntValue("power"), "ak", ak)));
		case "login/verifyCode.action": {
			String phone = need(p, "phone");
			if (!phone.matches("1\\d{10}"))
				throw no("手机号格式不正确");
			if ("3".equals(p.get("verifyType")) && first("users", "phone", phone) != null)
				throw no("该手机号已被使用");
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(phone, code);
			// In this stub no SMS is sent. The code is only printed here and kept in verifyCodes,
			// where lastVerifyCode reads it.
			System.out.println("verify code for " + phone + ": " + code);
			return done("验证码已发送");
		}
		case "login/updatePassword.action": { // register (unknown phone) or forgotten password
			String phone = checkCode(p);
			u = first("users", "phone", phone);
			if (u == null) { // a new member starts at the lowest rank
				int lowest = Integer.MAX_VALUE;
				for (JSONObject r : rows("ranks"))
					lowest = Math.min(lowest, r.getIntValue("power"));
				u = add("users", o("userId", newId(), "phone", phone, "userName", phone.substring(0, 3) + "****" + phone.substring(7),
						"power", lowest, "sex", "", "gender", 0, "birthday", "", "portrait", "/u/tx.png", "signature", "", "addr", "",
						"areaName", "", "validUntil", now()));
			}
			u.put("pwd", need(p, "pwd"));
			return done("密码已设置，请登录");
		}
		case "login/logout.action":
			aks.remove(p.get("ak"));
			return done("已退出");
		case "ptuser/updatePhone.action": {
			if (!me.getString("pwd").equals(need(p, "pwd")))
				throw no("密码错误");
			String phone = checkCode(p);
			if (first("users", "phone", phone) != null)
				throw no("该手机号已被使用");
			me.put("phone", phone);
			return done("手机号已修改");
		}
		case "ptuser/updatePassword.action":
			me.put("pwd", need(p, "pwd"));
			return done("密码已修改");
		case "ptuser/updateSignature.action":
			me.put("signature", p.get("signature") == null ? "" : p.get("signature"));
			return done("签名已修改");
		case "ptuser/updatePortraitByAk.action":
			me.put("portrait", need(p, "portrait"));
			return done("头像已修改");
		case "ptuser/updateLatAndLonByAk.action":
			if (Double.isNaN(dbl(need(p, "lat"))) || Double.isNaN(dbl(need(p, "lon"))))
				throw no("位置无效");
			me.put("lat", p.get("lat"));
			me.put("lon", p.get("lon"));
			me.put("locTime", now());
			return done("位置已更新");
		case "ptuser/findUserDutyByAk.action":
			for (JSONObject r : rows("ranks"))
				if (r.getIntValue("power") <= me.getIntValue("power"))
					l.add(o("dutyDesc", r.get("dutyDesc"), "power", r.getIntValue("power")));
			return fetch(l);
		case "ptuser/findMineValidity.action": {
			JSONObject r = rank(me);
			float days = 0;
			try {
				days = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(me.getString("validUntil")).getTime()
						- System.currentTimeMillis()) / 86400000f;
			} catch (ParseException e) {
			}
			return fetch(o("userId", uid, "memberFee", r.getFloatValue("memberFee"), "dutyId", r.get("dutyId"),
					"dutyDesc", r.get("dutyDesc"), "validityDay", (float) (int) days)); // whole days, toward zero
		}
		case "ptuser/findUserInfoByak.action":
			return fetch(o("userName", me.get("userName"), "portrait", me.get("portrait"), "signature", me.get("signature"),
					"numActivity", myActivities(me).size(), "numContribution", where("contributions", "userId", uid).size(),
					"numFriend", friends(me, true).size() + friends(me, false).size()));
		case "ptuser/findByPrimaryKey.action":
			return fetch(o("userName", me.get("userName"), "portrait", me.get("portrait"), "info", rank(me).get("dutyDesc"),
					"birthday", me.get("birthday"), "gender", me.getIntValue("gender"), "phone", me.get("phone"),
					"signature", me.get("signature"), "addr", me.get("addr")));
		case "ptuser/findDetailPtUser.action":
			u = user(need(p, "userId"));
			if (u == null)
				throw no("该用户已被删除");
			// the phone is shown from the address list (type "2") and to oneself
			boolean showPhone = "2".equals(p.get("type")) || uid.equals(u.getString("userId"));
			return fetch(o("userName", u.get("userName"), "portrait", u.get("portrait"), "sex", u.get("sex"),
					"areaName", u.get("areaName"), "dutyDesc", rank(u).get("dutyDesc"), "signature", u.get("signature"),
					"addr", u.get("addr"), "phone", showPhone ? u.get("phone") : ""));
		case "ptuser/findActivityAndContributionByUserId.action":
			u = user(need(p, "userId"));
			if (u == null)
				throw no("该用户已被删除");
			return fetch(page(history(u), p));
		case "ptuser/findMyMixPageList.action": {
			for (JSONObject x : myActivities(me))
				l.add(o("type", "1", "id", x.get("activityId"), "title", x.get("activityName"), "content", x.get("content"),
						"startTime", x.get("startTime"), "img", x.get("activityImg"),
						"numPartner", "" + where("joins", "activityId", x.get("activityId")).size()));
			for (JSONObject x : where("contributions", "userId", uid)) {
				c = first("charities", "ctbtId", x.get("ctbtId"));
				l.add(o("type", "2", "id", c.get("ctbtId"), "title", c.get("conName"), "content", c.get("intro"),
						"startTime", x.get("time"), "img", c.get("icon"), "numPartner", "" + count(c)));
			}
			// type and id repeat when a member gave twice to one project: a "more" goes on after the
			// rows already sent to this member since its first page
			l = newestFirst(l, "startTime");
			int sent = "1".equals(p.get("upOrDown")) && mixSent.containsKey(uid) ? mixSent.get(uid) : 0;
			List<JSONObject> next = cursor(l.subList(Math.max(0, sent - 1), l.size()), p, "type", "id");
			mixSent.put(uid, sent + next.size());
			return fetch(next);
		}
		case "ptuser/findNearlyPtUsers.action": {
			Map<String, String> from = new HashMap<String, String>(p);
			if (p.get("lat") == null || p.get("lon") == null) { // no fix sent: from my last stored location
				from.put("lat", me.getString("lat"));
				from.put("lon", me.getString("lon"));
			}
			for (JSONObject x : byDistance(rows("users"), from))
				if (!x.getString("userId").equals(uid) && x.get("lat") != null)
					l.add(o("userId", x.get("userId"), "userName", x.get("userName"), "portrait", x.get("portrait"),
							"signature", x.get("signature"), "time", x.get("locTime")));
			return fetch(page(l, p));
		}
		case "ptuser/findPredecessorByAk.action":
			return fetch(page(friends(me, true), p));
		case "ptuser/findJuniorByAk.action":
			return fetch(page(friends(me, false), p));
		case "ptuser/findAddressList.action":
			for (JSONObject x : rows("users"))
				if (!x.getString("userId").equals(uid))
					l.add(card(x));
			return fetch(page(l, p));

		// activities and welfare
		case "activity/findActivityPageList.action": {
			String type = "3".equals(p.get("type")) ? "3" : "2"; // the activities tab sends "1" and lists what it published as "2"
			for (JSONObject x : rows("activities"))
				if (type.equals(x.getString("type"))
						&& (x.getIntValue("orgDuty") <= me.getIntValue("power") || x.getString("userId").equals(uid)))
					l.add(x);
			l = newestFirst(l, "created");
			if ("2".equals(p.get("dateOrLocate")) && p.get("lat") != null && p.get("lon") != null)
				l = byDistance(l, p);
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject x : cursor(l, p, "activityId"))
				items.add(o("activityId", x.get("activityId"), "activityName", x.get("activityName"),
						"activityImg", x.get("activityImg"), "portrait", publisher(x).get("portrait"), "hostCity", x.get("hostCity"),
						"startTime", x.get("startTime"), "numPartner", "" + where("joins", "activityId", x.get("activityId")).size(),
						"limitCount", x.getIntValue("limitCount"),
						"numComment", "" + where("comments", "activityId", x.get("activityId")).size(),
						"isFinished", past(x.getString("endTime")) ? "1" : "0", "isPartner", joinOf(x, me) != null ? "1" : "0"));
			return fetch(items);
		}
		case "activity/findActivityInfoById.action": {
			a = activity(p);
			JSONObject j = joinOf(a, me);
			return fetch(o("activityId", a.get("activityId"), "activityName", a.get("activityName"), "startTime", a.get("startTime"),
					"endTime", a.get("endTime"), "applyEndTime", a.get("applyEndTime"), "addr", a.get("addr"),
					"hostCity", a.get("hostCity"), "lat", a.get("lat"), "lon", a.get("lon"), "content", a.get("content"),
					"activityImg", a.get("activityImg"), "userId", publisher(a).get("userId"),
					"userName", publisher(a).get("userName"), "portrait", publisher(a).get("portrait"),
					"isJoin", j != null ? "1" : "0", "isSignIn", j != null ? j.getString("signIn") : "0",
					"numPartner", where("joins", "activityId", a.get("activityId")).size(), "limitCount", a.getIntValue("limitCount"),
					"numComment", "" + where("comments", "activityId", a.get("activityId")).size()));
		}
		case "activity/findUserByActivityIdTopFive.action":
			for (JSONObject j : where("joins", "activityId", activity(p).get("activityId")))
				if (l.size() < 5 && user(j.getString("userId")) != null)
					l.add(o("userId", j.get("userId"), "portrait", user(j.getString("userId")).get("portrait")));
			return fetch(l);
		case "activity/findActivityUserPageList.action":
			for (JSONObject j : cursor(newestFirst(where("joins", "activityId", activity(p).get("activityId")), "created"), p, "actHisId")) {
				u = user(j.getString("userId"));
				l.add(o("actHisId", j.get("actHisId"), "userId", u == null ? "" : u.get("userId"),
						"userName", u == null ? "" : u.get("userName"), "portrait", u == null ? "" : u.get("portrait"),
						"isSignIn", j.get("signIn")));
			}
			return fetch(l);
		case "activity/findMyActivityPageList.action":
			for (JSONObject x : cursor(myActivities(me), p, "activityId")) {
				JSONObject j = joinOf(x, me);
				l.add(o("activityId", x.get("activityId"), "activityName", x.get("activityName"), "activityImg", x.get("activityImg"),
						"content", x.get("content"), "startTime", x.get("startTime"), "endTime", x.get("endTime"),
						"isSignIn", j != null ? j.getString("signIn") : "0", "isOrganizer", x.getString("userId").equals(uid) ? "1" : "0"));
			}
			return fetch(l);
		case "activity/saveJoinActivity.action": {
			a = activity(p);
			int joined = where("joins", "activityId", a.get("activityId")).size();
			if (joinOf(a, me) != null)
				throw no("您已报名该活动");
			if (past(a.getString("applyEndTime")) || past(a.getString("endTime")))
				throw no("报名已截止");
			if (a.getIntValue("limitCount") >= 0 && joined >= a.getIntValue("limitCount"))
				throw no("报名人数已满");
			add("joins", o("actHisId", newId(), "activityId", a.get("activityId"), "userId", uid, "signIn", "0", "created", now()));
			return done("报名成功");
		}
		case "activity/updateSignInActivity.action": {
			JSONObject j = joinOf(activity(p), me);
			if (j == null)
				throw no("请先报名该活动");
			if ("1".equals(j.getString("signIn")))
				throw no("您已签到");
			j.put("signIn", "1");
			j.put("signInTime", now());
			j.put("lat", need(p, "lat"));
			j.put("lon", need(p, "lon"));
			return done("签到成功");
		}
		case "activity/saveActivity.action": {
			if (me.getIntValue("power") < 30)
				throw no("您没有发布权限");
			String type = need(p, "type");
			if (!type.equals("2") && !type.equals("3"))
				throw no("类型无效");
			a = o("activityId", newId(), "type", type, "userId", uid);
			for (String k : new String[] { "activityName", "content", "activityImg", "startTime", "endTime", "applyEndTime", "addr" })
				a.put(k, need(p, k));
			if (a.getString("endTime").compareTo(a.getString("startTime")) < 0)
				throw no("结束时间不能早于开始时间");
			a.put("hostCity", p.get("hostCity") == null ? "" : p.get("hostCity"));
			a.put("lat", p.get("lat"));
			a.put("lon", p.get("lon"));
			a.put("limitCount", num(p.get("limitCount"), -1));
			a.put("orgDuty", num(p.get("orgDuty"), 0));
			a.put("created", now());
			add("activities", a);
			return done("发布成功");
		}

		// comments
		case "comment/findCommentPageList.action":
			for (JSONObject x : cursor(newestFirst(where("comments", "activityId", activity(p).get("activityId")), "created"), p, "commentId")) {
				boolean open = "1".equals(x.getString("anonymity"));
				u = open ? user(x.getString("userId")) : null;
				l.add(o("commentId", x.get("commentId"), "userId", u == null ? "" : u.get("userId"),
						"userName", u == null ? "" : u.get("userName"), "portrait", u == null ? "" : u.get("portrait"),
						"content", x.get("content"), "created", x.get("created"), "site", open ? x.get("site") : "",
						"anonymity", open ? "1" : "2"));
			}
			return fetch(l);
		case "comment/saveComment.action":
			a = activity(p);
			if (p.get("content") == null || p.get("content").trim().length() == 0)
				throw no("评论内容不能为空");
			add("comments", o("commentId", newId(), "activityId", a.get("activityId"), "userId", uid, "content", p.get("content"),
					"anonymity", "2".equals(p.get("anonymity")) ? "2" : "1", "site", p.get("site") == null ? "" : p.get("site"),
					"created", now()));
			return done("评论成功");

		// charity
		case "contribution/findPageListOrderByTime.action":
		case "contribution/findPageListOrderByContributeNum.action": {
			l = newestFirst(rows("charities"), "startTime");
			if (name.contains("ContributeNum"))
				Collections.sort(l, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						return count(y) - count(x);
					}
				});
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject x : cursor(l, p, "ctbtId")) {
				boolean mine = false;
				for (JSONObject y : where("contributions", "ctbtId", x.get("ctbtId")))
					mine |= y.getString("userId").equals(uid);
				items.add(o("ctbtId", x.get("ctbtId"), "conName", x.get("conName"), "conSubName", x.get("conSubName"),
						"intro", x.get("intro"), "count", "" + count(x), "icon", x.get("icon"), "isContribute", mine, "isOver", over(x)));
			}
			return fetch(items);
		}
		case "contribution/findCtbtTops.action": // the newest projects still raising
			for (JSONObject x : newestFirst(rows("charities"), "startTime"))
				if (!over(x) && l.size() < 3)
					l.add(o("ctbtId", x.get("ctbtId"), "conName", x.get("conName"), "conSubName", x.get("conSubName"),
							"detailicon", x.get("detailicon")));
			return fetch(l);
		case "contribution/findDetailCoutribution.action": {
			c = charity(p);
			StringBuilder mine = new StringBuilder();
			int total = 0;
			for (JSONObject x : newestFirst(where("contributions", "ctbtId", c.get("ctbtId")), "time")) {
				total += x.getIntValue("amount");
				if (x.getString("userId").equals(uid))
					mine.append(mine.length() > 0 ? ";" : "").append(x.getIntValue("amount")).append(",").append(x.getString("time").substring(0, 10));
			}
			return fetch(o("conName", c.get("conName"), "conSubName", c.get("conSubName"), "detailedIntro", c.get("detailedIntro"),
					"intro", c.get("intro"), "icon", c.get("icon"), "count", "" + count(c), "receiptionOrg", c.get("receiptionOrg"),
					"timeAndMoney", mine.toString(), "targetPrice", "" + c.getIntValue("targetPrice"),
					"raisedPublic", c.get("raisedPublic"), "hasPrice", "" + raised(c), "total", "" + total,
					"detail", c.get("detail"), "feedbackOrg", c.get("feedbackOrg")));
		}
		case "contribution/findMostGeneralContribution.action":
			return fetch(ranking(null));
		case "contribution/findMostGeneralSingleContribution.action":
			return fetch(ranking(charity(p).getString("ctbtId")));
		case "contribution/findMyContributionsByAk.action":
			for (JSONObject x : newestFirst(where("contributions", "userId", uid), "time")) {
				c = first("charities", "ctbtId", x.get("ctbtId"));
				l.add(o("ctbtId", c.get("ctbtId"), "conName", c.get("conName"), "intro", c.get("intro"), "icon", c.get("icon"),
						"startTime", x.get("time"), "total", "" + x.getIntValue("amount"), "isOver", over(c) ? "1" : "0"));
			}
			return fetch(page(l, p));

		// timeline and messages
		case "timeline/findEventPageList.action":
			return fetch(cursor(newestFirst(rows("events"), "eventTime"), p, "timeId"));
		case "timeline/findLatestEvent.action":
			l = newestFirst(rows("events"), "eventTime");
			if (l.isEmpty())
				throw no("暂无大事记");
			return fetch(o("title", l.get(0).get("title"), "eventTime", l.get(0).get("eventTime")));
		case "message/findMessagePageList.action":
			for (JSONObject x : cursor(newestFirst(where("messages", "toUserId", uid), "created"), p, "msgId"))
				l.add(o("msgId", x.get("msgId"), "msgType", x.get("msgType"), "optId", x.get("optId"), "optName", x.get("optName"),
						"optObj", x.get("optObj"), "msgContent", x.get("msgContent"), "created", x.get("created")));
			return fetch(l);
		case "message/deleteMessageUser.action":
			for (JSONObject x : where("messages", "toUserId", uid))
				if ("2".equals(p.get("type")) || x.getString("msgId").equals(p.get("msgUserId")))
					rows("messages").remove(x);
			return done("删除成功");
		case "message/greet.action":
			u = user(need(p, "userId"));
			if (u == null)
				throw no("该用户已被删除");
			if (u.getString("userId").equals(uid))
				throw no("不能向自己打招呼");
			add("messages", o("msgId", newId(), "toUserId", u.get("userId"), "msgType", "1", "optId", uid,
					"optName", me.get("userName"), "optObj", me.get("portrait"), "msgContent", "向你打了个招呼",
					"created", now()));
			return done("打招呼成功");
		}
		return null;
	}

	/** Checks and uses up the verify code sent to the phone; returns the phone. */
	static String checkCode(Map<String, String> p) {
		String phone = need(p, "phone");
		if (!need(p, "verifyCode").equals(verifyCodes.get(phone)))
			throw no("验证码错误");
		verifyCodes.remove(phone);
		return phone;
	}

	// ---- upload, images, pay pages ----

	/** multipart/form-data with the file in "filedata"; answers the stored image path. */
	static String upload(String contentType, byte[] body) {
		Map<String, String> fields = new HashMap<String, String>();
		String file = null, fileName = null;
		String boundary = contentType == null || !contentType.contains("boundary=") ? null
				: contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		if (boundary != null)
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0 || !part.contains("name=\""))
					continue;
				String head = part.substring(0, h), value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				String name = head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6));
				if (name.equals("filedata")) {
					file = value;
					fileName = head.contains("filename=\"") ? head.substring(head.indexOf("filename=\"") + 10, head.indexOf('"', head.indexOf("filename=\"") + 10)) : "";
				} else
					fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		if (!aks.containsKey(fields.get("ak")))
			return envelope(1, "登录已过期，请重新登录", 100, null);
		if (file == null || file.length() == 0)
			return envelope(1, "没有收到图片", 0, null);
		String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png";
		String path = "/upload/" + newId() + ext;
		// The bytes are kept in memory exactly as sent, with no check that they form an image. The
		// only things required are a known ak and a non-empty filedata part.
		uploads.put(path, file.getBytes(StandardCharsets.ISO_8859_1));
		return envelope(2, "上传成功", 0, path);
	}

	/** Uploaded images, and a small generated PNG for the image names the store refers to. */
	static byte[] image(String path) throws IOException {
		if (path.startsWith("/imgService"))
			path = path.substring("/imgService".length());
		if (path.startsWith("/small/"))
			path = path.substring("/small".length());
		if (uploads.containsKey(path))
			return uploads.get(path);
		if (!path.equals("/u/tx.png") && !db.toJSONString().contains("\"" + path + "\""))
			return null;
		// Each image name found in the store gets a 16x16 PNG filled with one colour, taken from
		// the path's hash, rather than an actual picture.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xffffff;
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	/** Billing stand-in: shows the order as unpaid and records nothing. */
	static String payPage(String name, Map<String, String> p) {
		JSONObject u = aks.containsKey(p.get("ak")) ? user(aks.get(p.get("ak"))) : null;
		JSONObject c = name.startsWith("payDonation") ? first("charities", "ctbtId", p.get("ctbtId")) : null;
		String what = name.startsWith("payDonation") ? "捐款：" + (c == null ? "未知项目" : c.getString("conName")) : "会员年费";
		return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
				+ "<h3>" + esc(what) + "</h3><p>金额：" + esc(String.valueOf(p.get("payAmount"))) + " 元</p>"
				+ "<p>付款人：" + esc(u == null ? "未登录" : u.getString("userName")) + "</p>"
				+ "<p id=\"state\">未支付（unpaid）：这是支付的替身页面，不会收款，也不会记录。</p></body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
