/*
 * Checks the example game's start: the SDK reports init success, holds a public key, has an empty
 * advertising id and opens LoginActivity as the next activity.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.melredor.example.GameActivity;
import com.solnomex.account.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLSDKInitTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	@Test
	public void gameStartsTheSdkAndHearsInitThenLoginOpens() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		TextView log = (TextView) shadowOf(game).getContentView();
		// Waiting on the log gives the SDK's background init time to reach the GameServer and post
		// its result.
		GameServerRule.waitFor(() -> log.getText().toString().contains("onResult 1 init success"));
		assertNotNull(MLSDK.getInstance().getPublicKey());
		assertEquals("", MLSDK.getInstance().advertisingId);
		// The login screen is started from the game's context, not by the test.
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
