// Stand-in for the outside contact-search library (com.handsomezhou.contactssearch), which
// cannot be had here. Written for this project from how its code uses the library.
package com.handsomezhou.contactssearch.model;

/**
 * One contact's name and phone number.
 */
public class PhoneContact {
	private final String name;
	private final String phoneNumber;

	public PhoneContact(String name, String phoneNumber) {
		this.name = (null == name) ? "" : name;
		this.phoneNumber = (null == phoneNumber) ? "" : phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
