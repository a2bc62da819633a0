/*
 * Drives the phone-number screens against the test server. It covers one-screen sign-up, account
 * registration reached from SmsLogin, and login by SMS code. Verification codes are read back with
 * lastCode, keyed by the number exactly as the server got it. After picking the first country,
 * "5550200" is looked up as "1-5550200", while AccountRegist and SmsLogin numbers are looked up as
 * typed.
 */
package com.solnomex.account;

import static com.melredor.sdk.GameServerRule.log;
import static com.melredor.sdk.GameServerRule.startedGame;
import static com.melredor.sdk.GameServerRule.waitFor;
import static com.solnomex.account.BindLoginActivityTest.click;
import static com.solnomex.account.BindLoginActivityTest.type;
import static com.solnomex.account.SignUpAndResetTest.pickFirstCountry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.melredor.example.GameActivity;
import com.melredor.sdk.GameServerRule;
import com.melredor.sdk.MLSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	@Test
	public void oneScreenSignUpRegistersPhoneCodeAndPassword() {
		startedGame();
		SignUpActivity_bak signUp = Robolectric.buildActivity(SignUpActivity_bak.class).setup().get();
		click(signUp, "hw_binduser_nextstep");
		// With every field empty, the next step stops at a dialog.
		assertEquals("Please fill in every field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// pickFirstCountry selects the first entry in the country dropdown, which gives the "1-"
		// prefix seen in the lookups.
		pickFirstCountry(signUp, "hw_binduser_xlk");
		type(signUp.getWindow().getDecorView(), "hw_binduser_phone_num", "5550200");
		click(signUp, "hw_binduser_getVcode");
		// The code exists only once the request has reached the server, so the test waits for it
		// before typing it.
		waitFor(() -> rule.server.lastCode("1-5550200") != null);
		type(signUp.getWindow().getDecorView(), "hw_binduser_vcode", rule.server.lastCode("1-5550200"));
		type(signUp.getWindow().getDecorView(), "hw_binduser_phone_num_pwd", "secret2");
		click(signUp, "hw_binduser_nextstep");
		// The screen finishing marks the end of the sign-up, and a "Welcome" toast follows.
		waitFor(signUp::isFinishing);
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountRegistrationLogsTheGameInAndItsCountdownSurvivesReopening() {
		// Uncaught exceptions from any thread are collected here instead of going unnoticed, so a
		// countdown that crashes after its screen is destroyed fails the last assert. The old
		// handler is restored in finally.
		List<Throwable> died = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			GameActivity game = startedGame();
			shadowOf(game).getNextStartedActivity(); // the game's login screen; the player went on to the phone login
			SmsLogin sms = Robolectric.buildActivity(SmsLogin.class).setup().get();
			click(sms, "btn_sms_phong_login");
			// AccountRegist is built from the intent that the phone-login button started.
			ActivityController<AccountRegist> controller = Robolectric.buildActivity(AccountRegist.class, shadowOf(sms).getNextStartedActivity()).setup();
			AccountRegist regist = controller.get();
			type(regist.getWindow().getDecorView(), "edt_account_name", "5550300");
			click(regist, "btn_getVcode");
			// The button label changing to "Resend in" shows the code request was answered and the
			// countdown began.
			waitFor(() -> regist.mGetVcodeBtn.getText().toString().startsWith("Resend in"));
			type(regist.getWindow().getDecorView(), "edt_account_vcode", rule.server.lastCode("5550300"));
			type(regist.getWindow().getDecorView(), "edt_account_pw", "secret3");
			click(regist, "btn_account_reg");
			// Registration shows a dialog and starts BindLoginActivity, and the test waits for the
			// start.
			waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
			assertEquals("Your account is registered. Keep its name and password safe.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			Intent next = shadowOf(regist).getNextStartedActivity();
			assertEquals(BindLoginActivity.class.getName(), next.getComponent().getClassName());
			// Building BindLoginActivity from that intent signs in with the new account, and that
			// logs the game in.
			Robolectric.buildActivity(BindLoginActivity.class, next).setup();
			waitFor(() -> log(game).contains("login user"));
			assertEquals("5550300", MLSDK.getInstance().getUToken().getUserName());

			// The first screen is destroyed while its countdown is still running.
			controller.pause().stop().destroy();
			AccountRegist reopened = Robolectric.buildActivity(AccountRegist.class).setup().get();
			// The new screen picks up the running countdown. The test matches a prefix because the
			// seconds left keep changing.
			waitFor(() -> reopened.mGetVcodeBtn.getText().toString().startsWith("Resend in 5"));
			// No thread died while the countdown outlived its screen.
			assertEquals(List.of(), died);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void phoneLoginWithCodeLogsTheGameIn() {
		GameActivity game = startedGame();
		SmsLogin sms = Robolectric.buildActivity(SmsLogin.class).setup().get();
		click(sms, "btn_sms_submit");
		// An empty phone number is refused with a toast before any request is made.
		assertEquals("Please enter the phone number", ShadowToast.getTextOfLatestToast());

		type(sms.getWindow().getDecorView(), "edt_sms_username", "5550400");
		click(sms, "sms_btn_getVcode");
		waitFor(() -> rule.server.lastCode("5550400") != null);
		type(sms.getWindow().getDecorView(), "edt_sms_vcode", rule.server.lastCode("5550400"));
		click(sms, "btn_sms_submit");
		waitFor(() -> log(game).contains("login user"));
		assertEquals("5550400", MLSDK.getInstance().getUToken().getUserName());
		// The screen finishes once the game is logged in.
		assertTrue(sms.isFinishing());
	}
}
