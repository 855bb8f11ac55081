package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.portsip.R;
import com.readystatesoftware.viewbadger.BadgeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Steps shared by the call tests. */
final class CallSteps {
	private static final int[] DIGITS = { R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
			R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine };

	private CallSteps() {
	}

	/** Types the number on the keypad tab. */
	static View dial(String number) {
		View keypad = app().getKeypadFragment().getView();
		for (char c : number.toCharArray()) {
			keypad.findViewById(DIGITS[c - '0']).performClick();
		}
		return keypad;
	}

	/**
	 * Opens the next asked-for activity up to resumed without idling the main looper: the in-call
	 * timer posts itself again at 0 ms, so a full idle never ends while a call runs.
	 */
	static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("not started: " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
	}

	/** Runs at most n tasks that are due on the main looper. */
	static void run(int n) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < n && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** The recent badge's text on the tab screen, or null when it is hidden. */
	static String recentBadge(Activity main) {
		BadgeView badge = find(main.getWindow().getDecorView());
		return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
	}

	private static BadgeView find(View view) {
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView badge = find(((ViewGroup) view).getChildAt(i));
				if (badge != null) {
					return badge;
				}
			}
		}
		return null;
	}
}
