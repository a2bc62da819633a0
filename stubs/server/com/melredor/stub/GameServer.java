/*
 * Stand-in for the SDK's game server (not part of this project): a small HTTP server on 127.0.0.1
 * that keeps accounts, verification codes, tokens and orders in memory and answers from its input
 * as {"result":200|other,"msg":...,"data":{...}}. It makes an RSA key pair at start and gives the
 * public key at SDK init; passwords arrive encrypted with it. Every request but the purchase
 * verify must carry a right X-App-Sign. Verification codes are printed and readable by lastCode.
 *
 * Run: java stubs/server/com/melredor/stub/GameServer.java [port] [app key]
 * (the app key of src/main/assets/mlsdk_config.properties; port 0 takes a free one).
 */
package com.melredor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Each request enters handle, which decodes the form body into sorted parameters, checks the
 * signature (except on the purchase callback) and dispatches by path to route and its helpers,
 * which all answer through result. Accounts sit in one map keyed by userId and are found by name
 * with a scan. A login answer from loginData gives a userToken and a refreshToken; auth trades
 * that userToken, or a Google or Facebook name, for an SDK token, which heartbeat and order
 * creation then require. A purchase callback marks an order paid, and only after that does
 * checkorder report it.
 */
public class GameServer {

	/**
	 * userName and password change in place on bind and reset; guest is cleared once a guest
	 * account is bound to a real name.
	 */
	static final class Account {
		final String userId;
		String userName;
		String password;
		boolean guest;

		Account(String userId, String userName, String password, boolean guest) {
			this.userId = userId;
			this.userName = userName;
			this.password = password;
			this.guest = guest;
		}
	}

	/**
	 * paid is set only by the purchase callback; until then checkorder answers 404 for this order.
	 */
	static final class Order {
		final String userId;
		final int amount;
		final String currency;
		volatile boolean paid;

		Order(String userId, int amount, String currency) {
			this.userId = userId;
			this.amount = amount;
			this.currency = currency;
		}
	}

	private final String appKey;
	/**
	 * The public half is sent at /sdk/init and the private half decrypts passwords in decrypt.
	 */
	private final KeyPair keys;
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	/**
	 * Keyed by userId; new ids are "u" plus size+1, so the third account made is u3, and no code
	 * here removes accounts.
	 */
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/**
	 * Only the last code per phone number or address is kept, and a matched code stays here, so it
	 * can be used again.
	 */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, String> loginTokens = new ConcurrentHashMap<>();
	/**
	 * Removed on AutoLogin, so each refresh token works once; loginTokens and sdkTokens are never
	 * emptied.
	 */
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
	private final Map<String, String> sdkTokens = new ConcurrentHashMap<>();
	private final Map<String, Order> orders = new ConcurrentHashMap<>();
	/**
	 * Purchase tokens already accepted; a repeated callback with the same token gets FALSE.
	 */
	private final Set<String> usedPurchases = ConcurrentHashMap.newKeySet();
	/**
	 * A notice not yet fetched is replaced by a later notify for the same user.
	 */
	private final Map<String, String[]> notices = new ConcurrentHashMap<>();

