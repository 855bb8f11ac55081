/*
 * Checks that the boot-completed broadcast starts the splash screen in a new task, and that
 * nothing starts once AUTO_STARTUP is set to N.
 */
package com.torlator.voip;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torlator.voip.my.DBHelper;
import com.torlator.voip.my.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The boot broadcast opens the splash screen unless auto startup is turned off. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartupTest {
	/**
	 * Sends the boot broadcast to this app only and lets background work finish. It then removes
	 * the next started activity from the record and returns it, or null if there is none.
	 */
	private static Intent bootAndNextScreen() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		TestSupport.settle();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void bootOpensSplashUnlessAutoStartupIsOff() throws Exception {
		Intent splash = bootAndNextScreen();
		assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		new DBHelper(app()).updateConfig("AUTO_STARTUP", "N");
		// This null relies on the first call having already removed the splash intent from the
		// record.
		assertNull(bootAndNextScreen());
	}
}
