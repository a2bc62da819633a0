package com.melredor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.melredor.stub.GameServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
		try (InputStream in = new FileInputStream("src/main/assets/mlsdk_config.properties")) {
			settings.load(in);
		}
		server = new GameServer(0, settings.getProperty("AppKey"));
		System.setProperty("ML_MAIN_URL", server.url());
		System.setProperty("ML_LOGIN_URL", server.url() + "/account");
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("ML_MAIN_URL");
		System.clearProperty("ML_LOGIN_URL");
	}

	public static void waitFor(BooleanSupplier condition) {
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
