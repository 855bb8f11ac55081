/*
 * Shows an incoming call over the lock screen and lets the user accept or reject it. The caller is
 * shown by contact name when one of a contact's phone numbers matches the "mobile" extra,
 * otherwise by the number itself. Accept answers the application's current line, puts every other
 * active line on hold, and logs an "IN" recent entry. It then opens the video or the voice call
 * screen. Reject logs a "MISS" entry, raises the recent and launcher badges, declines or hangs up
 * the current session, and closes only when no line is still active.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Call;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class WaitingActivity extends Activity implements View.OnClickListener {
	PortSipSdk mSipSdk;
	private Context context;
	private TextView lblMobile;
	private Button btnAccept, btnReject;
	private String mobile;
	private MyApplication myApplication;
	private String TAG = "WaitingActivity";
	private DBHelper dbHelper;
	protected BluetoothHeadset mBluetoothHeadset;
	protected AudioManager mAudioManager;
	protected BluetoothDevice mConnectedHeadset;
	protected BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waiting);

		// These flags wake the screen and show this window above the keyguard, so an incoming call
		// is visible on a locked device.
		int windowFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(windowFlags, windowFlags);

		context = this;
		myApplication = (MyApplication) context.getApplicationContext();
		mSipSdk = myApplication.getPortSIPSDK();
		myApplication.setWaitingActivity(this);
		dbHelper = new DBHelper(context);
		lblMobile = (TextView) findViewById(R.id.lblMobile);
		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnReject = (Button) findViewById(R.id.btnReject);

		btnAccept.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		
		
		Bundle extras = getIntent().getExtras();
		mobile = extras.getString("mobile");
		
		
		String mobiles = mobile;
		List<Contact> _contactsbook = myApplication.getContactsBook();
		// The inner break leaves only the phone loop, so the scan goes on through later contacts
		// and the last matching contact's name is used.
		for (Contact contact : _contactsbook) {
			for (String _mobile : contact.getPhone()) {
				if (_mobile.equalsIgnoreCase(mobile)) {
					mobiles = contact.getContactName();
					break;
				}
			}
		}
		
		lblMobile.setText(mobiles);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i("WaitingActivity", "Call onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is not forwarded to super, so it cannot dismiss the incoming-call screen.
			return false;
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Log.i("CallingActivity", "Test KEYCODE_VOLUME_UP");
				// Either volume key sets the music stream to 0 and consumes the event, rather than
				// stepping the volume.
				myApplication.getAm().setStreamVolume(AudioManager.STREAM_MUSIC,
						0, 0);
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

				Log.i("CallingActivity", "Test KEYCODE_VOLUME_DOWN");
				myApplication.getAm().setStreamVolume(AudioManager.STREAM_MUSIC,
						0, 0);
				return true;

			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReject:
			reject();
			break;
		case R.id.btnAccept:
			accept();
			break;
		default:
			break;
		}
	}

	private void accept() {
		// The line is answered before the hold loop, so the loop can compare every line's session
		// id with the line just answered.
		myApplication.answerSessionCall(myApplication.get_CurrentlyLine(), true);
		Line currentLine = myApplication.get_CurrentlyLine();
		Line[] mLines = myApplication.getLines();
		// Only lines in an active session whose id differs from the answered line are held; each
		// held line is flagged so its hold state matches the SDK.
		for (int i = 0; i < MyApplication.MAX_LINES; i++) {

			Line mLine = mLines[i];
			if (mLine.getSessionState()) {
				if (currentLine.getSessionId() != mLine.getSessionId()) {
					mSipSdk.hold(mLine.getSessionId());
					mLine.setHoldState(true);
				}
			}
		}
		// finish only schedules teardown, so the logging and the launch of the next screen below
		// still run.
		finish();

		// An empty number skips the recent log, and the recent id stored in the application is
		// then left unchanged.
		if (!mobile.equalsIgnoreCase("")) {
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
					Locale.US);
			String formattedDate = df.format(new Date());
			
			String mobiles = mobile;
			List<Contact> _contactsbook = myApplication.getContactsBook();
			for (Contact contact : _contactsbook) {
				for (String _mobile : contact.getPhone()) {
					if (_mobile.equalsIgnoreCase(mobile)) {
						mobiles = contact.getContactName();
						break;
					}
				}
			}
			
			// The id of the new row is kept in the application, so the call screen can refer to
			// this recent entry later.
			int countId = dbHelper.insertRecent(mobiles, mobile, formattedDate,
					"IN", "");

			myApplication.setRecentID(countId);
		}

		if (myApplication.isVdo()) {

			Intent intent = new Intent(context, VdoActivity.class);
			final Bundle b = new Bundle();
			// The next screen receives the displayed label, which is the contact name when one
			// matched, not always the raw number.
			b.putString("mobile", lblMobile.getText().toString());
			intent.putExtras(b);

			startActivity(intent);
		} else {

			// Records the caller label with the uptime at answer, so the voice call screen can
			// work out elapsed time from a clock that ignores wall-clock changes.
			myApplication.getTempMobiles().add(
					new Call(lblMobile.getText().toString(), SystemClock
							.uptimeMillis()));

			Intent intent = new Intent(context, CallingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final Bundle b = new Bundle();
			b.putString("mobile", lblMobile.getText().toString());
			b.putString("watch", 1 + "");
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
	}

	public void reject() {
		try {
			Log.i(TAG, "Call reject");
			// The missed entry is written and the badges are raised before the SDK is touched, so
			// they are recorded even if the call handling below throws.
			if (!mobile.equalsIgnoreCase("")) {

				SimpleDateFormat df = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm:ss", Locale.US);
				String formattedDate = df.format(new Date());
				
				String mobiles = mobile;
				List<Contact> _contactsbook = myApplication.getContactsBook();
				for (Contact contact : _contactsbook) {

					for (String _mobile : contact.getPhone()) {
						if (_mobile.equalsIgnoreCase(mobile)) {
							mobiles = contact.getContactName();
							break;
						}
					}
				}
				dbHelper.insertRecent(mobiles, mobile, formattedDate, "MISS", "");

				// The rejected call is kept as "MISS", the recent-call badge is raised, and the
				// launcher badge shows recent plus notification counts.
				myApplication.setBadgeRecentCount(myApplication
						.getBadgeRecentCount() + 1);
				myApplication.getTabActivity().setRecentBadge(
						myApplication.getBadgeRecentCount() + "");

				ShortcutBadger.applyCount(
						context,
						myApplication.getBadgeRecentCount()
								+ myApplication.getBadgeNotificationCount());

			}
			// The ringtone is stopped before the session checks, so it also stops on the paths
			// that return early.
			myApplication.stopRingtone();
			Session currentLine = myApplication.getCurrentSession();
			if (currentLine != null) {
				// A ringing call is declined with SIP 486 and the screen closes at once; other
				// sessions are hung up and the screen waits for the line count below.
				if (currentLine.getRecvCallState()) {
					mSipSdk.rejectCall(currentLine.getSessionId(), 486);
					currentLine.reset();
					finish();
					return;
				}

				if (currentLine.getSessionState()) {
					mSipSdk.hangUp(currentLine.getSessionId());
					currentLine.reset();
				}
				myApplication.updateSessionVideo();
			}

			// Counts the lines still in a session, for example one call held while this one rang;
			// the screen closes only when the count is 0.
			int phoneIsBusy = 0;
			Line[] mLines = myApplication.getLines();
			for (int i = 0; i < MyApplication.MAX_LINES; i++) {

				Line mLine = mLines[i];
				if (mLine.getSessionState()) {
					phoneIsBusy++;
				}
			}

			if (phoneIsBusy == 0) {
				finish();
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}
}
