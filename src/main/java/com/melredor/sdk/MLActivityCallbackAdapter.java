/*
 * Empty hooks, so a subclass overrides only what it uses; a later setActivityCallback replaces the
 * earlier adapter.
 */
package com.melredor.sdk;

import android.content.Intent;

/**
 * Lifecycle calls of the game's activity that a part of the SDK wants; it overrides those it
 * needs. MLSDK hands them on to the one set by setActivityCallback.
 */
public class MLActivityCallbackAdapter {

	public void onCreate() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
