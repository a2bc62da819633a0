/* Stand-in for the Facebook SDK's AccessToken: the current token, and the trackers told of its changes. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;
	static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String userId, Set<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = permissions;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old;
		List<AccessTokenTracker> listeners;
		synchronized (AccessToken.class) {
			old = current;
			current = token;
			listeners = new ArrayList<AccessTokenTracker>(trackers);
		}
		// Calls trackers here and now; the Facebook SDK notifies them by broadcast, and only when
		// the token changes.
		for (AccessTokenTracker tracker : listeners) {
			tracker.onCurrentAccessTokenChanged(old, token);
		}
	}
}
