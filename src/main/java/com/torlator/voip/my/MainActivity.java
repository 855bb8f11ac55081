/*
 * Tab screen built on a FragmentTabHost with five tabs, keypad first. It registers itself with the
 * application and shows a badge on the recent tab from the application's recent count. It also
 * starts a notification request whose answer stores the list and sets the unread count for the
 * launcher badge. whenCallEnd and checkKeypad return the screen to the keypad.
 */
package com.torlator.voip.my;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Notification;
import com.torlator.voip.myservice.NotificationResponse;
import com.torlator.voip.myservice.NotificationTask;
import com.portsip.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The tab screen: keypad, recents, contacts, top-up and more.
 */
public class MainActivity extends FragmentActivity {
	private String TAG = "MainActivity";
	/**
	 * The same red is used for the badge background and for the text of the selected tab.
	 */
	private static final int badgeRed = Color.parseColor("#DE171A");

	MyApplication myApplication;

	Context context = null;

	private FragmentTabHost tabHost;
	private BadgeView badgeRecent;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;
		myApplication = (MyApplication) context.getApplicationContext();
		myApplication.setTabActivity(this);
		dbHelper = new DBHelper(context);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		addTab("keypad", R.string.tab_keypad, KeypadFragment.class);
		View recent = addTab("recent", R.string.tab_recent, RecentFragment.class);
		addTab("contact", R.string.tab_contact, ContactFragment.class);
		addTab("topup", R.string.tab_topup, TopupFragment.class);
		addTab("more", R.string.tab_more, MoreFragment.class);

		badgeRecent = new BadgeView(context, recent);
		badgeRecent.setBadgeBackgroundColor(badgeRed);
		// Concatenation turns the count into text, so a count of 0 becomes "0", which hides the
		// badge.
		setRecentBadge(myApplication.getBadgeRecentCount() + "");
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("recent")) {
					// Opening the recent tab clears its count and badge, so the launcher icon then
					// shows only the notification count.
					myApplication.setBadgeRecentCount(0);
					setRecentBadge("0");
					ShortcutBadger.applyCount(context, myApplication.getBadgeNotificationCount());
				}
			}
		});

		new NotificationTask(myApplication, dbHelper, new NotificationResponse() {
			@Override
			public void processFinish(List<Notification> notis) {
				myApplication.setNotis(notis);
				int count = 0;
				// Unread notifications are counted from the database rows, not from the list just
				// received. For example, rows marked Y, N and n give a count of 2, because the
				// match ignores case.
				for (Notification noti : dbHelper.getAllNoti()) {
					if (noti.getRead().equalsIgnoreCase("N")) {
						count++;
					}
				}
				Log.i(TAG, "Notification[" + notis.size() + "]unread[" + count + "]");
				myApplication.setBadgeNotificationCount(count);
			}
		}).execute();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * The indicator view is returned so the caller can attach a badge to it, as onCreate does for
	 * the recent tab.
	 */
	private View addTab(String tag, int label, Class<?> fragment) {
		TextView indicator = new TextView(context);
		indicator.setText(label);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, 24, 0, 24);
		// A state list uses its first matching entry, and the empty set matches every state, so
		// the selected state must come first or every tab would stay gray.
		indicator.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { badgeRed, Color.GRAY }));
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
		return indicator;
	}

	public void setRecentBadge(String count) {
		// Null, empty text and "0" hide the badge; any other text is shown as it is.
		if (count == null || count.length() == 0 || count.equals("0")) {
			badgeRecent.hide();
		} else {
			badgeRecent.setText(count);
			badgeRecent.show();
		}
	}

	public void whenCallEnd() {
		checkKeypad();
		if (myApplication.getRecentFragment() != null) {
			myApplication.getRecentFragment().refresh();
		}
	}

	public void checkKeypad() {
		// Index 0 is the keypad tab because onCreate adds it first.
		tabHost.setCurrentTab(0);
	}
}
