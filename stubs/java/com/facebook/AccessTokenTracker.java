/* Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction on. */
package com.facebook;

public abstract class AccessTokenTracker {

	public AccessTokenTracker() {
		synchronized (AccessToken.class) {
			AccessToken.trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
