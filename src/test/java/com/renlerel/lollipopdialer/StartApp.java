/*
 * Builds MainActivityHeavy from the package's launch intent over two contacts and two calls. It
 * then runs the contact-sync service that the activity asked to start, idles the main looper, and
 * prints the tab labels, the current page, the last call's name and time, and the theme colour.
 * Nothing is asserted, so the test fails only if launching, syncing or reading the views throws.
 */
package com.renlerel.lollipopdialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app the way the launcher does, on a phone-data stand-in holding a few contacts and
 * calls, and prints what the main screen shows. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		PhoneData.register();
		PhoneData.addContact("Alice Brown", "5551234", true, null);
		PhoneData.addContact("Bob Stone", "5559876", false, null);
		PhoneData.addCall("5559876", "Bob Stone", CallLog.Calls.OUTGOING_TYPE, 120, 65);
		PhoneData.addCall("5551234", "Alice Brown", CallLog.Calls.INCOMING_TYPE, 5, 30);

		// Starting from the package manager's launch intent gives the activity the intent the
		// launcher would send.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivityHeavy main = Robolectric.buildActivity(MainActivityHeavy.class, launch).setup().get();
		// The phone runs the contact sync that the main screen started; the Feed fills when it ends.
		Robolectric.buildService(ContactSyncService.class, shadowOf(main).getNextStartedService())
				.create().startCommand(0, 1);
		// Idling after the sync lets its result and any AsyncTask callbacks queued on the main
		// looper run before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		System.out.println("Launched " + main.getClass().getSimpleName());
		System.out.println("Tabs: " + main.speedDialButton.getText() + " | "
				+ main.recentsButton.getText() + " | " + main.contactsButton.getText()
				+ " (page " + main.viewPager.getCurrentItem() + ")");
		// recentName, recentTime and themeColor are static fields of MainActivityHeavy, so they
		// are read through the class rather than through main.
		System.out.println("Last call: " + MainActivityHeavy.recentName.getText() + ", "
				+ MainActivityHeavy.recentTime.getText());
		System.out.println("Theme colour: " + MainActivityHeavy.themeColor);
	}
}