	public GameServer(int port, String appKey) throws Exception {
		this.appKey = appKey;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		// Only the loopback address is bound; with port 0 the system picks one, which url()
		// reports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
				args.length > 1 ? args[1] : "example-app-key-change-me");
		System.out.println("[server] listening on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code sent to this phone number or address, or null. */
	public String lastCode(String sendTo) {
		return codes.get(sendTo);
	}

	/** A refresh token of an account with this name and password, made if there is none: what a device keeps after a login. */
	public String refreshToken(String userName, String password) {
		// The password is used only when the account is new, so an existing account's password is
		// neither checked nor changed; earlier refresh tokens stay valid.
		Account account = byName(userName);
		if (account == null) {
			account = new Account("u" + (accounts.size() + 1), userName, password, false);
			accounts.put(account.userId, account);
		}
		String token = newToken();
		refreshTokens.put(token, account.userId);
		return token;
	}

	/** The next heartbeat of this SDK user gets the action: "message" or "exit". */
	public void notify(String sdkUserID, String action, String msg) {
		notices.put(sdkUserID, new String[] { action, msg });
	}

	/**
	 * The HTTP status is 200 for every answer; the outcome is the JSON result field, and an
	 * exception while reading, checking or routing becomes result 500 with its message.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			Map<String, String> params = form(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			// The purchase callback skips the sign check and gets a bare TRUE or FALSE, not the
			// JSON envelope.
			if (path.startsWith("/v2/Pay/Callback/")) {
				answer = verifyPurchase(params);
			} else if (!signed(exchange, params)) {
				answer = result(403, "bad sign", null);
			} else {
				answer = route(path, params);
			}
		} catch (Exception e) {
			answer = result(500, String.valueOf(e.getMessage()), null);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String route(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/sdk/init":
			return result(200, "init", "{\"publicKey\":" + quote(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())) + "}");
		case "/account/SendVerifyCode": {
			// %06d keeps leading zeros, so 42 becomes 000042.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("sendTo"), code);
			System.out.println("[server] " + p.get("sysType") + " code for " + p.get("sendTo") + ": " + code);
			return result(200, "The code was sent", null);
		}
		case "/account/CheckVerifyCode":
			// Checking does not use up the code, so the same code also passes a later Register,
			// Login, BindUser or ResetPassword.
			return codeMatches(p.get("sendTo"), p.get("vcode")) ? result(200, "The code is right", null) : result(400, "Wrong code", null);
		case "/account/Register":
			return register(p);
		case "/account/Login":
			return login(p);
		case "/account/AutoLogin": {
			// String.valueOf turns a missing token into "null" because ConcurrentHashMap rejects a
			// null key; success gives a fresh pair through loginData.
			String userId = refreshTokens.remove(String.valueOf(p.get("refreshToken")));
			return userId == null ? result(401, "Please log in again", null) : loginData(accounts.get(userId), false);
		}
		case "/account/BindUser": {
			// The userToken from loginData arrives here as accessToken, since loginData sends the
			// same value under both names.
			Account guest = account(loginTokens.get(String.valueOf(p.get("accessToken"))));
			if (guest == null || !guest.guest) {
				return result(401, "Not a guest", null);
			}
			// The code must have been sent to the new userName itself, and that name must still be
			// free.
			if (!codeMatches(p.get("userName"), p.get("vcode")) || byName(p.get("userName")) != null) {
				return result(400, "Wrong code or the account exists", null);
			}
			// The guest keeps its userId, so tokens already issued for it go on working.
			guest.userName = p.get("userName");
			guest.password = decrypt(p.get("password"));
			guest.guest = false;
			return loginData(guest, false);
		}
		case "/account/ResetPassword": {
			Account account = byName(p.get("userName"));
			if (account == null || !codeMatches(p.get("userName"), p.get("vcode"))) {
				return result(400, "Wrong account or code", null);
			}
			account.password = decrypt(p.get("npassword"));
			return loginData(account, false);
		}
		case "/user/auth":
			return auth(p);
		case "/user/heartbeat": {
			String userId = sdkTokens.get(String.valueOf(p.get("token")));
			// The token must belong to the sdkUserID sent; otherwise the client is told to exit.
			if (userId == null || !userId.equals(p.get("sdkUserID"))) {
				return result(401, "token expired", "{\"action\":\"exit\",\"msg\":\"Please log in again\"}");
			}
			String[] notice = notices.remove(userId);
			return result(200, "ok", notice == null ? "{\"action\":\"none\"}"
					: "{\"action\":" + quote(notice[0]) + ",\"msg\":" + quote(notice[1]) + "}");
		}
		case "/payment/pay/order": {
			String userId = sdkTokens.get(String.valueOf(p.get("token")));
			if (userId == null) {
				return result(401, "Please log in again", null);
			}
			// The id is ML, the millisecond clock and 0 to 999 unpadded; a missing or non-numeric
			// price makes parseInt throw, which handle answers with 500.
			String orderId = "ML" + System.currentTimeMillis() + random.nextInt(1000);
			orders.put(orderId, new Order(userId, Integer.parseInt(p.get("price")), p.get("currency")));
			return result(200, "order", "{\"orderId\":" + quote(orderId) + "}");
		}
		case "/payment/pay/checkorder": {
			Order order = orders.get(String.valueOf(p.get("orderId")));
			if (order == null || !order.paid) {
				return result(404, "not paid", null);
			}
			String inner = "{\"amount\":" + order.amount + ",\"currency\":" + quote(order.currency) + "}";
			// The amount and currency go out as a JSON string inside data, so the client parses
			// twice: {"amount":100,"currency":"USD"} arrives quoted.
			return result(200, "paid", "{\"orderId\":" + quote(p.get("orderId")) + ",\"data\":" + quote(inner) + "}");
		}
		default:
			return result(404, "no such path " + path, null);
		}
	}

	/** A guest registers (or comes back) without a code; any other account needs the code sent to its name. */
	private String register(Map<String, String> p) throws Exception {
		String name = p.get("userName");
		String password = decrypt(p.get("password"));
		Account existing = byName(name);
		// A name like guest_abc sent without vcode takes the guest path; with a vcode it is
		// handled as any other account.
		boolean guest = p.get("vcode") == null && name != null && name.startsWith("guest_");
		// A missing password decrypts to null and never equals the stored one, so that case gets
		// 401.
		if (guest && existing != null) {
			return existing.password.equals(password) ? loginData(existing, false) : result(401, "Wrong password", null);
		}
		if (existing != null) {
			return result(400, "The account exists", null);
		}
		// Checks run in order: existing name, then code, then password length, so a taken name
		// reports "exists" even with a wrong code.
		if (!guest && !codeMatches(name, p.get("vcode"))) {
			return result(400, "Wrong code", null);
		}
		// The length is counted on the decrypted text.
		if (password == null || password.length() < 6) {
			return result(400, "The password needs at least 6 characters", null);
		}
		Account account = new Account("u" + (accounts.size() + 1), name, password, guest);
		accounts.put(account.userId, account);
		return loginData(account, true);
	}

	/** Name and password, or a phone number and the code sent to it (the account is made on its first login). */
	private String login(Map<String, String> p) throws Exception {
		String name = p.get("userName");
		Account account = byName(name);
		// A vcode selects code login and no password is read; a new account gets an empty password
		// and regFlag 1.
		if (p.get("vcode") != null) {
			if (!codeMatches(name, p.get("vcode"))) {
				return result(400, "Wrong code", null);
			}
			boolean created = account == null;
			if (created) {
				account = new Account("u" + (accounts.size() + 1), name, "", false);
				accounts.put(account.userId, account);
			}
			return loginData(account, created);
		}
		if (account == null || !account.password.equals(decrypt(p.get("password")))) {
			return result(401, "Wrong account or password", null);
		}
		return loginData(account, false);
	}

	/** A login of this server's own accounts is known by its userToken; a Google or Facebook one by its token. */
	private String auth(Map<String, String> p) {
		Account account;
		String provider = p.get("haiwai");
		// The presence of solnomex alone selects this server's own accounts, whatever its value.
		if (p.containsKey("solnomex")) {
			account = account(loginTokens.get(String.valueOf(p.get("userToken"))));
		} else if (("google".equals(provider) || "facebook".equals(provider))
				&& !empty(p.get("google".equals(provider) ? "idToken" : "token")) && !empty(p.get("username"))) {
			// Google needs a non-empty idToken and Facebook a non-empty token; the name is
			// prefixed, so alice via Google becomes google:alice.
			String name = provider + ":" + p.get("username");
			account = byName(name);
			if (account == null) {
				account = new Account("u" + (accounts.size() + 1), name, "", false);
				accounts.put(account.userId, account);
			}
		} else {
			account = null;
		}
		if (account == null) {
			return result(401, "Login not known", null);
		}
		// Each successful auth adds a new SDK token and leaves older ones valid; regFlag is 1 only
		// when the request sent "1".
		String token = newToken();
		sdkTokens.put(token, account.userId);
		return result(200, "auth", "{\"sdkUserID\":" + quote(account.userId) + ",\"token\":" + quote(token)
				+ ",\"userName\":" + quote(account.userName) + ",\"regFlag\":" + ("1".equals(p.get("regFlag")) ? 1 : 0) + "}");
	}

	/** A purchase from the billing service: once per purchase token; its order is paid from now on. */
	private String verifyPurchase(Map<String, String> p) {
		String data = p.get("data");
		String orderId = p.get("orderId");
		// The token is taken from data by a pattern, so {"purchaseToken":"abc"} gives abc; the
		// signature only has to be non-empty.
		Matcher token = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"([^\"]+)\"").matcher(String.valueOf(data));
		// add comes last, so a token is recorded only when every other check passed.
		if (empty(orderId) || empty(p.get("signature")) || !token.find() || !usedPurchases.add(token.group(1))) {
			return "FALSE";
		}
		// An orderId not known here gets a placeholder order of 0 USD with an empty userId,
		// already paid.
		orders.computeIfAbsent(orderId, id -> new Order("", 0, "USD")).paid = true;
		return "TRUE";
	}

