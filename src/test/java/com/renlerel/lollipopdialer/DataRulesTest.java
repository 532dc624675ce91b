/*
 * Exercises RecentsDatabase and ContactsDatabase directly with hand-built RecentCall and Contact
 * objects, and exercises the call-log and contact loaders with rows added through PhoneData. The
 * call helper derives each call's time from its id, so ordering by time and ordering by id agree,
 * which lets the tests state the expected order as ids.
 */
package com.renlerel.lollipopdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the local stores (RecentsDatabase, ContactsDatabase) and of the loaders reading the
 * phone-data stand-in, which the recents, speed dial, contacts and search jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * A fixed base time in milliseconds. Call i is stamped NOW plus i minutes, so no test depends
	 * on the clock.
	 */
	private static final long NOW = 1_700_000_000_000L;

	private Context context;

	@Before
	public void setUp() {
		PhoneData.register();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void recentsAreNewestFirstAndLimitedTo25() {
		RecentsDatabase store = new RecentsDatabase(context);
		// Calls 0..29 (call i made i minutes after NOW), stored out of order.
		for (int i = 0; i < 30; i++)
			store.insert(call(i * 7 % 30, "5550000", "-1"));
		// Because 7 and 30 share no factor, i * 7 % 30 gave every id from 0 to 29 exactly once (0,
		// 7, 14, 21, 28, 5, ...). true keeps the newest 25, ids 29 down to 5, while false returns
		// all 30.
		List<RecentCall> last25 = store.getRecents(true);
		assertEquals(25, last25.size());
		for (int i = 0; i < 25; i++)
			assertEquals(String.valueOf(29 - i), last25.get(i).getRecentId());
		assertEquals(30, store.getRecents(false).size());
	}

	@Test
	public void recentsExistDeleteAndContactIdByRecentId() {
		RecentsDatabase store = new RecentsDatabase(context);
		store.insert(call(7, "5551234", "42"));
		// Call 7 is stored twice. The counts below hold only if the second copy is ignored or
		// delete removes both copies.
		store.insert(call(7, "5551234", "42"));
		store.insert(call(8, "5559876", "43"));
		assertTrue(store.exists("7"));
		assertFalse(store.exists("9"));
		assertEquals("42", store.getContactId(7));
		// An id with no stored call gives "-1" rather than null.
		assertEquals("-1", store.getContactId(9));

		store.delete(call(7, "5551234", "42"));
		assertFalse(store.exists("7"));
		assertTrue(store.exists("8"));
		assertEquals("-1", store.getContactId(7));
		assertEquals(1, store.getRecents(false).size());
	}

	@Test
	public void frequentContactsAreMostCalledFirst() {
		RecentsDatabase store = new RecentsDatabase(context);
		int id = 0;
		for (String[] entry : new String[][] { { "5551111", "1", "11" }, { "5553333", "3", "33" },
				{ "5552222", "2", "22" } })
			for (int i = 0; i < Integer.parseInt(entry[1]); i++)
				store.insert(call(id++, entry[0], entry[2]));
		// Contact 11 got 1 call, 33 got 3 and 22 got 2, with ids running on, so the insertion
		// order differs from the expected ranking by call count.
		List<String> contactIds = new ArrayList<String>();
		for (RecentCall call : store.getFrequentContacts())
			contactIds.add(call.getContactId());
		// Each contact appears once, however many calls it has.
		assertEquals(Arrays.asList("33", "22", "11"), contactIds);
	}

	@Test
	public void callLogLoadersKeepNewestFirstLimitAndMissedOnly() {
		// Calls are added oldest first, each number ending in its age in minutes, so in
		// newest-first order entry i is "55500" + i. Every third age, from 0 to 27, is a missed
		// call, which gives 10 missed calls.
		for (int minutesAgo = 29; minutesAgo >= 0; minutesAgo--)
			PhoneData.addCall("55500" + minutesAgo,
					null, minutesAgo % 3 == 0 ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE,
					minutesAgo, 5);
		CallLogLoader loader = new CallLogLoader();
		loader.loadCalls(context, true);
		assertEquals(25, loader.getCalls().size());
		for (int i = 0; i < 25; i++)
			assertEquals("55500" + i, loader.getCalls().get(i).getPhone());
		loader.loadCalls(context, false);
		assertEquals(30, loader.getCalls().size());
		assertEquals("5550029", loader.getCalls().get(29).getPhone());

		MissedCallLoader missed = new MissedCallLoader();
		missed.loadMissedCalls(context);
		assertEquals(10, missed.getCalls().size());
		for (int i = 0; i < 10; i++) {
			assertEquals("55500" + (3 * i), missed.getCalls().get(i).getPhone());
			assertEquals(CallLog.Calls.MISSED_TYPE, missed.getCalls().get(i).getType());
		}
	}

	@Test
	public void contactLoaderSkipsContactsWithoutNumberAndMarksPhotos() {
		String alice = String.valueOf(PhoneData.addContact("Alice Brown", "5551234", true,
				new byte[] { 1, 2, 3 }));
		String bob = String.valueOf(PhoneData.addContact("Bob Stone", "5559876", false, null));
		ContentValues values = new ContentValues();
		values.put("display_name", "Anna Nonumber");
		// A contact inserted with a name but no phone row; the loader leaves it out.
		PhoneData.resolver().insert(Contacts.CONTENT_URI, values);

		ContactLoader loader = new ContactLoader();
		loader.loadContacts(context);
		List<Contact> contacts = loader.getContacts();
		assertEquals(2, contacts.size());
		assertEquals(alice, contacts.get(0).getContactId());
		assertEquals("Alice Brown", contacts.get(0).getName());
		assertEquals("5551234", contacts.get(0).getNumber());
		// isVisible is 1 for Alice, who was given a photo, and 0 for Bob, who was given none.
		assertEquals(1, contacts.get(0).isVisible());
		assertEquals(bob, contacts.get(1).getContactId());
		assertEquals(0, contacts.get(1).isVisible());
	}

	@Test
	public void contactsStoreFindsByIdAndSearchesNameOrNumber() {
		ContactsDatabase store = new ContactsDatabase(context);
		// replaceContacts swaps the whole set, so contact 1 from the first call is gone after the
		// second.
		store.replaceContacts(Arrays.asList(contact("1", "Old Entry", "5550000")));
		store.replaceContacts(Arrays.asList(contact("2", "Alice Brown", "5551234"),
				contact("3", "Sean O'Brien", "5559876")));
		assertNull(store.findContact("1"));
		assertEquals("Alice Brown", store.findContact("2").getName());
		assertNull(store.findContact("-1"));
		assertNull(store.findContact(""));
		// Unknown, empty and non-numeric ids all give null rather than an error.
		assertNull(store.findContact("abc"));

		assertEquals(Arrays.asList("2"), ids(store.searchContacts("Brown")));
		assertEquals(Arrays.asList("3"), ids(store.searchContacts("9876")));
		// A quote in the query must be matched as text rather than break the search.
		assertEquals(Arrays.asList("3"), ids(store.searchContacts("O'Brien")));
		// "555" is in both numbers, so both contacts match.
		assertEquals(Arrays.asList("2", "3"), ids(store.searchContacts("555")));
	}

	private static RecentCall call(int id, String phone, String contactId) {
		RecentCall call = new RecentCall();
		call.setRecentId(String.valueOf(id));
		call.setPhone(phone);
		call.setName(null);
		call.setTime(String.valueOf(NOW + id * 60000L));
		call.setType(CallLog.Calls.INCOMING_TYPE);
		call.setDuration("5");
		call.setContactId(contactId);
		return call;
	}

	private static Contact contact(String id, String name, String number) {
		Contact contact = new Contact();
		contact.setContactId(id);
		contact.setName(name);
		contact.setNumber(number);
		return contact;
	}

	private static List<String> ids(List<Contact> contacts) {
		List<String> ids = new ArrayList<String>();
		for (Contact contact : contacts)
			ids.add(contact.getContactId());
		return ids;
	}
}
