package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static com.torlator.voip.my.CallSteps.dial;
import static com.torlator.voip.my.CallSteps.loginToMain;
import static com.torlator.voip.my.CallSteps.open;
import static com.torlator.voip.my.CallSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: a second call placed from the phone book while a call runs. */
@RunWith(RobolectricTestRunner.class)
public class AddCallContactTest {
	/** The phone's contacts: (contact id, name, number) rows in name order. */
	public static class PhoneBook extends ContentProvider {
		private static final Object[][] ROWS = { { 1, "Anna Lee", "0811112222" }, { 1, "Anna Lee", "0822223333" },
				{ 2, "Bob Chan", "0833334444" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : ROWS) {
				MatrixCursor.RowBuilder builder = cursor.newRow();
				for (String column : projection) {
					builder.add(column.equals(Phone.CONTACT_ID) ? row[0] : column.equals(Phone.DISPLAY_NAME) ? row[1]
							: row[2]);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void voiceButtonOfSearchedContactCallsOnLineTwo() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		loginToMain();
		dial("0812345678").findViewById(R.id.btnCall).performClick();
		CallingActivity calling = open(CallingActivity.class);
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
		list.performItemClick(null, 0, 0);

		AddCallContactDetailActivity detail = open(AddCallContactDetailActivity.class);
		assertEquals("Anna Lee", detail.getTitle().toString());
		View row = detail.getListAdapter().getView(1, null, detail.getListView());
		assertEquals("0822223333", ((TextView) row.findViewById(R.id.txtContact)).getText().toString());
		row.findViewById(R.id.btnVoice).performClick();

		assertTrue(app().getLines()[1].getSessionState());
		assertEquals(app().getLines()[1], app().get_CurrentlyLine());
		assertEquals("0812345678 & 0822223333",
				((TextView) calling.findViewById(R.id.lblMobile)).getText().toString());
		assertEquals(View.VISIBLE, calling.findViewById(R.id.btnConference).getVisibility());
		assertTrue(detail.isFinishing() && contacts.isFinishing() && addCall.isFinishing());
	}
}
