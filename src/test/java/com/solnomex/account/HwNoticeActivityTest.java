/*
 * Checks the notice screen. It parses a reply whose data field holds a JSON string of Title and
 * Content pairs, shows the first notice, and switches notices on a list click. On close it clears
 * "openLogin" and starts the login that had been held back. Setting "showHwNoticeActivity" before
 * the game starts is what makes that login wait.
 */
package com.solnomex.account;

import static com.melredor.sdk.GameServerRule.startedGame;
import static com.solnomex.account.BindLoginActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melredor.example.GameActivity;
import com.melredor.sdk.GameServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HwNoticeActivityTest {
	@Rule
	public GameServerRule rule = new GameServerRule();

	@Test
	public void noticesShowSelectAndClosingStartsTheLoginThatWaited() throws Exception {
		// a notice is up when the game asks for the login: the login waits for the notice to close
		RuntimeEnvironment.getApplication().getSharedPreferences("AccountMsg", 0).edit()
				.putString("showHwNoticeActivity", "true").commit();
		GameActivity game = startedGame();
		// No login screen has started yet, because the notice flag holds the login back.
		assertNull(shadowOf(game).getNextStartedActivity());
		// The data is encoded twice: the notice array is an escaped JSON string inside the outer
		// reply.
		String data = "{\"result\":200,\"data\":\"[{\\\"Title\\\":\\\"Update\\\",\\\"Content\\\":\\\"<b>New maps</b>\\\"},"
				+ "{\\\"Title\\\":\\\"Event\\\",\\\"Content\\\":\\\"Double gems\\\"}]\"}";
		HwNoticeActivity notice = Robolectric.buildActivity(HwNoticeActivity.class,
				new Intent().setClass(game, HwNoticeActivity.class).putExtra("data", data)).setup().get();
		TextView title = notice.findViewById(GameServerRule.id(notice, "hw_list_title"));
		TextView content = notice.findViewById(GameServerRule.id(notice, "hw_notice_content"));
		assertEquals("Update", title.getText().toString());
		// The content is shown as text with its HTML tags removed, so "<b>New maps</b>" reads "New
		// maps".
		assertEquals("New maps", content.getText().toString());

		ListView list = notice.findViewById(GameServerRule.id(notice, "hw_list_title_zb"));
		// populateItems lays out the list's rows, so the second child exists before it is clicked.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("Event", title.getText().toString());
		assertEquals("Double gems", content.getText().toString());
		// The selected index is kept in a static on NoticeItem.
		assertEquals(1, NoticeItem.getSelectedIndex());

		// A login request made while the notice was up is recorded as "openLogin" = "true".
		assertEquals("true", HwNoticeActivity.preferences.getString("openLogin", ""));
		Thread.sleep(1000); // login ignores a second call within a second
		click(notice, "hw_notice_close");
		assertTrue(notice.isFinishing());
		// The "x" default shows the flag was written as "" and not removed.
		assertEquals("", HwNoticeActivity.preferences.getString("openLogin", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// a payload that holds no notices opens an empty list
		HwNoticeActivity empty = Robolectric.buildActivity(HwNoticeActivity.class, new Intent(game, HwNoticeActivity.class)
				.putExtra("data", "{\"result\":200,\"data\":\"[]\"}")).setup().get();
		// An empty notice array gives a list with no rows, and building the screen still succeeds.
		assertEquals(0, ((ListView) empty.findViewById(GameServerRule.id(empty, "hw_list_title_zb"))).getCount());
	}
}
