/*
 * MLSDK.onResult posts onResult to the UI thread; onLoginResult and onLogout run on whatever
 * thread calls onAuthResult or MLSDK.onLogout.
 */
package com.melredor.sdk;

import com.melredor.sdk.verify.MelreDorToken;

/**
 * What the game hears from the SDK. onResult codes: 1 init done, 4 login screen done, 5 login
 * failed or refused by the server, 10 purchase done, 11 purchase failed, 12 order confirmed paid by the
 * server.
 */
public interface MLSDKListener {

	void onResult(int code, String msg);

	void onLoginResult(MelreDorToken token);

	void onLogout();
}
