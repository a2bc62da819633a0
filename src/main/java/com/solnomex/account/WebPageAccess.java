/*
 * Each public method fills a parameter map and hands it to post. post adds the channel id, sends
 * the map signed, and reads the answer from HttpProxy's per-thread result. doBindMessage is the
 * only method that reports through a handler instead of a return value.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;

import com.ml.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests to the login server, signed as the threads sign them. Each returns the
 * server's answer, or "" when none came.
 */
public class WebPageAccess {

	/** 200 when the calling thread's last request was answered with HTTP 200, else -1. */
	private static final ThreadLocal<Integer> lastStatus = new ThreadLocal<Integer>();

	private static String post(String path, Map<String, String> params) {
		// Written into the caller's map, so the map leaves post with channelId in it.
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		String answer = MLHttpUtils.signedPost(HttpProxy.getLoginUrl() + path, params);
		// signedPost's return value only decides the status; the text returned below comes from
		// HttpProxy for this thread.
		lastStatus.set(answer != null ? 200 : -1);
		String result = HttpProxy.getResult();
		return result == null ? "" : result;
	}

	/**
	 * With encrypt false, the password is sent as given.
	 */
	private static String password(boolean encrypt, String password) {
		return encrypt ? RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8") : password;
	}

	public static String doRegistAccount(String userName, String password, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("password", password(true, password));
		params.put("vcode", vcode);
		return post("/Register", params);
	}

	public static String doGetVcodeForAccount(String sendTo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sendTo", sendTo);
		params.put("sysType", "Register");
		return post("/SendVerifyCode", params);
	}

	public static String doResetPassword(boolean encrypt, String userName, String password, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		// Sent as npassword, not password; the caller chooses whether it is encrypted.
		params.put("npassword", password(encrypt, password));
		params.put("vcode", vcode);
		return post("/ResetPassword", params);
	}

	/**
	 * Phone login with a code sent by a "Login" code request; the server makes the account on the
	 * first login.
	 */
	public static String doPhoneLogin(String phone, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", phone);
		params.put("vcode", vcode);
		return post("/Login", params);
	}

	/**
	 * Logs in with name and password; a guest's id or a third-party account goes along so the
	 * server can bind it. Sends message 12 to the handler, arg1 the status (200 when the server
	 * answered) and obj the answer.
	 */
	public static void doBindMessage(boolean encrypt, String userName, String password, boolean thirdParty,
			String userId, String token, String head, String provider, Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("password", password(encrypt, password));
		// A third-party login sends openId and access, and a guest sends guestId and deviceId,
		// both taken from the same two arguments.
		params.put(thirdParty ? "openId" : "guestId", userId);
		params.put(thirdParty ? "access" : "deviceId", token);
		params.put("head", head);
		params.put("provider", provider);
		Message message = handler.obtainMessage(12, post("/Login", params));
		// post ran just before on this thread, so lastStatus holds 200 or -1 here and is never
		// null.
		message.arg1 = lastStatus.get();
		handler.sendMessage(message);
	}
}
