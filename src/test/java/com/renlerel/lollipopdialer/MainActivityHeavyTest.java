/*
 * Drives MainActivityHeavy through Robolectric as a user would: clicking tabs and dialpad keys
 * found by their tags, editing the dial field, writing shared preferences, and reading back views
 * and the intents the screen starts. Calls and contacts come from PhoneData. Time passes only when
 * idle advances the main looper's clock, which lets animations and delayed loads finish. tearDown
 * destroys the ContactsHelper singleton and empties ContactsCache so that one test's contacts do
 * not reach the next.
 */
package com.renlerel.lollipopdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityHeavyTest {

	private MainActivityHeavy main;

	@Before
	public void setUp() {
		PhoneData.register();
	}

	@After
	public void tearDown() {
		ContactsHelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
		ContactsCache.getInstance().setContacts(null);
	}

	private static Intent launchIntent() {
		// The package's launcher intent, so the activity starts as it would from the home screen.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	private MainActivityHeavy launch(Intent intent) {
		main = Robolectric.buildActivity(MainActivityHeavy.class, intent).setup().get();
		// Zero milliseconds runs what is already queued without moving the clock.
		idle(0);
		return main;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void prefs(String key, Object value) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putString(key, (String) value);
		}
		// commit rather than apply, so the write and the listeners it notifies are done when prefs
		// returns.
		e.commit();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String dialText() {
		return ((TextView) view(R.id.dial_edit)).getText().toString();
	}

	/** Opens the dialpad with its button and presses the keys for the given text. */
	private void openAndType(String keys) {
		view(R.id.btn_dialpad1).performClick();
		type(keys);
	}

	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			// Each dialpad key carries its character as its tag, which is how the key for c is
			// found.
			view(R.id.dialpad).findViewWithTag(String.valueOf(c)).performClick();
		}
	}

	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertCall(String uri, Intent started) {
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals(uri, started.getDataString());
	}

	@Test
	public void mainScreenShowsTabsSwitchesPagesAndOpensSettings() {
		prefs("color", "#D32F2F");
		launch(launchIntent());
		assertEquals("Feed", ((TextView) view(R.id.btn_speeddial)).getText().toString());
		assertEquals("Recents", ((TextView) view(R.id.btn_recents)).getText().toString());
		assertEquals("Contacts", ((TextView) view(R.id.btn_contacts)).getText().toString());
		// The color preference, written before launch, paints the parent in the opaque colour,
		// 0xFFD32F2F for "#D32F2F".
		assertEquals(0xFFD32F2F, ((ColorDrawable) view(R.id.parent).getBackground()).getColor());

		view(R.id.btn_recents).performClick();
		// Only the selected tab's indicator is visible; the others are INVISIBLE and keep their
		// space.
		assertPage(1, R.id.ind2);
		main.viewPager.setCurrentItem(2);
		assertPage(2, R.id.ind3);
		view(R.id.btn_speeddial).performClick();
		assertPage(0, R.id.ind1);

		view(R.id.settings).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private void assertPage(int page, int indicatorId) {
		assertEquals(page, main.viewPager.getCurrentItem());
		for (int id : new int[] { R.id.ind1, R.id.ind2, R.id.ind3 }) {
			assertEquals(id == indicatorId ? View.VISIBLE : View.INVISIBLE, view(id).getVisibility());
		}
	}

	@Test
	public void dialpadEditsDialsRecallsAndClosesOnBack() {
		launch(launchIntent());
		openAndType("123456789*0#");
		assertEquals(View.VISIBLE, view(R.id.dialpad_layout).getVisibility());
		assertEquals("123456789*0#", dialText());

		// Editing happens at the cursor.
		EditText edit = (EditText) view(R.id.dial_edit);
		// With the cursor at 1 in "123", typing 9 gives "1923" with the cursor at 2. A long press
		// on 0 inserts "+" for "19+23", and clear then removes the character before the cursor,
		// giving "1923" again.
		edit.setText("123");
		edit.setSelection(1);
		type("9");
		view(R.id.btn_0).performLongClick();
		assertEquals("19+23", dialText());
		view(R.id.dial_pad_clear).performClick();
		assertEquals("1923", dialText());
		assertEquals(2, edit.getSelectionStart());
		view(R.id.dial_pad_clear).performLongClick();
		assertEquals("", dialText());

		type("5551234");
		view(R.id.btn_dial).performClick();
		assertCall("tel:5551234", nextStarted());
		type("*123#");
		view(R.id.btn_dial).performClick();
		// '#' is percent-encoded as %23 in the call URI, while '*' stays as it is.
		assertCall("tel:*123%23", nextStarted());

		// An empty field recalls the last dialled number instead of calling.
		prefs("last_dialled_number", "5559876");
		view(R.id.btn_dial).performClick();
		assertEquals("5559876", dialText());
		// The recall only fills the field; no call intent is started.
		assertNull(nextStarted());

		// Back closes the search list first, then the dialpad.
		((TextView) view(R.id.search)).setText("x");
		assertEquals(View.VISIBLE, view(R.id.search_list).getVisibility());
		main.onBackPressed();
		// Each close is animated, so the clock is advanced before the visibility checks.
		idle(300);
		assertEquals(View.INVISIBLE, view(R.id.search_list).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.dialpad_layout).getVisibility());
		main.onBackPressed();
		idle(500);
		assertEquals(View.GONE, view(R.id.dialpad_layout).getVisibility());
	}

	@Test
	public void keypadTonesPlayEachKeysOwnSoundOnlyWhenOn() {
		// Every source reports a 100 ms length so that the shadow players can be prepared and
		// started, and each created player is recorded in order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		launch(launchIntent());
		openAndType("5");
		// With keypad_tone off, pressing a key creates no player.
		assertTrue(players.isEmpty());

		prefs("keypad_tone", true);
		String keys = "0123456789*#";
		int[] tones = { R.raw.key0, R.raw.key1, R.raw.key2, R.raw.key3, R.raw.key4, R.raw.key5,
				R.raw.key6, R.raw.key7, R.raw.key8, R.raw.key9, R.raw.keystar, R.raw.keyhash };
		type(keys);
		// Each key press makes one new player, none reused, and each plays that key's own raw
		// resource.
		assertEquals(keys.length(), players.size());
		for (int i = 0; i < tones.length; i++) {
			assertEquals("tone of " + keys.charAt(i), tones[i],
					shadowOf(players.get(i)).getSourceResId());
			assertTrue(players.get(i).isPlaying());
		}
	}

	@Test
	public void dialpadSearchListsMatchesAndActsOnThem() {
		PhoneData.addContact("Alice Brown", "5551234", false, null);
		PhoneData.addContact("Bob Stone", "5559876", false, null);
		ActivityController<MainActivityHeavy> controller = Robolectric
				.buildActivity(MainActivityHeavy.class, launchIntent()).create();
		main = controller.get();
		ViewGroup operation = (ViewGroup) view(R.id.contacts_operation_layout);
		// Child 1 of the operation layout is visible while the activity is only created, and it is
		// gone once the activity has resumed and the queued work has run.
		assertEquals(View.VISIBLE, operation.getChildAt(1).getVisibility());
		controller.start().resume().visible();
		idle(0);
		assertEquals(View.GONE, operation.getChildAt(1).getVisibility());

		openAndType("5551");
		LinearLayout content = (LinearLayout) operation.getChildAt(0);
		ListView list = (ListView) content.getChildAt(1);
		// Typing "5551" matches only Alice's number, and the row shows the name and number
		// separated by two spaces.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alice Brown  5551234", ((TextView) row).getText().toString());

		list.performItemClick(row, 0, 0);
		assertCall("tel:5551234", nextStarted());
		ViewGroup actions = (ViewGroup) content.getChildAt(0);
		actions.getChildAt(0).performClick();
		Intent insert = nextStarted();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The add-to-contacts and message actions use the typed digits, not the matched contact's
		// number.
		assertEquals("5551", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		actions.getChildAt(1).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5551", sms.getDataString());

		// The list's scroll listener is read from its private field and called directly, as a
		// touch scroll would call it. After the animation time the dialpad is hidden.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		idle(500);
		assertEquals(View.GONE, view(R.id.dialpad).getVisibility());
	}

	@Test
	public void searchByNameListsSyncedContactsAndOpensTheCard() {
		long alice = PhoneData.addContact("Alice Brown", "5551234", false, null);
		PhoneData.addContact("Bob Stone", "5559876", false, null);
		// The name search reads the synced contacts, so the sync runs before launch.
		Robolectric.buildService(ContactSyncService.class).create().startCommand(0, 1);
		idle(0);
		launch(launchIntent());
		TextView search = (TextView) view(R.id.search);
		ListView list = (ListView) view(R.id.search_list);

		// "987" matches Bob by number, and "ali" matches Alice by name despite the different case.
		search.setText("987");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		search.setText("ali");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alice Brown", ((TextView) row.findViewById(R.id.search_name)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + alice, view.getDataString());

		search.setText("");
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void lastCallHeaderShowsLatestCallAndCallsIt() {
		PhoneData.addCall("5559876", "Bob Stone", CallLog.Calls.OUTGOING_TYPE, 120, 65);
		PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 5, 30);
		launch(launchIntent());
		// Two seconds of clock let the call-log load fill the header. Alice's call, 5 minutes ago,
		// is newer than Bob's at 120 minutes.
		idle(2000);
		assertEquals("Alice Brown", ((TextView) view(R.id.recent_name_home)).getText().toString());
		assertEquals("5 mins ago", ((TextView) view(R.id.recent_time_home)).getText().toString());
		assertEquals(R.drawable.incoming_call,
				shadowOf(((ImageView) view(R.id.recent_icon_home)).getDrawable()).getCreatedFromResId());

		view(R.id.recent_call_home).performClick();
		assertCall("tel:5551234", nextStarted());
		prefs("show_recent", false);
		// The show_recent change hides the header at once, with no idling.
		assertEquals(View.GONE, view(R.id.recent_call_home).getVisibility());

		// The load also kept the latest outgoing call as the last dialled number.
		view(R.id.btn_dialpad1).performClick();
		view(R.id.btn_dial).performClick();
		// The outgoing call is kept as the last dialled number even though Alice's incoming call
		// is newer.
		assertEquals("5559876", dialText());
	}

	@Test
	public void unnamedLatestCallShowsItsNumberAndType() {
		PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 30, 30);
		// The missed call is newer, so it heads the list even without a name, and its number fills
		// the name field.
		PhoneData.addCall("5550000", null, CallLog.Calls.MISSED_TYPE, 5, 0);
		launch(launchIntent());
		idle(2000);
		assertEquals("5550000", ((TextView) view(R.id.recent_name_home)).getText().toString());
		assertEquals(R.drawable.missed_call,
				shadowOf(((ImageView) view(R.id.recent_icon_home)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void settingsChangesShowAtOnceOnTheMainScreen() {
		launch(launchIntent());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each key must exist on the preference screen, since the main screen listens for these
		// keys by name.
		for (String key : new String[] { "color", "dark_theme", "show_recent", "keypad_tone",
				"light_version", "recent_fav" }) {
			assertNotNull(key, settings.findPreference(key));
		}

		((ListPreference) settings.findPreference("color")).setValue("#D32F2F");
		assertEquals(0xFFD32F2F, ((ColorDrawable) view(R.id.parent).getBackground()).getColor());
		// Setting the ListPreference value writes the shared preference, so the main screen's
		// listener recolours both the parent and the dial button without a restart.
		assertEquals(0xFFD32F2F, ((GradientDrawable) view(R.id.btn_dial).getBackground()).getColor()
				.getDefaultColor());

		CheckBoxPreference dark = (CheckBoxPreference) settings.findPreference("dark_theme");
		dark.setChecked(false);
		assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.dialpad).getBackground()).getColor());
		dark.setChecked(true);
		assertEquals(Color.BLACK, ((ColorDrawable) view(R.id.dialpad).getBackground()).getColor());
	}

	@Test
	public void dialIntentFromAnotherAppOpensTheDialpadWithItsNumber() {
		// Dialers usually build the URI with Uri.fromParts, which encodes '+', '#' and spaces.
		launch(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+49 30 123#", null)));
		assertEquals(View.VISIBLE, view(R.id.dialpad_layout).getVisibility());
		// The dialpad is open at launch and shows the number decoded, with '+', '#' and the spaces
		// restored.
		assertEquals("+49 30 123#", dialText());
	}
}
