/*
 * Covers the Recents and Contact tabs and the favorites screen for a logged-in user. Recents and
 * favorites are seeded straight through DBHelper, and contacts through the PhoneBook helper. The
 * tabs are then opened and their rows read back with texts. Calls are checked through
 * calledNumber, which requires the next started activity to be CallingActivity and returns its
 * mobile extra; each call also writes a recent row for the number.
 */
package com.torlator.voip.my;

import static com.torlator.voip.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.R;
import com.torlator.voip.PhoneBook;
import com.torlator.voip.TestSupport;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.entity.Recent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recents, contacts and favorites (jobs 11, 12, 13). */
@RunWith(RobolectricTestRunner.class)
public class RecentsContactsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startMiddleware();
		// The phone book helper is set up after the middleware and before any test adds contacts
		// to it.
		PhoneBook.setUp();
	}

	// One row per name and type with its count; detail lists each call; a row's voice button calls.
	@Test
	public void recentsGroupWithCountsShowDetailAndCallFromRow() throws Exception {
		MainActivity main = TestSupport.loginToMain();
		DBHelper db = new DBHelper(main);
		// Three calls to one number are seeded, two OUT and one MISS. Recents shows one row per
		// name and type with a count, so this yields two rows, and the MISS group comes first with
		// count 1.
		db.insertRecent("Somchai", "0811111111", "01/02/2024 10:00:00", "OUT", "00:01:00");
		db.insertRecent("Somchai", "0811111111", "02/02/2024 10:00:00", "OUT", "");
		db.insertRecent("Somchai", "0811111111", "03/02/2024 10:00:00", "MISS", "");
		TestSupport.openTab(main, 1);
		ListView list = app().getRecentFragment().getListView();
		assertEquals(Arrays.asList("Somchai (1)", "Somchai (2)"), texts(list, R.id.contact_name));

		// Row 1 is the OUT group. Its detail is titled with the number and lists all three calls
		// of that number, not just the group, newest first.
		View outRow = list.getAdapter().getView(1, null, list);
		outRow.findViewById(R.id.btnDetail).performClick();
		RecentsDetailActivity detail = TestSupport.startNext(RecentsDetailActivity.class);
		assertEquals("0811111111", detail.getTitle().toString());
		assertEquals(Arrays.asList("Missed Call", "Outgoing Call", "Outgoing Call"), texts(detail.getListView(), R.id.line_a));
		// Index 2 is the oldest call; the duration follows the time in brackets, and calls without
		// a duration show none.
		assertEquals("01/02/2024 10:00:00 (00:01:00)", texts(detail.getListView(), R.id.line_b).get(2));

		// Calling from the row adds a fourth recent for the number, an OUT one at index 0.
		outRow.findViewById(R.id.btnVoice).performClick();
		assertEquals("0811111111", calledNumber());
		ArrayList<Recent> calls = db.getRecentByMobile("0811111111");
		assertEquals(4, calls.size());
		assertEquals("OUT", calls.get(0).getType());
	}

	// The phone book lists contacts, search filters, detail shows numbers, adds a favorite and calls.
	@Test
	public void contactsListSearchDetailFavoriteAndCall() throws Exception {
		// Contact id 1 gets two numbers and id 2 gets one; the list shows one row per contact, so
		// there are two rows.
		PhoneBook.add(1, "Anna", "0811111111");
		PhoneBook.add(1, "Anna", "021234567");
		PhoneBook.add(2, "Bob", "0822222222");
		MainActivity main = TestSupport.loginToMain();
		TestSupport.openTab(main, 2);
		View root = app().getContactFragment().getView();
		ListView list = (ListView) root.findViewById(R.id.listContact);
		assertEquals(Arrays.asList("Anna", "Bob"), texts(list, 0));
		root.findViewById(R.id.btnAddContact).performClick();
		assertEquals(Intent.ACTION_INSERT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		((EditText) root.findViewById(R.id.txtSearch)).setText("ann");
		// The list view is looked up again after the text change instead of reusing the earlier
		// reference.
		list = (ListView) root.findViewById(R.id.listContact);
		assertEquals(Arrays.asList("Anna"), texts(list, 0));
		list.performItemClick(null, 0, 0);
		ContactDetailActivity detail = TestSupport.startNext(ContactDetailActivity.class);
		assertEquals("Anna", detail.getTitle().toString());
		ListView numbers = detail.getListView();
		assertEquals(Arrays.asList("0811111111", "021234567"), texts(numbers, R.id.txtContact));
		detail.findViewById(R.id.btnEditContact).performClick();
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// Edit targets the contacts URI with the contact id 1 appended.
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1), edit.getData());

		// Starring the second number and confirming stores one favorite that holds only that
		// number.
		numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.btnStar).performClick();
		confirm();
		List<Contact> favorites = new DBHelper(main).getAllFavorite();
		assertEquals(1, favorites.size());
		assertEquals("Anna", favorites.get(0).getContactName());
		assertEquals(Arrays.asList("021234567"), favorites.get(0).getPhone());

		// Calling the first number records a recent that carries the contact's name.
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.btnVoice).performClick();
		assertEquals("0811111111", calledNumber());
		assertEquals("Anna", new DBHelper(main).getRecentByMobile("0811111111").get(0).getName());
	}

	// Favorites from the Contact tab; a tap calls, a long press removes after confirmation.
	@Test
	public void favoritesTapCallsAndLongPressRemoves() throws Exception {
		MainActivity main = TestSupport.loginToMain();
		DBHelper db = new DBHelper(main);
		// Two favorites are seeded directly, and the favorites screen lists them in insertion
		// order.
		db.insertFavorite("Anna", "0811111111");
		db.insertFavorite("Bob", "0822222222");
		TestSupport.openTab(main, 2);
		app().getContactFragment().getView().findViewById(R.id.btnFav).performClick();
		FavoriteActivity favorite = TestSupport.startNext(FavoriteActivity.class);
		ListView list = (ListView) favorite.findViewById(R.id.listFav);
		assertEquals(Arrays.asList("Anna", "Bob"), texts(list, 0));

		// Position 1 is the second favorite, so the tap calls its number.
		list.performItemClick(null, 1, 1);
		assertEquals("0822222222", calledNumber());

		// The long press goes through the listener directly with a null view; the confirmation
		// message names the number, not the contact.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("Remove 0811111111 from favorite?",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		confirm();
		// The same ListView now shows one row, so the removal refreshes its adapter in place.
		assertEquals(Arrays.asList("Bob"), texts(list, 0));
		assertEquals(1, db.getAllFavorite().size());
	}

	/** The text of each row, from the view with the id (0: the row itself). */
	private static List<String> texts(ListView list, int id) {
		// Each row is built without a convert view. If an id is given but missing from the row,
		// the null cast succeeds and getText throws NullPointerException.
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return texts;
	}

	/**
	 * Accepts the newest dialog and idles the main looper so the button's effect is visible to the
	 * asserts.
	 */
	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next started activity, fails unless it targets CallingActivity, and returns its
	 * mobile extra; a call that started nothing ends in NullPointerException.
	 */
	private static String calledNumber() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("mobile");
	}

}
