/*
 * Checks the payment paths. Pay is refused without a login and rejected when its extension is not
 * JSON. A Play purchase goes through TestBillingService. A channel pay takes an order from the
 * server and polls it until it is paid. Each purchase is completed by handing the activity the
 * signed result the stub builds, as the purchase screen would. The tests then wait for the result
 * codes the game logs.
 */
package com.melredor.sdk;

import static com.melredor.sdk.GameServerRule.log;
import static com.melredor.sdk.GameServerRule.loggedInGame;
import static com.melredor.sdk.GameServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melredor.example.GameActivity;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	@Test
	public void payNeedsALoginAndExtensionJson() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Waiting for init first means the toast below comes from the login check and not from a
		// start-up that is still running.
		waitFor(() -> log(game).contains("onResult 1 "));
		game.pay("gem_499", 499);
		assertEquals("Login timeout, please login again", ShadowToast.getTextOfLatestToast());

		// The game returned by loggedInGame is not needed, so its log is read through the SDK's
		// context instead.
		loggedInGame();
		MLPayParams params = new MLPayParams();
		// A bare product name is not JSON, and the test expects result code 11 for it.
		params.setExtension("gem_499");
		SolnoMexSDK.getInstance().pay(params);
		waitFor(() -> log(MLSDK.getInstance().getContext()).contains("onResult 11 "));
	}

	@Test
	public void purchaseVerifiedByTheServerIsConsumedAndReported() throws Exception {
		// The stub is registered before the game is built, so the billing binding the SDK makes
		// reaches it.
		TestBillingService billing = new TestBillingService().register();
		GameActivity game = loggedInGame();
		game.pay("gem_499", 499);
		waitFor(() -> "gem_499".equals(billing.lastBuySku));
		// The signed purchase is delivered as if the purchase screen had returned it.
		shadowOf(game).callOnActivityResult(0xCAFE, Activity.RESULT_OK, billing.purchaseResult("gem_499", "token-1"));
		waitFor(() -> log(game).contains("onResult 10 suc"));
		// After a server-verified in-app purchase, its token is consumed exactly once.
		assertEquals("[token-1]", billing.consumed.toString());
		// The SDK chose the billing type from the sku: "gem_499" goes as inapp, and "vip_month"
		// below goes as subs.
		assertEquals("inapp", billing.lastBuyType);

		game.pay("vip_month", 299);
		waitFor(() -> "vip_month".equals(billing.lastBuySku));
		assertEquals("subs", billing.lastBuyType);
		shadowOf(game).callOnActivityResult(0xCAFE, Activity.RESULT_OK, billing.purchaseResult("vip_month", "token-3"));
		// The sleep and idle give a consume call time to happen, so the assert below would catch
		// one.
		Thread.sleep(500); // a consume would run on the billing library's thread by now
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a subscription is not consumed", "[token-1]", billing.consumed.toString());
	}

	@Test
	public void channelPayTakesAServerOrderAndPollsItUntilPaid() throws Exception {
		TestBillingService billing = new TestBillingService().register();
		GameActivity game = loggedInGame();
		MLPayParams params = new MLPayParams();
		params.setPrice(999);
		params.setCurrency("USD");
		params.setExtension("{\"productId\":\"gem_999\"}");
		HashMap<String, String> payInfos = new HashMap<String, String>();
		payInfos.put("note", "channel pay");
		// The extra map goes along with the channel pay call; the productId inside the extension
		// JSON picks the sku that is bought.
		SolnoMexSDK.getInstance().toChannelPayExt(game, params, payInfos);
		waitFor(() -> "gem_999".equals(billing.lastBuySku));
		// The order id comes from the server and is kept at the head of orderList until it is
		// settled.
		assertTrue(params.getOrderID().startsWith("ML"));
		assertEquals(params.getOrderID(), MLSDK.getInstance().orderList.get(0).getOrderId());

		shadowOf(game).callOnActivityResult(0xCAFE, Activity.RESULT_OK, billing.purchaseResult("gem_999", "token-2"));
		waitFor(() -> log(game).contains("onResult 10 suc"));
		// the poller sleeps 25 s before its first check; waking it checks at once
		waitFor(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("MLSDK-OrderPoll")) {
					thread.interrupt();
				}
			}
			return log(game).contains("onResult 12 " + params.getOrderID());
		});
		// The order is removed from orderList once the server reports it paid.
		assertTrue(MLSDK.getInstance().orderList.isEmpty());
	}
}
