// Stand-in for the outside contact-search library (com.handsomezhou.contactssearch), which
// cannot be had here. Written for this project from how its code uses the library.
package com.handsomezhou.contactssearch.helper;

import java.util.ArrayList;
import java.util.List;

import com.handsomezhou.contactssearch.model.PhoneContact;

/**
 * Holds the contact list that the contacts view shows while no search is running.
 */
public class ContactsCache {
	private static ContactsCache instance;

	private List<PhoneContact> contacts = new ArrayList<PhoneContact>();

	private ContactsCache() {
	}

	public static synchronized ContactsCache getInstance() {
		if (null == instance) {
			instance = new ContactsCache();
		}
		return instance;
	}

	/**
	 * Keeps a copy of the given list, so later changes to the caller's list do not show here. A
	 * null list empties the cache.
	 */
	public void setContacts(List<PhoneContact> contacts) {
		List<PhoneContact> copy = new ArrayList<PhoneContact>();
		if (null != contacts) {
			copy.addAll(contacts);
		}
		this.contacts = copy;
	}

	public List<PhoneContact> getContacts() {
		return contacts;
	}
}
