/*
 * Drives the phone sign-up, password reset and guest bind screens under Robolectric against the
 * rule's server, checking toasts, the next screen and the SDK's logged-in user. Each flow types a
 * number, reads back the code the server recorded for it, and follows started intents with next,
 * which rebuilds each following activity from its exact intent so that its extras carry over. Each
 * test uses its own number, since requestCode waits only until the server holds any code for that
 * number.
 */
package com.solnomex.account;

import static com.melredor.sdk.GameServerRule.log;
import static com.melredor.sdk.GameServerRule.startedGame;
import static com.melredor.sdk.GameServerRule.waitFor;
import static com.solnomex.account.BindLoginActivityTest.click;
import static com.solnomex.account.BindLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melredor.example.GameActivity;
import com.melredor.sdk.GameServerRule;
import com.melredor.sdk.MLSDK;
import com.ml.searchview.SearchCountry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndResetTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	/** Opens the country picker with the button, picks the first country (+1) and hands the pick back. */
	static void pickFirstCountry(Activity screen, String button) {
		click(screen, button);
		Intent pickerIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A for-result start is also recorded as a plain start, so this entry is taken too;
		// otherwise next() would find the picker instead of the flow's following screen.
		shadowOf(screen).getNextStartedActivity();
		SearchCountry picker = Robolectric.buildActivity(SearchCountry.class, pickerIntent).setup().get();
		ListView list = (ListView) shadowOf(picker).getContentView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		// Hands the picker's result back to the screen's onActivityResult, as Android does when
		// the picker finishes.
		shadowOf(screen).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Requests a code for the number and returns it, as the player reads it from the message. */
	private String requestCode(Activity screen, String codeButton, String sendTo) {
		click(screen, codeButton);
		waitFor(() -> rule.server.lastCode(sendTo) != null);
		// Waiting for the server's reply as a toast means the screen has handled the reply before
		// the test types the code.
		waitFor(() -> "The code was sent".equals(ShadowToast.getTextOfLatestToast()));
		return rule.server.lastCode(sendTo);
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// The next screen may start only after a server reply, so this polls instead of reading
		// the queue at once.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only the class is checked; the new activity is built from the same intent, so fields it
		// reads from the extras, such as actionType, carry over.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void phoneSignUpVerifiesTheCodeSetsThePasswordAndLogsIn() {
		GameActivity game = startedGame();
		shadowOf(game).getNextStartedActivity(); // the game's login screen; the player went on to this one
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		click(signUp, "hw_signup_getVcode");
		assertEquals("Please choose the country code", ShadowToast.getTextOfLatestToast());

		type(signUp.getWindow().getDecorView(), "hw_signup_area", "1"); // typed, not picked
		type(signUp.getWindow().getDecorView(), "hw_signup_phone_num", "5550123");
		// The area 1 and the number 5550123 are sent as 1-5550123, which is also the account name
		// asserted at the end.
		String code = requestCode(signUp, "hw_signup_getVcode", "1-5550123");
		type(signUp.getWindow().getDecorView(), "hw_signup_vcode", code);
		click(signUp, "hw_signup_nextstep");

		CompletePWActivity complete = next(signUp, CompletePWActivity.class);
		// The sign-up path passes 2006; the reset test below expects 2005.
		assertEquals(2006, complete.actionType);
		type(complete.getWindow().getDecorView(), "hw_complete_pw", "secret9");
		type(complete.getWindow().getDecorView(), "hw_complete_pw_sure", "secret8");
		// Mismatched passwords keep this screen open with a toast, and the second field is then
		// retyped to match.
		click(complete, "hw_complete_confirm");
		assertEquals("The two passwords are not the same", ShadowToast.getTextOfLatestToast());
		type(complete.getWindow().getDecorView(), "hw_complete_pw_sure", "secret9");
		click(complete, "hw_complete_confirm");

		next(complete, BindLoginActivity.class);
		waitFor(() -> log(game).contains("login user"));
		assertEquals("1-5550123", MLSDK.getInstance().getUToken().getUserName());
		assertEquals("Register", complete.preferences.getString("regType", ""));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeAndLogsIn() {
		GameActivity game = startedGame();
		shadowOf(game).getNextStartedActivity(); // the game's login screen; the player went on to this one
		// A reset needs an existing account under 1-5550100; the returned token is not used.
		rule.server.refreshToken("1-5550100", "old-secret");
		ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		pickFirstCountry(forget, "hw_forget_xlk");
		type(forget.getWindow().getDecorView(), "hw_forget_phone_num", "5550100");
		String code = requestCode(forget, "hw_forget_getVcode", "1-5550100");
		type(forget.getWindow().getDecorView(), "hw_forget_vcode", code);
		click(forget, "hw_forget_nextstep");

		CompletePWActivity complete = next(forget, CompletePWActivity.class);
		assertEquals(2005, complete.actionType);
		type(complete.getWindow().getDecorView(), "hw_complete_pw", "new-secret");
		type(complete.getWindow().getDecorView(), "hw_complete_pw_sure", "new-secret");
		click(complete, "hw_complete_confirm");

		BindLoginActivity login = next(complete, BindLoginActivity.class);
		waitFor(() -> log(game).contains("login user"));
		assertEquals("1-5550100", MLSDK.getInstance().getUToken().getUserName());
		// The login screen comes up filled with the new password.
		assertEquals("new-secret", login.passwordEdit.getText().toString());
	}

	@Test
	public void guestSignUpBindsTheGuestAccountInsteadOfRegistering() {
		// With the game already logged in (as a guest, per the test name), confirming binds that
		// account instead of registering a new one.
		GameActivity game = com.melredor.sdk.GameServerRule.loggedInGame();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		pickFirstCountry(signUp, "hw_signup_xlk");
		assertEquals("1 US", signUp.countryCodeField.getText().toString());
		type(signUp.getWindow().getDecorView(), "hw_signup_phone_num", "5550500");
		String code = requestCode(signUp, "hw_signup_getVcode", "1-5550500");
		type(signUp.getWindow().getDecorView(), "hw_signup_vcode", code);
		click(signUp, "hw_signup_nextstep");

		CompletePWActivity complete = next(signUp, CompletePWActivity.class);
		type(complete.getWindow().getDecorView(), "hw_complete_pw", "secret5");
		type(complete.getWindow().getDecorView(), "hw_complete_pw_sure", "secret5");
		click(complete, "hw_complete_confirm");
		// The bind path closes the password screen instead of opening the login screen.
		waitFor(complete::isFinishing);
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
		// The default "x" tells a stored empty login type apart from a missing key.
		assertEquals("", complete.preferences.getString("sdk_login_type", "x"));
		assertEquals(null, shadowOf(complete).getNextStartedActivity());
	}
}
