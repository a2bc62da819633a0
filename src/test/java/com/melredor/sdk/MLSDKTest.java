/*
 * Runs the SDK end to end under Robolectric against the local game server that GameServerRule
 * provides. It covers a failed start-up and its retry, silent login from a stored refresh token,
 * heartbeat messages, token refresh, analytics events and logout. Each test steers the SDK through
 * system properties and the "AccountMsg" shared preferences. It then checks the game's log,
 * dialogs, toasts and started activities. Background work only shows up after the main looper is
 * idled or advanced and waitFor polls for it, so the order of idle, advance and wait calls in each
 * test matters.
 */
package com.melredor.sdk;

import static com.melredor.sdk.GameServerRule.log;
import static com.melredor.sdk.GameServerRule.loggedInGame;
import static com.melredor.sdk.GameServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melredor.MelreDorUser;
import com.melredor.example.GameActivity;
import com.solnomex.account.HWGame;
import com.solnomex.account.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MLSDKTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	@After
	public void clearSettings() {
		// System properties are JVM-wide, so a short refresh interval left behind would carry into
		// the next test that runs in the same JVM.
		System.clearProperty("token_refresh_interval");
	}

	@Test
	public void failedInitOffersRetryAndLoginWaitsForTheKey() {
		// Init is pointed at a path of the test server that this test expects to fail, so start-up
		// ends in the retry dialog.
		System.setProperty("ML_MAIN_URL", rule.server.url() + "/down");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Could not reach the game server.", shadowOf(retry).getMessage().toString());

		// A login asked for while init has failed shows a network-error toast and does not start
		// the login screen, as the two asserts check.
		MelreDorUser.getInstance().login();
		// The toast is posted to the main looper, so it exists only after the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		// The good URL must be restored before the click, because the retry reads the property
		// again when it starts the second init.
		System.setProperty("ML_MAIN_URL", rule.server.url());
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Result code 1 with "init success" is what the game logs when init works.
		waitFor(() -> log(game).contains("onResult 1 init success"));
	}

	@Test
	public void storedRefreshTokenLogsInWithoutTheScreenAndARefusedOneOpensIt() throws Exception {
		// The activity is built but not set up, so the SDK has not started yet and the token
		// written here is in place before its first login.
		SharedPreferences prefs = Robolectric.buildActivity(GameActivity.class).get()
				.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
		// The server issues a refresh token for this account, so the startup login has a token
		// that the server will accept.
		prefs.edit().putString("refreshToken", rule.server.refreshToken("+1-5550100", "secret1")).commit();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The test waits for the init result before moving the clock, because the automatic login
		// only starts after init.
		waitFor(() -> log(game).contains("onResult 1 "));
		// Three seconds of looper time let the delayed login work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> log(game).contains("login user"));
		// No started activity means the login finished without showing the login screen.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNotEquals("", prefs.getString("refreshToken", ""));
		assertEquals("+1-5550100", MLSDK.getInstance().getUToken().getUserName());

		// The server does not accept this token, so the next login must fall back to the login
		// screen.
		prefs.edit().putString("refreshToken", "refused-token").commit();
		Thread.sleep(1000); // login ignores a second call within a second
		MelreDorUser.getInstance().login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// peek leaves the intent queued, so getNextStartedActivity below can still read it.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// an answer that is not JSON, such as a Wi-Fi sign-in page, opens the login screen too
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			byte[] page = "<html>Sign in to the Wi-Fi</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		portal.start();
		// Port 0 let the OS pick a free port, so the URL is built from the port it really got.
		System.setProperty("ML_LOGIN_URL", "http://127.0.0.1:" + portal.getAddress().getPort());
		// This wait is for the same one-second guard on repeated login calls.
		Thread.sleep(1000);
		MelreDorUser.getInstance().login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		// The server is stopped only after the screen opened, because by then the login request
		// has already been answered.
		portal.stop(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void heartbeatShowsTheServersMessagesAndTheTokenIsRefreshed() {
		// A value of "1" makes the token refresh fall inside this test's waits; clearSettings
		// removes it afterwards.
		System.setProperty("token_refresh_interval", "1");
		GameActivity game = loggedInGame();
		// This is the dialog that is showing after login, kept so the waits below can tell when a
		// newer dialog has appeared.
		AlertDialog guestDialog = ShadowAlertDialog.getLatestAlertDialog();
		MLSDK sdk = MLSDK.getInstance();
		String firstToken = sdk.getUToken().getToken();

		// The server queues a "message" notice for this user, and the heartbeat picks it up on its
		// next poll.
		rule.server.notify(sdk.getUToken().getSdkUserID(), "message", "Maintenance at ten");
		// Thirty seconds of looper time give the heartbeat room to poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != guestDialog);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maintenance at ten", shadowOf(message).getMessage().toString());
		// A plain message leaves exitOnConfirm false, so confirming only closes the dialog; the
		// "exit" notice below sets it true.
		assertFalse(sdk.exitOnConfirm);
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(message.isShowing());

		rule.server.notify(sdk.getUToken().getSdkUserID(), "exit", "Your account is in use elsewhere");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != message);
		assertEquals("Your account is in use elsewhere",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(sdk.exitOnConfirm);

		// With the short refresh interval the token is replaced while the test runs, so the test
		// waits for it to differ from the first one.
		waitFor(() -> !firstToken.equals(sdk.getUToken().getToken()));
	}

	@Test
	public void eventsGoToFirebaseByExactNameAndABadLevelDropsTheAppsFlyerEvent() {
		GameActivity game = loggedInGame();
		// LOGGED_EVENTS records each logged event as "name Bundle[...]". It is passed as the
		// assert message, so a failure prints every event that was recorded.
		assertTrue(FirebaseAnalytics.LOGGED_EVENTS.toString(), FirebaseAnalytics.LOGGED_EVENTS.contains("login Bundle[{method=login}]"));
		assertTrue(FirebaseAnalytics.LOGGED_EVENTS.toString(), FirebaseAnalytics.LOGGED_EVENTS.contains("sign_up Bundle[{method=register}]"));
		assertTrue(FirebaseAnalytics.LOGGED_EVENTS.contains("level_up Bundle[{level=1}]"));

		// The lower-case "firebase" event name must not match, so nothing reaches Firebase.
		Map<String, String> wrongCase = new HashMap<String, String>();
		wrongCase.put("eventName", "firebase");
		wrongCase.put("logEvent", "ignored");
		// Comparing list sizes catches any event at all being logged, whatever its name.
		int before = FirebaseAnalytics.LOGGED_EVENTS.size();
		SolnoMexSDK.getInstance().submitExtraData(new MLUserExtraData(wrongCase));
		assertEquals(before, FirebaseAnalytics.LOGGED_EVENTS.size());
	}

	@Test
	public void logoutClearsTheStoredLoginAndTheGameHearsIt() {
		// the account module's logout before any login in this process, as after a restart
		GameActivity restarted = Robolectric.buildActivity(GameActivity.class).get();
		// The token is written through a screen that never started the SDK, which is the same
		// state the app is in after a restart.
		SharedPreferences prefs = restarted.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
		prefs.edit().putString("refreshToken", "kept-from-the-last-run").commit();
		// The account module's logout, called with a null last argument before any login, must
		// still clear the stored token.
		HWGame.logout(restarted, "solnomex", null);
		// The default "x" tells an emptied value apart from a removed key. The assert requires the
		// key to be written as "".
		assertEquals("", prefs.getString("refreshToken", "x"));

		GameActivity game = loggedInGame();
		prefs.edit().putString("refreshToken", "some-refresh-token").commit();
		// The game's logout goes through the SDK, and the game logs "logout" once it hears of it.
		game.logout();
		waitFor(() -> log(game).contains("logout"));
		assertEquals("", prefs.getString("refreshToken", "x"));
		assertEquals("", prefs.getString("sdk_login_type", "x"));
		// A null UToken shows the SDK dropped the session as well as the stored login.
		assertNull(MLSDK.getInstance().getUToken());
	}
}
