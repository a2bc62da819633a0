/* Stand-in for Firebase In-App Messaging (not served at a version that fits): keeps its two switches. */
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {
	private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();
	private boolean dataCollection;
	private boolean suppressed;

	public static FirebaseInAppMessaging getInstance() {
		return instance;
	}

	public void setAutomaticDataCollectionEnabled(boolean enabled) {
		dataCollection = enabled;
	}

	public void setMessagesSuppressed(Boolean suppressed) {
		this.suppressed = suppressed;
	}
}
