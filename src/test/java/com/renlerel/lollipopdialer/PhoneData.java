/*
 * Installs one provider class under both the call-log and contacts authorities and fills it
 * through the application's ContentResolver, so app code that queries either authority sees the
 * rows added here. register has to run before any add method in a test: it sets the AsyncTask
 * executor and installs the providers, and addContact and addCall then insert through resolver().
 */
package com.renlerel.lollipopdialer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import phone.PhoneDataProvider;

/**
 * Registers the phone-data stand-in and puts calls and contacts into it, for the launcher and the
 * tests. AsyncTask work runs inline, and its results wait on the main looper.
 */
class PhoneData {

	static ContentResolver register() {
		// overrideExecutor only affects tasks executed after this call, so it must come before any
		// activity is built.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
		return resolver();
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Adds a contact with one number and, when photo is given, a photo; returns its id. */
	static long addContact(String name, String number, boolean starred, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("starred", starred ? 1 : 0);
		// The contact id is read from the last segment of the returned uri; parseId throws if that
		// segment is not a number.
		Uri contact = resolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
		long id = ContentUris.parseId(contact);
		values = new ContentValues();
		// Raw column names: contact_id ties the phone row to the contact just inserted, and data1
		// is the column that CommonDataKinds.Phone.NUMBER names.
		values.put("contact_id", id);
		values.put("data1", number);
		resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		if (photo != null) {
			values = new ContentValues();
			// data15 is the photo blob column; the row is inserted at the contact's uri with
			// /photo appended.
			values.put("data15", photo);
			resolver().insert(Uri.withAppendedPath(contact, "photo"), values);
		}
		return id;
	}

	/** Adds a call made minutesAgo minutes ago; returns its id. */
	static long addCall(String number, String name, int type, long minutesAgo, int duration) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("type", type);
		// minutesAgo is a long, so the product is long and large offsets do not overflow; for
		// example, 5 minutes gives a date 300000 ms before now.
		values.put("date", System.currentTimeMillis() - minutesAgo * 60000);
		values.put("duration", duration);
		return ContentUris.parseId(resolver().insert(CallLog.Calls.CONTENT_URI, values));
	}
}
