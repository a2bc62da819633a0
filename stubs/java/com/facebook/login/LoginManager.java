/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not here). The login opens
 * Facebook's login screen with request code 64206; its result Intent carries "token" and
 * "userId", or "error"; no token on RESULT_OK or RESULT_CANCELED is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	private static final LoginManager instance = new LoginManager();
	private Collection<String> permissions = new ArrayList<String>();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (data != null && data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token")) {
					// Grants every permission that was asked for, unlike the SDK, which takes them
					// from the login result.
					AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"),
							new HashSet<String>(permissions));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		this.permissions = permissions;
		// Asks only the Facebook app; the SDK falls back to a web login.
		activity.startActivityForResult(new Intent(LOGIN_ACTION).setPackage("com.facebook.katana")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
