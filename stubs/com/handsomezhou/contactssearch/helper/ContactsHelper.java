// Stand-in for the outside contact-search library (com.handsomezhou.contactssearch), which
// cannot be had here. Written for this project from how its code uses the library.
package com.handsomezhou.contactssearch.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.handsomezhou.contactssearch.model.PhoneContact;

/**
 * Loads every contact's name and number from the contacts provider and searches them by the
 * digits typed on the keypad.
 */
public class ContactsHelper {
	private static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };

	// Key of each letter A..Z on the phone keypad.
	private static final String LETTER_KEYS = "22233344455566677778889999";

	private static ContactsHelper instance;

	private final Context context;
	private OnContactsLoadListener onContactsLoadListener;
	private List<PhoneContact> baseContacts = new ArrayList<PhoneContact>();
	private List<PhoneContact> searchContacts = new ArrayList<PhoneContact>();
	private Map<String, PhoneContact> selectedContacts = new LinkedHashMap<String, PhoneContact>();
	private String searchDigits;
	private boolean loading = false;
	private boolean destroyed = false;

	public interface OnContactsLoadListener {
		void hideContactsOperation();
	}

	private ContactsHelper(Context context) {
		Context appContext = context.getApplicationContext();
		this.context = (null == appContext) ? context : appContext;
	}

	public static synchronized ContactsHelper getInstance(Context context) {
		if (null == instance) {
			instance = new ContactsHelper(context);
		}
		return instance;
	}

	public void setOnContactsLoadListener(OnContactsLoadListener listener) {
		onContactsLoadListener = listener;
	}

	/**
	 * Starts reading the contacts off the UI thread. The end of the load is reported on the main
	 * thread. Returns false, starting nothing, while a load is already running.
	 */
	public boolean startLoadContacts() {
		if (loading) {
			return false;
		}
		loading = true;
		new AsyncTask<Void, Void, List<PhoneContact>>() {

			@Override
			protected List<PhoneContact> doInBackground(Void... params) {
				return readContacts();
			}

			@Override
			protected void onPostExecute(List<PhoneContact> contacts) {
				loadEnded(contacts);
			}
		}.execute();
		return true;
	}

	private List<PhoneContact> readContacts() {
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			if (null != cursor) {
				int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				while (cursor.moveToNext()) {
					String name = (nameIndex < 0) ? null : cursor.getString(nameIndex);
					String number = (numberIndex < 0) ? null : cursor.getString(numberIndex);
					contacts.add(new PhoneContact(name, number));
				}
			}
		} catch (RuntimeException e) {
			// No permission or no provider: the load ends with what was read.
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return contacts;
	}

	private void loadEnded(List<PhoneContact> contacts) {
		loading = false;
		if (destroyed) {
			return;
		}
		baseContacts = contacts;
		ContactsCache.getInstance().setContacts(contacts);
		// A search typed during the load is run again on the loaded contacts.
		if (null != searchDigits) {
			search(searchDigits);
		}
		if (null != onContactsLoadListener) {
			onContactsLoadListener.hideContactsOperation();
		}
	}

	/**
	 * Keeps the loaded contacts whose number contains the digits, or whose name spelled on the
	 * keypad does. Null or empty digits end the search and empty the results.
	 */
	public void search(String digits) {
		List<PhoneContact> results = new ArrayList<PhoneContact>();
		if (null == digits || digits.length() == 0) {
			searchDigits = null;
			searchContacts = results;
			return;
		}
		searchDigits = digits;
		for (PhoneContact contact : baseContacts) {
			String number = contact.getPhoneNumber();
			if (number.contains(digits) || dialableOnly(number).contains(digits)
					|| keypadSpelling(contact.getName()).contains(digits)) {
				results.add(contact);
			}
		}
		searchContacts = results;
	}

	// The number without separators such as spaces, dashes and brackets.
	private static String dialableOnly(String number) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if ((c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// The keys pressed to spell the name: letters become their key's digit, digits stay, the
	// rest (spaces, punctuation) is left out.
	private static String keypadSpelling(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = Character.toUpperCase(name.charAt(i));
			if (c >= 'A' && c <= 'Z') {
				sb.append(LETTER_KEYS.charAt(c - 'A'));
			} else if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public List<PhoneContact> getSearchContacts() {
		return searchContacts;
	}

	public List<PhoneContact> getBaseContacts() {
		return baseContacts;
	}

	public Map<String, PhoneContact> getSelectedContacts() {
		return selectedContacts;
	}

	/**
	 * Drops the instance and its lists. A load still running is ignored when it ends; the next
	 * getInstance makes a new helper.
	 */
	public void destroy() {
		synchronized (ContactsHelper.class) {
			if (instance == this) {
				instance = null;
			}
		}
		destroyed = true;
		onContactsLoadListener = null;
		searchDigits = null;
		baseContacts = new ArrayList<PhoneContact>();
		searchContacts = new ArrayList<PhoneContact>();
		selectedContacts = new LinkedHashMap<String, PhoneContact>();
	}
}
