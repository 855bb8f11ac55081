/*
 * Drives the account screens reached from the More tab through Robolectric, against the middleware
 * started before each test. Each test logs in with a fixture number and PIN and checks what each
 * screen shows. Some screens are opened while TestSupport.slowNetwork holds the network back, so
 * the test can show the screen came up before its fetch ended. The test then releases the latch
 * and settles so the fetched rows can be read. List rows are read back as the string maps the
 * adapters hold, under the keys line1 and line2.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.TestSupport;
import com.torlator.voip.entity.UserAccount;
import com.torlator.voip.myservice.CustomerProfileTask;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account services reached from the More tab: my account, call logs, balance, notifications, packages, top-up history. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
	@Before
	public void setUp() throws Exception {
		// The login, the profile calls and every list fetch below go through this middleware, so
		// it has to be up before any test body runs.
		TestSupport.startMiddleware();
	}

	@Test
	public void myAccountEditsAndUpdatesProfileAndListsSipSettings() throws Exception {
		// The first name field is filled from the profile the middleware holds for this number,
		// and the username field shows the number as typed.
		MainActivity main = TestSupport.login("+66811111111", "1111");
		MyAccountActivity account = TestSupport.openFromMore(main, R.string.my_account, MyAccountActivity.class);
		EditText first = account.findViewById(R.id.txtFirstName);
		assertEquals("Somchai", first.getText().toString());
		assertEquals("+66811111111", ((EditText) account.findViewById(R.id.txtUsername)).getText().toString());

		// The first click only unlocks the form, which the enabled check proves; the second click
		// sends the update.
		account.findViewById(R.id.btnUpdateProfile).performClick();
		assertTrue(first.isEnabled());
		first.setText("มาลี");
		// The latch is taken just before the second click so that the update request is the one
		// held back. A count still at one after the click shows the click returned without
		// waiting.
		CountDownLatch network = TestSupport.slowNetwork();
		account.findViewById(R.id.btnUpdateProfile).performClick();
		assertEquals(1, network.getCount()); // the screen answers while the update waits
		network.countDown();
		// This lets the released request finish and post its result dialog.
		TestSupport.settle();
		assertEquals("Update customer profile success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		UserAccount[] read = new UserAccount[1];
		// Reading the profile back with a fresh task shows the new name reached the profile store,
		// not only the cached account. The one-slot array lets the lambda hand its result out.
		new CustomerProfileTask(app(), user -> read[0] = user).execute(); // the profile as the next login reads it
		TestSupport.settle();
		assertEquals("มาลี", app().getUserAccount().getFirstName());
		assertEquals("มาลี", read[0].getFirstName());

		// The advanced screen lists five SIP setting rows: row 3 carries the domain of the first
		// SIP entry and row 4 the transport.
		account.findViewById(R.id.btnAdvance).performClick();
		AdvanceActivity advance = TestSupport.startNext(AdvanceActivity.class);
		assertEquals(5, advance.getListAdapter().getCount());
		assertEquals(app().getSips().get(0).getDomain(), row(advance, 3).get("line2"));
		assertEquals("UDP", row(advance, 4).get("line2"));
	}

	@Test
	public void unknownNumberGetsTopupWarningAndFailedProfileUpdate() throws Exception {
		// This number is unknown to the middleware. Opening tab index 3 raises a warning whose
		// message starts with the number without its plus sign, and confirming it returns the user
		// to tab index 0.
		MainActivity main = TestSupport.login("+66833333333", "3333");
		TestSupport.openTab(main, 3);
		TestSupport.settle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle());
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("66833333333 "));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

		MyAccountActivity account = TestSupport.openFromMore(main, R.string.my_account, MyAccountActivity.class);
		// As above, the first click unlocks the form and the second sends it; here the middleware
		// refuses the update.
		account.findViewById(R.id.btnUpdateProfile).performClick();
		((EditText) account.findViewById(R.id.txtFirstName)).setText("Nobody");
		account.findViewById(R.id.btnUpdateProfile).performClick();
		TestSupport.settle();
		assertEquals("Update customer profile failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The cached first name stays empty, so a refused update leaves the account as it was.
		assertEquals("", app().getUserAccount().getFirstName());
	}

	@Test
	public void callLogsListTheAccountsCalls() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		// The helper asserts that the screen opened before its fetch finished and returns it with
		// the rows loaded.
		CallLogActivity logs = openWhileNetworkSlow(main, R.string.call_logs, CallLogActivity.class);
		assertEquals(2, logs.getListAdapter().getCount());
		assertEquals("4420712345", row(logs, 1).get("line1"));
		// The second line joins the call time, the duration and the cost in baht, with a spaced
		// comma between time and duration.
		assertEquals("2024-02-04 20:30:00 , 00:05:00 (12.50 Baht)", row(logs, 1).get("line2"));
	}

	@Test
	public void balanceShowsAmountAndExpiry() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		BalanceActivity balance = TestSupport.openFromMore(main, R.string.check_balance, BalanceActivity.class);
		// This screen is opened without a held latch, so settling is what lets its rows arrive
		// before they are read.
		TestSupport.settle();
		assertEquals("150.00 baht", row(balance, 0).get("line2"));
		assertEquals("2030-12-31", row(balance, 1).get("line2"));
	}

	@Test
	public void notificationDetailShowsTextAndImageAndMarksItRead() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		NotificationActivity list = TestSupport.openFromMore(main, R.string.notifications, NotificationActivity.class);
		// Both notifications start unread, so both rows carry the badge and the app counts two.
		assertEquals("New", badge(list, 0).getText().toString());
		assertEquals(View.VISIBLE, badge(list, 1).getVisibility());
		assertEquals(2, app().getBadgeNotificationCount());

		ListView listView = list.getListView();
		// The row view is built fresh from the adapter only to give the click a view; the click
		// opens the detail screen for position 0.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		NotificationDetailActivity detail = TestSupport.startNext(NotificationDetailActivity.class);
		assertEquals("Calls to the United Kingdom now cost 2.50 baht a minute.\n\n",
				((TextView) detail.findViewById(R.id.lblDetail)).getText().toString());
		ImageView image = detail.findViewById(R.id.notification_image);
		// The image loads off the main thread, so the test polls until a drawable is set before
		// asserting it.
		TestSupport.await(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());

		// Opening the detail marks only the first notification read. The count drops from 2 to 1,
		// only that row's badge goes, the database row holds "Y", and the More tab's badge shows
		// "1".
		assertEquals(1, app().getBadgeNotificationCount());
		assertEquals(View.GONE, badge(list, 0).getVisibility());
		assertEquals(View.VISIBLE, badge(list, 1).getVisibility());
		assertEquals("Y", new DBHelper(list).getAllNoti().get(0).getRead());
		assertEquals("1", TestSupport.moreBadge(main, main.getString(R.string.notifications)).getText().toString());
	}

	@Test
	public void packagesListAndTapShowsToast() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		PackageActivity packages = openWhileNetworkSlow(main, R.string.packages, PackageActivity.class);
		ListView listView = packages.getListView();
		assertEquals(3, listView.getAdapter().getCount());
		// Tapping the second package shows its name in a toast rather than opening a screen.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
		assertEquals("Package 200 Baht 180 Days", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topupHistoryListsNewestFirst() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		TopupHistoryActivity history = openWhileNetworkSlow(main, R.string.topup_history, TopupHistoryActivity.class);
		assertEquals(2, history.getListAdapter().getCount());
		// Newest first puts the latest top-up at row 0. Its first line is amount, channel in
		// brackets, and a trailing space.
		assertEquals("200.00 baht (2C2P) ", row(history, 0).get("line1"));
		assertEquals("2024-01-10 09:15:00", row(history, 1).get("line2"));
	}

	/** Opens the More row's screen while the network is slow, checks it did not wait, then lets its fetch finish. */
	private static <T extends ListActivity> T openWhileNetworkSlow(MainActivity main, int label, Class<T> type) throws Exception {
		// The latch must be taken before the screen opens so that the screen's own fetch is the
		// call held back.
		CountDownLatch network = TestSupport.slowNetwork();
		T screen = TestSupport.openFromMore(main, label, type);
		assertEquals(1, network.getCount()); // the screen opens while the fetch waits
		// Releasing the latch and settling lets the fetch fill the adapter before the caller reads
		// any row.
		network.countDown();
		TestSupport.settle();
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListActivity screen, int position) {
		// These list adapters hold one map per row; the cast is unchecked because getItem returns
		// Object.
		return (Map<String, String>) screen.getListAdapter().getItem(position);
	}

	/** The "New" badge that the notification list puts over the row's subject. */
	private static TextView badge(NotificationActivity screen, int position) {
		// The row is built again from the adapter, so the badge's visibility reflects the
		// adapter's current data rather than a recycled view.
		ListAdapter adapter = screen.getListView().getAdapter();
		View row = adapter.getView(position, null, screen.getListView());
		TextView text = row.findViewById(android.R.id.text1);
		// This goes from the subject text to its parent and takes the second child, so it relies
		// on the badge sitting right after the subject in that layout.
		return (TextView) ((android.view.ViewGroup) text.getParent()).getChildAt(1);
	}
}
