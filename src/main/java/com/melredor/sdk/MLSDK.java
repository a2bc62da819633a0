/*
 * Holds all SDK state in one lazily made singleton and routes the flows between the game's
 * activity, the server tasks and SolnoMexSDK. init runs first, on the main thread. The advertising
 * id thread, InitTask, AuthTask, the heartbeat handler, the refresh timer and the order poller
 * then call back into it. onResult always reaches the listener on the activity's UI thread. A
 * login fills cache and, once AuthTask succeeds, token; onLogout clears both and stops the
 * heartbeat and the timer.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.solnomex.OrderFind;
import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;
import com.solnomex.account.HWSdkUUidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core. The game calls init from its activity's onCreate with a listener; init reads the
 * settings, fetches the advertising id and registers with the server (InitTask), then starts
 * SolnoMexSDK. After a login it checks the login with the server (AuthTask), keeps the SDK token,
 * sends the heartbeat and refreshes the token on a timer.
 */
public class MLSDK {
	public static final String TAG = "MLSDK";

	private static MLSDK instance;

	Activity context;
	String advertisingId = "";
	Dialog loadingDialog;
	/**
	 * Synchronized because pollOrder adds from the UI thread while the poller works on its own
	 * thread.
	 */
	final List<OrderFind> orderList = Collections.synchronizedList(new ArrayList<OrderFind>());
	MLSDKMessageHandler messageHandler;
	/**
	 * Bound to the main looper, so heartbeat work runs on the main thread whichever thread posts
	 * it.
	 */
	final Handler heartbeatHandler = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds, from the heartbeat_interval setting in seconds.
	 */
	long heartbeatInterval;
	/**
	 * These four fields are set together by showDialog just before ShowDialogRunnable is posted.
	 */
	String dialogTitle;
	String dialogMessage;
	String dialogButtonText;
	boolean exitOnConfirm;
	String publicKey;

	private MLSDKParams params;
	private MLSDKListener listener;
	private MLActivityCallbackAdapter activityCallback;
	private MelreDorToken token;
	/**
	 * The current login's data as strings, guarded by its own lock: the refresh timer's thread
	 * copies it while the login and logout paths rewrite it.
	 */
	private final Map<String, String> cache = new HashMap<String, String>();
	private Timer refreshTimer;

	private MLSDK() {
	}

	/**
	 * synchronized so threads racing on the first call share one instance.
	 */
	public static synchronized MLSDK getInstance() {
		if (instance == null) {
			instance = new MLSDK();
		}
		return instance;
	}

	/**
	 * Starts the SDK; call it on the main thread. The listener hears the init result (onResult 1)
	 * and every later result.
	 */
	public void init(Activity activity, MLSDKListener listener) {
		this.context = activity;
		this.listener = listener;
		try {
			// With a missing or unreadable config, init stops here and the listener hears nothing.
			params = new MLSDKParams(activity);
		} catch (Exception e) {
			Log.e(TAG, "no settings " + MLSDKParams.CONFIG_FILE + ": " + e);
			return;
		}
		// Seconds in the file, e.g. 30 becomes 30000 ms; the setting must be present and numeric,
		// or Long.parseLong throws.
		heartbeatInterval = Long.parseLong(params.getString("heartbeat_interval")) * 1000;
		// Made before the advertising id thread starts, because its result is posted to this
		// handler.
		messageHandler = new MLSDKMessageHandler(this);
		// AppsFlyer sends the SDK's events once it has the app's dev key (AF_DEV_KEY).
		String devKey = SolnoMexSDK.getInstance().getAppToken(params);
		if (devKey != null && devKey.length() > 0) {
			AppsFlyerLib.getInstance().init(devKey, null, activity.getApplicationContext());
			AppsFlyerLib.getInstance().startTracking(activity.getApplication());
		}
		new Thread(new AdvertisingIdRunnable(this), "MLSDK-AdvertisingId").start();
	}

