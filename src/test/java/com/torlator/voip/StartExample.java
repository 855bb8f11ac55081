package com.torlator.voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlator.voip.my.DBHelper;
import com.torlator.voip.my.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher screen, with the middleware replacement running, and prints
 * each screen it reaches after the splash. -Dlogin=USER:PASSWORD stores a login first, as a
 * previous session of the app would have.
 * Run: mvn -B -q test -Dtest=StartExample [-Dlogin=+66811111111:1111]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		TestSupport.startMiddleware();
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			String username = login.substring(0, login.indexOf(':'));
			String password = login.substring(login.indexOf(':') + 1);
			DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
			db.updateConfig("USERNAME", username);
			db.updateConfig("PASSWORD", password);
			db.updateConfig("ONLINE", "Y");
			// the app is already created here: its config and account as its start fills them
			TestSupport.app().setConfig(db.getAllConfig());
			TestSupport.app().getUserAccount().setUsername(username);
			TestSupport.app().getUserAccount().setPassword(password);
		}
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Thread.sleep(3200);
		Intent next;
		while ((next = nextScreen()) != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			StringBuilder texts = new StringBuilder();
			collect(screen.getWindow().getDecorView(), texts);
			System.out.println("Screen: " + screen.getClass().getName() + texts);
		}
	}

	private static Intent nextScreen() throws Exception {
		TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
