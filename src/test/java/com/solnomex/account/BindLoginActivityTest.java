/*
 * Drives the account sign-in screen against the test server. It checks the password length rule
 * and a sign-in that logs the game in and stores the login type, refresh token and password. It
 * also checks the screen's other controls. The type and click helpers find views by resource name,
 * and other tests in the package reuse them. click idles the main looper, so work that a click
 * posts has run before anything is asserted.
 */
package com.solnomex.account;

import static com.melredor.sdk.GameServerRule.id;
import static com.melredor.sdk.GameServerRule.log;
import static com.melredor.sdk.GameServerRule.startedGame;
import static com.melredor.sdk.GameServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.example.GameActivity;
import com.melredor.sdk.GameServerRule;
import com.ml.userdata.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindLoginActivityTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	/**
	 * The id is looked up by resource name with getIdentifier, which returns 0 when no resource
	 * has that name.
	 */
	static void type(View screen, String field, String text) {
		((EditText) screen.findViewById(screen.getResources().getIdentifier(field, "id", screen.getContext().getPackageName()))).setText(text);
	}

	static void click(android.app.Activity screen, String button) {
		screen.findViewById(id(screen, button)).performClick();
		// Idling runs whatever the click posted, such as a dialog or toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInChecksThePasswordLogsInAndRemembersTheAccount() {
		GameActivity game = startedGame();
		// The account is created on the server before the sign-in; the returned token is not used.
		rule.server.refreshToken("+1-5550100", "secret1");
		BindLoginActivity screen = Robolectric.buildActivity(BindLoginActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		type(root, "hw_bind_username", "+1-5550100");
		// "123" has three characters, fewer than six, so sign-in stops at the dialog.
		type(root, "hw_bind_password", "123");
		click(screen, "hw_bind_sigin");
		assertEquals("The password needs at least 6 characters", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		type(root, "hw_bind_password", "secret1");
		click(screen, "hw_bind_sigin");
		waitFor(() -> log(game).contains("login user"));
		assertEquals("+1-5550100", com.melredor.sdk.MLSDK.getInstance().getUToken().getUserName());
		// An account sign-in is stored with the login type "Members".
		assertEquals("Members", screen.preferences.getString("sdk_login_type", ""));
		assertTrue(screen.preferences.getString("refreshToken", "").length() > 5);
		// DBHelper holds the saved accounts; the password is stored by user name.
		DBHelper db = new DBHelper(screen);
		assertEquals("secret1", db.queryPasswordByName("+1-5550100"));
		db.close();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void termsToggleSavedAccountsAndLinks() {
		startedGame();
		BindLoginActivity screen = Robolectric.buildActivity(BindLoginActivity.class).setup().get();
		DBHelper db = new DBHelper(screen);
		// The saved account is written before the dropdown opens, so it shows up as the first row.
		db.insertOrUpdate("saved@example.com", "saved-pw", 1);
		db.close();
		// This click clears the terms box, so the sign-in below stops at the terms toast.
		click(screen, "hw_login_check");
		click(screen, "hw_bind_sigin");
		assertEquals("Please read and accept the terms of service", ShadowToast.getTextOfLatestToast());

		// The eye button swaps the password field to a transformation that shows the text.
		click(screen, "hw_bind_pw_visit");
		assertTrue(screen.passwordEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod);

		// Opening the dropdown fills accountLayout with one TextView for each saved account.
		click(screen, "hw_bind_zdk");
		assertEquals(View.VISIBLE, screen.scrollView.getVisibility());
		TextView row = (TextView) screen.accountLayout.getChildAt(0);
		assertEquals("saved@example.com", row.getText().toString());
		// Picking a row fills both fields from the database and closes the dropdown.
		row.performClick();
		assertEquals("saved@example.com", screen.usernameEdit.getText().toString());
		assertEquals("saved-pw", screen.passwordEdit.getText().toString());
		assertEquals(View.GONE, screen.scrollView.getVisibility());

		click(screen, "hw_btn_sign_service");
		// The started ServiceActivity is built from the intent that the terms button sent.
		ServiceActivity terms = Robolectric.buildActivity(ServiceActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		click(terms, "hw_service_close");
		assertTrue(terms.isFinishing());

		click(screen, "btn_login_forgetpw");
		assertEquals(ForgetPassActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The sign-up link is checked on a freshly built screen.
		BindLoginActivity other = Robolectric.buildActivity(BindLoginActivity.class).setup().get();
		click(other, "btn_login_tosignup");
		assertEquals(SignUpActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}
}
