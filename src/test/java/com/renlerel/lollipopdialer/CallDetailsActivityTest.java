/*
 * Tests the call details screen by adding calls and contacts through PhoneData, loading them with
 * the app's CallLogLoader, and putting the matching RecentCall into CallSelection.selected before
 * building the activity, which reads that field. Each test checks the texts shown and the intents
 * or result its buttons produce. tearDown clears the static selection so that no test sees another
 * test's call.
 */
package com.renlerel.lollipopdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerel.drawable.TextDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CallDetailsActivity opened on a call that the app's own call-log loader read from the
 * phone-data stand-in, as the Details action hands it over through CallSelection.
 */
@RunWith(RobolectricTestRunner.class)
public class CallDetailsActivityTest {

	@Before
	public void setUp() {
		PhoneData.register();
	}

	@After
	public void tearDown() {
		CallSelection.selected = null;
	}

	@Test
	public void namedCallerShowsTheCallAndHandsOnItsActions() {
		long contact = PhoneData.addContact("Alice Brown", "5551234", false, null);
		long id = PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 5, 30);
		CallDetailsActivity details = open(id);

		assertEquals("Alice Brown", text(details, R.id.name));
		assertEquals("5551234", text(details, R.id.number));
		assertEquals("Incoming call", text(details, R.id.call_type));
		// The date is compared with the same pattern applied to the selected call's own time
		// string, so the check holds whatever the clock read when the call was added.
		assertEquals(new SimpleDateFormat("EEE, dd MMMM yyyy, hh:mm aaa")
				.format(new Date(Long.parseLong(CallSelection.selected.getTime()))), text(details, R.id.date));
		// A 30-second call shows as "0 min 30 s": under an hour the minutes are written even when
		// they are zero.
		assertEquals("0 min 30 s", text(details, R.id.duration));

		assertStarted(details, R.id.callback, Intent.ACTION_CALL, "tel:5551234");
		assertStarted(details, R.id.send_message, Intent.ACTION_SENDTO, "smsto:5551234");
		assertEquals("View contact", text(details, R.id.view_contact));
		// A call tied to a contact opens that contact's card, with the contact id appended to the
		// contacts URI.
		assertStarted(details, R.id.view_contact, Intent.ACTION_VIEW,
				ContactsContract.Contacts.CONTENT_URI + "/" + contact);

		// Edit before call hands the number back instead of dialling: the activity finishes with
		// RESULT_OK and the extras dial=true and number.
		details.findViewById(R.id.edit_before_call).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		Intent result = shadowOf(details).getResultIntent();
		assertTrue(result.getBooleanExtra("dial", false));
		assertEquals("5551234", result.getStringExtra("number"));
	}

	@Test
	public void unnamedCallerShowsTheNumberAndOffersAddToContacts() {
		CallDetailsActivity details = open(PhoneData.addCall("5550000", null, CallLog.Calls.MISSED_TYPE, 10, 0));

		// With no cached name, the number moves into the name field and the number field reads
		// Unknown.
		assertEquals("5550000", text(details, R.id.name));
		assertEquals("Unknown", text(details, R.id.number));
		assertEquals("Missed call", text(details, R.id.call_type));
		assertEquals("Add to contacts", text(details, R.id.view_contact));
		details.findViewById(R.id.view_contact).performClick();
		// Without a contact, the same button starts an insert intent that carries the number.
		Intent insert = shadowOf(details).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("5550000", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void deleteRemovesTheCallLogRowOrReportsTheFailure() {
		long kept = PhoneData.addCall("5559876", "Bob Stone", CallLog.Calls.OUTGOING_TYPE, 60, 65);
		long gone = PhoneData.addCall("5550000", null, CallLog.Calls.MISSED_TYPE, 10, 0);
		CallDetailsActivity details = open(gone);
		details.findViewById(R.id.delete).performClick();
		assertTrue(details.isFinishing());
		try (Cursor calls = PhoneData.resolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID }, null, null, null)) {
			assertEquals(1, calls.getCount());
			calls.moveToFirst();
			assertEquals(kept, calls.getLong(0));
		}

		// The second half deletes the row directly before pressing Delete, so the activity's own
		// delete finds nothing, stays open and reports the failure.
		details = open(kept);
		PhoneData.resolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = " + kept, null);
		details.findViewById(R.id.delete).performClick();
		assertFalse(details.isFinishing());
		ViewGroup content = (ViewGroup) details.findViewById(android.R.id.content);
		// The failure message is in a bar added as the last child of the content view, with the
		// text as the bar's first child.
		ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertEquals("Failed to delete", ((TextView) bar.getChildAt(0)).getText().toString());
	}

	@Test
	public void pictureIsTheContactPhotoOrALetterTile() {
		Bitmap bitmap = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		PhoneData.addContact("Alice Brown", "5551234", false, null);
		PhoneData.addContact("Carol White", "5554321", false, png.toByteArray());
		long alice = PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 5, 30);
		long carol = PhoneData.addCall("5554321", "Carol White", CallLog.Calls.INCOMING_TYPE, 6, 30);
		// Runs the contact sync and lets the main looper finish, so the synced contact data,
		// including Carol's photo, is in place before either screen opens.
		Robolectric.buildService(ContactSyncService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		ImageView picture = (ImageView) open(alice).findViewById(R.id.recent_list_img);
		assertTrue(picture.getDrawable() instanceof TextDrawable);
		picture = (ImageView) open(carol).findViewById(R.id.recent_list_img);
		assertEquals("the 7 px photo, not the 96 px placeholder", 7,
				((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void durationShowsSecondsMinutesAndHours() {
		// Worked example: 3725 s is 1 h, 2 m and 5 s. From 3600 s on, the format switches to the
		// hours form, with no space after each unit.
		int[] seconds = { 5, 59, 60, 125, 3599, 3600, 3725 };
		String[] texts = { "0 min 5 s", "0 min 59 s", "1 min 0 s", "2 min 5 s", "59 min 59 s",
				"1 h0 m0 s", "1 h2 m5 s" };
		for (int i = 0; i < seconds.length; i++) {
			long id = PhoneData.addCall("5551234", null, CallLog.Calls.OUTGOING_TYPE, 1, seconds[i]);
			assertEquals(texts[i], text(open(id), R.id.duration));
		}
	}

	/** Selects the call as the Details action does, with the row the app's loader read. */
	private static CallDetailsActivity open(long callId) {
		// The selection is cleared first, so an id with no loaded row leaves it null rather than
		// holding an earlier call.
		CallSelection.selected = null;
		CallLogLoader loader = new CallLogLoader();
		// false loads the whole call log rather than the newest 25, so no call a test added is
		// left out. Ids are matched as strings.
		loader.loadCalls(RuntimeEnvironment.getApplication(), false);
		for (RecentCall call : loader.getCalls())
			if (call.getRecentId().equals(String.valueOf(callId)))
				CallSelection.selected = call;
		return Robolectric.buildActivity(CallDetailsActivity.class).setup().get();
	}

	private static void assertStarted(Activity activity, int viewId, String action, String data) {
		activity.findViewById(viewId).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getDataString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
