/*
 * Shows the device call log as an expandable list and mirrors it into a local store.
 * onActivityCreated first fills the list from RecentsDatabase, then it and onResume each post a
 * one-second-delayed CallLogLoadTask. That task reads the call log off the main thread and saves
 * the newest call and the last outgoing number into shared preferences. It then fills the
 * recent-call banner held in MainActivityHeavy, rebinds the adapter and starts ContactSyncTask.
 * ContactSyncTask inserts calls the store lacks, with a contact id looked up by number, and
 * deletes stored calls absent from the loaded list. Each call's title row shows name, type icon,
 * relative time and a day header, its content row holds call and details buttons, and a footer row
 * opens the full history.
 */
package com.renlerel.lollipopdialer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerel.drawable.ColorGenerator;
import com.renlerel.drawable.TextDrawable;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RecentCallsFragment extends Fragment {
	private ListView recentList;
	/**
	 * The list the adapter shows. Each finished CallLogLoadTask replaces it on the main thread,
	 * and ContactSyncTask reads it in the background.
	 */
	private ArrayList<RecentCall> recentCalls;
	private Bitmap profileBitmap;
	private ProgressWheel progressWheel;
	private ContactsDatabase contactDatabase;
	RecentCallsAdapter adapter;
	RecentsDatabase callLogStore;
	SharedPreferences prefs;
	boolean loaded = true;

	// reloading the call log
	@Override
	public void onResume() {
		// Reloading on each resume picks up calls made while another screen was open. On first
		// creation onActivityCreated also posts a load, so two CallLogLoadTasks run.
		super.onResume();

		// giving a 1 second delay for the content to load
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				new CallLogLoadTask().execute();
			}
		}, 1000);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivityHeavy.appContext);
		// getting the profile image for use
		profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
		// initializing the databases
		contactDatabase = new ContactsDatabase(MainActivityHeavy.appContext);
		// Both stores are built here, before onActivityCreated reads callLogStore and before any
		// posted load task can run.
		callLogStore = new RecentsDatabase(MainActivityHeavy.appContext);

		View v = inflater.inflate(R.layout.recent_list_fragment, group, false);

		// returning the view
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recentList = (ListView) getView().findViewById(R.id.recent_list);
		progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
		// The stored copy fills the list at once, before the slower read of the live call log.
		recentCalls = callLogStore.getRecents(true);

		// ExpandableListItemAdapter needs one item per call, so a list of zeros stands in while
		// rows are drawn from recentCalls. getCount adds the footer row on top.
		ArrayList<Integer> placeholders = new ArrayList<Integer>();
		for (int i = 0; i < recentCalls.size(); i++) {
			placeholders.add(0);
		}
		adapter = new RecentCallsAdapter(MainActivityHeavy.appContext, placeholders, recentCalls);
		recentList.setAdapter(adapter);
		adapter.setAbsListView(recentList);

		/**
		 * Giving some delay so as to enable the content to load first
		 */
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				new CallLogLoadTask().execute();
			}
		}, 1000);

	}

	/**
	 * doInBackground does the slow load off the main thread. onPostExecute runs on the main thread
	 * after it returns, so it can touch views and replace recentCalls.
	 */
	private class CallLogLoadTask extends AsyncTask<String, String, String> {
		CallLogLoader callLogLoader;

		@Override
		protected String doInBackground(String... params) {
			callLogLoader = new CallLogLoader();
			callLogLoader.loadCalls(MainActivityHeavy.appContext, true);

			return "";
		}

		@Override
		protected void onPreExecute() {
			progressWheel.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(String text) {
			progressWheel.setVisibility(View.GONE);
			recentCalls = callLogLoader.getCalls();

			// Saving the latest call and the last dialed number
			for (int i = 0; i < recentCalls.size(); i++) {
				if (i == 0) {
					Editor editor = prefs.edit();
					editor.putString("recent_call_number", recentCalls.get(0).getPhone());
					editor.putString("recent_call_name", recentCalls.get(0).getName());
					editor.commit();
				}

				if (recentCalls.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {
					prefs.edit().putString("last_dialled_number", recentCalls.get(i).getPhone()).commit();
					break;
				}
			}

			// Loading the recent call at top
			if (recentCalls.size() <= 0) {
				MainActivityHeavy.recentCallLayout.setVisibility(View.GONE);
			} else {
				if (prefs.getBoolean("show_recent", true)) {
					MainActivityHeavy.recentCallLayout.setVisibility(View.VISIBLE);
				} else {
					MainActivityHeavy.recentCallLayout.setVisibility(View.GONE);
				}
				RecentCall call = recentCalls.get(0);
				// A call with no name shows its number instead.
				if (call.getName() == null) {
					MainActivityHeavy.recentName.setText(call.getPhone());
				} else {
					MainActivityHeavy.recentName.setText(call.getName());
				}

				// Getting time of call
				String nowDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String date = sdf.format(new Date(Long.valueOf(call.getTime())));

				try {
					Date beforeDate = sdf.parse(date);
					Date nowDateFormat = sdf.parse(nowDate);
					long diff = nowDateFormat.getTime() - beforeDate.getTime();
					long diffSeconds = diff / 1000 % 60;
					long diffMinutes = diff / (60 * 1000) % 60;
					long diffHours = diff / (60 * 60 * 1000) % 24;
					long diffDays = diff / (24 * 60 * 60 * 1000);
					// Days win over hours and hours over minutes. Example: 26 hours gives diffDays
					// 1 and day_ago, 90 minutes gives diffHours 1 and hour_ago, and 30 seconds
					// gives diffMinutes 0 with min_ago.
					if (diffDays > 0) {
						if (diffDays == 1) {
							MainActivityHeavy.recentTime.setText(diffDays + " " + getString(R.string.day_ago));
						} else {
							MainActivityHeavy.recentTime.setText(diffDays + " " + getString(R.string.days_ago));

						}
					} else {
						if (diffHours > 0) {
							if (diffHours == 1) {
								MainActivityHeavy.recentTime.setText(diffHours + " " + getString(R.string.hour_ago));
							} else {
								MainActivityHeavy.recentTime.setText(diffHours + " " + getString(R.string.hours_ago));
							}
						} else {
							if (diffMinutes == 1 || diffMinutes == 0) {
								MainActivityHeavy.recentTime.setText(diffMinutes + " " + getString(R.string.min_ago));
							} else {
								MainActivityHeavy.recentTime.setText(diffMinutes + " " + getString(R.string.mins_ago));
							}
						}
					}

					// The saved time is the text as displayed. A parse failure skips this write
					// and leaves the earlier value.
					prefs.edit().putString("recent_call_time", MainActivityHeavy.recentTime.getText().toString())
							.commit();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// saving the type of call
				prefs.edit().putInt("recent_call_type", recentCalls.get(0).getType()).commit();

				// Called only after every recent_call_* key has been committed.
				MainActivityHeavy.updateRecentCall();

			}

			// setCalls also resizes titles to the new list. Without it, bindDate's titles.set
			// would go out of range once the list grows.
			adapter.setCalls(recentCalls);
			adapter.notifyDataSetChanged();

			// Started after the adapter has the new list, so the sync reads the fresh recentCalls
			// field.
			new ContactSyncTask().execute();
		}

	}

	/**
	 * Runs the store sync in the background. onPreExecute and onSyncDone do nothing.
	 */
	private class ContactSyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			return syncRecentCalls(params);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String text) {
			onSyncDone(text);
		}

		protected void onSyncDone(String string) {

		}

		protected String syncRecentCalls(String... params) {
			// The list as loaded; a later load on the main thread replaces the field meanwhile.
			ArrayList<RecentCall> recentCalls = RecentCallsFragment.this.recentCalls;
			ArrayList<String> recentIds = new ArrayList<String>();
			for (int i = 0; i < recentCalls.size(); i++) {
				RecentCall call = recentCalls.get(i);
				// Every loaded id is collected, including ones already stored, so the delete pass
				// below can compare against the full set.
				recentIds.add(call.getRecentId());

				// check if id of recent call already exists in database
				if (!callLogStore.exists(call.getRecentId())) {
					// if not create an entry in our database
					call.setContactId(getContactId(call.getPhone()));
					callLogStore.insert(call);
				}
			}

			// Now deleting the stored calls among the newest which the call log no longer holds
			ArrayList<RecentCall> storedCalls = callLogStore.getRecents(true);
			for (int i = 0; i < storedCalls.size(); i++) {
				if (!recentIds.contains(storedCalls.get(i).getRecentId())) {
					callLogStore.delete(storedCalls.get(i));
				}
			}

			return "";
		}

	}

	/**
	 * Looks up contacts by phone number through PhoneLookup. If several match, the id of the last
	 * row wins. With no match the empty string is returned.
	 */
	public String getContactId(String number) {
		String contactId = "";
		try {
			Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			ContentResolver cr = MainActivityHeavy.appContext.getContentResolver();
			Cursor cursor = cr.query(contactUri, new String[] { Contacts.DISPLAY_NAME, Contacts._ID },
					null, null, null);
			if (cursor.moveToFirst()) {
				do {
					contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID)); // contact id
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			contactId = "abc";
		}
		return contactId;
	}

	/**
	 * Positions below calls.size() are calls, and position calls.size() is the footer. Each
	 * position gets a title view and a content view.
	 */
	private class RecentCallsAdapter extends ExpandableListItemAdapter<Integer> {

		private LayoutInflater inflater;
		private ArrayList<RecentCall> calls = new ArrayList<RecentCall>();
		/**
		 * titles[i] holds the day header bound for row i, and its size must match calls.size().
		 */
		ArrayList<String> titles = new ArrayList<String>();
		/**
		 * An unnamed caller's picture is picked by the call's id, so a rebound row keeps it.
		 */
		int[] photoIds = { R.drawable.profile_pic, R.drawable.profile_pic_1, R.drawable.profile_pic_2,
				R.drawable.profile_pic_3, R.drawable.profile_pic_4, R.drawable.profile_pic_5,
				R.drawable.profile_pic_6, R.drawable.profile_pic_7 };
		long lastDays = -1;
		Random random;
		/**
		 * Set once any bound row is older than yesterday. setCalls does not reset it.
		 */
		boolean hasOlderCalls = false;

		private RecentCallsAdapter(Context context, List<Integer> items, ArrayList<RecentCall> calls) {
			super(context, R.layout.expendable_list_adapter, R.id.activity_expandablelistitem_card_title,
					R.id.activity_expandablelistitem_card_content, items);

			inflater = LayoutInflater.from(MainActivityHeavy.appContext);

			// The fragment's list is kept by reference.
			this.calls = calls;
			titles.clear();
			for (int i = 0; i < calls.size(); i++) {
				titles.add("");
			}

			random = new Random();
		}

		@Override
		public View getTitleView(int position, View convertView, ViewGroup parent) {
			CallRowHolder holder;
			View row = convertView;

			// The footer is built fresh on each call and never recycled.
			if (position == calls.size()) {

				MyButton button = new MyButton(MainActivityHeavy.appContext);
				row = button;
				button.setText("View full call history");
				button.setTextColor(Color.parseColor("#90000000"));
				button.setGravity(Gravity.CENTER);
				button.setBackgroundColor(Color.TRANSPARENT);
				// MyButton parses the ripple colour on the first touch-up, so the footer needs one too.
				button.setShadowColor(MainActivityHeavy.themeColor);
				button.setPadding(0, 0, 0, 30);

				button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						RecentCallsFragment.this.startActivityForResult(new Intent(MainActivityHeavy.appContext, HistoryActivity.class), 1);
					}
				});
			} else {

				// reusing the row if it already holds a holder
				if (row == null || row.getTag() == null) {

					row = inflater.inflate(R.layout.recents_title_listadapter, null);

					holder = new CallRowHolder();
					holder.nameView = (TextView) row.findViewById(R.id.recent_list_name);
					holder.timeView = (TextView) row.findViewById(R.id.recent_list_time);
					holder.photo = (SmartImageView) row.findViewById(R.id.recent_list_img);
					holder.icon = (ImageView) row.findViewById(R.id.recent_list_icon);
					holder.dayView = (TextView) row.findViewById(R.id.day);
					row.setTag(holder);

				} else {
					holder = (CallRowHolder) row.getTag();
				}

				// getting the current call
				RecentCall call = this.calls.get(position);
				Log.d("", "holder=" + holder + "position=" + position + "size=" + calls.size());

				// filling the layout widgets

				if (call.getName() == null) {
					holder.setName(call.getPhone());
				} else {
					holder.setName(call.getName());
				}
				// Hidden first; bindDate sets the final visibility.
				holder.dayView.setVisibility(View.GONE);
				bindDate(call.getTime(), holder, position);
				holder.setCallType(call.getType());

				// loading the contact photo
				Contact contact = contactDatabase.findContact(callLogStore.getContactId(Integer
						.parseInt(call.getRecentId())));
				// The contact photo is used only for a found contact with visible flag 1 outside
				// light_version. Otherwise, unnamed callers get a drawable picked by call id and named
				// callers get a letter avatar.
				if (contact != null && contact.isVisible() == 1 && !prefs.getBoolean("light_version", false)) {
					holder.loadPhoto(contact.getContactId());
				} else {
					if (call.getName() == null) {
						// Example: recent id 13 with 8 pictures gives index 5, so profile_pic_5.
						holder.setPhotoResource(photoIds[Integer.parseInt(call.getRecentId()) % photoIds.length]);
					} else {
						holder.loadLetterAvatar(call.getName());
					}
				}

			}
			return row;
		}

		/**
		 * The footer position gets a bare Button as its content. Call rows tag both buttons with
		 * their position, so each click reads the call from calls at click time.
		 */
		@Override
		public View getContentView(final int position, View convertView, ViewGroup parent) {
			TextRowHolder holder;
			View row = convertView;

			if (position == calls.size()) {
				row = new Button(MainActivityHeavy.appContext);
			} else {
				if (row == null || row.getTag() == null) {

					row = inflater.inflate(R.layout.recents_content_listadapter, null);

					holder = new TextRowHolder();
					holder.callButton = (MyTextView) row.findViewById(R.id.recent_list_call);
					holder.details = (MyTextView) row.findViewById(R.id.recent_list_details);
					row.setTag(holder);

				} else {
					holder = (TextRowHolder) row.getTag();
				}

				holder.callButton.setTag(position);
				holder.callButton.setTextColor(Color.parseColor(MainActivityHeavy.themeColor));
				holder.callButton.setShadowColor(MainActivityHeavy.themeColor);
				holder.details.setShadowColor(MainActivityHeavy.themeColor);
				holder.details.setTag(position);
				holder.callButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call at once rather than opening the dialer with
						// the number.
						Intent recentCallIntent = new Intent(Intent.ACTION_CALL);
						recentCallIntent.setData(Uri.parse("tel:"
								+ calls.get(Integer.parseInt(v.getTag().toString())).getPhone()));
						RecentCallsFragment.this.startActivity(recentCallIntent);
					}
				});

				holder.details.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chosen call goes through the static CallSelection.selected field
						// rather than through intent extras.
						CallSelection.selected = calls.get(Integer.parseInt(v.getTag().toString()));
						RecentCallsFragment.this.startActivityForResult(new Intent(RecentCallsFragment.this.getActivity(), CallDetailsActivity.class), 1);
					}
				});

				row.setPadding(100, 0, 0, 0);
			}
			return row;
		}

		/**
		 * Holder for our recent call items
		 */
		public class CallRowHolder {
			private TextView nameView;
			TextView timeView;
			TextView dayView;
			ImageView icon;
			private SmartImageView photo;

			public void setName(String name) {
				nameView.setText(name);
			}

			public void setTime(String time) {
				timeView.setText(time);
			}

			public void setDay(String day) {
				dayView.setText(day);
			}

			/**
			 * Types other than these three clear the icon, so a recycled row shows none.
			 */
			public void setCallType(int type) {
				switch (type) {
				case CallLog.Calls.MISSED_TYPE:
					icon.setImageResource(R.drawable.missed_call);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					icon.setImageResource(R.drawable.outgoing_call);
					break;
				case CallLog.Calls.INCOMING_TYPE:
					icon.setImageResource(R.drawable.incoming_call);
					break;
				default:
					icon.setImageDrawable(null);
				}
			}

			public void loadPhoto(String contactId) {
				photo.setImageContact(Long.parseLong(contactId), true);
			}

			public void setPhotoResource(int res) {
				photo.setImageResource(res);
			}

			/**
			 * An empty name throws at charAt, and the catch then shows profile_pic_1.
			 */
			void loadLetterAvatar(String name) {
				try {
					TextDrawable avatarBuilder;
					int color = ColorGenerator.ColorPicker.pickColor();
					avatarBuilder = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
							.useFont(Typeface.DEFAULT).withBorder(Color.WHITE).endConfig()
							.build(name.charAt(0) + "", color);
					photo.setImageDrawable(avatarBuilder);
				} catch (Exception e) {
					photo.setImageResource(R.drawable.profile_pic_1);
					e.printStackTrace();
				}

			}
		}

		/**
		 * Holder class to hold our different text items
		 */
		public class TextRowHolder {
			private MyTextView callButton;
			MyTextView details;
		}

		@Override
		public int getCount() {
			// One extra row for the footer.
			return calls.size() + 1;
		}

		/**
		 * Titles are reset to blanks sized to the new list, as in the constructor.
		 */
		void setCalls(ArrayList<RecentCall> calls) {
			this.calls = calls;
			titles.clear();
			for (int i = 0; i < calls.size(); i++) {
				titles.add("");
			}
		}

		/**
		 * The day header shows at position 0, or when this row's title differs from the row above.
		 * That row's title is worked out from its time, because it may not be bound yet.
		 */
		void bindDate(String time, CallRowHolder holder, int position) {

			Date date = new Date(Long.valueOf(time));

			String nowDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());

			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String beforeDate = sdf.format(date);

			// daysBetween parses only the MM/dd/yyyy start of each string and ignores the time, so
			// it counts calendar days. Example: a call at 23:50 with now at 00:10 the next day
			// gives 1, so Yesterday.
			long days = daysBetween(beforeDate, nowDate);
			Log.d("", "position=" + position + " days=" + days);

			if (days == 0) {
				holder.setDay(RecentCallsFragment.this.getString(R.string.today));
				titles.set(position, RecentCallsFragment.this.getString(R.string.today));
			} else if (days == 1) {
				holder.setDay(RecentCallsFragment.this.getString(R.string.yesterday));
				titles.set(position, RecentCallsFragment.this.getString(R.string.yesterday));
			} else {
				holder.setDay(RecentCallsFragment.this.getString(R.string.older));
				titles.set(position, RecentCallsFragment.this.getString(R.string.older));
				hasOlderCalls = true;
			}

			if (position > 0) {
				Log.d("", "position=" + position + " pre=" + titles.get(position - 1) + " current="
						+ titles.get(position));

				// Hidden first, then shown only where the day changes.
				holder.dayView.setVisibility(View.GONE);
				// The previous row's title is rebuilt from its own time instead of read from
				// titles, which may still be blank for it.
				long previousDays = daysBetween(
						sdf.format(new Date(Long.valueOf(calls.get(position - 1).getTime()))), nowDate);
				String previousTitle = getString(previousDays == 0 ? R.string.today
						: previousDays == 1 ? R.string.yesterday : R.string.older);
				if (previousTitle.equals(titles.get(position))) {
					holder.dayView.setVisibility(View.GONE);
				} else {
					holder.dayView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.dayView.setVisibility(View.VISIBLE);
			}

			try {
				Date beforeDateFormat = sdf.parse(beforeDate);
				Date nowDateFormat = sdf.parse(nowDate);
				long diff = nowDateFormat.getTime() - beforeDateFormat.getTime();
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long diffDays = diff / (24 * 60 * 60 * 1000);
				// diffDays picks the branch, but the shown count is the calendar-day value.
				// Example: 30 hours across two midnights gives diffDays 1 and days 2, so the row
				// reads 2 days_ago. Twenty minutes across midnight has diffDays 0, so the row
				// shows minutes.
				if (diffDays > 0) {
					if (days == 1) {
						holder.setTime(days + " " + RecentCallsFragment.this.getString(R.string.day_ago));
					} else {
						holder.setTime(days + " " + RecentCallsFragment.this.getString(R.string.days_ago));
					}
				} else {
					if (diffHours > 0) {
						if (diffHours == 1) {
							holder.setTime(diffHours + " " + RecentCallsFragment.this.getString(R.string.hour_ago));
						} else {
							holder.setTime(diffHours + " " + RecentCallsFragment.this.getString(R.string.hours_ago));
						}
					} else {
						if (diffMinutes == 1 || diffMinutes == 0) {
							holder.setTime(diffMinutes + " " + RecentCallsFragment.this.getString(R.string.min_ago));
						} else {
							holder.setTime(diffMinutes + " " + RecentCallsFragment.this.getString(R.string.mins_ago));
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			lastDays = days;
		}

	}

	/**
	 *
	 * @param sFirstDate
	 *            : must be in the format "MM/dd/yyyy"
	 * @param sSecondDate
	 *            : must be in the format "MM/dd/yyyy"
	 * @return the rounded number of days between the dates, or -1 if they cannot be parsed
	 */
	public static long daysBetween(String sFirstDate, String sSecondDate) {
		// Dividing by a day in milliseconds and rounding absorbs 23- or 25-hour days across clock
		// changes. The result is negative when the first date is later.
		long returnValue = -1;
		String pattern = "MM/dd/yyyy";
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date firstDate = null;
		Date secondDate = null;
		try {
			firstDate = formatter.parse(sFirstDate);
			secondDate = formatter.parse(sSecondDate);
			returnValue = Math.round((secondDate.getTime() - firstDate.getTime()) / (1000.0 * 3600 * 24));
		} catch (Exception e) {

		}
		return returnValue;
	}
}
