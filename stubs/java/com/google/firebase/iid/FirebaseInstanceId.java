/*
 * Stand-in for Firebase Instance ID (not served at a version that fits): one random id for this
 * install, given through a completed Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	/**
	 * New in each process; the real id survives restarts.
	 */
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Task.forResult((InstanceIdResult) new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}
}
