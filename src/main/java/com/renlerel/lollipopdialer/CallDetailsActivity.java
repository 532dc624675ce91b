/*
 * Shows one call-log entry held in CallSelection.selected: it formats the duration, type and date,
 * tints the action icons with the accent color from preferences, and sets a contact photo, letter
 * avatar or placeholder. The action rows call back, open messaging, view or add the contact, or
 * return the number to the caller for editing. Deleting removes the row from the system call log.
 * getContactId turns a phone number into a contacts ID for both the view-contact action and the
 * photo lookup.
 */
package com.renlerel.lollipopdialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerel.drawable.ColorGenerator;
import com.renlerel.drawable.TextDrawable;
import com.gc.materialdesign.widgets.SnackBar;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallDetailsActivity extends Activity {

	ImageView backButton, deleteButton;
	SmartImageView contactImage;
	TextView nameView, numberView, callTypeView, dateView, durationView,
			callbackView, sendMessageView, viewContactView, editBeforeCallView;
	ImageView callIcon;
	/**
	 * Taken from CallSelection.selected in onCreate; every click listener reads this same entry.
	 */
	RecentCall callLogEntry;
	private SharedPreferences preferences;
	/**
	 * Accent color string read once in onCreate and passed to tintDrawable for each action icon.
	 */
	private String colorHex;
	RelativeLayout headerLayout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_details);

		// read accent color from preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "#0082CA" when no color has been saved; Color.parseColor throws on a
		// malformed string.
		colorHex = preferences.getString("color", "#0082CA");
		int color = Color.parseColor(colorHex);

		// sets theme on Lollipop
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The status bar gets 90% accent and 10% black, a darker shade of the header color.
			window.setStatusBarColor(MainActivityHeavy.blendColors(
					color, Color.BLACK, 0.9f));
		}

		backButton = (ImageView) findViewById(R.id.back);
		deleteButton = (ImageView) findViewById(R.id.delete);
		contactImage = (SmartImageView) findViewById(R.id.recent_list_img);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);
		callTypeView = (TextView) findViewById(R.id.call_type);
		callIcon = (ImageView) findViewById(R.id.call_icon);
		dateView = (TextView) findViewById(R.id.date);
		durationView = (TextView) findViewById(R.id.duration);
		callbackView = (TextView) findViewById(R.id.callback);
		sendMessageView = (TextView) findViewById(R.id.send_message);
		viewContactView = (TextView) findViewById(R.id.view_contact);
		editBeforeCallView = (TextView) findViewById(R.id.edit_before_call);
		headerLayout = (RelativeLayout) findViewById(R.id.header);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CallDetailsActivity.this.onBackPressed();
			}
		});

		// Get values from previous activity
		callLogEntry = CallSelection.selected;

		// get call duration
		int duration = Integer.parseInt(callLogEntry.getDuration());
		String call_duration = "";
		// Duration is in seconds; 45 gives "0 min 45 s", 125 gives "2 min 5 s", and 3725 gives "1
		// h2 m5 s" (no space after the hour).
		if (duration <= 59) {
			call_duration = "0 min " + duration + " s";
		} else if (duration <= 3599) {
			call_duration = duration / 60 + " min " + duration % 60 + " s";
		} else {
			call_duration = duration / 3600 + " h" + (duration % 3600) / 60
					+ " m" + (duration % 3600) % 60 + " s";
		}
		durationView.setText(call_duration);

		// get call type
		switch (callLogEntry.getType()) {
		// Types other than these three leave the icon and label as the layout defines them.
		case CallLog.Calls.INCOMING_TYPE:
			// incoming
			callIcon.setImageResource(R.drawable.incoming_call);
			callTypeView.setText(getString(R.string.incoming_call));
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			// outgoing
			callIcon.setImageResource(R.drawable.outgoing_call);
			callTypeView.setText(getString(R.string.outgoing_call));
			break;
		case CallLog.Calls.MISSED_TYPE:
			callTypeView.setText(getString(R.string.missed_call));
			callIcon.setImageResource(R.drawable.missed_call);
			break;
		}

		// get call date
		SimpleDateFormat format = new SimpleDateFormat(
				"EEE, dd MMMM yyyy, hh:mm aaa");
		// The stored time is parsed as epoch milliseconds; the pattern uses a 12-hour clock with
		// an AM/PM marker in the default locale.
		Date d = new Date(Long.valueOf(callLogEntry.getTime()));
		String dat = format.format(d);
		dateView.setText(dat);

		// check if number is known or not
		if (callLogEntry.getName() != null) {
			// known contact
			viewContactView.setText(getString(R.string.view_contact));
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_view_contact);
			viewContactView.setCompoundDrawablesWithIntrinsicBounds(
					tintDrawable(drawable, colorHex), null, null, null);
			// Known contact: the name goes in the title line, and the action offers to open the
			// contact.
			nameView.setText(callLogEntry.getName());
			numberView.setText(callLogEntry.getPhone());
		} else {
			// unknown contact
			viewContactView.setText(getString(R.string.add_to_contacts));
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_add_contact);
			viewContactView.setCompoundDrawablesWithIntrinsicBounds(
					tintDrawable(drawable, colorHex), null, null, null);
			// Unknown number: the number moves to the title line and the second line reads as
			// unknown.
			nameView.setText(callLogEntry.getPhone());
			numberView.setText(getString(R.string.unknown));
		}

		// tint images
		Drawable callbackPhone = getResources().getDrawable(
				R.drawable.icon_phone);
		callbackView.setCompoundDrawablesWithIntrinsicBounds(
				tintDrawable(callbackPhone, colorHex), null, null, null);
		Drawable message = getResources().getDrawable(R.drawable.icon_message);
		sendMessageView.setCompoundDrawablesWithIntrinsicBounds(
				tintDrawable(message, colorHex), null, null, null);
		Drawable editCall = getResources().getDrawable(R.drawable.icon_edit);
		editBeforeCallView.setCompoundDrawablesWithIntrinsicBounds(
				tintDrawable(editCall, colorHex), null, null, null);

		// color header
		headerLayout.setBackgroundColor(Color.parseColor(colorHex));

		// Callback
		callbackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_CALL dials straight away without showing a dialer, which needs the
				// call-phone permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri
						.parse("tel:" + callLogEntry.getPhone()));
				startActivity(callIntent);
			}
		});

		// Send Message
		sendMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// From KitKat on, an smsto: URI with the encoded number is used; older
					// versions fall back to the mms-sms MIME type with an "address" extra.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						Intent sms = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + Uri.encode(callLogEntry.getPhone())));
						startActivity(sms);
					} else {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.putExtra("address",callLogEntry.getPhone());
						startActivity(sendIntent);
					}
				} catch (Exception npe) {
					npe.printStackTrace();
				}
			}
		});

		// Edit before calling
		editBeforeCallView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the number back with dial=true to whatever started this screen for a
				// result; HistoryActivity passes such a result on.
				Intent data = new Intent();
				data.putExtra("dial", true);
				data.putExtra("number", callLogEntry.getPhone());
				CallDetailsActivity.this.setResult(RESULT_OK, data);
				finish();
			}
		});

		// Delete
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String toast = "";
				// Deletes by the row's _ID; success is taken only when exactly one row is removed.
				int queryResult = getContentResolver().delete(
						CallLog.Calls.CONTENT_URI,
						CallLog.Calls._ID + " = " + callLogEntry.getRecentId(),
						null);
				if (queryResult == 1) {
					toast = getString(R.string.deleted);
					// The screen closes on success, but the snackbar below is still created on
					// this finishing activity.
					finish();
				} else
					toast = getString(R.string.failed_to_delete);

				new SnackBar(CallDetailsActivity.this, toast, null, null).show();
			}
		});

		// Add to contacts or view contact
		viewContactView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same null-name test that chose the label in onCreate picks the action here.
				if (callLogEntry.getName() == null) {
					// not in contacts list
					insertContact(getApplicationContext(),
							callLogEntry.getPhone());
				} else {
					// in contacts list
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Builds a contact URI from the ID that getContactId finds for the number.
						Uri contactUri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI,
								getContactId(callLogEntry.getPhone()));
						intent.setData(contactUri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// set contact image
		String pic = getContactId(callLogEntry.getPhone());
		// The placeholder is shown first, so it stays if the lookup or the database call below
		// fails.
		contactImage.setImageResource(R.drawable.profile_pic_1);
		if (pic != null && pic != "") {
			// if number is in contacts
			try {
				ContactsDatabase db = new ContactsDatabase(this);
				Contact data = db.findContact(pic);
				// A contact marked visible gets its own photo, loaded by the numeric contacts ID.
				if (data.isVisible() == 1) {
					contactImage
							.setImageContact(Long.parseLong(pic), true);
				} else if (callLogEntry.getName() != null) {
					// Otherwise a named entry gets a round letter avatar using a color from
					// ColorGenerator.ColorPicker.
					color = ColorGenerator.ColorPicker.pickColor();
					TextDrawable avatar = TextDrawable.builder().beginConfig()
							.withBorder(Color.WHITE)
							.useFont(Typeface.DEFAULT).bold().endConfig().round()
							.build(String.valueOf(callLogEntry.getName().charAt(0)), color);
					contactImage.setImageDrawable(avatar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// if number is unknown
			contactImage.setImageResource(R.drawable.profile_pic_1);
		}

	}

	// replaces the drawable's colors with the given color, keeping its alpha
	static Drawable tintDrawable(Drawable drawable, String colorHex) {
		int color = Color.parseColor(colorHex);
		// r, g and b become constant offsets taken from bit fields of the parsed color.
		float r = ((color & 0xFF0000) / 0xFFFF) ;
		float g = ((color & 0xFF00) / 0xFF) ;
		float b = (color & 0xFF) ;
		// The first three rows ignore the source pixel's color channels and output only the
		// offsets, so every visible pixel gets one flat color; the last row copies alpha, which
		// keeps the icon's shape.
		float[] colorTransform = {
				0, 0, 0, 0, r,
				0, 0, 0, 0, g,
				0, 0, 0, 0, b,
				0, 0, 0, 1, 0 };

		ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
		// The filter is set on the drawable passed in, and that same object is returned.
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	// method to get contact id of a number
	public String getContactId(String number) {
		// Stays empty when no contact matches; callers treat that the same as unknown.
		String id = "";
		try {
			Uri lookupUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));

			Cursor cursor = this.getContentResolver().query(lookupUri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
							ContactsContract.PhoneLookup._ID }, null, null,
					null);
			// Every matching row is read, so with several contacts sharing the number, the last
			// row's ID wins.
			if (cursor.moveToFirst()) {
				do {
					id = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.PhoneLookup._ID));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the lookup, including a null cursor, gives an empty ID.
			id = "";
		}
		return id;
	}

	
	// add contact
	public void insertContact(Context ctx, String number) {
		try {
			Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
			// FLAG_ACTIVITY_NEW_TASK lets the insert screen start even when the passed context is
			// the application context rather than this activity.
			contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			startActivity(contactIntent);
		} catch (Exception e) {
			e.printStackTrace();
			new SnackBar(CallDetailsActivity.this, "Unable to add contact", null, null)
					.show();
		}
	}

}