	private String loginData(Account account, boolean registered) {
		String userToken = newToken();
		String refreshToken = newToken();
		loginTokens.put(userToken, account.userId);
		refreshTokens.put(refreshToken, account.userId);
		// guestFlag is sent as the string "1" or "0", while regFlag is a number.
		return result(200, "Welcome", "{\"userId\":" + quote(account.userId) + ",\"userName\":" + quote(account.userName)
				+ ",\"userToken\":" + quote(userToken) + ",\"accessToken\":" + quote(userToken) + ",\"refreshToken\":"
				+ quote(refreshToken) + ",\"guestFlag\":" + quote(account.guest ? "1" : "0") + ",\"regFlag\":" + (registered ? 1 : 0) + "}");
	}

	private boolean codeMatches(String sendTo, String vcode) {
		return sendTo != null && vcode != null && vcode.equals(codes.get(sendTo));
	}

	/**
	 * Scans every account and returns the first name match in map order; a null name matches
	 * nothing.
	 */
	private Account byName(String name) {
		for (Account account : accounts.values()) {
			if (account.userName.equals(name)) {
				return account;
			}
		}
		return null;
	}

	private Account account(String userId) {
		// The null check is needed because ConcurrentHashMap.get throws on a null key.
		return userId == null ? null : accounts.get(userId);
	}

