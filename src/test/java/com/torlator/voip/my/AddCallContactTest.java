/*
 * Places a call, then goes through the add-call path to find a contact by search and dials that
 * contact's second number. It then merges the two calls into a conference. The phone book is
 * filled before login so the contact list reads it, and the pickers are opened with CallSteps.open
 * because the running call keeps the looper busy.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static com.torlator.voip.my.CallSteps.dial;
import static com.torlator.voip.TestSupport.loginToMain;
import static com.torlator.voip.my.CallSteps.open;
import static com.torlator.voip.my.CallSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A second call placed from the phone book while a call runs, then the conference. */
@RunWith(RobolectricTestRunner.class)
public class AddCallContactTest {
	@Test
	public void voiceButtonOfSearchedContactCallsOnLineTwoThenConference() throws Exception {
		// Contact id 1 gets two numbers and id 2 gets one, so the list shows two people while the
		// detail for the first shows two numbers.
		PhoneBook.setUp();
		PhoneBook.add(1, "Anna Lee", "0811112222");
		PhoneBook.add(1, "Anna Lee", "0822223333");
		PhoneBook.add(2, "Bob Chan", "0833334444");
		loginToMain();
		dial("0812345678").findViewById(R.id.btnCall).performClick();
		CallingActivity calling = open(CallingActivity.class);
		// This gives the engine time to report the first call answered without a full idle, which
		// would never end.
		run(10);

		calling.findViewById(R.id.btnAddCall).performClick();
		AddCallActivity addCall = open(AddCallActivity.class);
		assertTrue(app().getLines()[0].getHoldState());
		addCall.findViewById(R.id.btnContact).performClick();
		AddCallContactActivity contacts = open(AddCallContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.listContact);
		assertEquals(2, list.getAdapter().getCount());
		((EditText) contacts.findViewById(R.id.txtSearch)).setText("ann");
		assertEquals(1, list.getAdapter().getCount());
		// The click passes no view, so the list's handler works from the position alone.
		list.performItemClick(null, 0, 0);

		AddCallContactDetailActivity detail = open(AddCallContactDetailActivity.class);
		assertEquals("Anna Lee", detail.getTitle().toString());
		// Row 1 is the contact's second number.
		View row = detail.getListAdapter().getView(1, null, detail.getListView());
		assertEquals("0822223333", ((TextView) row.findViewById(R.id.txtContact)).getText().toString());
		row.findViewById(R.id.btnVoice).performClick();

		assertTrue(app().getLines()[1].getSessionState());
		assertEquals(app().getLines()[1], app().get_CurrentlyLine());
		assertEquals("0812345678 & 0822223333",
				((TextView) calling.findViewById(R.id.lblMobile)).getText().toString());
		assertEquals(View.VISIBLE, calling.findViewById(R.id.btnConference).getVisibility());
		assertTrue(detail.isFinishing() && contacts.isFinishing() && addCall.isFinishing());

		calling.findViewById(R.id.btnConference).performClick();
		assertTrue(app().isConference());
		assertFalse(app().getLines()[0].getHoldState());
	}
}
