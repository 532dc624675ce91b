/*
 * Each call maps the URI through MATCHER to one code and then reads or writes the matching table
 * or view through the helper made in onCreate. Phone_lookup and photo queries put the path's
 * number or id ahead of the caller's selection and arguments.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the phone's call log and contacts providers, for running the app under
 * Robolectric. Register it once per authority ("call_log" and "com.android.contacts"); both
 * instances open the same database file, so they see the same rows. It holds only the rows
 * inserted into it.
 *
 * Tables: calls (_id, number, date, duration, type, name), contacts (_id, display_name, starred,
 * photo) and phones (_id, contact_id, data1). Views derive what the queries read: photo_uri and
 * has_phone_number for contacts, the owning contact's display_name for phones, the contacts
 * matching a number for phone_lookup, and the photo blob as data15.
 */
public class PhoneDataProvider extends ContentProvider {

	private static final String DATABASE_NAME = "phone_data.db";

	private static final int CALLS = 1;
	private static final int CONTACTS = 2;
	private static final int PHOTO = 3;
	private static final int PHONES = 4;
	private static final int LOOKUP = 5;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("call_log", "calls", CALLS);
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#/photo", PHOTO);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		// An empty number leaves no segment after phone_lookup; it matches no contact.
		MATCHER.addURI("com.android.contacts", "phone_lookup", LOOKUP);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", LOOKUP);
	}

	/** The calls columns by name; strict grammar takes only these, keywords and functions. */
	private static final Map<String, String> CALL_COLUMNS = new HashMap<String, String>();
	static {
		for (String column : new String[] { "_id", "number", "date", "duration", "type", "name" })
			CALL_COLUMNS.put(column, column);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER, type INTEGER, name TEXT)");
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " display_name TEXT, starred INTEGER NOT NULL DEFAULT 0, photo BLOB)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, data1 TEXT)");
				// The CASTs give the derived columns integer affinity, so "has_phone_number>?"
				// with the string argument "0" compares as numbers.
				db.execSQL("CREATE VIEW contact_view AS SELECT _id, display_name, starred,"
						+ " CASE WHEN photo IS NULL THEN NULL"
						+ " ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
						+ " CAST(EXISTS (SELECT 1 FROM phones WHERE phones.contact_id = contacts._id)"
						+ " AS INTEGER) AS has_phone_number FROM contacts");
				db.execSQL("CREATE VIEW phone_view AS SELECT p._id AS _id,"
						+ " CAST(p.contact_id AS INTEGER) AS contact_id, p.data1 AS data1,"
						+ " c.display_name AS display_name"
						+ " FROM phones p LEFT JOIN contacts c ON c._id = p.contact_id");
				db.execSQL("CREATE VIEW lookup_view AS SELECT c._id AS _id,"
						+ " c.display_name AS display_name, p.data1 AS number"
						+ " FROM contacts c JOIN phones p ON p.contact_id = c._id");
				db.execSQL("CREATE VIEW photo_view AS SELECT _id, photo AS data15 FROM contacts"
						+ " WHERE photo IS NOT NULL");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case CALLS:
			// As on the phone, the limit comes as the "limit" URI parameter, and strict grammar
			// rejects a LIMIT in the sort order.
			SQLiteQueryBuilder calls = new SQLiteQueryBuilder();
			calls.setTables("calls");
			calls.setProjectionMap(CALL_COLUMNS);
			calls.setStrictGrammar(true);
			return calls.query(db, projection, selection, selectionArgs, null, null, sortOrder,
					uri.getQueryParameter("limit"));
		case CONTACTS:
			return db.query("contact_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return db.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
		case LOOKUP:
			List<String> segments = uri.getPathSegments();
			String number = segments.size() > 1 ? segments.get(segments.size() - 1) : "";
			// A number matches here only when it equals data1 exactly, unlike the platform's
			// phone_lookup, which compares numbers loosely so differently formatted forms still
			// match.
			return db.query(true, "lookup_view", projection, and("number = ?", selection),
					prepend(number, selectionArgs), null, null, sortOrder, null);
		case PHOTO:
			return db.query("photo_view", projection, and("_id = ?", selection),
					prepend(uri.getPathSegments().get(1), selectionArgs), null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table;
		switch (MATCHER.match(uri)) {
		case CALLS:
			table = "calls";
			break;
		case CONTACTS:
			table = "contacts";
			break;
		case PHONES:
			table = "phones";
			break;
		case PHOTO:
			ContentValues photo = new ContentValues();
			photo.put("photo", values.getAsByteArray("data15"));
			int count = db.update("contacts", photo, "_id = ?",
					new String[] { uri.getPathSegments().get(1) });
			return count > 0 ? uri : null;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = db.insertOrThrow(table, null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only calls rows can be deleted; the platform's contacts provider also deletes contacts
		// and data rows, which throw here.
		if (MATCHER.match(uri) != CALLS)
			throw new UnsupportedOperationException("Delete not supported for " + uri);
		return helper.getWritableDatabase().delete("calls", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, while the platform's call log and contacts providers accept
		// updates.
		throw new UnsupportedOperationException("Update not supported");
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike the platform's providers, which return MIME
		// types for calls, contacts and data rows.
		return null;
	}

	private static String and(String where, String selection) {
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	private static String[] prepend(String first, String[] rest) {
		int length = rest == null ? 0 : rest.length;
		String[] args = new String[length + 1];
		args[0] = first;
		for (int i = 0; i < length; i++)
			args[i + 1] = rest[i];
		return args;
	}
}
