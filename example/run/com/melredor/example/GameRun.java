/*
 * Drives the example game end to end under Robolectric, with GameServerRule answering the SDK's
 * requests. The splash screen's started intent opens GameActivity, and the login intent
 * GameActivity starts opens LoginActivity. A guest login is clicked through, then a purchase and a
 * logout follow. Each stage waits on the game's TextView for the line its callback reports, so the
 * steps follow the order in which the SDK calls back.
 */
package com.melredor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melredor.sdk.GameServerRule;
import com.melredor.sdk.SplashActivity;
import com.solnomex.account.LoginActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: the example game in Robolectric against the server stand-in, from the
 * splash screen to a logout. GameActivity prints what the game hears as "[game] …".
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
	@Rule
	public GameServerRule rule = new GameServerRule();

	@Test
	public void run() {
		System.out.println("[run] server stand-in at " + rule.server.url());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash starts the next activity only when its animation ends on the main looper, so
		// the paused looper's clock is moved on; without this getNextStartedActivity returns null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent gameIntent = shadowOf(splash).getNextStartedActivity();
		System.out.println("[run] the splash opened " + gameIntent.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
		TextView log = (TextView) shadowOf(game).getContentView();
		// onResult 1 is the init result, and GameActivity answers it with the login that starts
		// the activity read next.
		GameServerRule.waitFor(() -> log.getText().toString().contains("onResult 1"));
		Intent loginIntent = shadowOf(game).getNextStartedActivity();
		System.out.println("[run] the login screen opened: " + loginIntent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		System.out.println("[run] the player taps Guest and confirms");
		login.findViewById(login.getResources().getIdentifier("hw_btn_guest", "id", login.getPackageName())).performClick();
		// Confirms the dialog that the guest button brings up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameServerRule.waitFor(() -> log.getText().toString().contains("login user"));
		System.out.println("[run] the player buys gem_499; there is no billing service here, so it stays unpaid");
		game.pay("gem_499", 499);
		// Runs whatever pay posted to the main looper; nothing waits for a purchase result.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[run] the player logs out");
		game.logout();
		GameServerRule.waitFor(() -> log.getText().toString().contains("logout"));
	}
}
