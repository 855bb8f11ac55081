package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static com.torlator.voip.TestSupport.loginToMain;
import static com.torlator.voip.my.CallSteps.open;
import static com.torlator.voip.my.CallSteps.recentBadge;
import static com.torlator.voip.my.CallSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An incoming call from the engine, accepted, rejected or closed unanswered. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	private static final String CALLER = "0899999999";

	/** The remote peer calls; the app marks a line and opens the waiting screen. */
	private static WaitingActivity ring() throws Exception {
		// The engine's report reaches the app off the calling thread, so the test polls until a
		// start request shows up.
		app().getPortSIPSDK().receiveCall(CALLER, false);
		TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Peeking leaves the request queued, so startNext can still take it and build the screen.
		Intent waiting = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(CALLER, waiting.getStringExtra("mobile"));
		assertTrue(app().getLines()[0].getRecvCallState());
		return TestSupport.startNext(WaitingActivity.class);
	}

	@Test
	public void acceptSavesInRowAndOpensCallScreenWithTimer() throws Exception {
		MainActivity main = loginToMain();
		WaitingActivity waiting = ring();
		assertEquals(CALLER, ((TextView) waiting.findViewById(R.id.lblMobile)).getText().toString());

		// Accepting closes the waiting screen, opens the session, saves an IN row and opens the
		// call screen with its timer at zero.
		waiting.findViewById(R.id.btnAccept).performClick();
		assertTrue(waiting.isFinishing());
		assertTrue(app().getLines()[0].getSessionState());
		assertEquals("IN", new DBHelper(main).getRecentByMobile(CALLER).get(0).getType());
		CallingActivity calling = open(CallingActivity.class);
		run(3);
		assertEquals("00:00:00", ((TextView) calling.findViewById(R.id.lblStatus)).getText().toString());
		calling.findViewById(R.id.btnHangup).performClick();
	}

	@Test
	public void rejectFreesLineAndRaisesRecentBadgeUntilRecentTabOpens() throws Exception {
		MainActivity main = loginToMain();
		WaitingActivity waiting = ring();
		waiting.findViewById(R.id.btnReject).performClick();
		assertTrue(waiting.isFinishing());
		assertFalse(app().getLines()[0].getRecvCallState());
		assertEquals("MISS", new DBHelper(main).getRecentByMobile(CALLER).get(0).getType());
		assertEquals("1", recentBadge(main));
		TestSupport.openTab(main, 1); // opening the Recent tab clears the badge
		// Going back to the keypad tab shows the badge stays cleared after the Recent tab was
		// seen.
		TestSupport.openTab(main, 0);
		assertNull(recentBadge(main));
	}

	@Test
	public void callClosedUnansweredBecomesMissWithBadge() throws Exception {
		MainActivity main = loginToMain();
		WaitingActivity waiting = ring();
		// The caller hangs up before an answer; settling delivers that event, and the waiting
		// screen closes itself and records a MISS.
		app().getPortSIPSDK().remoteHangUp(app().getLines()[0].getSessionId());
		TestSupport.settle();
		assertTrue(waiting.isFinishing());
		assertFalse(app().getLines()[0].getRecvCallState());
		assertEquals("MISS", new DBHelper(main).getRecentByMobile(CALLER).get(0).getType());
		assertEquals("1", recentBadge(main));
	}
}
