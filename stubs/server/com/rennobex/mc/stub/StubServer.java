/*
 * Stand-in for the app's backend servers, which can't be had here. One HTTPS server on 127.0.0.1
 * (com.sun.net.httpserver) answers for all of the app's hosts; the JVM reaches it through a small
 * CONNECT tunnel on 127.0.0.1 set as its https proxy, and trusts its self-signed certificate (made
 * by the JDK's keytool, with the host names as SAN) through javax.net.ssl.trustStore. It answers
 * from stubs/server-data.json and keeps accounts, favourites, claimed vouchers and gifts in that
 * data tree in memory. Image paths get a plain placeholder PNG. Success is 200 with a JSON body,
 * a failure is a 4xx.
 */
package com.rennobex.mc.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	static final String[] HOSTS = { "api.catalog-service.example", "app.service.example", "app.example",
			"service.example", "app.gameserver.example", "app.restaurants.example" };
	private static final String PASS = "stand-in";
	private static final String[] USER_FIELDS = { "name", "email", "password", "fbuid", "optin", "agever" };
	private static final Object LOCK = new Object();
	private static final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private static SSLContext ssl;
	private static byte[] png;
	private static HttpsServer https;
	private static ServerSocket tunnel;
	private static JsonObject data;

	private StubServer() {
	}

	/** A failure answered with its status code. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** Starts the server and tunnel (if not running) and points the JVM's https proxy and trust at them. */
	public static synchronized void start() throws Exception {
		if (https != null) {
			return;
		}
		if (ssl == null) {
			ssl = certificate();
			png = png(64, 64, 0xE8A33C);
		}
		data();
		InetAddress lo = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::handle);
		https.start();
		final ServerSocket ss = new ServerSocket(0, 50, lo);
		final int port = https.getAddress().getPort();
		daemon(() -> {
			try {
				while (true) {
					Socket c = ss.accept();
					daemon(() -> tunnel(c, port));
				}
			} catch (IOException closed) {
				// stopped
			}
		});
		tunnel = ss;
		// With these set, HTTPS connections that use the JVM's default proxy settings go to this
		// tunnel, and a host outside HOSTS gets 403 rather than the network.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(ss.getLocalPort()));
	}

	/** Stops answering: the proxy port then refuses connections until start() is called again. */
	public static synchronized void stop() {
		if (https == null) {
			return;
		}
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : sockets) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		sockets.clear();
		https.stop(0);
		// The proxy properties stay set, so after stop() such connections fail for every host, not
		// only the app's, until start() runs again.
		https = null;
	}

	/** Reloads the data file, dropping every account, favourite, claim and gift made since. */
	public static void reset() {
		String file = System.getProperty("stub.data", "stubs/server-data.json");
		synchronized (LOCK) {
			try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
				data = JsonParser.parseReader(r).getAsJsonObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The live data tree the server answers from, for a test to change. */
	public static JsonObject data() {
		synchronized (LOCK) {
			if (data == null) {
				reset();
			}
			return data;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in server on 127.0.0.1:" + https.getAddress().getPort() + ", proxy 127.0.0.1:"
				+ tunnel.getLocalPort() + ", trust store " + System.getProperty("javax.net.ssl.trustStore")
				+ " (password " + PASS + ")");
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server-tunnel");
		t.setDaemon(true);
		t.start();
	}

	/** One proxy connection: reads "CONNECT host:port", then pipes bytes to and from the HTTPS server. */
	private static void tunnel(Socket client, int port) {
		sockets.add(client);
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			String[] line = head.toString().split("[ \r\n]");
			// A real CONNECT proxy dials the host and port asked for; this one drops the port and
			// dials the local server, so CONNECT app.example:8443 lands there too.
			String host = line.length > 1 ? line[1].replaceFirst(":\\d+$", "") : "";
			if (!line[0].equals("CONNECT") || !Arrays.asList(HOSTS).contains(host)) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				sockets.add(s);
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				daemon(() -> pipe(in, s));
				pipe(s.getInputStream(), c);
				sockets.remove(s);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			sockets.remove(client);
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// connection closed
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		String type = "application/json";
		try {
			// Paths arrive as "//user/login", which URI reads as an authority: take the raw text.
			String raw = ex.getRequestURI().toString().replaceFirst("^\\w+://[^/]*", "");
			int q = raw.indexOf('?');
			String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, String> p = form(q < 0 ? "" : raw.substring(q + 1));
			p.keySet().removeAll(Arrays.asList("user", "pass", "fbuid")); // a login comes in a body or header, never a URL
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			for (String k : new String[] { "user", "pass", "fbuid" }) {
				String h = ex.getRequestHeaders().getFirst("X-MCD-" + k);
				if (h != null) {
					p.put(k, decode(h));
				}
			}
			if (path.startsWith("assets/") || path.matches(".*\\.(png|jpe?g|gif)")) {
				body = png;
				type = "application/octet-stream";
				ex.getResponseHeaders().set("ETag", "\"placeholder-1\"");
				ex.getResponseHeaders().set("Expires",
						DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(7)));
			} else {
				synchronized (LOCK) {
					body = route(path.split("/"), p).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Fail f) {
			code = f.code;
			body = ("{\"error\":" + code + "}").getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			code = 400;
			body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static JsonElement route(String[] s, Map<String, String> p) {
		String id = s.length > 2 ? s[2] : null;
		JsonArray list = new JsonArray();
		JsonObject u;
		JsonObject o;
		switch (s[0] + "/" + (s.length > 1 ? s[1] : "")) {
		case "restaurant/list":
			for (JsonElement e : arr("restaurants")) {
				o = pick(e.getAsJsonObject(), "id", "county_id", "created", "modified");
				o.add("storename", e.getAsJsonObject().get("name"));
				list.add(o);
			}
			return list;
		case "restaurant/get":
			return need(find("restaurants", "id", id));
		case "county/list":
			return arr("counties");
		case "navitem/list":
			return arr("navitems");
		case "menu_category/list":
			return arr("menu_categories");
		case "menu_item/list":
			for (JsonElement e : arr("menu_items")) {
				list.add(pick(e.getAsJsonObject(), "id", "menu_category_id", "name", "created", "modified"));
			}
			return list;
		case "menu_item/get":
			return need(find("menu_items", "id", id));
		case "promotion/list":
			return arr("promotions");
		case "generic/list":
			return arr("generics");
		case "generic/get":
			return need(find("generics", "id", id));
		case "smoothie/list":
			return arr("smoothies");
		case "user_smoothie/status":
			auth(p);
			o = need(find("smoothies", "restaurant_id", val(p, "object[restaurant_id]")));
			u = new JsonObject();
			u.addProperty("status", o.get("items_available").getAsInt() > 0 ? 1 : 0);
			return u;
		case "voucher/list":
			for (JsonElement e : arr("vouchers")) {
				o = e.getAsJsonObject().deepCopy();
				o.add("voucher_id", o.get("id"));
				list.add(o);
			}
			return list;
		case "restaurant_voucher/list":
			// Logged in, the vouchers the user has claimed are left out.
			String rid = val(p, "filter[restaurant_id]");
			u = p.containsKey("user") || p.containsKey("fbuid") ? auth(p) : null;
			for (JsonElement e : arr("restaurant_vouchers")) {
				JsonObject rv = e.getAsJsonObject();
				JsonObject v = find("vouchers", "id", str(rv, "voucher_id"));
				if (v != null && (rid == null || rid.equals(str(rv, "restaurant_id"))) && (u == null
						|| find("user_vouchers", "user_id", str(u, "id"), "restaurant_voucher_id", str(rv, "id")) == null)) {
					o = v.deepCopy();
					o.add("id", rv.get("id"));
					o.add("voucher_id", v.get("id"));
					o.add("restaurant_id", rv.get("restaurant_id"));
					list.add(o);
				}
			}
			return list;
		case "user_voucher/create":
			u = auth(p);
			o = need(find("restaurant_vouchers", "restaurant_id", val(p, "object[restaurant_id]"), "voucher_id",
					val(p, "object[voucher_id]")));
			if (find("user_vouchers", "user_id", str(u, "id"), "restaurant_voucher_id", str(o, "id")) != null) {
				throw new Fail(409);
			}
			JsonObject claim = new JsonObject();
			claim.add("restaurant_voucher_id", o.get("id"));
			claim.add("user_id", u.get("id"));
			return add("user_vouchers", claim);
		case "user_restaurant/list":
			return arr("user_restaurants");
		case "user_restaurant/create":
			u = auth(p);
			o = need(find("restaurants", "id", val(p, "object[restaurant_id]")));
			if (find("user_restaurants", "user_id", str(u, "id"), "restaurant_id", str(o, "id")) != null) {
				throw new Fail(409);
			}
			JsonObject fav = new JsonObject();
			fav.add("user_id", u.get("id"));
			fav.add("restaurant_id", o.get("id"));
			return add("user_restaurants", fav);
		case "user_restaurant/delete":
			u = auth(p);
			o = need(find("user_restaurants", "id", id, "user_id", str(u, "id")));
			arr("user_restaurants").remove(o);
			return o;
		case "user/login":
			return info(auth(p));
		case "user/create":
			String email = val(p, "object[email]");
			String fb = val(p, "object[fbuid]");
			if (email == null || val(p, "object[password]") == null && fb == null) {
				throw new Fail(400);
			}
			if (find("users", "email", email) != null || find("users", "fbuid", fb) != null) {
				throw new Fail(409);
			}
			u = new JsonObject();
			for (String k : USER_FIELDS) {
				if (val(p, "object[" + k + "]") != null) {
					u.addProperty(k, val(p, "object[" + k + "]"));
				}
			}
			return info(add("users", u));
		case "user/update":
			u = auth(p);
			if (!str(u, "id").equals(id)) {
				throw new Fail(403);
			}
			for (String k : USER_FIELDS) {
				if (p.containsKey("object[" + k + "]")) {
					String v = val(p, "object[" + k + "]");
					if (v == null && !k.equals("fbuid")) {
						throw new Fail(400);
					}
					JsonObject other = k.equals("email") || k.equals("fbuid") ? find("users", k, v) : null;
					if (other != null && other != u) {
						throw new Fail(409);
					}
					if (v == null) {
						u.remove(k);
					} else {
						u.addProperty(k, v);
					}
				}
			}
			u.addProperty("modified", now());
			return info(u);
		case "user/reset":
			u = new JsonObject();
			u.add("email", need(find("users", "email", val(p, "email"))).get("email"));
			return u;
		case "gift/availability":
			return new JsonPrimitive(gift().get("available").getAsInt() > 0);
		case "gift/claim":
			JsonObject g = gift();
			if (g.get("available").getAsInt() <= 0) {
				throw new Fail(404);
			}
			g.addProperty("available", g.get("available").getAsInt() - 1);
			o = new JsonObject();
			o.add("gift_id", g.get("gift_id"));
			o.addProperty("state", "claimed");
			add("gift_instances", o);
			JsonObject answer = pick(g, "gift_id", "scraping_img_url", "redeem_img_url");
			answer.add("gift_instance_id", o.get("id"));
			return answer;
		case "gift_instance/return":
		case "gift_instance/redeem":
			o = need(find("gift_instances", "id", id, "state", "claimed"));
			boolean back = s[1].equals("return");
			o.addProperty("state", back ? "returned" : "redeemed");
			if (back) {
				gift().addProperty("available", gift().get("available").getAsInt() + 1);
			}
			return o.get("state");
		default:
			throw new Fail(404);
		}
	}

	/** The account named by user and pass, or else by fbuid; 403 when none matches. */
	private static JsonObject auth(Map<String, String> p) {
		String pass = val(p, "pass");
		return need(pass != null ? find("users", "email", val(p, "user"), "password", pass)
				: find("users", "fbuid", val(p, "fbuid")), 403);
	}

	private static JsonObject info(JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		return o;
	}

	private static JsonObject gift() {
		return data.getAsJsonObject("gift");
	}

	private static JsonArray arr(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The first object of the list whose fields equal the given (field, value) pairs; a null value matches nothing. */
	private static JsonObject find(String key, String... pairs) {
		for (JsonElement e : arr(key)) {
			boolean match = true;
			for (int i = 0; i < pairs.length; i += 2) {
				match &= pairs[i + 1] != null && pairs[i + 1].equals(str(e.getAsJsonObject(), pairs[i]));
			}
			if (match) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject need(JsonObject o) {
		return need(o, 404);
	}

	private static JsonObject need(JsonObject o, int code) {
		if (o == null) {
			throw new Fail(code);
		}
		return o;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) {
				o.add(k, from.get(k));
			}
		}
		return o;
	}

	/** Adds the object to the list with the next free id and a creation time. */
	private static JsonObject add(String key, JsonObject o) {
		int max = 0;
		for (JsonElement e : arr(key)) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		}
		o.addProperty("id", max + 1);
		o.addProperty("created", now());
		arr(key).add(o);
		return o;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** A parameter's value; missing, empty or the text "null" (the app's null) give null. */
	private static String val(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	/** Reads "k=v&..." with %XX escapes (a '+' stays a '+', as the app's Uri.encode writes it). */
	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A key pair and certificate for the hosts (keytool), a trust store holding the certificate, the server's SSLContext. */
	private static SSLContext certificate() throws Exception {
		File dir = Files.createTempDirectory("stub-server").toFile();
		File key = new File(dir, "server.p12");
		File trust = new File(dir, "trust.p12");
		dir.deleteOnExit();
		key.deleteOnExit();
		trust.deleteOnExit();
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS) {
			san.append(san.length() > 4 ? ",dns:" : "dns:").append(h);
		}
		Process pr = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
				"-keyalg", "EC", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore",
				key.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
		String out = new String(pr.getInputStream().readAllBytes());
		if (pr.waitFor() != 0) {
			throw new IOException("keytool: " + out);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(key)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("stub", ks.getCertificate("stub"));
		try (OutputStream o = new FileOutputStream(trust)) {
			ts.store(o, PASS.toCharArray());
		}
		// Once the default SSL context reads these, it trusts only this certificate and no longer
		// the JDK's usual certificate authorities.
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** A solid-colour RGB PNG. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).writeInt(w);
		new DataOutputStream(ihdr).writeInt(h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", pixels.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] b) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(b);
		d.writeInt(b.length);
		d.writeBytes(type);
		d.write(b);
		d.writeInt((int) crc.getValue());
	}
}
