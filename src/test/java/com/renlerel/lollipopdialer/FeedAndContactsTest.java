/*
 * Starts ContactSyncService and MainActivityHeavy through Robolectric, with contacts and calls
 * added through PhoneData. It then checks the synced ContactsDatabase, the speed dial grid, the
 * contacts list and the intents their taps start. The setup adds a starred contact with a photo,
 * two plain contacts and one with no number. tearDown destroys the activity and clears the
 * ContactsHelper and ContactsCache singletons so that search state does not carry into the next
 * test.
 */
package com.renlerel.lollipopdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handsomezhou.contactssearch.helper.ContactsCache;
import com.handsomezhou.contactssearch.helper.ContactsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The contact sync, speed dial (Feed tab) and contacts (Contacts tab), each started as
 * the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAndContactsTest {

	/**
	 * A short non-empty byte array given to Alice as her photo.
	 */
	private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G' };

	private String alice, bob, carl, nobody;
	private ActivityController<MainActivityHeavy> controller;

	@Before
	public void setUp() {
		PhoneData.register();
		alice = String.valueOf(PhoneData.addContact("Alice Brown", "5551234", true, PHOTO));
		bob = String.valueOf(PhoneData.addContact("Bob Stone", "5559876", false, null));
		carl = String.valueOf(PhoneData.addContact("Carl Dunn", "5554444", false, null));
		ContentValues values = new ContentValues();
		values.put("display_name", "Nobody Numberless");
		// Inserted straight into the contacts with a name and no number; its id is the last
		// segment of the returned URI.
		nobody = PhoneData.resolver().insert(Contacts.CONTENT_URI, values).getLastPathSegment();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ContactsHelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
		ContactsCache.getInstance().setContacts(null);
	}

	@Test
	public void syncCopiesContactsWithNumberAndStops() {
		ContactSyncService service = sync(null);
		ContactsDatabase store = new ContactsDatabase(RuntimeEnvironment.getApplication());
		assertContact(store.findContact(alice), "Alice Brown", "5551234", 1, 1);
		assertContact(store.findContact(bob), "Bob Stone", "5559876", 0, 0);
		// The contact without a number is not copied.
		assertNull(store.findContact(nobody));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void speedDialListsStarredThenMostCalledAndCalls() {
		for (int i = 0; i < 3; i++)
			PhoneData.addCall("5559876", "Bob Stone", CallLog.Calls.OUTGOING_TYPE, 60 + i, 10);
		for (int i = 0; i < 2; i++)
			PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 70 + i, 10);
		PhoneData.addCall("5554444", "Carl Dunn", CallLog.Calls.OUTGOING_TYPE, 80, 10);
		// First start: the grid fills once the sync that the main screen started has run.
		MainActivityHeavy main = launch();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.speed_dial_grid);
		assertEquals(0, main.viewPager.getCurrentItem());
		assertEquals(0, grid.getCount());
		sync(shadowOf(main).getNextStartedService());
		// After the sync only the starred Alice is shown, though Bob has more calls, because
		// recent_fav is still off.
		assertEquals(1, grid.getCount());
		View tile = row(grid, 0);
		assertEquals("Alice Brown", text(tile, R.id.speed_dial_name));

		// Tapping a tile calls its number; the tile's own view button opens the contact card
		// instead.
		grid.performItemClick(tile, 0, 0);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		tile.findViewById(R.id.speed_dial_view).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Contacts.CONTENT_URI + "/" + alice, view.getDataString());

		// The Recents tab has stored the calls with their contact ids; turning on recent_fav adds
		// the most called contacts after the starred one, each contact once.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("recent_fav", true).commit();
		// Lets the main looper run whatever the preference change queued before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Bob has 3 calls and Carl 1, so they follow Alice in that order. Alice, who also has 2
		// calls, is not listed again.
		assertEquals(3, grid.getCount());
		assertEquals("Alice Brown", text(row(grid, 0), R.id.speed_dial_name));
		assertEquals("Bob Stone", text(row(grid, 1), R.id.speed_dial_name));
		assertEquals("Carl Dunn", text(row(grid, 2), R.id.speed_dial_name));
		grid.performItemClick(row(grid, 1), 1, 1);
		assertEquals("tel:5559876", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void contactsTabListsContactsWithNumberAndOpensCard() {
		MainActivityHeavy main = launch();
		main.viewPager.setCurrentItem(2);
		// Idling lets the contacts tab load after the page switch.
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.contact_list);
		// Three rows: the contact without a number is left out.
		assertEquals(3, list.getCount());
		String[][] expected = { { "Alice Brown", "5551234" }, { "Bob Stone", "5559876" },
				{ "Carl Dunn", "5554444" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], text(row(list, i), R.id.search_name));
			assertEquals(expected[i][1], text(row(list, i), R.id.search_number));
		}
		// Row 1 is Bob, and tapping it opens his card by contact id.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Contacts.CONTENT_URI + "/" + bob, open.getDataString());
	}

	private ContactSyncService sync(Intent started) {
		// Flags 0 and start id 1. started is null for a bare start, or else the intent the main
		// screen sent, which the sync is then run with.
		ContactSyncService service = Robolectric.buildService(ContactSyncService.class, started)
				.create().startCommand(0, 1).get();
		// Idles the main looper so any work the sync posted there has run before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Launches the main screen, lets the Recents tab load, and drops the intents seen so far. */
	private MainActivityHeavy launch() {
		controller = Robolectric.buildActivity(MainActivityHeavy.class, new Intent(Intent.ACTION_MAIN));
		MainActivityHeavy main = controller.setup().get();
		// Two seconds of looper time let delayed loads finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Drains every intent started during launch, so later getNextStartedActivity calls see
		// only the intents a test triggers.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a fresh row view from the adapter with no view to recycle, so rows can be read
		// without a layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertContact(Contact contact, String name, String number, int starred,
			int visible) {
		// The name doubles as the failure message, so a missing contact shows which one it was.
		assertNotNull(name, contact);
		assertEquals(name, contact.getName());
		assertEquals(number, contact.getNumber());
		assertEquals(starred, contact.getStarred());
		assertEquals(visible, contact.isVisible());
	}
}
