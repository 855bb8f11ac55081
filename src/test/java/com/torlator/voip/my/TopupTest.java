/*
 * Checks the Top-up tab for a logged-in user: voucher codes answered by the middleware, and a
 * package bought through a returned payment result. openTopupTab selects tab index 3, settles and
 * returns the fragment view tagged topup. Results are read from the latest alert dialog, and the
 * balance from the first row of the balance screen.
 */
package com.torlator.voip.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ccpp.my2c2psdk.cores.My2c2pResponse;
import com.portsip.R;
import com.torlator.voip.TestSupport;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Top-up tab: voucher top-up and paid package top-up. */
@RunWith(RobolectricTestRunner.class)
public class TopupTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startMiddleware();
	}

	@Test
	public void voucherTopupRaisesBalanceAndRefusesUsedOrUnknownVoucher() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		View topup = openTopupTab(main);
		EditText code = topup.findViewById(R.id.txtVoucherCode);

		code.setText("1111222233334444");
		// The latch from slowNetwork is counted down only after the click returns, so a count
		// still at 1 shows that the click did not block on it.
		CountDownLatch network = TestSupport.slowNetwork();
		topup.findViewById(R.id.btnTopup).performClick();
		assertEquals(1, network.getCount()); // the tab answers while the top-up waits
		network.countDown();
		TestSupport.settle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Payment Result", shadowOf(result).getTitle());
		// A 100.00 top-up gives a balance of 250.00, so the account held 150.00 before.
		assertTrue(shadowOf(result).getMessage().toString().startsWith("Top-up 100.00 baht done. Balance 250.00 baht"));

		// Using the same code again is refused as already used, with the code shown in brackets.
		topup.findViewById(R.id.btnTopup).performClick();
		TestSupport.settle();
		assertEquals("Voucher code [1111222233334444] has already been used",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// An unknown code is refused with a not-valid message.
		code.setText("0000");
		topup.findViewById(R.id.btnTopup).performClick();
		TestSupport.settle();
		assertEquals("Voucher code [0000] is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		BalanceActivity balance = TestSupport.openFromMore(main, R.string.check_balance, BalanceActivity.class);
		TestSupport.settle();
		// The balance screen's first row holds the new balance under the line2 key.
		assertEquals("250.00 baht", ((Map<?, ?>) balance.getListAdapter().getItem(0)).get("line2"));
	}

	@Test
	public void paidTopupRaisesBalance() throws Exception {
		MainActivity main = TestSupport.login("+66811111111", "1111");
		openTopupTab(main).findViewById(R.id.btnPayment).performClick();
		RegisterPackageActivity packages = TestSupport.startNext(RegisterPackageActivity.class);

		assertEquals("topup", packages.getIntent().getStringExtra("type"));
		packages.findViewById(R.id.btnPackage100).performClick();
		IntentForResult request = shadowOf(packages).getNextStartedActivityForResult();
		// The payment activity is never run: RESULT_OK with a response whose first field is 000 is
		// handed straight back, and it yields the same result dialog as the voucher case.
		shadowOf(packages).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("Response",
				new My2c2pResponse("000", "A", "20240301120000", "REF-1", "")));
		TestSupport.settle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Payment Result", shadowOf(result).getTitle());
		assertTrue(shadowOf(result).getMessage().toString().startsWith("Top-up 100.00 baht done. Balance 250.00 baht"));
	}

	/** Taps the Top-up tab and returns the fragment's view once its balance check is done. */
	private static View openTopupTab(MainActivity main) throws Exception {
		TestSupport.openTab(main, 3);
		TestSupport.settle();
		// The fragment is found by the tag topup; if it were missing, getView would throw
		// NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag("topup").getView();
	}

}
