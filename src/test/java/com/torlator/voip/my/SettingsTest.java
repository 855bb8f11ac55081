/*
 * Checks settings paths against both the app object and a fresh DBHelper read: the first-start
 * config, call forwarding, the language switch, connectivity changes and the payment result
 * screen. Most tests log in, reach a screen through a More row, act on its list or dialogs, and
 * idle the main looper before asserting. Dialled numbers are read with calledNumber. The language
 * test walks the whole tab host view tree with texts to find the rebuilt labels.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.TestSupport;
import com.torlator.voip.entity.Config;
import com.torlator.voip.entity.Recent;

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
import org.robolectric.shadows.ShadowNetworkInfo;

/** Default config, call forward, language, network change and the payment result screen (jobs 18, 19, 31, 32). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startMiddleware();
	}

	// Rule: the first start inserts the default config rows, all non-null.
	@Test
	public void firstStartStoresDefaultConfig() {
		// No login happens here, so this reads only what startup stored; the empty strings show
		// that the rows exist with non-null values.
		Config config = new DBHelper(app()).getAllConfig();
		assertEquals("N", config.getONLINE());
		assertEquals("+66", config.getUSERNAME());
		assertEquals("", config.getPASSWORD());
		assertEquals("N", config.getCALL_FORWARD());
		assertEquals("", config.getCALL_FORWARD_TO());
		assertEquals("", config.getCALL_FORWARD_TYPE());
		assertEquals("en", config.getLANG());
		assertEquals("Y", config.getAUTO_STARTUP());
		assertEquals(app().getVersion(), config.getVERSION());
		// LAST_UPDATE must match a dd/MM/yyyy HH:mm:ss shape, with two-digit day, month, hour,
		// minute and second and a four-digit year.
		assertTrue(config.getLAST_UPDATE().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
	}

	// Number and type saved to config and DB; Enable / Disable dial prefix + number.
	@Test
	public void callForwardSavesNumberAndTypeAndDialsPrefixes() throws Exception {
		MainActivity main = TestSupport.loginToMain();
		TestSupport.clickMoreRow(main, main.getString(R.string.call_forward));
		CallForwardActivity forward = TestSupport.startNext(CallForwardActivity.class);
		ListView list = forward.getListView();

		// Row 0 opens a text-input dialog for the forward number; the positive button saves it,
		// and idling lets the save finish.
		clickListRow(list, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("021234567");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 opens the type dialog; checking the Busy radio stores Busy, which the row's second
		// line then shows.
		clickListRow(list, 1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.rdoCallForwardType)).check(R.id.rdoBusy);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Config stored = new DBHelper(main).getAllConfig();
		assertEquals("021234567", app().getConfig().getCALL_FORWARD_TO());
		assertEquals("021234567", stored.getCALL_FORWARD_TO());
		assertEquals("Busy", app().getConfig().getCALL_FORWARD_TYPE());
		assertEquals("Busy", stored.getCALL_FORWARD_TYPE());
		assertEquals("Busy", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.line_b)).getText());

		// Enable dials prefix *90 followed by the stored number, so *90 plus 021234567 gives
		// *90021234567, which is logged as an outgoing recent under that full dialled string.
		forward.findViewById(R.id.btnEnable).performClick();
		assertEquals("*90021234567", calledNumber());
		ArrayList<Recent> recents = new DBHelper(main).getRecentByMobile("*90021234567");
		assertEquals("OUT", recents.get(0).getType());
		// The remote side ends the call, which frees the line for the next one.
		app().getPortSIPSDK().remoteHangUp(app().getLines()[0].getSessionId());
		// Settling lets the hang-up be handled before the next call is started.
		TestSupport.settle();
		forward.findViewById(R.id.btnDisable).performClick();
		// Disable uses prefix *91 with the same stored number.
		assertEquals("*91021234567", calledNumber());
	}

	// Thai chosen from the More tab is saved, applied, and the tab screen is rebuilt in Thai.
	@Test
	public void languageSwitchSavesAppliesAndRebuildsTabs() throws Exception {
		MainActivity main = TestSupport.loginToMain();
		TestSupport.clickMoreRow(main, main.getString(R.string.language));
		LanguageActivity language = TestSupport.startNext(LanguageActivity.class);
		// Idling after the tap lets the switch and the screen rebuild run.
		language.findViewById(R.id.btnTh).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("th", app().getConfig().getLANG());
		assertEquals("th", new DBHelper(main).getAllConfig().getLANG());
		// The app resources' locale changes too, so strings resolved after the switch, such as
		// this screen's title, come out in Thai.
		assertEquals("th", app().getResources().getConfiguration().locale.getLanguage());
		assertEquals("ภาษา", language.getTitle().toString());
		// The app now tracks a new tab activity instance, whose tab labels are checked against the
		// five Thai tab names.
		MainActivity rebuilt = app().getTabActivity();
		assertTrue(rebuilt != main);
		assertTrue(texts(rebuilt.findViewById(android.R.id.tabhost)).containsAll(
				Arrays.asList("แป้นกด", "ล่าสุด", "รายชื่อ", "เติมเงิน", "เพิ่มเติม")));
	}

	// A connectivity broadcast takes the app offline; with a network it registers again.
	@Test
	public void networkChangeGoesOfflineThenRegistersAgain() throws Exception {
		TestSupport.loginToMain();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; the broadcast takes the app offline and
		// raises the switch counter to 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.settle();
		assertFalse(app().isOnline());
		assertEquals("OFFLINE", app().getNetworkStatus());
		assertEquals(1, app().getSwitchNetworkTime());

		// With a connected Wi-Fi network the app registers again asynchronously, so the test waits
		// for isOnline; the counter is then 2.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> app().isOnline());
		assertTrue(app().isOnline());
		assertEquals("ONLINE", app().getNetworkStatus());
		assertEquals(2, app().getSwitchNetworkTime());

		// A login screen that holds only the country prefix is opened again to log in.
		Robolectric.buildActivity(LoginActivity.class).setup().get().getTxtUsername().setText("+66");
		// A third broadcast with the network still up finds that login screen and starts a login
		// screen again.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.settle();
		TestSupport.startNext(LoginActivity.class);
	}

	// Back and the login button of the payment result both open the login screen.
	@Test
	public void paymentResultBackAndLoginOpenLogin() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The result screen is built after a login screen exists, and both back and the login
		// button must start another login activity.
		PaymentResultActivity result = Robolectric.buildActivity(PaymentResultActivity.class).setup().get();
		result.onBackPressed();
		TestSupport.startNext(LoginActivity.class);
		((Button) result.findViewById(R.id.btnLogin)).performClick();
		TestSupport.startNext(LoginActivity.class);
	}

	/** Every text shown under the view (the tab indicators sit on the host under Robolectric). */
	private static List<String> texts(View view) {
		// Depth-first: a TextView's own text comes first, then its children in order, and a view
		// that is neither adds nothing.
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void clickListRow(ListView list, int position) {
		// The freshly built row is passed with the position as both position and id, so the list's
		// item-click listener runs as it would for a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String calledNumber() {
		// Pops the next started activity, fails unless it targets CallingActivity, and returns the
		// dialled number from its mobile extra.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("mobile");
	}

}
