/*
 * Hosts two call-history pages, all calls and missed calls, in a ViewPager under a header drawn in
 * the accent color from preferences. The two buttons switch pages, and the page listener sets
 * their text shades and which underline indicator shows. TabPagerAdapter builds the fragments by
 * index. blendColors mixes two ARGB colors per channel and gives both the status bar tint and the
 * button shades. A RESULT_OK from a child activity is passed up and closes this screen.
 */
package com.renlerel.lollipopdialer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HistoryActivity extends FragmentActivity {
	ImageView backButton;
	Button allButton, missedButton;
	TextView indicator1, indicator2;
	ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	SharedPreferences preferences;
	/**
	 * Kept as a field because the page listener parses it again on each page change.
	 */
	String colorHex;
	RelativeLayout headerLayout;
	LinearLayout buttonBackground;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// read accent color from preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		colorHex = preferences.getString("color", "#0082CA");
		// Color.parseColor throws on a malformed saved string, so a bad preference stops onCreate
		// here.
		int color = Color.parseColor(colorHex);
		// The lists read the main screen's statics, which are unset when this screen starts first.
		if (MainActivityHeavy.appContext == null) {
			MainActivityHeavy.appContext = getApplicationContext();
			MainActivityHeavy.themeColor = colorHex;
		}
		// sets theme on Lollipop
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Gives 90% accent and 10% black for the status bar.
			window.setStatusBarColor(blendColors(color,Color.BLACK, 0.9f));
		}

		setContentView(R.layout.activity_history);
		backButton = (ImageView) findViewById(R.id.back);
		allButton = (Button) findViewById(R.id.btn_all);
		missedButton = (Button) findViewById(R.id.btn_missed);
		indicator1 = (TextView) findViewById(R.id.ind1);
		indicator2 = (TextView) findViewById(R.id.ind2);
		viewPager = (ViewPager) findViewById(R.id.pager);
		buttonBackground = (LinearLayout) findViewById(R.id.btn_bg);
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		
		// set buttons color
		headerLayout.setBackgroundColor(color);
		buttonBackground.setBackgroundColor(color);
				
				
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		// With only two pages, a limit of 1 keeps both fragments alive while switching.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);

		

				// Sets the starting shades for page 0 because onPageSelected is not called for the
				// first page; 0.3 leaves the text mostly white, marking the active tab.
				allButton.setTextColor(blendColors(color,Color.parseColor("#ffffff"), 0.3f));
				missedButton.setTextColor(blendColors(color,Color.parseColor("#ffffff"), 0.7f));

				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						int color = Color.parseColor(colorHex);
						// Both indicators are hidden first, so exactly one is visible after the
						// switch below.
						indicator1.setVisibility(View.INVISIBLE);
						indicator2.setVisibility(View.INVISIBLE);
						// Reads the pager's current item rather than the position argument; both
						// should name the same page once a page is selected.
						switch (viewPager.getCurrentItem()) {
						case 0:
							allButton.setTextColor(blendColors(color,Color.parseColor("#ffffff"), 0.3f));
							missedButton.setTextColor(blendColors(color,Color.parseColor("#ffffff"), 0.7f));
							indicator1.setVisibility(View.VISIBLE);
							break;
						case 1:
							allButton.setTextColor(blendColors(color,Color.parseColor("#ffffff"), 0.7f));
							missedButton.setTextColor(blendColors(color,Color.parseColor("#ffffff"), 0.3f));
							indicator2.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HistoryActivity.this.onBackPressed();
					}
				});

				allButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						viewPager.setCurrentItem(0);
					}
				});

				missedButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						viewPager.setCurrentItem(1);
					}
				});

			}

			/**
			 * getCount returns 2, so the pager asks only for pages 0 and 1; the
			 * ContactListFragment branch is not reached through it.
			 */
			public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

				public TabPagerAdapter(FragmentManager fm) {
					super(fm);
				}

				// returns the fragment for the given page
				@Override
				public Fragment getItem(int i) {
					Fragment fragment;
					switch (i) {
					case 0:
						fragment = new RecentsFragment();
						break;
					case 1:
						fragment = new MissedCallsFragment();
						break;
					default:
						fragment = new ContactListFragment();
						break;
					}
					return fragment;
				}

				@Override
				public int getCount() {
					return 2;
				}

				@Override
				public CharSequence getPageTitle(int i) {
					String title;
					switch (i) {
					case 0:
						title = "Feed";
						break;
					case 1:
						title = "Popular";
						break;
					case 2:
						title = "New";
						break;
					default:
						title = "";
						break;
					}
					return title;
				}

			}
			
			
			/**
			 * Mixes each of A, R, G and B as color1 * ratio + color2 * (1 - ratio), then
			 * truncates. For example, #0082CA with white at 0.3 gives R 0*0.3+255*0.7 = 178, G
			 * 130*0.3+178.5 = 217, B 202*0.3+178.5 = 239, and alpha stays 255.
			 */
			public int blendColors(int color1, int color2, float ratio) {
				final float inverseRatio = 1f - ratio;
				float a = ((color1 >> 24 & 0xff) * ratio) + ((color2 >> 24 & 0xff) * inverseRatio);
				float r = ((color1 >> 16 & 0xff) * ratio) + ((color2 >> 16 & 0xff) * inverseRatio);
				float g = ((color1 >> 8 & 0xff) * ratio) + ((color2 >> 8 & 0xff) * inverseRatio);
				float b = ((color1 & 0xff) * ratio) + ((color2 & 0xff) * inverseRatio);
				return Color.argb((int) a, (int) r, (int) g, (int) b);
			}


			@Override
			protected void onActivityResult(int reqCode, int resultCode, Intent data) {
				super.onActivityResult(reqCode, resultCode, data);
				// Passes an OK result, such as the dial request from the call details screen, on
				// to this activity's caller and closes, so the number reaches the screen that
				// opened the history.
				if(resultCode == RESULT_OK){
					setResult(RESULT_OK, data);
				    finish();
				}
			}
			
		}
