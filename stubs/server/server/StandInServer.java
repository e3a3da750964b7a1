/*
 * Stand-in for the HappyPai server (not the real service): a small in-memory HTTP server on a
 * loopback port, answering the calls ImplApiHandler makes, the campaign pages, QR images and the
 * upgrade APK. State lives only as long as one run.
 */
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	/**
	 * Filled from reg's p1 to p5: name, password, true name, mobile and email.
	 */
	private static class Account {
		String name, password, truename, mobile, email;
	}

	/**
	 * state is 1 while the deadline is not before the issue day, else 0. owner may be a temporary
	 * account name until reg moves the voucher.
	 */
	private static class Voucher {
		String owner, issued, code, name, deadline, remark, campaign, validtime;
		int state;
	}

	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<>();
	/**
	 * Maps each session key to an account name. Every login or reg adds a new key, and none is
	 * ever removed.
	 */
	private final Map<String, String> keys = new HashMap<>();
	private final List<Voucher> vouchers = new ArrayList<>();
	/**
	 * Counters that number temporary accounts (temp000001) and voucher codes (PZ00000001) from 1
	 * within one run.
	 */
	private int temps, codes;
	private String newVersion;
	private File apk;

	public StandInServer() throws IOException {
		// Port 0 lets the system pick a free port, and only the loopback address is bound.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
	}

	/** Offer this version and APK to checkUpdate callers with an older version. */
	public void setUpdate(String version, File apkFile) {
		newVersion = version;
		apk = apkFile;
	}

	public String start() {
		http.start();
		String url = url();
		// Publishes the address through the same happypai.server property that the tests overwrite
		// to point the app elsewhere.
		System.setProperty("happypai.server", url);
		return url;
	}

	public void stop() {
		http.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/**
	 * synchronized handles one request at a time, so the maps and counters are never changed
	 * concurrently.
	 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				// POST body values are parsed after the query, so they replace query values with
				// the same key.
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.startsWith("pz/")) {
				reply(ex, "text/html; charset=utf-8", campaign(path.substring(3), p).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("qr")) {
				reply(ex, "image/png", qr(p.get("text")));
			} else if (path.startsWith("apk/") && apk != null) {
				reply(ex, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			} else if (path.equals("getPingzheng")) {
				// getPingzheng answers with a JSON array, while every other API call answers with
				// one object.
				reply(ex, "application/json", vouchers(p.get("p1")).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, "application/json", api(path, p).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes a 500 with no body, and the exchange is still closed below.
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	private JSONObject api(String method, Map<String, String> p) throws Exception {
		// The account is looked up by p1 for every method, even where p1 is a version or device.
		// keyOk also requires userkey to map to that same account.
		Account acc = accounts.get(p.get("p1"));
		boolean keyOk = acc != null && acc.name.equals(keys.get(p.get("userkey")));
		switch (method) {
		case "checkUpdate":
			// Versions compare numerically by component: offering 1.10 to a client on 1.2 gives
			// 10-2 > 0, so the update is offered.
			if (newVersion != null && compare(newVersion, p.get("p1")) > 0) {
				return result("00", "发现新版本" + newVersion).put("4", url() + "apk/happypai-" + newVersion + ".apk");
			}
			return result("01", "已是最新版本");
		case "applyTemp":
			// A request without p1 throws here, and the client gets a 500.
			if (p.get("p1").isEmpty()) {
				return result("01", "无法识别设备，申请临时帐号失败");
			}
			return result("00", "申请成功").put("3", "temp" + String.format("%06d", ++temps));
		case "login":
			if (acc == null || !acc.password.equals(p.get("p4"))) {
				return result("01", "用户名或密码错误");
			}
			return result("00", "登录成功").put("3", newKey(acc.name));
		case "reg":
			if (acc != null) {
				return result("01", "会员名存在");
			}
			acc = new Account();
			acc.name = p.get("p1");
			acc.password = p.get("p2");
			acc.truename = p.get("p3");
			acc.mobile = p.get("p4");
			acc.email = p.get("p5");
			accounts.put(acc.name, acc);
			for (Voucher v : vouchers) {
				// p6 names the temporary account whose vouchers the new account takes over.
				if (v.owner.equals(p.get("p6"))) {
					v.owner = acc.name;
				}
			}
			return result("00", "注册成功").put("3", newKey(acc.name));
		case "getPassword":
			if (acc == null) {
				return result("01", "用户不存在");
			}
			// The mobile number wins over email; with both empty, password recovery is refused.
			if (!acc.mobile.isEmpty()) {
				return result("00", "密码已发送到手机" + acc.mobile);
			}
			if (!acc.email.isEmpty()) {
				return result("00", "密码已发送到邮箱" + acc.email);
			}
			return result("01", "该帐号没有手机和邮箱，无法找回密码");
		case "changePassword":
			// keyOk is tested first, so acc is known to be non-null when the password is read.
			if (!keyOk || !acc.password.equals(p.get("p2"))) {
				return result("01", "旧密码错误");
			}
			acc.password = p.get("p3");
			return result("00", "修改密码成功");
		case "checkInfo":
			if (!keyOk) {
				return result("01", "请重新登录");
			}
			return result("00", "").put("3", acc.name).put("4", acc.truename).put("5", acc.mobile).put("6", acc.email);
		case "changeInfo":
			if (!keyOk) {
				return result("01", "请重新登录");
			}
			acc.truename = p.get("p2");
			acc.mobile = p.get("p3");
			acc.email = p.get("p4");
			return result("00", "修改资料成功");
		default:
			return result("01", "未知接口");
		}
	}

	private JSONArray vouchers(String owner) throws Exception {
		JSONArray array = new JSONArray();
		for (Voucher v : vouchers) {
			if (v.owner.equals(owner)) {
				String page = url() + "pz/" + v.campaign;
				// Fields use numbered keys "3" to "15". "5" and "6" are fixed at 1 and 0, "10" is
				// a QR image of the code, and "15" is a QR image of the campaign page URL.
				array.put(result("00", "").put("3", v.owner).put("4", v.issued).put("5", 1).put("6", 0)
						.put("7", v.code).put("8", v.name).put("9", v.deadline)
						.put("10", url() + "qr?text=" + URLEncoder.encode(v.code, "UTF-8"))
						.put("11", v.remark).put("12", v.state).put("13", v.validtime)
						.put("14", page).put("15", url() + "qr?text=" + URLEncoder.encode(page, "UTF-8")));
			}
		}
		if (array.length() == 0) {
			// With no vouchers the client still gets an array, holding a single 01 result.
			array.put(result("01", "没有凭证"));
		}
		return array;
	}

	/** A campaign page issues the visiting account (z= user, l= temporary account) one voucher; d= its deadline. */
	private String campaign(String name, Map<String, String> p) {
		// z= wins whenever present, so an empty z= yields the "open in app" page even if l= is
		// given.
		String owner = p.containsKey("z") ? p.get("z") : p.get("l");
		if (owner == null || owner.isEmpty()) {
			return page(name, "请在快乐拍码中打开此页面");
		}
		for (Voucher v : vouchers) {
			// An owner gets one voucher per campaign, and a revisit only reports the existing
			// code.
			if (v.owner.equals(owner) && v.campaign.equals(name)) {
				return page(name, "您已领取过凭证 " + v.code);
			}
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Voucher v = new Voucher();
		v.owner = owner;
		v.campaign = name;
		v.issued = day.format(new Date());
		// The L keeps the math in long: 30 × 86,400,000 = 2,592,000,000, which would overflow int.
		v.deadline = p.containsKey("d") ? p.get("d") : day.format(new Date(System.currentTimeMillis() + 30L * 86400000));
		// yyyy-MM-dd strings sort in date order. "2000-01-01" compared with today's date is
		// negative, so the state is 0.
		v.state = v.deadline.compareTo(v.issued) >= 0 ? 1 : 0;
		v.code = String.format("PZ%08d", ++codes);
		v.name = name + "活动凭证";
		v.remark = "凭此凭证参加" + name + "活动";
		v.validtime = v.issued + "至" + v.deadline;
		vouchers.add(v);
		return page(name, "凭证 " + v.code + " 已发放给 " + owner);
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>";
	}

	private static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// Dark modules become black (0) and light ones white (0xFFFFFF) in the 200×200
				// image.
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String newKey(String user) {
		// A random UUID without its dashes gives a 32-character hex key.
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, user);
		return key;
	}

	private static JSONObject result(String status, String msg) throws Exception {
		return new JSONObject().put("1", status).put("2", msg);
	}

	private static int compare(String a, String b) {
		// A null client version counts as "0", so any newer version above zero is offered.
		// Non-numeric parts throw, which ends in a 500.
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing components count as 0, so "1.0" and "1" compare equal.
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static Map<String, String> form(String query) throws Exception {
		Map<String, String> map = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				// Pairs with no '=' or an empty name are skipped, and a repeated name keeps its
				// last value.
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The declared length is the exact byte count of the body written below.
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
