package com.torlator.voip;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric brings no contacts provider, so this small one answers the phone-number table:
 * rows inserted through the content resolver, queried with the caller's projection and order.
 */
public class PhoneBook extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (" + Phone.CONTACT_ID + " integer, " + Phone.DISPLAY_NAME + " text, "
				+ Phone.NUMBER + " text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("phones", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("phones", null, values)));
	}

	@Override
	public String getType(Uri uri) {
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

	/** Registers the provider for the contacts authority, as the phone's own would be. */
	public static void setUp() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	public static void add(int contactId, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, contactId);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	/** The application on a phone whose book holds Anna before the app starts. */
	public static class WithAnna extends MyApplication {
		@Override
		public void onCreate() {
			setUp();
			add(1, "Anna", "0811112222");
			super.onCreate();
		}
	}
}
