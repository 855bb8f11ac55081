/*
 * Drives the More tab of a logged-in main screen under Robolectric and checks its rows, the unread
 * badge and what each row starts. Each test starts the test middleware, logs in as the same test
 * user and opens tab index 4 through loginAndOpenMore. Row texts come from rowTexts, which
 * rebuilds each row from the list's adapter. Confirmation dialogs go through confirm, which also
 * drains the main looper so the dialog's action has run before the asserts. Outcomes are read back
 * from the application object, a fresh DBHelper, and the shadow application's started activities,
 * services and receivers.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.ForegroundService;
import com.torlator.voip.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The More tab: its rows, badge and the screens and actions behind them (jobs 16, 22, 26-30). */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
	/**
	 * Runs before every test; the unread count checked later comes from the middleware started
	 * here.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startMiddleware();
	}

	// Every row with the default flags (all "N"), and the unread count on Notifications.
	@Test
	public void moreRowsFollowFlagsAndNotificationsRowShowsUnreadCount() throws Exception {
		MainActivity main = loginAndOpenMore();
		ListView list = TestSupport.moreList(main);
		// The expected order is eleven string-resource rows, then the Auto Startup row, then
		// Logout and Exit, fourteen rows in all; assertEquals on the whole list means a reordered,
		// missing or extra row fails.
		List<String> expected = new ArrayList<String>();
		for (int id : new int[] { R.string.my_account, R.string.call_forward, R.string.language, R.string.call_logs,
				R.string.check_balance, R.string.call_rates, R.string.notifications, R.string.packages,
				R.string.topup_history, R.string.terms_and_conditions, R.string.help }) {
			expected.add(main.getString(id));
		}
		// The Auto Startup row is compared as literal English text rather than a resource, and its
		// label carries the current state, which is ON right after login.
		expected.addAll(Arrays.asList("Auto Startup (ON)", main.getString(R.string.logout), main.getString(R.string.exit)));
		assertEquals(expected, rowTexts(list));

		// The middleware serves two notifications, both unread.
		assertEquals(2, app().getBadgeNotificationCount());
		// Every row has a badge view, but only Notifications shows it, with the unread count as
		// its text; every other row must be GONE. The row text is the assert message, so a failure
		// names the row.
		for (int i = 0; i < list.getCount(); i++) {
			TextView badge = TestSupport.moreBadge(main, expected.get(i));
			boolean notifications = expected.get(i).equals(main.getString(R.string.notifications));
			assertEquals(expected.get(i), notifications ? View.VISIBLE : View.GONE, badge.getVisibility());
			if (notifications) {
				assertEquals("2", badge.getText().toString());
			}
		}
	}

	// Call Rates opens the rates URL, Terms shows text by LANG, Help shows the version.
	@Test
	public void ratesTermsAndHelpRowsOpenTheirScreens() throws Exception {
		MainActivity main = loginAndOpenMore();
		TestSupport.clickMoreRow(main, main.getString(R.string.call_rates));
		// The intent started by the row click is popped here; Call Rates opens a VIEW intent on a
		// URL rather than an in-app screen.
		Intent rates = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rates.getAction());
		assertEquals("https://voip-provider.example/docs/rates.pdf", rates.getDataString());
		// The row does not start CallRateActivity, so it is built directly and only its title is
		// checked.
		CallRateActivity callRate = Robolectric.buildActivity(CallRateActivity.class).setup().get();
		assertEquals("Call Rates", callRate.getTitle().toString());

		TestSupport.clickMoreRow(main, main.getString(R.string.terms_and_conditions));
		TermActivity term = TestSupport.startNext(TermActivity.class);
		String english = ((TextView) term.findViewById(R.id.txtTerm)).getText().toString();
		assertTrue(english.startsWith("This agreement"));
		// The Terms text follows the LANG config value at click time. LANG is switched on the
		// shared config before the second click and set back to en afterwards, so the rest of the
		// test sees the default.
		app().getConfig().setLANG("th");
		TestSupport.clickMoreRow(main, main.getString(R.string.terms_and_conditions));
		TermActivity thai = TestSupport.startNext(TermActivity.class);
		assertTrue(((TextView) thai.findViewById(R.id.txtTerm)).getText().toString().startsWith("ข้อตกลงนี้"));
		app().getConfig().setLANG("en");

		TestSupport.clickMoreRow(main, main.getString(R.string.help));
		HelpInnerActivity helpInner = TestSupport.startNext(HelpInnerActivity.class);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Both help screens are checked the same way: the version label must equal the app
		// version, and the More button must open the same external page.
		for (android.app.Activity screen : new android.app.Activity[] { helpInner, help }) {
			assertEquals(app().getVersion(), ((TextView) screen.findViewById(R.id.lblVersion)).getText().toString());
			screen.findViewById(R.id.btnMore).performClick();
			Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, more.getAction());
			assertEquals("http://www.provider.example/site/th/list_service.php?cat=190", more.getDataString());
		}
	}

	// The Auto Startup row toggles config and DB, and its label follows.
	@Test
	public void autoStartupRowTogglesConfigDbAndLabel() throws Exception {
		MainActivity main = loginAndOpenMore();
		// The row is addressed without its ON/OFF suffix because the label changes with each
		// click. The first click turns auto start off in the in-memory config and in the DB, and
		// shows the disable toast.
		TestSupport.clickMoreRow(main, "Auto Startup");
		assertEquals("N", app().getConfig().getAUTO_STARTUP());
		assertEquals("N", new DBHelper(main).getAllConfig().getAUTO_STARTUP());
		assertEquals("Disable Auto Startup", ShadowToast.getTextOfLatestToast());
		// The list is read again after the toggle, so the check sees the rebuilt row label.
		assertTrue(rowTexts(TestSupport.moreList(main)).contains("Auto Startup (OFF)"));

		// The second click turns it back to Y and the label back to ON.
		TestSupport.clickMoreRow(main, "Auto Startup");
		assertEquals("Y", new DBHelper(main).getAllConfig().getAUTO_STARTUP());
		assertEquals("Enable Auto Startup", ShadowToast.getTextOfLatestToast());
		assertTrue(rowTexts(TestSupport.moreList(main)).contains("Auto Startup (ON)"));
	}

	// Logout, confirmed, goes offline with ONLINE=N and opens the login screen.
	@Test
	public void logoutConfirmedGoesOfflineAndOpensLogin() throws Exception {
		MainActivity main = loginAndOpenMore();
		// ONLINE is Y in the DB after login, so the N read after logout shows that the confirmed
		// dialog wrote it.
		assertEquals("Y", new DBHelper(main).getAllConfig().getONLINE());
		TestSupport.clickMoreRow(main, main.getString(R.string.logout));
		confirm();
		assertEquals("N", new DBHelper(main).getAllConfig().getONLINE());
		assertFalse(app().isOnline());
		assertFalse(app().isLogon());
		assertEquals("OFFLINE", app().getNetworkStatus());
		assertTrue(main.isFinishing());
		// Logout clears the app's reference to the tab activity as well as finishing the activity.
		assertNull(app().getTabActivity());
		LoginActivity login = TestSupport.startNext(LoginActivity.class);
		// The login screen reopens holding only the +66 prefix and an empty password.
		assertEquals("+66", login.getTxtUsername().getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.txtPassword)).getText().toString());
	}

	// Exit, confirmed, unregisters the receiver, goes offline, stops the service and ends
	// the process (Robolectric's process shadow only records the kill).
	@Test
	public void exitConfirmedStopsServiceAndEndsProcess() throws Exception {
		// This test goes through the splash instead of loginAndOpenMore, so the foreground service
		// is started and its intent can be compared with the stopped one.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The real sleep outlasts the splash's delay before it starts the login screen.
		Thread.sleep(3300);
		MainActivity main = TestSupport.login(TestSupport.startNext(LoginActivity.class), "+66811111111", "1111");
		TestSupport.openTab(main, 4);
		// UpdateReceiver is registered while logged in, and exit must unregister it.
		assertTrue(hasUpdateReceiver());

		TestSupport.clickMoreRow(main, main.getString(R.string.exit));
		confirm();
		assertTrue(app().isExit());
		assertFalse(hasUpdateReceiver());
		assertFalse(app().isOnline());
		assertEquals("OFFLINE", app().getNetworkStatus());
		assertTrue(main.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(ForegroundService.class.getName(), stopped.getComponent().getClassName());
		assertEquals(service.getComponent(), stopped.getComponent());
		// The process shadow only records the kill, so the test keeps running to check it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Logs in as the test user, selects tab index 4 (the More tab) and returns the main activity
	 * for row lookups.
	 */
	private static MainActivity loginAndOpenMore() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		TestSupport.openTab(main, 4);
		return main;
	}

	/**
	 * Each row is built fresh from the adapter with no recycled view, and its android.R.id.text1
	 * is read, so every row must have that id; the list does not need to be laid out.
	 */
	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		}
		return texts;
	}

	/**
	 * Taps the positive button of the newest dialog, then idles the main looper so work posted by
	 * the button runs before the caller asserts. If the newest dialog is null or not an
	 * AlertDialog, this throws.
	 */
	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Scans every receiver registered on the application and returns true on the first
	 * UpdateReceiver, or false when there is none.
	 */
	private static boolean hasUpdateReceiver() {
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof UpdateReceiver) {
				return true;
			}
		}
		return false;
	}

}
