/*
 * Checks start-up routing through the splash and login screens, with the test middleware running.
 * The splash starts the foreground service and then opens login or main depending on whether the
 * app is already running and online, or finishes when asked to exit. The login tests type into the
 * fields, tap login and read the outcome from the app object, toasts and the DB.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.portsip.R;
import com.torlator.voip.ForegroundService;
import com.torlator.voip.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startMiddleware();
	}

	@Test
	public void firstStartRunsServiceAndOpensLoginAfterThreeSeconds() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The service intent is queued as soon as setup runs, while no activity has been started
		// yet.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// The real sleep outlasts the splash's delay before it starts the login screen.
		Thread.sleep(3300);
		LoginActivity login = TestSupport.startNext(LoginActivity.class);
		assertEquals("+66", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
	}

	@Test
	public void splashRoutesOnlineAppToMainOfflineRunningAppToLoginAndExitsOnRequest() throws Exception {
		ActivityController<SplashScreenActivity> again = Robolectric.buildActivity(SplashScreenActivity.class);
		// Marking the splash as not the task root sends it down the already-running path, which
		// goes to login while offline.
		shadowOf(again.get()).setIsTaskRoot(false); // the app is already running, offline
		again.setup();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		app().getUserAccount().setUsername("+66811111111");
		app().getUserAccount().setPassword("1111");
		// Registering directly on the app object and waiting for isOnline puts the app online
		// without the login screen, so a new splash routes to main.
		app().register();
		TestSupport.await(() -> app().isOnline());
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// With the Exit me extra set to true, the splash is finishing as soon as setup returns.
		Intent exit = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("Exit me", true);
		assertTrue(Robolectric.buildActivity(SplashScreenActivity.class, exit).setup().get().isFinishing());
	}

	@Test
	public void emptyPasswordGetsMessageAndNoRegister() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText("+66811111111");
		// With no password typed, the click shows the please-enter-password toast and the app
		// stays offline.
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.settle();
		assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
		assertEquals("OFFLINE", app().getNetworkStatus());
		assertFalse(app().isOnline());
	}

	@Test
	public void loginReachesMainScreenWithProfileAndBalance() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText("+66822222222");
		((EditText) login.findViewById(R.id.txtPassword)).setText("2222");
		login.findViewById(R.id.btnLogin).performClick();
		// Login runs asynchronously, so the test waits until the main screen's intent is queued.
		TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		MainActivity main = TestSupport.startNext(MainActivity.class);
		assertTrue(app().isOnline());
		assertEquals("Malee", app().getUserAccount().getFirstName());
		assertTrue(app().getUserAccount().isZeroBalance());
		// This test user has a zero balance, so after settling, the main screen's expiry label
		// shows the zero-balance text.
		TestSupport.settle();
		assertEquals("Account Expired : Zero Balance",
				((android.widget.TextView) main.findViewById(R.id.lblAccountExpire)).getText().toString());
		// A successful login writes ONLINE as Y to the DB.
		assertEquals("Y", new DBHelper(main).getAllConfig().getONLINE());
	}
}
