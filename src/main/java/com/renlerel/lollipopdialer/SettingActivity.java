/*
 * Shows the preference screen built from the preferences XML resource; it writes the shared
 * preferences and applies nothing itself.
 */
package com.renlerel.lollipopdialer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. MainActivityHeavy listens to the shared preferences and applies each
 * change at once.
 */
public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
