/*
 * Exercises the keypad tab and the call screens against the app's SIP engine. It covers dialing,
 * the in-call timer, hold, mute, speaker, Bluetooth and in-call tones, and the keypad's delete,
 * paste and redial. It also covers the cases where a call is refused: offline, a busy line, or an
 * engine without codecs. Calls are opened with CallSteps.open and moved on with CallSteps.run
 * rather than a full idle, since the running call timer keeps reposting itself. Recent-call rows
 * are checked in the local database, and the shadow system clock is advanced to move the timer.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static com.torlator.voip.my.CallSteps.dial;
import static com.torlator.voip.TestSupport.loginToMain;
import static com.torlator.voip.my.CallSteps.open;
import static com.torlator.voip.my.CallSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.PhoneBook;
import com.torlator.voip.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Dialing from the keypad tab, the call screens, and the dial rules. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * The status label reads "Calling..." until the call is answered, then shows the elapsed time.
	 */
	private static String status(CallingActivity calling) {
		return ((TextView) calling.findViewById(R.id.lblStatus)).getText().toString();
	}

	@Test
	public void dialSavesOutRowAndTimerRunsFromAnswerToHangUp() throws Exception {
		MainActivity main = loginToMain();
		View keypad = dial("0812345678");
		assertEquals("0812345678", ((TextView) keypad.findViewById(R.id.lblMobile)).getText().toString());
		keypad.findViewById(R.id.btnCall).performClick();
		// The OUT row is written at the click, before the call screen opens.
		assertEquals("OUT", new DBHelper(main).getRecentByMobile("0812345678").get(0).getType());

		CallingActivity calling = open(CallingActivity.class);
		assertEquals("0812345678", ((TextView) calling.findViewById(R.id.lblMobile)).getText().toString());
		assertEquals("Calling...", status(calling));
		run(10); // the engine reports the call ringing and answered
		// The timer starts from zero at the moment of answer.
		assertEquals("00:00:00", status(calling));
		// Sixty-five seconds of clock time become 00:01:05, which the next timer tasks write to
		// the label.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
		run(3);
		assertEquals("00:01:05", status(calling));

		calling.findViewById(R.id.btnHangup).performClick();
		assertTrue(calling.isFinishing());
		assertFalse(app().getLines()[0].getSessionState());
		assertNull(app().getCallingActivity());
		assertEquals("00:01:05", new DBHelper(main).getRecentByMobile("0812345678").get(0).getPeriod());
	}

	@Test
	public void inCallHoldMuteSpeakerBluetoothAndKeypadTones() throws Exception {
		loginToMain();
		dial("0812345678").findViewById(R.id.btnCall).performClick();
		CallingActivity calling = open(CallingActivity.class);
		run(10);

		// Each click on hold flips the current session's hold state.
		calling.findViewById(R.id.btnHold).performClick();
		assertTrue(app().getCurrentSession().getHoldState());
		calling.findViewById(R.id.btnHold).performClick();
		assertFalse(app().getCurrentSession().getHoldState());

		Button mute = (Button) calling.findViewById(R.id.btnMute);
		// Muting turns the button red and silences only the microphone side.
		mute.performClick();
		assertEquals(Color.RED, mute.getCurrentTextColor());
		boolean[] muted = app().getPortSIPSDK().getMuted(app().getCurrentSession().getSessionId());
		assertTrue(muted[1]); // the microphone
		assertFalse(muted[0]); // the other party is still heard
		calling.findViewById(R.id.btnSpeaker).performClick();
		assertTrue(app().getAm().isSpeakerphoneOn());
		calling.findViewById(R.id.btnBluetooth).performClick();
		assertTrue(app().getAm().isBluetoothScoOn());

		// With a call running, digits from the in-call keypad are shown and sent as tones. The
		// star and sharp keys go out as codes 10 and 11.
		calling.findViewById(R.id.btnKeypad).performClick();
		CallingKeypadActivity keys = open(CallingKeypadActivity.class);
		keys.findViewById(R.id.btnFive).performClick();
		keys.findViewById(R.id.btnStar).performClick();
		keys.findViewById(R.id.btnSharp).performClick();
		assertEquals("5*#", ((TextView) keys.findViewById(R.id.lblMobile)).getText().toString());
		View tabKeypad = app().getKeypadFragment().getView();
		// The tab keypad also sends tones while the call runs, so the engine's record grows to
		// five codes, each followed by a comma.
		tabKeypad.findViewById(R.id.btnStar).performClick();
		tabKeypad.findViewById(R.id.btnSharp).performClick();
		assertEquals("5,10,11,10,11,", app().getPortSIPSDK().getDtmfSent());
		calling.findViewById(R.id.btnHangup).performClick();
	}

	@Test
	@Config(application = PhoneBook.WithAnna.class) // the phone book holds Anna before the app starts
	public void keypadShowsNameDeletesPastesAndRefillsLastRecent() throws Exception {
		MainActivity main = loginToMain();
		View keypad = dial("0811112222");
		TextView number = keypad.findViewById(R.id.lblMobile);
		TextView name = keypad.findViewById(R.id.lblContactName);
		// The typed number matches a phone book entry, so the contact's name appears under it.
		assertEquals("Anna", name.getText().toString());

		View delete = keypad.findViewById(R.id.btnDelete);
		// A short press removes one digit and clears the name, since the shortened number matches
		// no one.
		touch(delete, MotionEvent.ACTION_DOWN);
		touch(delete, MotionEvent.ACTION_UP);
		assertEquals("081111222", number.getText().toString());
		assertEquals("", name.getText().toString());
		touch(delete, MotionEvent.ACTION_DOWN); // held for a second: the whole number goes
		// Idling a full second lets the long-press task run and clear the whole number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", number.getText().toString());

		// With the number empty, the call button refills the last recent number and its name
		// instead of dialing.
		new DBHelper(main).insertRecent("Bob", "0822223333", "01/02/2024 10:00:00", "OUT", "00:01:00");
		keypad.findViewById(R.id.btnCall).performClick();
		assertEquals("0822223333", number.getText().toString());
		assertEquals("Bob", name.getText().toString());

		// A long press on the number opens a paste dialog; confirming it copies the clipboard's
		// digits into the number.
		main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("n", "021234567"));
		touch(number, MotionEvent.ACTION_DOWN); // a short tap opens no dialog
		touch(number, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		touch(number, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The paste is posted to the looper, so idling applies it before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("021234567", number.getText().toString());

		main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newIntent("n", new Intent()));
		touch(number, MotionEvent.ACTION_DOWN); // an item with no text is refused, not pasted
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The refusal leaves the earlier pasted number in place.
		assertEquals("Numberic only", ShadowToast.getTextOfLatestToast());
		assertEquals("021234567", number.getText().toString());
	}

	/**
	 * Sends one touch event with zero times and coordinates straight to the view.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void dialWhileOfflineGetsMessageAndNoCall() throws Exception {
		// The user is never registered, so the app stays offline when the tab screen is built.
		app().getUserAccount().setUsername("+66811111111");
		Robolectric.buildActivity(MainActivity.class).setup();
		dial("0812345678").findViewById(R.id.btnCall).performClick();
		assertEquals("Internet Connection Failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(app().getLines()[0].getSessionState());
	}

	@Test
	public void secondDialOnBusyLineGetsMessage() throws Exception {
		loginToMain();
		dial("0812345678").findViewById(R.id.btnCall).performClick();
		long first = app().getLines()[0].getSessionId();
		// The first call's start request is cleared so that a missing start for the second dial
		// can be checked.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		dial("0823456789").findViewById(R.id.btnCall).performClick();
		assertEquals("Current line is busy now, please switch a line.", ShadowToast.getTextOfLatestToast());
		assertEquals(first, app().getLines()[0].getSessionId());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void engineWithoutCodecGetsNoCallAndNoMessage() throws Exception {
		loginToMain();
		app().getPortSIPSDK().unInitialize(); // the engine loses its audio codecs
		View keypad = dial("0812345678");
		keypad.findViewById(R.id.btnCall).performClick();
		// The refusal is silent: no toast, no call screen, and the typed number is cleared.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(app().getLines()[0].getSessionState());
		assertEquals("", ((TextView) keypad.findViewById(R.id.lblMobile)).getText().toString());
	}

	@Test
	public void videoCallSwitchesCameraSpeakerAndHangsUp() throws Exception {
		loginToMain();
		// The video button opens the video screen with video on and the speaker on.
		dial("0812345678").findViewById(R.id.btnVdo).performClick();
		VdoActivity vdo = TestSupport.startNext(VdoActivity.class);
		assertTrue(app().getCurrentSession().getVideoState());
		assertTrue(app().getAm().isSpeakerphoneOn());

		// The camera choice is static, so the click is compared with its value just before rather
		// than with a fixed side.
		boolean front = VdoActivity.useFrontCamera;
		vdo.findViewById(R.id.ibcamera).performClick();
		assertEquals(!front, VdoActivity.useFrontCamera);

		// The first click turns the button red and the second turns the speakerphone off.
		Button speaker = (Button) vdo.findViewById(R.id.btnSpeaker);
		speaker.performClick();
		assertEquals(Color.RED, speaker.getCurrentTextColor());
		speaker.performClick();
		assertFalse(app().getAm().isSpeakerphoneOn());

		vdo.findViewById(R.id.btnHangup).performClick();
		assertTrue(vdo.isFinishing());
		assertFalse(app().getLines()[0].getSessionState());
	}
}
