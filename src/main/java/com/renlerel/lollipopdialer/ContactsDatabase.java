/*
 * Wraps an SQLite table of contacts. replaceContacts rewrites every row at once. findContact,
 * searchContacts and getStarredContacts all go through one private query helper, which maps rows
 * back to Contact objects by column position and sorts them by lookup_key. Each call opens the
 * database through the helper, so callers only need a Context.
 */
package com.renlerel.lollipopdialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the phone's contacts in table contacts, filled by ContactSyncService. The fields
 * are stored as ContactLoader fills them, so lookup_key holds the name and display_name the
 * number. The schema is version 1, and any upgrade drops the table and its rows.
 */
public class ContactsDatabase extends SQLiteOpenHelper {

	public ContactsDatabase(Context context) {
		// File contact_database at schema version 1. Raising the version runs onUpgrade on the
		// next open.
		super(context, "contact_database", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The readers fetch columns by position, so this order (contact_id, lookup_key,
		// display_name, starred, visible) must not change.
		db.execSQL("CREATE TABLE " + "contacts" + "(" + "contact_id" + " TEXT," + "lookup_key"
				+ " TEXT," + "display_name" + " TEXT," + "starred" + " INTEGER," + "visible"
				+ " INTEGER" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS contacts");
		onCreate(db);
	}

	/**
	 * Replaces every stored contact with the given list in one transaction, so readers never see
	 * a half-written copy.
	 */
	public void replaceContacts(List<Contact> contacts) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// All rows are deleted first, so an empty list leaves the table empty. An exception
			// before setTransactionSuccessful rolls back both the delete and the inserts.
			db.delete("contacts", null, null);
			for (Contact contact : contacts) {
				ContentValues values = new ContentValues();
				values.put("contact_id", contact.getContactId());
				values.put("lookup_key", contact.getName());
				values.put("display_name", contact.getNumber());
				values.put("starred", contact.getStarred());
				values.put("visible", contact.isVisible());
				db.insert("contacts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the stored contact with that id, or null. Ids such as "-1", "" or "abc" match none.
	 */
	public Contact findContact(String contactId) {
		// The id is bound as a parameter and compared as text. If ids repeat, the first row in
		// lookup_key order is returned.
		ArrayList<Contact> found = query("contact_id = ?", new String[] { contactId });
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The contacts whose name or number holds the text.
	 */
	public List<Contact> searchContacts(String text) {
		// A % or _ inside text also acts as a LIKE wildcard. An empty text gives %%, which matches
		// every row with a non-null name or number.
		String pattern = "%" + text + "%";
		return query("lookup_key LIKE ? OR display_name LIKE ?", new String[] { pattern, pattern });
	}

	ArrayList<Contact> getStarredContacts() {
		// The text "1" is compared with an INTEGER column, whose affinity turns it into 1, so rows
		// stored with starred 1 match.
		return query("starred = ?", new String[] { "1" });
	}

	private ArrayList<Contact> query(String selection, String[] selectionArgs) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Passing null for the columns returns all of them in table order, which is what the
		// getString and getInt indexes below rely on.
		Cursor cursor = db.query("contacts", null, selection, selectionArgs, null, null,
				"lookup_key ASC");
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.setContactId(cursor.getString(0));
			contact.setName(cursor.getString(1));
			contact.setNumber(cursor.getString(2));
			contact.setStarred(cursor.getInt(3));
			contact.setVisible(cursor.getInt(4));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
}
