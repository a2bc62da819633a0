/*
 * Stand-in for Google Sign-In's Auth (a sign-in service, not here). The sign-in intent opens
 * Google's sign-in screen; its result Intent carries "status" (0 success), "id", "email" and
 * "idToken", which getSignInResultFromIntent reads; a screen left without a result Intent gives null.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
	public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	public static final class GoogleSignInApi {

		public Intent getSignInIntent(GoogleApiClient client) {
			GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(GOOGLE_SIGN_IN_API);
			return new Intent(SIGN_IN_ACTION).setPackage("com.google.android.gms")
					.putExtra("serverClientId", options.getServerClientId());
		}

		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			if (data == null) {
				return null;
			}
			Status status = new Status(data.getIntExtra("status", 12501));
			GoogleSignInAccount account = data.hasExtra("id") ? new GoogleSignInAccount(
					data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("idToken")) : null;
			return new GoogleSignInResult(account, status);
		}

		public PendingResult<Status> signOut(GoogleApiClient client) {
			// Clears no stored account, unlike Play services; it only reports a status.
			return new PendingResult<Status>(new Status(client.isConnected() ? 0 : 4));
		}
	}
}
