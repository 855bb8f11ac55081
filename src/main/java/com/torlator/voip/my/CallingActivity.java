/*
 * Runs the in-call screen for the session that MyApplication marks as current, turning button taps
 * into PortSipSdk calls on that session and into AudioManager routing changes. onCreate registers
 * the activity with MyApplication, resets audio through refresh, shows the dialled number or a
 * matching contact name, and then either starts the elapsed-time display or shows "Calling...".
 * The call timer's start time is stored in MyApplication, so a recreated screen continues the same
 * count. hangup ends the current session and records the shown duration in the database, and it
 * closes the screen only once no line is still active.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Call;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

public class CallingActivity extends Activity implements View.OnClickListener, SensorEventListener {

	private String TAG = "CallingActivity";

	private TextView lblMobile;
	private TextView lblStatus;

	private Button btnHangup;
	private Button btnSpeaker;
	private Button btnMute;
	private Button btnHold;
	private Button btnBluetooth;
	private Button btnKeypad;
	private Button btnVdoCall;
	private Button btnAddCall;

	private Button btnConference;

	private Context context;

	/**
	 * Session array fetched from MyApplication; hangup re-reads it before making index 0 the
	 * current line.
	 */
	private Line[] lines = null;

	/**
	 * UI toggle flags: each button handler picks its branch from the old value and then flips the
	 * flag. isSpeaker also decides which audio stream the volume keys adjust.
	 */
	private boolean isSpeaker = false;
	private boolean isMute = false;
	private boolean isHold = false;
	private boolean isBluetooth = false;
	/**
	 * Read and written only through isConference/setConference; conference() records its mode on
	 * MyApplication instead.
	 */
	private boolean isConference = false;

	/**
	 * Timer state: starttime is an uptimeMillis reading, timeInMilliseconds is the time since it,
	 * timeSwapBuff is the total banked by earlier stopWatch stops, and updatedtime is their sum.
	 */
	long starttime = 0;
	long timeInMilliseconds = 0;
	long timeSwapBuff = 0;
	long updatedtime = 0;

	/**
	 * Split of updatedtime that updateTimer fills for the status label.
	 */
	int secs = 0;
	int mins = 0;
	int hour = 0;
	int milliseconds = 0;

	/**
	 * Created with the activity on the main thread, so updateTimer runs there and may update
	 * lblStatus.
	 */
	Handler handler = new Handler();

	/** JavaSDK **/
	private MyApplication myApplication;

	private PortSipSdk mSipSdk;

	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calling);

		context = this;
		myApplication = (MyApplication) context.getApplicationContext();
		mSipSdk = myApplication.getPortSIPSDK();
		// Registered so MyApplication can reach this screen; hangup clears it again.
		myApplication.setCallingActivity(this);
		lines = myApplication.getLines();

		dbHelper = new DBHelper(context);

		// Shows the call screen over the keyguard and switches the display on.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								+ WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								+ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								+ WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								+ WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								+ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								+ WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		myApplication.enableProximitySensor();

		lblMobile = (TextView) findViewById(R.id.lblMobile);
		lblStatus = (TextView) findViewById(R.id.lblStatus);

		btnHangup = (Button) findViewById(R.id.btnHangup);
		btnSpeaker = (Button) findViewById(R.id.btnSpeaker);
		btnMute = (Button) findViewById(R.id.btnMute);
		btnHold = (Button) findViewById(R.id.btnHold);
		btnKeypad = (Button) findViewById(R.id.btnKeypad);
		btnAddCall = (Button) findViewById(R.id.btnAddCall);
		btnBluetooth = (Button) findViewById(R.id.btnBluetooth);
		btnConference = (Button) findViewById(R.id.btnConference);

		btnHangup.setOnClickListener(this);
		btnSpeaker.setOnClickListener(this);
		btnMute.setOnClickListener(this);
		btnHold.setOnClickListener(this);
		btnKeypad.setOnClickListener(this);
		btnAddCall.setOnClickListener(this);
		btnBluetooth.setOnClickListener(this);

		btnConference.setOnClickListener(this);

		btnBluetooth.setVisibility(View.INVISIBLE);
		
		// Runs before the extras are read, so each opening starts with the loudspeaker off, the
		// session unmuted and the session taken off hold.
		refresh();

		Bundle bundle = getIntent().getExtras();
		String mobile = bundle.getString("mobile");
		lblMobile.setText(mobile);
		myApplication.setCurrentCallNumber(mobile);

		// Show the contact name instead of the number when it is known
		for (Contact contact : myApplication.getContactsBook()) {
			for (String phone : contact.getPhone()) {
				if (phone.equalsIgnoreCase(mobile)) {
					mobile = contact.getContactName();
					lblMobile.setText(mobile);
					break;
				}
			}
		}

		String watch = "";
		try {
			watch = bundle.getString("watch");
		} catch (Exception ex) {
			// who cares
		}

		// Only the value "1" starts the timer; a missing extra (null) or any other value shows the
		// calling text until the timer is started by a later call.
		if (watch != null) {
			Log.i(TAG, "watch != null");
			if (watch.equalsIgnoreCase("1")) {
				stopWatch(1);
			} else {
				lblStatus.setText("Calling...");
			}
		} else {
			Log.i(TAG, "watch == null");
			lblStatus.setText("Calling...");
		}

	}

	/**
	 * Resets audio for the current line: the loudspeaker is turned off and all mute flags are
	 * cleared. Setting isHold to true first makes hold() take its release branch, so the button
	 * returns to normal and an active held session is unheld.
	 */
	public void refresh()
	{
		Log.i(TAG, "Call refresh");
		mSipSdk.setLoudspeakerStatus(false);
		mSipSdk.muteSession(myApplication.get_CurrentlyLine().getSessionId(), false, false, false, false);
		isHold = true;
		hold();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bIsConsumed = false;
		Log.i(TAG, "Call onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.i(TAG, "Test KEYCODE_VOLUME_UP");
			if (isSpeaker) {
				myApplication.getAm().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			} else {
				myApplication.getAm().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}
			bIsConsumed = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.i(TAG, "Test KEYCODE_VOLUME_DOWN");
			if (isSpeaker) {
				myApplication.getAm().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			} else {
				myApplication.getAm().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			}
			bIsConsumed = true;
			break;
		// Returns false without passing the key to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			// Back key is ignored during a call
			break;
		default:
			bIsConsumed = super.onKeyDown(keyCode, event);
			break;
		}

		return bIsConsumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddCall:
			addCall();
			break;
		case R.id.btnSpeaker:
			speaker();
			break;
		case R.id.btnMute:
			mute();
			break;
		case R.id.btnHold:
			hold();
			break;
		case R.id.btnHangup:
			hangup();
			break;
		case R.id.btnKeypad:
			keypad();
			break;
		case R.id.btnBluetooth:
			bluetooth();
			break;
		case R.id.btnConference:
			conference();
			break;
		default:
			break;
		}

	}

	/**
	 * Creates the conference, and only if the SDK returns 0 walks all MAX_LINES slots. Each active
	 * session is unheld if it was held, has its video sending restored to the line's stored video
	 * state, and is joined. The held flag is cleared on every joined line. An exception is logged
	 * and leaves the mode as it was.
	 */
	private void conference() {
		Log.i(TAG, "Call conference");
		try {
			// CreateConference
			int rt = mSipSdk.createConference(myApplication.getRemoteSurfaceView(), 352, 288, true);
			if (rt == 0) {
				Line[] sessions = myApplication.getLines();
				for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
					if (sessions[i].getSessionState()) {
						if (sessions[i].getHoldState()) {
							mSipSdk.unHold(sessions[i].getSessionId());
							mSipSdk.sendVideo(sessions[i].getSessionId(), sessions[i].getVideoState());
						}
						mSipSdk.joinToConference(sessions[i].getSessionId());
						sessions[i].setHoldState(false);
					}
				}
				// Conference Mode = true

				myApplication.setConferenceMode(true);
				btnConference.setBackgroundResource(R.drawable.conference_active);
			} else {
				showTips("Failed to create conference");
				myApplication.setConferenceMode(false);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * Toggles SCO routing: turning it on switches the audio mode to MODE_IN_CALL and starts SCO,
	 * and turning it off returns to MODE_IN_COMMUNICATION and stops SCO. The button is made
	 * invisible in onCreate, so taps can't reach it until it is shown again.
	 */
	public void bluetooth() {
		Log.i(TAG, "Call bluetooth");
		try {
            if (!isBluetooth) {
                isBluetooth = true;
                btnBluetooth.setTextColor(Color.RED);
                btnBluetooth.setBackgroundResource(R.drawable.bluetooth_active);
                myApplication.getAm().setMode(AudioManager.MODE_IN_CALL);
                myApplication.getAm().startBluetoothSco();
                myApplication.getAm().setBluetoothScoOn(true);
            } else {
                isBluetooth = false;
                btnBluetooth.setTextColor(Color.WHITE);
                btnBluetooth.setBackgroundResource(R.drawable.bluetooth);

                myApplication.getAm().setMode(AudioManager.MODE_IN_COMMUNICATION);
                myApplication.getAm().stopBluetoothSco();
                myApplication.getAm().setBluetoothScoOn(false);
            }
		} catch (Exception ex) {
            Log.e("Calling", ex.toString());
		}
    }
    
    // WATCH
	public void stopWatch(int status) {
		// Status 1 starts the display; any other value stops it and banks the last measured span
		// into timeSwapBuff. A stored start of 0 in MyApplication means no call timer is running
		// yet, so the current uptime is saved there. Otherwise the saved start is reused, which
		// keeps the count going when the screen is reopened during the same call.
		if (status == 1) {
			if (myApplication.getCurrentCallWatch() == 0) {
				starttime = SystemClock.uptimeMillis();
				myApplication.setCurrentCallWatch(SystemClock.uptimeMillis());
				Log.i(TAG, "Get time from SystemClock.uptimeMillis()[" + myApplication.getCurrentCallWatch() + "]");
			} else {
				Log.i(TAG, "Get time from getCurrentCallWatch");
				starttime = myApplication.getCurrentCallWatch();
			}
			Log.i(TAG, "Start time [" + starttime + "]");
			handler.postDelayed(updateTimer, 0);
		} else {
			timeSwapBuff += timeInMilliseconds;
			handler.removeCallbacks(updateTimer);
		}
	}

	/**
	 * Restarts the display from an uptimeMillis start given by the caller; the start is not stored
	 * in MyApplication.
	 */
	public void updateWatch(long time) {
		Log.i(TAG, "updateWatch[" + time + "]");
		starttime = time;
		handler.postDelayed(updateTimer, 0);
	}

	/**
	 * Recomputes the elapsed time from the uptime clock on each run instead of counting ticks.
	 * Example: updatedtime 3725000 ms gives secs 3725, mins 62 and hour 1, then mins 2 and secs 5,
	 * shown as 01:02:05. Hours are not wrapped.
	 */
	public Runnable updateTimer = new Runnable() {
		public void run() {
			timeInMilliseconds = SystemClock.uptimeMillis() - starttime;

			updatedtime = timeSwapBuff + timeInMilliseconds;

			secs = (int) (updatedtime / 1000);
			mins = secs / 60;
			hour = mins / 60;
			mins = mins % 60;

			secs = secs % 60;
			milliseconds = (int) (updatedtime % 1000);

			String time = String.format("%02d", hour) + ":" + String.format("%02d", mins) + ":"
					+ String.format("%02d", secs);

			lblStatus.setText(time);

			// Reposts itself with no delay, so it keeps running until stopWatch with a status
			// other than 1 removes it.
			handler.postDelayed(this, 0);
		}
	};

	// HANGUP
	public void hangup() {
		// The timer is stopped and its stored start cleared before the duration is read. This
		// means the label holds the final time, or the calling text if the timer never started,
		// when it is written to the recent entry. The finally block writes it even if an earlier
		// step throws.
		Log.i(TAG, "hangup");
		try {
			myApplication.disableProximitySensor();

			stopWatch(0);
			// Zero marks that no call timer is running, so the next stopWatch(1) takes a fresh
			// start.
			myApplication.setCurrentCallWatch(0);

			// When you end a call, remember to set the var currentCallActivity
			// to null.
			if (myApplication.getCallingActivity() != null) {
				myApplication.setCallingActivity(null);
			}

			// If you hang up a call, remember to call the method
			// tabActivity.whenCallEnd().
			if (myApplication.getTabActivity() != null) {
				myApplication.getTabActivity().whenCallEnd();
			}

			if (myApplication.getLastCall() != null) {
				Call call = myApplication.getLastCall();
				if (call.getPhoneNumber() != null) {
					if (getLblMobile() != null) {
						getLblMobile().setText(call.getPhoneNumber());
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		} finally {
			Log.i(TAG,
					"dbHelper.updateRecentPeriod id[" + myApplication.getRecentID() + "]["
							+ lblStatus.getText().toString() + "]");
			dbHelper.updateRecentPeriod(myApplication.getRecentID(), lblStatus.getText().toString());

			if (myApplication.getRecentFragment() != null) {
				myApplication.getRecentFragment().refresh();
			}
		}

		// Read before the lines are unheld below; this is the session that gets hung up.
		Session currentLine = myApplication.getCurrentSession();

		myApplication.stopRingtone();
		myApplication.stopRingback();
		myApplication.stopHold();

		Line[] sessions = myApplication.getLines();
		// Every active line is taken off hold before the current one is hung up.
		for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
			if (sessions[i].getSessionState()) {
				mSipSdk.unHold(sessions[i].getSessionId());
				sessions[i].setHoldState(false);
			}
		}

		if (currentLine != null) {
			mSipSdk.hangUp(currentLine.getSessionId());
			currentLine.reset();

			lines = myApplication.getLines();
			myApplication.setCurrentLine(lines[0]);

			currentLine = myApplication.findSessionByIndex(0);
			if (currentLine.getSessionState()) {
				if (currentLine.getHoldState()) {
					mSipSdk.unHold(currentLine.getSessionId());
					currentLine.setHoldState(false);
					showTips("UnHold - call established");
				}
			}

			myApplication.updateSessionVideo();

			// Counts active slots across MAX_LINES; the screen closes only at 0 and otherwise
			// stays open for the remaining call.
			int qty = 0;
			Line[] sessions2 = myApplication.getLines();
			for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
				if (sessions2[i].getSessionState()) {
					qty++;
				}
			}

			Log.i(TAG, "AAAA[" + qty + "]");
			// If all sessions are reset, the call is over
			if (qty == 0) {
				stopWatch(0);
				finish();
			}
		}
		// Runs on every hangup, even when currentLine is null or the activity stays open.
		mSipSdk.setLoudspeakerStatus(true);
		myApplication.getAm().setSpeakerphoneOn(true);
	}

	void showTips(final String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keeps the SDK loudspeaker flag and the AudioManager speakerphone setting in step with the
	 * button.
	 */
	private void speaker() {
		if (!isSpeaker) {
			isSpeaker = true;
			btnSpeaker.setTextColor(Color.RED);
			btnSpeaker.setBackgroundResource(R.drawable.speaker_active);
			mSipSdk.setLoudspeakerStatus(true);
			myApplication.getAm().setSpeakerphoneOn(true);
		} else {
			isSpeaker = false;
			btnSpeaker.setTextColor(Color.WHITE);
			btnSpeaker.setBackgroundResource(R.drawable.speaker);
			mSipSdk.setLoudspeakerStatus(false);
			myApplication.getAm().setSpeakerphoneOn(false);
		}
	}

	/**
	 * Switches the current session between two muteSession flag sets; isMute records which set was
	 * applied last.
	 */
	private void mute() {
		Session currentLine = myApplication.getCurrentSession();
		if (!isMute) {
			isMute = true;
			btnMute.setTextColor(Color.RED);
			btnMute.setBackgroundResource(R.drawable.mute_active);
			mSipSdk.muteSession(currentLine.getSessionId(), false, true, true, true);
		} else {
			isMute = false;
			btnMute.setTextColor(Color.WHITE);
			btnMute.setBackgroundResource(R.drawable.mute);
			mSipSdk.muteSession(currentLine.getSessionId(), false, false, false, false);
		}
	}

	/**
	 * Flips isHold and the button look at once, but calls the SDK only when the current session is
	 * active and its held flag differs from the target. A failed hold leaves the held flag unset;
	 * on release the flag is cleared whatever unHold returns.
	 */
	private void hold() {
		if (!isHold) {
			isHold = true;
			btnHold.setTextColor(Color.RED);
			btnHold.setBackgroundResource(R.drawable.hold_active);

			Session currentLine = myApplication.getCurrentSession();

			if (currentLine.getSessionState()) {
				if (!currentLine.getHoldState()) {
					int rt = mSipSdk.hold(currentLine.getSessionId());
					if (rt != 0) {
						Log.i(TAG, "hold operation failed.");
					} else {
						currentLine.setHoldState(true);
					}
				}
			}
		} else {
			isHold = false;
			btnHold.setTextColor(Color.WHITE);
			btnHold.setBackgroundResource(R.drawable.hold);

			Session currentLine = myApplication.getCurrentSession();

			if (currentLine.getSessionState()) {
				if (currentLine.getHoldState()) {
					int rt = mSipSdk.unHold(currentLine.getSessionId());
					if (rt != 0) {
						currentLine.setHoldState(false);
					} else {
						currentLine.setHoldState(false);
					}
				}
			}
		}
	}

	private void keypad() {
		// Opens the in-call keypad on top; this activity stays registered with MyApplication.
		Intent intent = new Intent(context, CallingKeypadActivity.class);
		startActivity(intent);
	}

	private void addCall() {
		Intent intent = new Intent(context, AddCallActivity.class);
		startActivity(intent);
	}

	private void vdoCall() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "Call onPause");

	}

	/**
	 * Does nothing; the proximity sensor is switched on and off through MyApplication in onCreate
	 * and hangup.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Empty

	}

	public boolean isConference() {
		return isConference;
	}

	public void setConference(boolean isConference) {
		this.isConference = isConference;
	}

	/**
	 * Accessors let other classes reach this screen's views and the conference flag.
	 */
	public Button getBtnConference() {
		return btnConference;
	}

	public void setBtnConference(Button btnConference) {
		this.btnConference = btnConference;
	}

	public Button getBtnAddCall() {
		return btnAddCall;
	}

	public void setBtnAddCall(Button btnAddCall) {
		this.btnAddCall = btnAddCall;
	}

	public TextView getLblMobile() {
		return lblMobile;
	}

	public void setLblMobile(TextView lblMobile) {
		this.lblMobile = lblMobile;
	}

	public TextView getLblStatus() {
		return lblStatus;
	}

	public void setLblStatus(TextView lblStatus) {
		this.lblStatus = lblStatus;
	}
}