	/**
	 * The advertising id is stored (message 33) before InitTask starts on the main thread.
	 */
	static void onAdvertisingIdReady(final MLSDK sdk, String advertisingId) {
		sdk.messageHandler.obtainMessage(33, advertisingId).sendToTarget();
		// Posted to the same handler after message 33, and a handler runs its queue in order, so
		// the id is stored before InitTask reads it.
		sdk.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				// THREAD_POOL_EXECUTOR lets it run beside other AsyncTasks instead of queuing
				// behind them on the serial default.
				new InitTask(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	public Activity getContext() {
		return context;
	}

	public MLSDKParams getSDKParams() {
		return params;
	}

	public void runOnMainThread(Runnable runnable) {
		context.runOnUiThread(runnable);
	}

	public int getCurrChannel() {
		// Channel must be a decimal integer; it is parsed again on every call.
		return Integer.parseInt(params.getString("Channel"));
	}

	public String getAppKey() {
		return params.getString("AppKey");
	}

	/**
	 * The server's key for passwords; null until init has succeeded.
	 */
	public String getPublicKey() {
		return publicKey;
	}

	public String getMainURL() {
		return params.getString("ML_MAIN_URL");
	}

	/**
	 * A value of the current login's data, such as "guestFlag" or "accessToken".
	 */
	public String getCache(String key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}

	public String getImei(Context ctx) {
		return new HWSdkUUidUtil(ctx).getUniqueIdWithSetting();
	}

	public MelreDorToken getUToken() {
		return token;
	}

	public void setActivityCallback(MLActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	/**
	 * The game's activity hands its results on here, for billing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no callback set, the result is dropped.
		if (activityCallback != null) {
			activityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onResult(final int code, final String msg) {
		Log.d(TAG, "onResult " + code + " " + msg);
		// Callers include worker threads, so the listener is always called on the UI thread.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onResult(code, msg);
			}
		});
	}

	/**
	 * A login screen succeeded: its data is kept, and AuthTask asks the server for the SDK token.
	 */
	public void onLoginResult(HashMap data) {
		synchronized (cache) {
			// Cleared first so keys from an earlier login do not survive.
			cache.clear();
			for (Object key : data.keySet()) {
				// Values go in through String.valueOf, so a null value becomes the text null.
				cache.put(key.toString(), String.valueOf(data.get(key)));
			}
		}
		// The raw map, not the string copy, goes to AuthTask, which runs off the main thread.
		new AuthTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[] { data });
	}

	/**
	 * With a token the heartbeat and the refresh timer start and the game gets the token;
	 * without one the game hears onResult 5.
	 */
	static void onAuthResult(MLSDK sdk, MelreDorToken token) {
		if (token == null) {
			sdk.onResult(5, "login auth fail");
			return;
		}
		sdk.token = token;
		// Removes any heartbeat left from an earlier login, so only one chain runs.
		sdk.heartbeatHandler.removeCallbacksAndMessages(null);
		sdk.heartbeatHandler.post(new PollingRunnable(sdk));
		if (sdk.refreshTimer != null) {
			sdk.refreshTimer.cancel();
		}
		// Seconds in the settings; e.g. 600 gives a first refresh after 600000 ms and then one
		// every 600000 ms; the daemon timer does not keep the process alive.
		long period = Long.parseLong(sdk.params.getString("token_refresh_interval")) * 1000;
		sdk.refreshTimer = new Timer("MLSDK-TokenRefresh", true);
		sdk.refreshTimer.schedule(new PeriodicRefreshTask(sdk), period, period);
		// SolnoMexSDK receives the server's data before the game gets the token.
		SolnoMexSDK.getInstance().loginResponse(token.getExtension());
		sdk.listener.onLoginResult(token);
	}

	/**
	 * Asks the server for a new token with the current login's data; the old one stays when the
	 * server does not give one.
	 */
	static void onPeriodicRefresh(MLSDK sdk) {
		HashMap<String, String> data;
		synchronized (sdk.cache) {
			// Copied under the lock so the network call runs without holding it.
			data = new HashMap<String, String>(sdk.cache);
		}
		MelreDorToken token = MelreDorVerify.auth(data);
		// A logout while the request was out leaves token null, and the new token is then dropped
		// instead of logging the player back in.
		if (token != null && sdk.token != null) {
			sdk.token = token;
		}
	}

	public void onLogout() {
		// The heartbeat and timer stop before the token is cleared.
		heartbeatHandler.removeCallbacksAndMessages(null);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		token = null;
		synchronized (cache) {
			cache.clear();
		}
		listener.onLogout();
	}

	/**
	 * Polls the order with the server until it is paid (OrderPollRunnable); one poller serves all
	 * orders in the list.
	 */
	public void pollOrder(String orderId) {
		orderList.add(new OrderFind(orderId));
		// A size of 1 means the list was empty and no poller was running; at larger sizes the
		// running poller picks the order up.
		if (orderList.size() == 1) {
			new Thread(new OrderPollRunnable(this), "MLSDK-OrderPoll").start();
		}
	}

	/**
	 * The server confirmed an order paid: the game hears onResult 12 with the order id.
	 */
	void dealPayGdtResult(String response) {
		try {
			// Expects {"data":{"orderId":...}}; any other shape is only logged and the game hears
			// nothing.
			onResult(12, new JSONObject(response).getJSONObject("data").getString("orderId"));
		} catch (JSONException e) {
			Log.e(TAG, "bad order answer: " + response);
		}
	}

	/**
	 * A message from the server; code 30 means the game must end when the player confirms.
	 */
	void customDialog(int code, String message) {
		showDialog(message, code == 30);
	}

	void customDialog(String message) {
		showDialog(message, false);
	}

	private void showDialog(String message, boolean exit) {
		// Reads resources from the activity, so init must have set context.
		dialogTitle = context.getString(ResourceHelper.getIdentifier(context, "R.string.hw_yy_notice_title"));
		dialogMessage = message;
		dialogButtonText = context.getString(android.R.string.ok);
		exitOnConfirm = exit;
		runOnMainThread(new ShowDialogRunnable(this));
	}
}