	private String decrypt(String base64) throws Exception {
		if (base64 == null) {
			return null;
		}
		// With a 2048-bit key and PKCS#1 padding one block holds at most 245 bytes of password.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		// The MIME decoder skips line breaks and other characters outside base64.
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** The guest bind is signed before its accessToken and sysType are added, so those two are not covered. */
	private boolean signed(HttpExchange exchange, Map<String, String> params) throws Exception {
		// The text is key=value& for each parameter and both headers in key order, then the app
		// key; uppercase sorts first, so a=1 gives X-App-Id=..&X-Timestamp=..&a=1& and the key.
		Map<String, String> all = new TreeMap<>(params);
		if (exchange.getRequestURI().getPath().equals("/account/BindUser")) {
			all.remove("accessToken");
			all.remove("sysType");
		}
		for (String header : new String[] { "X-App-Id", "X-Timestamp" }) {
			String value = exchange.getRequestHeaders().getFirst(header);
			// A missing X-App-Id or X-Timestamp fails the check, which handle answers with 403.
			if (value == null) {
				return false;
			}
			all.put(header, value);
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(appKey).toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Two lowercase hex digits per byte, and the comparison is case-sensitive.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equals(exchange.getRequestHeaders().getFirst("X-App-Sign"));
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> params = new TreeMap<>();
		// A pair without '=' or with an empty name is dropped and a repeated name keeps its last
		// value, so a=1&b&=2&a=3 yields only a=3; '+' decodes to a space.
		for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private String newToken() {
		// The hex is unpadded, so token length varies from 2 to 32 characters.
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static boolean empty(String s) {
		// The text null counts as empty, matching what String.valueOf makes of a missing value.
		return s == null || s.isEmpty() || "null".equals(s);
	}

	private static String result(int result, String msg, String data) {
		// data is inserted as is and must already be valid JSON.
		return "{\"result\":" + result + ",\"msg\":" + quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		// Only backslash, double quote and newline are escaped; other control characters pass
		// through unchanged.
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
