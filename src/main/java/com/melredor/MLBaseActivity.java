/*
 * Forwards every activity result to MLSDK after the platform's own handling, so the part
 * registered with setActivityCallback gets results for activities started from any subclass.
 */
package com.melredor;

import android.app.Activity;
import android.content.Intent;

import com.melredor.sdk.MLSDK;

/**
 * Base of the SDK's and the game's activities: hands activity results on to the SDK, where the
 * billing library reads its purchase results.
 */
public class MLBaseActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
