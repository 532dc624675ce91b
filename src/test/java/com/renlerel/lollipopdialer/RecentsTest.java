/*
 * Runs the app's activities under Robolectric, with UTC as the default zone and the call-log and
 * contacts providers registered. The on-screen rows are then read back as "name|ago|header"
 * strings and compared with rows built independently from the same minute offsets. setUp and
 * tearDown bracket every test: tearDown restores the zone, tears down each launched activity, and
 * resets the static contact-search singletons and CallSelection.selected, so no state carries into
 * the next test.
 */
package com.renlerel.lollipopdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The Recents tab, the call history and the day-header and "ago" rules of the three recents
 * lists. The clock zone is UTC, so a call whole days ago is on a fixed calendar day; the header of
 * a call minutes ago is worked out from the same clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecentsTest {
	private TimeZone zone;
	/**
	 * Every controller launched in the test, kept so tearDown can pause, stop and destroy each
	 * activity.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() {
		// The default zone is JVM-wide, so the previous one is kept and restored in tearDown.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		PhoneData.register();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers)
			c.pause().stop().destroy();
		// The helper and the cache are static singletons that outlive the activity; destroy drops
		// the helper instance, so the next getInstance builds a new one.
		ContactsHelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
		ContactsCache.getInstance().setContacts(null);
		CallSelection.selected = null;
		TimeZone.setDefault(zone);
	}

	@Test
	public void recentsTabListsNewestCallsAndOpensTheirActions() {
		long alice = PhoneData.addContact("Alice Brown", "5551234", false, null);
		// 24 missed calls from 4320 minutes (3 days) back, plus Bob's and Alice's calls below,
		// give 26 calls; the tab is expected to show the 25 newest and a footer row.
		for (int i = 0; i < 24; i++)
			PhoneData.addCall("555000" + i, null, CallLog.Calls.MISSED_TYPE, 4320 + i, 10);
		long bob = PhoneData.addCall("5559876", "Bob Stone", CallLog.Calls.OUTGOING_TYPE, 1440, 65);
		long latest = PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 5, 30);
		// A stored recent whose id is one above the last inserted call's id, so it should match no
		// call-log row; the last assertion expects the Recents tab to drop it from the store.
		RecentCall removed = new RecentCall();
		removed.setRecentId(String.valueOf(latest + 1));
		removed.setTime(String.valueOf(System.currentTimeMillis()));
		removed.setContactId("");
		new RecentsDatabase(RuntimeEnvironment.getApplication()).insert(removed);
		MainActivityHeavy main = launch(MainActivityHeavy.class);
		ListView list = list(main, 1);

		assertEquals("25 newest calls and the footer", 26, list.getAdapter().getCount());
		// Offsets of 5, 1440 and 4320 minutes normally give Today, Yesterday and Older, each with
		// its header shown; expected() works the headers out from the same clock, so a run just
		// after midnight still matches.
		assertEquals(expected(new String[] { "Alice Brown", "Bob Stone", "5550000" },
				new long[] { 5, 1440, 4320 }, "5 mins ago", "1 day ago", "3 days ago"),
				rows(list).subList(0, 3));

		// Rows start collapsed, and a click on the row shows the card content that holds the call
		// and details buttons.
		View row = list.getChildAt(0);
		View content = row.findViewById(R.id.activity_expandablelistitem_card_content);
		assertEquals(View.GONE, content.getVisibility());
		row.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		row.findViewById(R.id.recent_list_call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		row.findViewById(R.id.recent_list_details).performClick();
		assertEquals(CallDetailsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening details stores the chosen call in the static CallSelection.selected, which
		// tearDown clears.
		assertEquals(String.valueOf(latest), CallSelection.selected.getRecentId());

		// Scrolls to the footer at position 25 and idles the looper, so the list lays that row out
		// before it is read.
		list.setSelection(25);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1)
				.findViewById(R.id.activity_expandablelistitem_card_title);
		assertEquals("View full call history", ((TextView) footer.getChildAt(0)).getText().toString());
		footer.getChildAt(0).performClick();
		assertEquals(HistoryActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		RecentsDatabase stored = new RecentsDatabase(main);
		// getContactId takes an int, so the long call ids are narrowed; a call that matches no
		// contact is stored with an empty contact id.
		assertEquals(String.valueOf(alice), stored.getContactId((int) latest));
		assertEquals("", stored.getContactId((int) bob));
		assertFalse("a call gone from the call log leaves the store", stored.exists(removed.getRecentId()));
	}

	@Test
	public void historyShowsAllAndMissedPagesAndHandsEditBeforeCallUp() {
		PhoneData.addCall("5559876", "Bob Stone", CallLog.Calls.OUTGOING_TYPE, 30, 65);
		PhoneData.addCall("5550000", null, CallLog.Calls.MISSED_TYPE, 10, 0);
		HistoryActivity history = launchHistory();

		// The All page lists both calls, newest first; the Missed page lists only the missed one.
		assertEquals(Arrays.asList("5550000", "Bob Stone"), names(list(history, 0)));
		assertEquals(Arrays.asList("5550000"), names(list(history, 1)));
		history.missedButton.performClick();
		assertEquals(1, history.viewPager.getCurrentItem());
		assertEquals(View.INVISIBLE, history.indicator1.getVisibility());
		assertEquals(View.VISIBLE, history.indicator2.getVisibility());
		history.viewPager.setCurrentItem(0);
		assertEquals(View.VISIBLE, history.indicator1.getVisibility());
		assertEquals(View.INVISIBLE, history.indicator2.getVisibility());
		// Moving to Missed first means the All click must actually move the pager back to page 0.
		history.missedButton.performClick();
		history.allButton.performClick();
		assertEquals(0, history.viewPager.getCurrentItem());

		// Row 1 is Bob's call, the older of the two.
		View row = list(history, 0).getChildAt(1);
		row.performClick();
		row.findViewById(R.id.recent_list_details).performClick();
		// From History, details is started for a result, so History can act on the dial request it
		// returns.
		Intent details = shadowOf(history).getNextStartedActivityForResult().intent;
		assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5559876", CallSelection.selected.getPhone());
		// A result that asks to dial makes History finish with RESULT_OK and the same dial and
		// number extras, passing the request up to the activity that started it.
		shadowOf(history).receiveResult(details, Activity.RESULT_OK,
				new Intent().putExtra("dial", true).putExtra("number", "5559876"));
		assertTrue(history.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
		assertTrue(shadowOf(history).getResultIntent().getBooleanExtra("dial", false));
		assertEquals("5559876", shadowOf(history).getResultIntent().getStringExtra("number"));
	}

	@Test
	public void everyRecentsListShowsDayHeadersWhereTheDayChangesAndAgoTexts() {
		// Offsets that reach each ago unit in singular and plural: 0, 1 and 5 minutes, 60 and 150
		// minutes (1 and 2 hours, with 150 rounded down), and 1, 2 and 3 days.
		long[] minutes = { 0, 1, 5, 60, 150, 1440, 2880, 4320 };
		String[] numbers = new String[minutes.length];
		for (int i = 0; i < minutes.length; i++)
			PhoneData.addCall(numbers[i] = "55510" + i, null, CallLog.Calls.MISSED_TYPE, minutes[i], 1);
		List<String> expected = expected(numbers, minutes, "0 min ago", "1 min ago", "5 mins ago",
				"1 hour ago", "2 hours ago", "1 day ago", "2 days ago", "3 days ago");

		HistoryActivity history = launchHistory();
		assertEquals(expected, rows(list(history, 0)));
		assertEquals(expected, rows(list(history, 1)));
		// History's two pages and the main Recents tab must all apply the same header and ago
		// rules to the same calls.
		assertEquals(expected, rows(list(launch(MainActivityHeavy.class), 1)));

		// Two minutes apart but on different calendar days, so the expected 1 shows that
		// daysBetween counts calendar days, not 24-hour spans.
		String before = "12/31/2019 23:59:00", after = "01/01/2020 00:01:00";
		assertEquals(1, RecentCallsFragment.daysBetween(before, after));
		assertEquals(1, RecentsFragment.daysBetween(before, after));
		assertEquals(1, MissedCallsFragment.daysBetween(before, after));
		// A date that does not parse gives -1 rather than an exception.
		assertEquals(-1, RecentCallsFragment.daysBetween("yesterday", after));
		assertEquals(-1, RecentsFragment.daysBetween("yesterday", after));
		assertEquals(-1, MissedCallsFragment.daysBetween("yesterday", after));
	}

	private <T extends Activity> T launch(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type,
				new Intent(RuntimeEnvironment.getApplication(), type)).setup();
		controllers.add(controller);
		// Idling two seconds of main-looper time runs posted and delayed main-thread work,
		// including AsyncTask results, before the activity is handed back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller.get();
	}

	/** History as the first screen of a fresh process (as Android restores it): main's statics unset. */
	private HistoryActivity launchHistory() {
		// Clearing these statics makes History start without the values MainActivityHeavy would
		// have set.
		MainActivityHeavy.appContext = null;
		MainActivityHeavy.themeColor = null;
		return launch(HistoryActivity.class);
	}

	/**
	 * Pager fragments are tagged "android:switcher:<pager id>:<page>"; on the main screen page 1
	 * is Recents, and in History page 0 is All and page 1 is Missed.
	 */
	private static ListView list(FragmentActivity activity, int page) {
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
				.findViewById(R.id.recent_list);
	}

	/** Each call row on screen as "name|ago text|day header", the header empty when hidden. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without a name view, such as the footer, are skipped.
			if (row.findViewById(R.id.recent_list_name) == null)
				continue;
			View day = row.findViewById(R.id.day);
			rows.add(text(row, R.id.recent_list_name) + "|" + text(row, R.id.recent_list_time) + "|"
					+ (day.getVisibility() == View.VISIBLE ? text(row, R.id.day) : ""));
		}
		return rows;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (String row : rows(list))
			names.add(row.substring(0, row.indexOf('|')));
		return names;
	}

	private static List<String> expected(String[] names, long[] minutesAgo, String... agoTexts) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			String day = day(minutesAgo[i]);
			// A header shows on the first row and wherever the calendar day differs from the row
			// above. For example, 1440 then 2880 minutes give Yesterday then Older, so both show,
			// while 2880 then 4320 are both Older, so the second header is blank.
			boolean shown = i == 0 || !day.equals(day(minutesAgo[i - 1]));
			rows.add(names[i] + "|" + agoTexts[i] + "|" + (shown ? day : ""));
		}
		return rows;
	}

	private static String day(long minutesAgo) {
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		// Counts calendar days between the call's date and today in UTC, matching the zone set in
		// setUp; two or more days give Older.
		long days = ChronoUnit.DAYS.between(now.minusMinutes(minutesAgo).toLocalDate(), now.toLocalDate());
		return days == 0 ? "Today" : days == 1 ? "Yesterday" : "Older";
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
