/*
 * JUnit rule for Robolectric tests of the SDK against a local GameServer. before() fakes a signed
 * package, reads the app key from the assets settings, starts the server, resets the static fields
 * of the SDK classes and sets two URL system properties. after() stops the server and clears the
 * properties. The static helpers start the example game and run the main looper while background
 * threads talk to the server.
 */
package com.melredor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.melredor.example.GameActivity;
import com.ml.utils.HWSdkUtils;
import com.solnomex.account.HWGame;
import com.solnomex.account.LoginActivity;
import com.solnomex.u8sdk.manlingsdk.SolnomexGooglePaySDK;

import com.melredor.stub.GameServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Signs the app as an install would, starts the server stand-in on a free port with the app key of the SDK's settings and points
 * the SDK's URLs at it; waitFor runs the main looper while real threads work.
 */
public class GameServerRule extends ExternalResource {
	public GameServer server;

	@Override
	protected void before() throws Exception {
		// An installed app is signed; Robolectric's package of the app is not.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122") };
		Properties settings = new Properties();
		// The path is relative to the working directory, so tests must run from the module folder.
		try (InputStream in = new FileInputStream("src/main/assets/mlsdk_config.properties")) {
			settings.load(in);
		}
		server = new GameServer(0, settings.getProperty("AppKey"));
		// Robolectric keeps classes loaded between tests; a new process has none of this state.
		for (Class<?> type : new Class<?>[] { MLSDK.class, SolnoMexSDK.class, SolnomexGooglePaySDK.class, HWSdkUtils.class, HWGame.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					// Static non-final fields go back to their defaults: 0L for long, false for
					// boolean and null for the rest.
					field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == boolean.class ? (Object) false : null);
				}
			}
		}
		System.setProperty("ML_MAIN_URL", server.url());
		// ML_LOGIN_URL points at the server's /account path, under which the account requests are
		// posted.
		System.setProperty("ML_LOGIN_URL", server.url() + "/account");
	}

	@Override
	protected void after() {
		server.stop();
		// Cleared so that a later test does not pick up this test's server address.
		System.clearProperty("ML_MAIN_URL");
		System.clearProperty("ML_LOGIN_URL");
	}

	/** The example game, started; the SDK is ready and the game has asked for a login. */
	public static GameActivity startedGame() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// "onResult 1 " in the game's log marks the SDK's answer; the trailing space keeps longer
		// codes such as 10 from matching.
		waitFor(() -> log(game).contains("onResult 1 "));
		return game;
	}

	/** The example game, started and logged in as a guest through the login screen. */
	public static GameActivity loggedInGame() {
		GameActivity game = startedGame();
		// The login screen is built from the intent the game started, as the system would do.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		login.findViewById(id(login, "hw_btn_guest")).performClick();
		// The guest login asks for confirmation in an AlertDialog; pressing its positive button
		// goes on with the login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> log(game).contains("login user"));
		return game;
	}

	/** What the game has heard so far. */
	public static String log(Activity game) {
		// The game's content view must be a TextView that holds its log.
		return ((TextView) shadowOf(game).getContentView()).getText().toString();
	}

	public static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	public static void waitFor(BooleanSupplier condition) {
		// A 15-second deadline. Each pass idles the main looper so that posted messages run, then
		// sleeps 10 ms to let background threads work.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
