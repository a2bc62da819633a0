/*
 * Wires a minimal game screen to the SDK. onCreate passes this activity to MLSDK.init as both
 * context and listener. onResult 1 starts the login, and onLoginResult reports a level-up event.
 * pay and logout are called from outside. Every callback goes through report, which writes the
 * same line to logcat, standard output and the TextView that fills the screen, so a run can follow
 * progress by reading that text.
 */
package com.melredor.example;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melredor.MLBaseActivity;
import com.melredor.MelreDorUser;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKListener;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.SolnoMexSDK;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The example game: starts the SDK, logs in once it is ready, reports its level after the login,
 * and pays or logs out when asked. MLBaseActivity hands its activity results to the SDK. Each
 * result it hears is shown and printed.
 */
public class GameActivity extends MLBaseActivity implements MLSDKListener {

	/**
	 * The whole screen; report appends to it, and a test reads its text to see which callbacks
	 * have arrived.
	 */
	private TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new TextView(this);
		setContentView(log);
		// log is set first because every callback from init onward ends in report, which appends
		// to it.
		MLSDK.getInstance().init(this, this);
	}

	@Override
	public void onResult(int code, String msg) {
		report("onResult " + code + " " + msg);
		// Code 1 is the init result, so the login starts only once the SDK is ready.
		if (code == 1) {
			MelreDorUser.getInstance().login();
		}
	}

	@Override
	public void onLoginResult(MelreDorToken token) {
		report("login user " + token.getSdkUserID() + " token " + token.getToken());
		Map<String, String> event = new HashMap<String, String>();
		event.put("eventName", "Firebase");
		event.put("logEvent", "level_up");
		event.put("level", "1");
		SolnoMexSDK.getInstance().submitExtraData(new MLUserExtraData(event));
	}

	@Override
	public void onLogout() {
		report("logout");
	}

	/** Buys a product at a price in cents. */
	public void pay(String productId, int price) {
		MLPayParams payParams = new MLPayParams();
		payParams.setOrderID("game-" + System.currentTimeMillis());
		payParams.setServerId("1");
		payParams.setServerName("server 1");
		payParams.setRoleId("role-1");
		payParams.setRoleName("hero");
		payParams.setRoleLevel(1);
		// In cents, so pay("gem_499", 499) asks for 4.99 USD.
		payParams.setPrice(price);
		payParams.setCurrency("USD");
		// productId goes in as written, e.g. gem_499 gives {"productId":"gem_499"}; it must hold
		// no quote or backslash for the text to stay JSON.
		payParams.setExtension("{\"productId\":\"" + productId + "\"}");
		SolnoMexSDK.getInstance().pay(payParams);
	}

	public void logout() {
		SolnoMexSDK.getInstance().logout();
	}

	private void report(String line) {
		Log.i("GameActivity", line);
		System.out.println("[game] " + line);
		log.append(line + "\n");
	}
}
