/*
 * Runs the main dialer screen: a three-page ViewPager with tab buttons and indicators, a dialpad
 * that slides up from the bottom, a text search list over ContactsDatabase, and a recent-call
 * strip read from shared preferences. Digits typed on the dialpad go to ContactsHelper.search, and
 * ContactsOperationView shows the matches and reports calls, SMS, add-contact and dialpad-hide
 * requests back through the listener methods here. Two flags hold the dialpad state: dialpadOpen
 * means the container is on screen, and keypadVisible means the key grid inside it is shown. Each
 * change of the "color" preference recolors the screen through onSharedPreferenceChanged and
 * applyThemeColor. The static fields (prefs, appContext and the recent-call views) are assigned in
 * onCreate, so the static updateRecentCall and lookupContactId only work after an instance has
 * been created.
 */
package com.renlerel.lollipopdialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerel.drawable.ColorGenerator;
import com.renlerel.drawable.TextDrawable;
import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.widgets.SnackBar;
import com.handsomezhou.contactssearch.helper.ContactsCache;
import com.handsomezhou.contactssearch.helper.ContactsHelper;
import com.handsomezhou.contactssearch.model.PhoneContact;
import com.handsomezhou.contactssearch.view.ContactsOperationView;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")

public class MainActivityHeavy extends FragmentActivity implements OnSharedPreferenceChangeListener,
    OnClickListener, ContactsHelper.OnContactsLoadListener, ContactsOperationView.OnContactsOperationListener {

	/**
	 * Closes overlays in priority order: the search list first, then the dialpad container. Only
	 * when neither is showing does the press fall through to the default handling. Each branch
	 * starts a slide and changes visibility in a delayed runnable whose delay equals the animation
	 * length, so the view stays drawn until the slide ends.
	 */
	@Override
	public void onBackPressed() {
		if (searchList.isShown()) {
			// Slides the list down by its own height over 300 ms, which matches the delay of the
			// runnable below.
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, searchList.getHeight());
			ta.setDuration(300);
			searchList.startAnimation(ta);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					searchList.setVisibility(View.INVISIBLE);
					// Clearing the query also fires the searchInput watcher, whose empty branch
					// sets the list INVISIBLE as well.
					searchInput.setText("");
				}

			}, 300);

		} else if (dialpadOpen) {
			// keypadVisible is reset to true so the next open shows the key grid, even if
			// hideDialpad had hidden it.
			dialpadOpen = false;
			keypadVisible = true;

			// The slide distance is the full screen height, so the container leaves the screen
			// whatever its own size.
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, screenHeight);
			ta.setDuration(500);
			dialpadContainer.startAnimation(ta);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialpadContainer.setVisibility(RelativeLayout.GONE);
					// Restores the grid that hideDialpad may have set GONE, ready for the next
					// open.
					dialpadLayout.setVisibility(LinearLayout.VISIBLE);
					// On page 0 the primary button simply reappears. On other pages it reappears
					// and slides right by (screenWidth - fabWidth) / 2, for example (1080 - 168) /
					// 2 = 456 px. Then, after 100 ms, it is replaced by dialpadFabAlt, because a
					// TranslateAnimation moves only the drawing and not the view itself.
					if (viewPager.getCurrentItem() == 0) {
						dialpadFab.setVisibility(View.VISIBLE);
					} else {
						dialpadFab.setVisibility(View.VISIBLE);
						TranslateAnimation ta = new TranslateAnimation(0,
																		(screenWidth - dialpadFab
																				.getWidth()) / 2, 0,
																		0);
						ta.setDuration(100);
						dialpadFab.startAnimation(ta);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								dialpadFabAlt.setVisibility(View.VISIBLE);
								dialpadFab.setVisibility(View.GONE);
							}
						}, 100);
					}
				}

			}, 500);
		}

		else {
			super.onBackPressed();
		}
	}

	/**
	 * Static so the static updateRecentCall and lookupContactId can read it. It is null until
	 * onCreate assigns it.
	 */
	static SharedPreferences prefs;

	/**
	 * Used by the static lookupContactId for the ContentResolver and by updateRecentCall for
	 * string resources.
	 */
	static Context appContext;
	/**
	 * dialpadFab opens the dialpad on page 0, dialpadFabAlt does so on pages 1 and 2, and dialFab
	 * places the call.
	 */
	ButtonFloat dialpadFab, dialpadFabAlt, dialFab;
	/**
	 * The recent-call views are static so that updateRecentCall can run without an instance. They
	 * stay bound to the views of the most recently created activity.
	 */
	public static SmartImageView recentImage;
	public static ImageView recentIcon;
	public static TextView recentTime, recentName;
	static MyLinearLayout recentCallLayout;
	/**
	 * A "#RRGGBB" string from the "color" preference. Several places replace "#" with "#30" to add
	 * an alpha byte, so the value must have exactly six hex digits or Color.parseColor throws.
	 */
	public static String themeColor;
	ImageView settingsIcon;
	static Activity activity;
	RelativeLayout parentLayout;
	/**
	 * Display height in pixels, used as the slide distance for the dialpad container.
	 */
	private static int screenHeight;
	RelativeLayout dialpadContainer;
	LinearLayout dialpadLayout, dialInnerLayout, hideKeyboardLayout;
	/**
	 * True from the moment the container starts sliding in until onBackPressed closes it.
	 */
	boolean dialpadOpen = false;
	/**
	 * True while the key grid inside the container is shown. hideDialpad sets it to false, and the
	 * FAB handlers check it to choose between showing the grid and opening the whole container.
	 */
	boolean keypadVisible = true;

	EditText dialInput;
	MyImageView dialPadClear;
	Button key1Button, key2Button, key3Button, key4Button, key5Button, key6Button, key7Button,
			key8Button, key9Button, key0Button, starButton, hashButton;
	MyButton speedDialButton, recentsButton, contactsButton;
	EditText searchInput;
	ListView searchList;
	ContactsOperationView contactsOperationView;
	TextView indicator1, indicator2, indicator3;
	/**
	 * Filled by the searchInput watcher. Its list order must match the ListView rows, because the
	 * item click indexes it by position.
	 */
	private ContactsAdapter searchAdapter;
	ContactsDatabase contactSearcher;
	/**
	 * Both fields are rebuilt for every key in the background loops, so they end up holding only
	 * the last key's drawables.
	 */
	private ColorDrawable pressedDrawable;
	private StateListDrawable buttonBackground;
	/**
	 * Builds the three pages. It is an inner class so it can record the page 1 fragment in
	 * popularFragment.
	 */
	private MainPagerAdapter pagerAdapter;
	ViewPager viewPager;

	/**
	 * Initializes in a required order: the window feature is requested before content is set, the
	 * static state is assigned before updateRecentCall reads it, and every view is looked up
	 * before applyThemeColor and setupUI touch them. The pager adapter is attached near the end,
	 * so applyThemeColor sees page 0 as current.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed at start, since the dialpad provides the input.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_main_heavy);
		// Registers for load callbacks before startLoadContacts runs below, so the result of that
		// load reaches this activity.
		ContactsHelper.getInstance(this).setOnContactsLoadListener(this);
		// Marks the coming first onResume, which then only clears the flag instead of refreshing
		// contactsOperationView.
		setResumed(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		appContext = this;
		activity = this;

		startService(new Intent(this, ContactSyncService.class));

		// Pixel dimensions of the display. They serve as animation distances and to compute the
		// horizontal offset used when the two dialpad buttons swap.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		dialpadFab = (ButtonFloat) findViewById(R.id.btn_dialpad1);
		dialpadFabAlt = (ButtonFloat) findViewById(R.id.btn_dialpad2);
		viewPager = (ViewPager) findViewById(R.id.pager);
		settingsIcon = (ImageView) findViewById(R.id.settings);
		dialInnerLayout = (LinearLayout) findViewById(R.id.dial_inner_layout);

		// Settings are opened with a plain startActivity. Changes made there come back through
		// onSharedPreferenceChanged, not onActivityResult.
		settingsIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivityHeavy.this, SettingActivity.class);
				MainActivityHeavy.this.startActivity(myIntent);

			}
		});
		indicator1 = (TextView) findViewById(R.id.ind1);
		indicator2 = (TextView) findViewById(R.id.ind2);
		indicator3 = (TextView) findViewById(R.id.ind3);

		dialpadOpen = false;
		keypadVisible = true;

		recentIcon = (ImageView) findViewById(R.id.recent_icon_home);
		recentImage = (SmartImageView) findViewById(R.id.recent_image_home);
		recentTime = (TextView) findViewById(R.id.recent_time_home);
		recentName = (TextView) findViewById(R.id.recent_name_home);
		recentCallLayout = (MyLinearLayout) findViewById(R.id.recent_call_home);
		dialFab = (ButtonFloat) findViewById(R.id.btn_dial);

		dialpadContainer = (RelativeLayout) findViewById(R.id.dialpad_layout);
		dialInput = (EditText) findViewById(R.id.dial_edit);

		key0Button = (Button) findViewById(R.id.btn_0);
		key1Button = (Button) findViewById(R.id.btn_1);
		key2Button = (Button) findViewById(R.id.btn_2);
		key3Button = (Button) findViewById(R.id.btn_3);
		key4Button = (Button) findViewById(R.id.btn_4);
		key5Button = (Button) findViewById(R.id.btn_5);
		key6Button = (Button) findViewById(R.id.btn_6);
		key7Button = (Button) findViewById(R.id.btn_7);
		key8Button = (Button) findViewById(R.id.btn_8);
		key9Button = (Button) findViewById(R.id.btn_9);
		hashButton = (Button) findViewById(R.id.btn_hash);
		starButton = (Button) findViewById(R.id.btn_star);

		themeColor = prefs.getString("color", "#0082CA");

		// Puts the voicemail icon below the label of key 1.
		key1Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_voicemail);

		hideKeyboardLayout = (LinearLayout) findViewById(R.id.hide_keyboard);
		dialPadClear = (MyImageView) findViewById(R.id.dial_pad_clear);
		contactsOperationView = (ContactsOperationView) findViewById(R.id.contacts_operation_layout);
		contactsOperationView.setOnContactsOperationView(MainActivityHeavy.this);
		// A loading indicator is shown only when a load actually starts. hideContactsOperation
		// hides it again.
		if (ContactsHelper.getInstance(this).startLoadContacts()) {
			contactsOperationView.showLoading();
		}
		searchInput = (EditText) findViewById(R.id.search);
		searchList = (ListView) findViewById(R.id.search_list);
		speedDialButton = (MyButton) findViewById(R.id.btn_speeddial);
		recentsButton = (MyButton) findViewById(R.id.btn_recents);
		contactsButton = (MyButton) findViewById(R.id.btn_contacts);

		// Safe only at this point, because prefs, appContext and all recent-call views were
		// assigned above.
		updateRecentCall();

		contactSearcher = new ContactsDatabase(this);
		searchAdapter = new ContactsAdapter(getApplicationContext());
		searchList.setAdapter(searchAdapter);
		// The dialpad key grid, separate from dialpadContainer, which holds the grid together with
		// the number field and the call button.
		dialpadLayout = (LinearLayout) findViewById(R.id.dialpad);

		// Swallow clicks so they do not reach the views below the dialpad
		dialpadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});

		// Runs a contact search for each change of the dialed text. An empty field passes null
		// rather than "", and updateSearchView is told whether the field is empty so it can switch
		// its display.
		dialInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputText = s.toString();
				if (TextUtils.isEmpty(inputText)) {
					ContactsHelper.getInstance(MainActivityHeavy.this).search(null);
				} else {
					ContactsHelper.getInstance(MainActivityHeavy.this).search(inputText);
				}

				contactsOperationView.updateSearchView(TextUtils.isEmpty(inputText));
			}
		});

		// Opens the tapped contact's page by appending its id to Contacts.CONTENT_URI. Any failure
		// there falls back to calling the contact's number, and a second failure shows a SnackBar.
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Contact contact = searchAdapter.getContacts().get(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI,
							contact.getContactId()));
					MainActivityHeavy.this.startActivity(intent);

				} catch (Exception x) {

					try {
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + searchAdapter.getContacts().get(position).getNumber()));
						MainActivityHeavy.this.startActivity(intent);
						x.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						SnackBar mBuilder = new SnackBar(
								MainActivityHeavy.this,
								"Unable to dial number", null, null);
						mBuilder.show();
					}
				}
			}
		});

		// Queries ContactsDatabase on the UI thread after every edit. An empty query hides the
		// list without searching, and any other query shows the list and replaces the adapter's
		// contents.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String query = s.toString();
				if (query.length() < 1) {
					searchList.setVisibility(View.INVISIBLE);
				} else {
					searchList.setVisibility(View.VISIBLE);
					List<Contact> contactsList = contactSearcher.searchContacts(s.toString());
					searchAdapter.setContacts(contactsList);
					searchAdapter.notifyDataSetChanged();
				}
			}
		});

		// All twelve keys share this activity's onClick, which inserts the clicked view's tag at
		// the cursor.
		key0Button.setOnClickListener(this);
		key1Button.setOnClickListener(this);
		key2Button.setOnClickListener(this);
		key3Button.setOnClickListener(this);
		key4Button.setOnClickListener(this);
		key5Button.setOnClickListener(this);
		key6Button.setOnClickListener(this);
		key7Button.setOnClickListener(this);
		key8Button.setOnClickListener(this);
		key9Button.setOnClickListener(this);
		starButton.setOnClickListener(this);
		hashButton.setOnClickListener(this);

		Button[] buttons = { key0Button, key1Button, key2Button, key3Button, key4Button, key5Button,
				key6Button, key7Button, key8Button, key9Button, starButton, hashButton };
		for (int i = 0; i < buttons.length; i++) {

			// Prefixes an alpha byte for the pressed state: "#0082CA" becomes "#300082CA", which
			// is alpha 0x30 = 48 of 255, about a 19% tint of the theme color.
			int color = Color.parseColor(themeColor.replace("#", "#30"));
			pressedDrawable = new ColorDrawable(color);
			buttonBackground = new StateListDrawable();
			// A StateListDrawable uses the first state set that matches, so the pressed entry is
			// listed first. The two unpressed entries then split on selection: unselected uses
			// R.drawable.normal and selected uses R.drawable.pressed.
			buttonBackground.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

			buttonBackground.addState(new int[] { -android.R.attr.state_selected,
					-android.R.attr.state_pressed },
										getResources().getDrawable(
																	R.drawable.normal));
			buttonBackground.addState(new int[] { android.R.attr.state_selected,
					-android.R.attr.state_pressed },
										getResources().getDrawable(
																	R.drawable.pressed));
			// setBackground exists from API 16. Older releases use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				buttons[i].setBackground(buttonBackground);

			} else {
				buttons[i].setBackgroundDrawable(buttonBackground);

			}

		}

		parentLayout = (RelativeLayout) findViewById(R.id.parent);
		// Run after the layout is fully inflated, so every view in the tree gets the touch
		// listener that hides the keyboard.
		setupUI(parentLayout);

		applyThemeColor(themeColor);

		// The recent-call strip is shown unless "show_recent" is false. onSharedPreferenceChanged
		// applies later changes to it.
		if (prefs.getBoolean("show_recent", true)) {
			recentCallLayout.setVisibility(View.VISIBLE);
		} else {
			recentCallLayout.setVisibility(View.GONE);
		}

		// Calls the stored recent number. If none is stored, the default "" yields the bare URI
		// "tel:".
		recentCallLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + prefs.getString("recent_call_number", "")));
				startActivity(intent);
			}
		});

		// Deletes the character just before the cursor. For example, with "12345" and the cursor
		// at 3, position 2 removes '3', leaving "1245" with the cursor at 2. setText moves the
		// cursor, so it is put back explicitly. At the start of the field the position is -1 and
		// nothing happens.
		dialPadClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = dialInput.getText().toString();
				int position = dialInput.getSelectionStart() - 1;
				StringBuilder builder = new StringBuilder(input);
				if (position >= 0) {
					builder.deleteCharAt(position);
					dialInput.setText(builder.toString());
					dialInput.setSelection(position);
				}
			}
		});

		// Clears the whole field. Returning false leaves the long press unconsumed, so the click
		// handler may still run on release, and with an empty field it finds position -1 and does
		// nothing.
		dialPadClear.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dialInput.setText("");
				return false;
			}
		});

		// Inserts '+' at the cursor. Returning true consumes the long press, so the ordinary click
		// that would insert "0" does not follow.
		key0Button.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int position = dialInput.getSelectionStart();
				dialInput.getText().insert(position, "+");
				return true;

			}
		});
		// An empty or blank field is first filled with "last_dialled_number" without calling, so a
		// second tap places the call. Otherwise the number is called and the field is cleared on
		// success. A failure shows a SnackBar and keeps the text.
		dialFab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialInput.getText().toString().trim().equals("")) {
					String lastNum = prefs.getString("last_dialled_number", "");
					dialInput.setText(lastNum);
				} else {
					String num = dialInput.getText().toString();
					// Codes that start with '*' and end with '#' go through buildTelUri. A raw '#'
					// would begin a URI fragment, so "tel:*123#" would lose the '#', while the
					// encoded "tel:*123%23" keeps it.
					if (num.charAt(0) == '*' && num.charAt(num.length() - 1) == '#') {
						try {
							Uri telUri = buildTelUri(num);
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(telUri);
							startActivity(intent);
							dialInput.setText("");
						} catch (Exception e) {
							try {
								SnackBar mBuilder = new SnackBar(
										MainActivityHeavy.this,
										getString(R.string.this_operation), null, null);

								mBuilder.show();
							} catch (Exception x) {
								x.printStackTrace();
							}
						}
					} else {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							// Other numbers are appended raw, so any '#' inside them is parsed as
							// the start of a fragment.
							intent.setData(Uri.parse("tel:" + dialInput.getText()));
							startActivity(intent);
							dialInput.setText("");
						} catch (Exception e) {
							try {
								SnackBar mBuilder = new SnackBar(
										MainActivityHeavy.this,
										getString(R.string.this_operation), null, null);

								mBuilder.show();
								e.printStackTrace();
							} catch (Exception x) {
								x.printStackTrace();
							}
						}
					}
				}
			}
		});
		configureEditText(dialInput);

		// If the container is open but hideDialpad has hidden the grid, only the grid slides back
		// up from its own height. Otherwise the whole container slides up from the bottom of the
		// screen and dialpadOpen is set. In both cases the button is hidden once the 500 ms slide
		// ends.
		dialpadFab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!keypadVisible) {
					TranslateAnimation ta = new TranslateAnimation(0, 0, dialpadLayout.getHeight(),
																	0);
					ta.setDuration(500);
					dialpadLayout.setVisibility(LinearLayout.VISIBLE);
					dialpadLayout.startAnimation(ta);
					keypadVisible = true;

					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialpadFab.setVisibility(View.INVISIBLE);
						}
					}, 500);
				} else {
					TranslateAnimation ta = new TranslateAnimation(0, 0, screenHeight, 0);
					ta.setDuration(500);
					dialpadContainer.setVisibility(RelativeLayout.VISIBLE);
					dialpadContainer.startAnimation(ta);
					dialpadOpen = true;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialpadFab.setVisibility(View.INVISIBLE);

						}
					}, 500);
				}

			}
		});

		// Works like dialpadFab, but first slides this button left by (screenWidth - fabWidth) / 2
		// over 100 ms, back to where the primary button sits. setFillAfter holds it there until
		// the open sequence starts.
		dialpadFabAlt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!keypadVisible) {
					TranslateAnimation ta = new TranslateAnimation(0,
																	-(screenWidth - dialpadFab
																			.getWidth()) / 2, 0, 0);
					ta.setDuration(100);
					dialpadFabAlt.startAnimation(ta);

					ta.setFillAfter(true);
					keypadVisible = true;

					new Handler().postDelayed(new Runnable() {
						public void run() {
							keypadVisible = true;
							TranslateAnimation ta = new TranslateAnimation(0, 0,
																			dialpadLayout
																					.getHeight(),
																			0);
							ta.setDuration(500);
							dialpadLayout.setVisibility(LinearLayout.VISIBLE);
							dialpadLayout.startAnimation(ta);

							new Handler().postDelayed(new Runnable() {
								public void run() {
									// Once the slide ends, the button is hidden and clearAnimation
									// drops the held offset, so it is drawn at its layout position
									// the next time it becomes visible.
									dialpadFabAlt.setVisibility(View.GONE);

									dialpadFabAlt.clearAnimation();
								}
							}, 500);
						}

					}, 100);
				} else {
					TranslateAnimation ta = new TranslateAnimation(0,
																	-(screenWidth - dialpadFab
																			.getWidth()) / 2, 0, 0);
					ta.setDuration(100);
					dialpadFabAlt.startAnimation(ta);
					ta.setFillAfter(true);
					dialpadOpen = true;

					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialpadOpen = true;
							TranslateAnimation ta = new TranslateAnimation(0, 0, screenHeight, 0);
							ta.setDuration(500);
							dialpadContainer.setVisibility(RelativeLayout.VISIBLE);
							dialpadContainer.startAnimation(ta);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									dialpadFabAlt.setVisibility(View.GONE);

									dialpadFabAlt.clearAnimation();
								}
							}, 500);
						}

					}, 100);
				}

			}
		});

		// The three tab buttons select pages 0, 1 and 2. onPageSelected then updates the tab
		// colors and indicators.
		speedDialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		recentsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		contactsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		// With three pages, keeping two off-screen on each side keeps every page's fragment alive
		// from any position.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg) {
			}

			@Override
			public void onPageScrolled(int arg, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// The selected tab text is a 0.3 blend of the theme with white and the other tabs
				// use 0.7. For "#0082CA" that gives roughly #B2D9EF for the selected tab and
				// #4CA7D9 for the others, so the selected label is the lighter one.
				int color = Color.parseColor(themeColor);
				indicator1.setVisibility(View.INVISIBLE);
				indicator2.setVisibility(View.INVISIBLE);
				indicator3.setVisibility(View.INVISIBLE);
				switch (viewPager.getCurrentItem()) {
				case 0:
					speedDialButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
																0.3f));
					recentsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
															0.7f));
					contactsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
															0.7f));
					indicator1.setVisibility(View.VISIBLE);
					break;
				case 1:
					speedDialButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
																0.7f));
					recentsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
															0.3f));
					contactsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
																0.7f));
					indicator2.setVisibility(View.VISIBLE);
					break;
				case 2:
					speedDialButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
																0.7f));
					recentsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
																0.7f));
					contactsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"),
																0.3f));
					indicator3.setVisibility(View.VISIBLE);
					break;
				}

				// The buttons are swapped only when moving to or from page 0. Leaving page 0
				// slides dialpadFab right and then shows dialpadFabAlt, and returning slides
				// dialpadFabAlt left and then shows dialpadFab. Moving between pages 1 and 2
				// leaves both buttons as they are.
				if (index == 0 && lastPage > 0) {
					TranslateAnimation ta = new TranslateAnimation(0,
																	-(screenWidth - dialpadFab
																			.getWidth()) / 2, 0, 0);
					ta.setDuration(300);
					dialpadFabAlt.startAnimation(ta);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialpadFabAlt.setVisibility(View.GONE);
							dialpadFab.setVisibility(View.VISIBLE);
						}
					}, 300);
				} else if (index > 0 && lastPage == 0) {
					TranslateAnimation ta = new TranslateAnimation(0,
																	(screenWidth - dialpadFab
																			.getWidth()) / 2, 0, 0);
					ta.setDuration(300);
					dialpadFab.startAnimation(ta);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialpadFab.setVisibility(View.GONE);
							dialpadFabAlt.setVisibility(View.VISIBLE);
						}
					}, 300);
				}
				// Recorded for the next change. Its default of 0 matches the pager's first page.
				lastPage = index;

			}
		});

		// When the launching intent carries a URI, the dialpad opens at once with the number
		// filled in and both floating buttons hidden. Setting the text also starts a contact
		// search through the dialInput watcher.
		Intent i = getIntent();

		if (i.getData() != null) {
			// The decoded number after the scheme, so "tel:%2B4930123%23" becomes "+4930123#".
			String number = i.getData().getSchemeSpecificPart();
			dialInput.setText(number);
			dialpadFab.setVisibility(View.GONE);
			dialpadFabAlt.setVisibility(View.GONE);
			TranslateAnimation ta = new TranslateAnimation(0, 0, screenHeight, 0);
			ta.setDuration(250);
			dialpadOpen = true;
			dialpadContainer.setVisibility(RelativeLayout.VISIBLE);
			dialpadContainer.startAnimation(ta);
		}

	}

	/**
	 * Inserts the clicked view's tag string at the cursor. If the "keypad_tone" preference is on,
	 * it also plays a tone chosen from the tag. The hash tone is the starting value, so a numeric
	 * tag outside 0 to 9 plays it, while a tag that is not a number throws NumberFormatException,
	 * which is caught, so no tone plays.
	 */
	@Override
	public void onClick(View v) {
		int soundResource = R.raw.keyhash;
		int position = dialInput.getSelectionStart();
		String input = v.getTag().toString();
		dialInput.getText().insert(position, input);
		if (prefs.getBoolean("keypad_tone", false)) {
			try {
				if (input.equals("*")) {
					soundResource = R.raw.keystar;
				} else if (input.equals("#")) {
					soundResource = R.raw.keyhash;
				} else if (input.equals("+")) {
					soundResource = R.raw.key0;
				} else {
					switch (Integer.parseInt(input)) {
					case 0:
						soundResource = R.raw.key0;
						break;
					case 1:
						soundResource = R.raw.key1;
						break;
					case 2:
						soundResource = R.raw.key2;
						break;
					case 3:
						soundResource = R.raw.key3;
						break;
					case 4:
						soundResource = R.raw.key4;
						break;
					case 5:
						soundResource = R.raw.key5;
						break;
					case 6:
						soundResource = R.raw.key6;
						break;
					case 7:
						soundResource = R.raw.key7;
						break;
					case 8:
						soundResource = R.raw.key8;
						break;
					case 9:
						soundResource = R.raw.key9;
						break;
					}
				}

				// A new MediaPlayer is created for each key press and releases itself when
				// playback completes, so rapid presses each play on their own player.
				MediaPlayer mp = MediaPlayer.create(this, soundResource);
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On Honeycomb and later the field gets a text input class and is made selectable. On older
	 * releases the input type is TYPE_NULL and the field is only made focusable.
	 */
	public static void configureEditText(EditText edit) {

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			edit.setRawInputType(InputType.TYPE_CLASS_TEXT);
			edit.setTextIsSelectable(true);
		} else {
			edit.setRawInputType(InputType.TYPE_NULL);
			edit.setFocusable(true);
		}
	}

	/**
	 * Builds the URI by adding "tel:" when it is missing and copying every character while
	 * swapping each '#' for "%23". For example, "*123#" becomes "tel:*123%23". Input that already
	 * begins with "tel:" is copied unchanged apart from the '#' encoding.
	 */
	private Uri buildTelUri(String v) {
		String string = "";
		// Encodes every # so that codes containing it are dialled properly
		if (!v.startsWith("tel:")) {

			string += "tel:";

		}
		char[] arr = v.toCharArray();

		for (char x : arr) {
			if (x == '#') {
				string += Uri.encode("#");
			} else {
				string += x;
			}

		}

		return Uri.parse(string);

	}

	/**
	 * Opens the system new-contact form with the phone number prefilled through the Insert.PHONE
	 * extra. If no activity can handle it, the exception is caught and a SnackBar reports the
	 * failure.
	 */
	public void addContact(Context context, String toString) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, toString);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			SnackBar mBuilder = new SnackBar(this,
															"Unable to add contact", null, null);
			mBuilder.show();
		}
	}

	public void hideKeyboard() {
		// Only hide when some view has focus
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Focus is requested first, because the input method manager shows the keyboard for the
	 * focused view.
	 */
	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	private int screenWidth;

	int lastPage;

	/**
	 * Assigned only when the pager adapter creates the page 1 fragment.
	 */
	RecentCallsFragment popularFragment;

	/**
	 * True only until the first onResume, which clears it. onResume uses it to skip refreshing on
	 * first display.
	 */
	private boolean resumed = true;

	/**
	 * Walks the view tree depth first. Only views present at the time of the call get the
	 * listener, and any touch listener they had before is replaced. The listener returns false, so
	 * touches still reach the view's normal handling.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Relies on prefs, appContext and the static recent-call views set in onCreate. A call type
	 * other than incoming, outgoing or missed leaves the icon unchanged. The default type is
	 * CallLog.Calls.INCOMING_TYPE.
	 */
	static void updateRecentCall() {

		// Picks the direction icon from the stored call type and falls back to the incoming icon
		// when no type is stored.
		switch (prefs.getInt("recent_call_type", CallLog.Calls.INCOMING_TYPE)) {
		case CallLog.Calls.INCOMING_TYPE:
			recentIcon.setImageResource(R.drawable.incoming_call);

			break;
		case CallLog.Calls.OUTGOING_TYPE:
			recentIcon.setImageResource(R.drawable.outgoing_call);
			break;
		case CallLog.Calls.MISSED_TYPE:
			recentIcon.setImageResource(R.drawable.missed_call);

			break;
		}

		recentTime.setText(prefs.getString("recent_call_time",
											appContext.getString(R.string.zero_min)));
		// With no stored name, the number is shown with the default picture. With a name, a round
		// letter avatar is built from the name's first character on a color taken from
		// ColorGenerator.ColorPicker.pickColor().
		if (prefs.getString("recent_call_name", "") == null
				|| prefs.getString("recent_call_name", "").equals("")) {

			recentName.setText(prefs.getString("recent_call_number", "123"));

			try {
				recentImage.setImageResource(R.drawable.profile_pic_1);

			} catch (Exception e) {

				recentImage.setImageResource(R.drawable.profile_pic_1);
				e.printStackTrace();
			}
		} else {

			recentName.setText(prefs.getString("recent_call_name", "123"));
			try {

				int color1 = ColorGenerator.ColorPicker.pickColor();

				TextDrawable avatar = TextDrawable
											.builder()
											.beginConfig()
											.textColor(Color.WHITE)
											.useFont(Typeface.DEFAULT)
											.endConfig()
											.round()
											.build(
												prefs.getString("recent_call_name", "123")
														.charAt(0) + "", color1);

				recentImage.setImageDrawable(avatar);

			} catch (Exception e) {

				recentImage.setImageResource(R.drawable.profile_pic_1);
				e.printStackTrace();
			}

		}
		// If the stored number matches a contact, SmartImageView loads that contact's photo over
		// the picture chosen above. A non-numeric id makes parsing fail, and the exception is
		// swallowed, so the earlier picture stays.
		String contactId = lookupContactId(prefs.getString("recent_call_number", "123"));
		if (contactId == null || contactId.equals("")) {

		} else {
			try {
				recentImage.setImageContact(Long.parseLong(contactId), true);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Queries PhoneLookup with the URI-encoded number and walks every row, keeping the last _ID.
	 * No match returns "". Any exception returns "abc", which Long.parseLong rejects in both
	 * callers.
	 */
	public static String lookupContactId(final String phoneNumber) {
		String contactId = "";
		Cursor phones = null;
		try {
			ContentResolver cr = appContext.getContentResolver();
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
											Uri.encode(phoneNumber));
			phones = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID }, null, null, null);
			if (phones.moveToFirst()) {
				do {
					contactId = phones.getString(phones
							.getColumnIndex(ContactsContract.PhoneLookup._ID));
				} while (phones.moveToNext());
			}
			if (phones != null) {
				phones.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			contactId = "abc";
		}
		return contactId;
	}

	/**
	 * Recolors every themed element. On Lollipop and later the status bar gets a 0.9 blend of the
	 * theme with black, for example "#0082CA" becomes #0075B5. The window must draw system bar
	 * backgrounds without translucent status for setStatusBarColor to apply.
	 */
	void applyThemeColor(String colorCode) {
		int color = Color.parseColor(colorCode);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.setStatusBarColor(blendColors(color, Color.BLACK, 0.9f));
		}

		parentLayout.setBackgroundColor(color);
		dialpadFab.setBackgroundColor(color);
		dialpadFabAlt.setBackgroundColor(color);
		dialFab.setBackgroundColor(color);
		contactsOperationView.setThemeColor(colorCode);

		// Labels use the themeColor field rather than colorCode. Both callers pass themeColor, so
		// the two agree. &nbsp; is used because HTML collapses the plain spaces.
		String s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "2"
				+ "</font>" + " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>ABC" + "</small>";

		Spanned result = Html.fromHtml(s);
		key2Button.setText(result);
		// setAllCaps is available from API 14. Turning it off keeps the styled labels from being
		// run through an all-caps transformation.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			key1Button.setAllCaps(false);
			key2Button.setAllCaps(false);
			key3Button.setAllCaps(false);
			key4Button.setAllCaps(false);
			key5Button.setAllCaps(false);
			key6Button.setAllCaps(false);
			key7Button.setAllCaps(false);
			key8Button.setAllCaps(false);
			key9Button.setAllCaps(false);
			key0Button.setAllCaps(false);
			starButton.setAllCaps(false);
			hashButton.setAllCaps(false);
		}

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "3" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>DEF" + "</small>";
		result = Html.fromHtml(s);
		key3Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "1" + "</font>"
				+ " " + "</big>" + " " + "</big>";
		result = Html.fromHtml(s);
		key1Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "4" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>GHI" + "</small>";
		result = Html.fromHtml(s);
		key4Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "5" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>JKL" + "</small>";
		result = Html.fromHtml(s);
		key5Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "6" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>MNO" + "</small>";
		result = Html.fromHtml(s);
		key6Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "7" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>PQRS" + "</small>";
		result = Html.fromHtml(s);
		key7Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "8" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>TUV" + "</small>";
		result = Html.fromHtml(s);
		key8Button.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "9" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>WXYZ" + "</small>";
		result = Html.fromHtml(s);
		key9Button.setText(result);

		s = "<big><big>" + "  " + "<big>" + "<font color='#000000'>*" + "</font>" + " " + "</big>"
				+ " </big></big>" + " ";
		result = Html.fromHtml(s);
		starButton.setText(result);

		s = "<big>" + "  " + "<big>" + "<font color='" + themeColor + "'>&nbsp;" + "0" + "</font>"
				+ " " + "</big>" + " " + "</big>" + "<br />" + "<small>" + " "
				+ "<font color='#000000'>+" + "</small>";
		result = Html.fromHtml(s);
		key0Button.setText(result);

		s = "<big><big>" + "  " + "<big>" + "<font color='#000000'>#" + "</font>" + " " + "</big>"
				+ " </big>" + " </big>";
		result = Html.fromHtml(s);
		hashButton.setText(result);
		dialPadClear.setShadowColor(themeColor);
		recentCallLayout.setShadowColor(themeColor);
		speedDialButton.setShadowColor(themeColor);
		recentsButton.setShadowColor(themeColor);
		contactsButton.setShadowColor(themeColor);

		// The pressed tint comes from themeColor, so the per-key backgrounds are rebuilt whenever
		// the theme changes.
		Button[] buttons = { key0Button, key1Button, key2Button, key3Button, key4Button, key5Button,
				key6Button, key7Button, key8Button, key9Button, starButton, hashButton };
		for (int i = 0; i < buttons.length; i++) {

			int col = Color.parseColor(themeColor.replace("#", "#30"));
			pressedDrawable = new ColorDrawable(col);
			buttonBackground = new StateListDrawable();
			buttonBackground.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

			buttonBackground.addState(new int[] { -android.R.attr.state_selected,
					-android.R.attr.state_pressed },
										getResources().getDrawable(
																	R.drawable.normal));
			buttonBackground.addState(new int[] { android.R.attr.state_selected,
					-android.R.attr.state_pressed },
										getResources().getDrawable(
																	R.drawable.pressed));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				buttons[i].setBackground(buttonBackground);

			} else {
				buttons[i].setBackgroundDrawable(buttonBackground);

			}

		}

		// Applies the same tab text scheme as onPageSelected, so a color change keeps the current
		// tab highlighted.
		switch (viewPager.getCurrentItem()) {
		case 0:
			speedDialButton
					.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.3f));
			recentsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.7f));
			contactsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.7f));
			break;
		case 1:
			speedDialButton
					.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.7f));
			recentsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.3f));
			contactsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.7f));
			break;
		case 2:
			speedDialButton
					.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.7f));
			recentsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.7f));
			contactsButton.setTextColor(blendColors(color, Color.parseColor("#ffffff"), 0.3f));
			break;
		}

	}

	// Blends every ARGB channel of color1 and color2, weighting color1 by ratio
	public static int blendColors(int color1, int color2, float ratio) {
		// Channels are truncated to int, not rounded. For example, blending 130 with 255 at 0.3
		// gives 39 + 178.5 = 217.5, which becomes 217.
		final float inverseRatio = 1f - ratio;
		float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.argb((int) a, (int) r, (int) g, (int) b);
	}

	/**
	 * Each key is tested on its own, so one change triggers only the matching block. Unlike
	 * updateRecentCall, a "recent_call_number" change with no matching contact sets profile_pic. A
	 * non-numeric id only logs and keeps the current image.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("color")) {
			themeColor = prefs.getString("color", "#0082CA");
			applyThemeColor(themeColor);
		}
		if (key.equals("dark_theme")) {
			// The dark theme is applied unless "dark_theme" is false.
			if (prefs.getBoolean("dark_theme", true)) {
				applyDarkTheme();
			} else {
				applyLightTheme();
			}

		}
		if (key.equals("show_recent")) {
			if (prefs.getBoolean("show_recent", true)) {
				recentCallLayout.setVisibility(View.VISIBLE);
			} else {
				recentCallLayout.setVisibility(View.GONE);
			}

		}
		if (key.equals("recent_fav")) {
			// A change of "recent_fav" only asks the feed page to reload its favorites.
			FeedFragment.refreshFavorites();
		}
		if (key.equals("recent_call_number")) {
			String contactId = lookupContactId(prefs.getString("recent_call_number", "123"));
			if (contactId == null || contactId.equals("")) {
				recentImage.setImageResource(R.drawable.profile_pic);

			} else {
				try {
					recentImage.setImageContact(Long.parseLong(contactId), true);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	void applyDarkTheme() {
		recentCallLayout.setBackgroundColor(Color.parseColor("#000000"));
		recentName.setTextColor(Color.parseColor("#ffffff"));
		// "#90ffffff" gives the time text alpha 0x90 = 144 of 255, about 56%. The light theme
		// applies the same alpha to black.
		recentTime.setTextColor(Color.parseColor("#ffffff".replace("#", "#90")));
		searchList.setBackgroundColor(Color.parseColor("#000000"));
		dialpadLayout.setBackgroundColor(Color.parseColor("#000000"));
		dialInnerLayout.setBackgroundColor(Color.parseColor("#000000"));
		dialInput.setTextColor(Color.parseColor("#ffffff"));
	}

	void applyLightTheme() {
		recentCallLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		recentName.setTextColor(Color.parseColor("#000000"));
		recentTime.setTextColor(Color.parseColor("#000000".replace("#", "#90")));
		searchList.setBackgroundColor(Color.parseColor("#ffffff"));
		dialpadLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		dialInnerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		dialInput.setTextColor(Color.parseColor("#000000"));
	}

	/**
	 * When a launched activity returns RESULT_OK with a true "dial" extra, its "number" extra is
	 * put in the field and the dialpad opens through the same dialpadFabAlt slide sequence,
	 * whichever page is showing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			boolean toDial = data.getBooleanExtra("dial", false);
			if (toDial) {
				String number = data.getStringExtra("number");
				dialInput.setText(number);

				if (!keypadVisible) {
					TranslateAnimation ta = new TranslateAnimation(0, -(screenWidth - dialpadFab
							.getWidth()) / 2, 0, 0);
					ta.setDuration(100);
					dialpadFabAlt.startAnimation(ta);

					ta.setFillAfter(true);
					keypadVisible = true;

					new Handler().postDelayed(new Runnable() {
						public void run() {
							keypadVisible = true;
							TranslateAnimation ta = new TranslateAnimation(0, 0,
																			dialpadLayout
																					.getHeight(),
																			0);
							ta.setDuration(500);
							dialpadLayout.setVisibility(LinearLayout.VISIBLE);
							dialpadLayout.startAnimation(ta);

							new Handler().postDelayed(new Runnable() {
								public void run() {
									dialpadFabAlt.setVisibility(View.GONE);

									dialpadFabAlt.clearAnimation();
								}
							}, 500);
						}

					}, 100);
				} else {
					TranslateAnimation ta = new TranslateAnimation(0, -(screenWidth - dialpadFab
							.getWidth()) / 2, 0, 0);
					ta.setDuration(100);
					dialpadFabAlt.startAnimation(ta);
					ta.setFillAfter(true);
					dialpadOpen = true;

					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialpadOpen = true;
							TranslateAnimation ta = new TranslateAnimation(0, 0, screenHeight, 0);
							ta.setDuration(500);
							dialpadContainer.setVisibility(RelativeLayout.VISIBLE);
							dialpadContainer.startAnimation(ta);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									dialpadFabAlt.setVisibility(View.GONE);

									dialpadFabAlt.clearAnimation();
								}
							}, 500);
						}

					}, 100);
				}
			}
			return;
		}
	}

	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;

			switch (i) {
			case 1:
				fragment = popularFragment = new RecentCallsFragment();
				break;
			case 0:
				fragment = new FeedFragment();
				break;
			default:
				fragment = new ContactListFragment();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
			case 1:
				title = "Popular";
				break;
			case 0:
				title = "Feed";
				break;
			case 2:
				title = "New";
				break;

			}

			return title;
		}

	}

	/**
	 * Places a call to the contact's number. A null contact is ignored.
	 */
	@Override
	public void callContact(PhoneContact contact) {
		if (null != contact) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhoneNumber())));
		}
	}

	/**
	 * Resets the search with null, redraws the list and stores the helper's base contact list in
	 * ContactsCache.
	 */
	@Override
	public void clearSelectedContacts() {
		ContactsHelper.getInstance(this).search(null);
		contactsOperationView.refreshContacts();
		ContactsCache.getInstance().setContacts(ContactsHelper.getInstance(this).getBaseContacts());
	}

	@Override
	public void hideContactsOperation() {
		contactsOperationView.hideLoading();
	}

	/**
	 * The first resume after onCreate only clears the flag. Every later resume refreshes
	 * contactsOperationView before the superclass runs.
	 */
	@Override
	public void onResume() {
		if (!getResumed()) {
			contactsOperationView.refreshView();
		} else {
			setResumed(false);
		}
		super.onResume();
	}

	/**
	 * Clearing the field fires the dialInput watcher, which runs search(null) before the helper is
	 * destroyed. The selected contacts are then logged, the view and helper are released, and the
	 * listener is unregistered from the static prefs so it no longer calls this activity.
	 */
	@Override
	public void onDestroy() {
		dialInput.setText("");
		List<PhoneContact> selectedContactsList = new ArrayList<PhoneContact>();
		selectedContactsList.addAll(ContactsHelper.getInstance(this).getSelectedContacts().values());
		Log.i("", "onDestroy() selectedContactsList.size()=" + selectedContactsList.size());
		for (PhoneContact contact : selectedContactsList) {
			Log.i("", "onDestroy() name=[" + contact.getName() + "]" + " phoneNumber=[" + contact.getPhoneNumber()
					+ "]");
		}

		contactsOperationView.release();
		ContactsHelper.getInstance(this).destroy();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public boolean getResumed() {
		return resumed;
	}

	public void setResumed(boolean resumed) {
		this.resumed = resumed;
	}

	/**
	 * Slides only the key grid down and sets it GONE. The container stays open and dialpadOpen is
	 * unchanged, so the next tap on a dialpad button takes its !keypadVisible branch and brings
	 * the grid back. The reappearing button follows the same page rule as onBackPressed.
	 */
	@Override
	public void hideDialpad() {
		if (keypadVisible) {
			keypadVisible = false;
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, dialpadLayout.getHeight());
			ta.setDuration(500);
			dialpadLayout.startAnimation(ta);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialpadLayout.setVisibility(LinearLayout.GONE);
					if (viewPager.getCurrentItem() == 0) {
						dialpadFab.setVisibility(View.VISIBLE);
					} else {
						dialpadFab.setVisibility(View.VISIBLE);
						TranslateAnimation ta = new TranslateAnimation(0,
																		(screenWidth - dialpadFab
																				.getWidth()) / 2, 0,
																		0);
						ta.setDuration(100);
						dialpadFab.startAnimation(ta);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								dialpadFabAlt.setVisibility(View.VISIBLE);
								dialpadFab.setVisibility(View.GONE);
							}
						}, 100);
					}
				}
			}, 500);
		}
	}

	@Override
	public void addContactFromInput() {
		addContact(this.getApplicationContext(), dialInput.getText().toString());

	}

	/**
	 * On KitKat and later this opens an smsto: URI with the number encoded, so "+49 30" becomes
	 * "smsto:%2B49%2030". Earlier releases use the mms-sms view type with an "address" extra. A
	 * launch failure shows a SnackBar, and the outer catch covers a failure while showing it.
	 */
	@Override
	public void sendSmsFromInput() {
		try {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					final String SMSTO_PATTERN = "smsto:%s";
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(String.format(SMSTO_PATTERN,
															Uri.encode(dialInput.getText().toString()))));
					startActivity(intent);
				}

				else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("address", dialInput.getText().toString());
					startActivity(intent);
				}
			} catch (Exception e) {
				SnackBar mBuilder = new SnackBar(
						MainActivityHeavy.this,
						getString(R.string.this_operation), null, null);
				mBuilder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
