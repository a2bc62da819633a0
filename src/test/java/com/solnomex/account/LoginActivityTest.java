/*
 * Drives the login chooser: guest login, Google and Facebook sign-in results, and the account
 * button. loginScreen builds LoginActivity from the intent that the started game launched, so each
 * test starts the game first and lets it open the screen.
 */
package com.solnomex.account;

import static com.melredor.sdk.GameServerRule.id;
import static com.melredor.sdk.GameServerRule.log;
import static com.melredor.sdk.GameServerRule.startedGame;
import static com.melredor.sdk.GameServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.melredor.example.GameActivity;
import com.melredor.sdk.GameServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	private LoginActivity loginScreen(GameActivity game) {
		// getNextStartedActivity takes the intent off the queue, so this can be called only once
		// for each start.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void guestLoginRegistersTheDeviceAccountAndKeepsIt() {
		GameActivity game = startedGame();
		LoginActivity login = loginScreen(game);
		login.findViewById(id(login, "hw_btn_guest")).performClick();
		// The guest button asks for a confirmation, and accepting it registers the device account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> log(game).contains("login user"));
		assertTrue(login.isFinishing());
		assertEquals("Guest", login.preferences.getString("sdk_login_type", ""));
		// The guest account is kept in preferences as a name starting "guest_" with an 8-character
		// password.
		assertTrue(login.preferences.getString("guest_Username", "").startsWith("guest_"));
		assertEquals(8, login.preferences.getString("guest_Password", "").length());
		// The SDK cache records guestFlag "1" for a guest login.
		assertEquals("1", com.melredor.sdk.MLSDK.getInstance().getCache("guestFlag"));
	}

	@Test
	public void googleAndFacebookSignInResultsLogIn() {
		GameActivity game = startedGame();
		LoginActivity login = loginScreen(game);
		login.findViewById(id(login, "hw_login_google")).performClick();
		// The intent from the for-result start is the one that receiveResult must answer.
		Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
		// the player backs out of Google's screen, which hands back no data: the game hears of the failed login
		shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		// After a failed sign-in the screen stays open, so the player can try again.
		waitFor(() -> log(game).contains("onResult 5 "));
		assertFalse(login.isFinishing());
		// A status of 0 together with id, email and idToken is the successful sign-in result.
		shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("status", 0)
				.putExtra("id", "g-42").putExtra("email", "player@example.com").putExtra("idToken", "google-id-token"));
		waitFor(() -> log(game).contains("login user"));
		assertEquals("Google", login.preferences.getString("sdk_login_type", ""));
		assertTrue(login.isFinishing());

		// The Facebook path is checked on a second screen built without an intent, because the
		// first one has finished.
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		second.findViewById(id(second, "hw_login_facebook")).performClick();
		Intent fbLogin = shadowOf(second).getNextStartedActivityForResult().intent;
		shadowOf(second).receiveResult(fbLogin, Activity.RESULT_OK, new Intent().putExtra("token", "fb-token").putExtra("userId", "fb-7"));
		waitFor(() -> "Facebook".equals(second.preferences.getString("sdk_login_type", "")));
		// Facebook users are named "facebook:" followed by the userId, so "fb-7" gives
		// "facebook:fb-7".
		waitFor(() -> "facebook:fb-7".equals(com.melredor.sdk.MLSDK.getInstance().getUToken().getUserName()));
		assertTrue(second.isFinishing());
	}

	@Test
	public void accountButtonOpensTheAccountLogin() {
		LoginActivity login = loginScreen(startedGame());
		login.findViewById(id(login, "hw_btn_account")).performClick();
		assertEquals(BindLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The chooser finishes once it hands over to the account login.
		assertTrue(login.isFinishing());
	}
}
