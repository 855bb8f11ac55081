/*
 * Builds the tab screen after registering directly, without a login screen. It then checks the
 * five tab labels, the recent badge, the return to the keypad after a call ends, and the
 * notification count on the More tab. Tab labels and the badge beside the recent label are read
 * through the indicator helper.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** The tab screen: tabs, recent badge, back to the keypad after a call, notifications for the More badge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		// Registration and the notifications fetch both need the middleware running.
		TestSupport.startMiddleware();
	}

	@Test
	public void tabsBadgesAndNotifications() throws Exception {
		app().getUserAccount().setUsername("+66811111111");
		app().getUserAccount().setPassword("1111");
		// Registration finishes asynchronously, so the test waits until the app is online before
		// building the tab screen.
		app().register();
		TestSupport.await(() -> app().isOnline());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On setup the tab screen registers itself with the app as its tab activity.
		assertSame(main, app().getTabActivity());
		FragmentTabHost host = main.findViewById(android.R.id.tabhost);
		String[] tags = { "keypad", "recent", "contact", "topup", "more" };
		int[] labels = { R.string.tab_keypad, R.string.tab_recent, R.string.tab_contact, R.string.tab_topup, R.string.tab_more };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(main.getString(labels[i]), ((TextView) indicator(host, tags[i])).getText().toString());
		}

		// The badge is the second child in the same parent as the recent label.
		TextView recentBadge = (TextView) ((ViewGroup) indicator(host, "recent").getParent()).getChildAt(1);
		assertEquals(View.GONE, recentBadge.getVisibility());
		// Any count but "0" shows the badge with that text; "0" hides it.
		main.setRecentBadge("3");
		assertEquals(View.VISIBLE, recentBadge.getVisibility());
		assertEquals("3", recentBadge.getText().toString());
		main.setRecentBadge("0");
		assertEquals(View.GONE, recentBadge.getVisibility());

		TestSupport.openTab(main, 1);
		assertSame(app().getRecentFragment(), main.getSupportFragmentManager().findFragmentByTag("recent"));
		// The end-of-call handler posts its tab switch, so idling the looper is needed before the
		// keypad tab is current.
		main.whenCallEnd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("keypad", host.getCurrentTabTag());

		// Notifications arrive asynchronously; once both are in, the unread count of two appears
		// on the More tab's notifications row.
		TestSupport.await(() -> app().getNotis().size() == 2);
		assertEquals("New call rates", app().getNotis().get(0).getSubject());
		assertEquals(2, app().getBadgeNotificationCount());
		TextView badge = TestSupport.moreBadge(main, main.getString(R.string.notifications));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}

	/** The tab's indicator view (Robolectric's TabHost keeps the specs itself). */
	private static View indicator(FragmentTabHost host, String tag) {
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag);
		// This returns the view given as the tab's indicator, so callers can walk to its parent to
		// reach sibling views such as the badge.
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
	}
}
