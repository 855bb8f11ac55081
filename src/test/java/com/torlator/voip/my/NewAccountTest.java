/*
 * Walks the new-account flow from the login screen: the package screen it opens, a failed payment,
 * then a paid one that returns to login with the new credentials filled in. Payment results are
 * fed back to the package screen through the shadow's receiveResult. The first comes from the
 * SDK's payment activity built from the request intent, the second from a constructed success
 * response.
 */
package com.torlator.voip.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ccpp.my2c2psdk.cores.My2c2pResponse;
import com.ccpp.my2c2psdk.cores.My3DSActivity;
import com.portsip.R;
import com.torlator.voip.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** New account from the login screen: package choice, payment, the new account back on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startMiddleware();
	}

	@Test
	public void newAccountFailsUnpaidAndReachesLoginWhenPaid() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnNewAccount).performClick();
		// The button starts the package screen asynchronously, so the test waits until an intent
		// is queued before popping it.
		TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		RegisterPackageActivity packages = TestSupport.startNext(RegisterPackageActivity.class);
		assertEquals("register", packages.getIntent().getStringExtra("type"));
		assertEquals("2C2P", packages.getIntent().getStringExtra("channel"));
		assertEquals("app-new", packages.getIntent().getStringExtra("activity"));

		packages.findViewById(R.id.btnPackage200).performClick();
		IntentForResult request = shadowOf(packages).getNextStartedActivityForResult();
		// The payment activity runs from the request intent, and whatever result code and intent
		// it sets are handed back; the package screen reports them in a failure dialog.
		Activity payment = Robolectric.buildActivity(My3DSActivity.class, request.intent).setup().get();
		shadowOf(packages).receiveResult(request.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Payment Failed", shadowOf(failed).getTitle());
		assertEquals("Payment is not available here", shadowOf(failed).getMessage());

		packages.findViewById(R.id.btnPackage200).performClick();
		request = shadowOf(packages).getNextStartedActivityForResult();
		// The second attempt skips the payment activity and returns RESULT_OK with a response
		// whose first field is 000.
		shadowOf(packages).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("Response",
				new My2c2pResponse("000", "A", "20240301120000", "REF-2", "")));
		// After settling, the package screen has opened login with the new account's number and
		// password filled in.
		TestSupport.settle();
		LoginActivity next = TestSupport.startNext(LoginActivity.class);
		assertEquals("+66899900001", ((EditText) next.findViewById(R.id.txtUsername)).getText().toString());
		assertEquals("9001", ((EditText) next.findViewById(R.id.txtPassword)).getText().toString());
	}
}
