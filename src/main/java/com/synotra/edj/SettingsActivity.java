package com.synotra.edj;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, saved to the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PreferenceActivity stores these settings in the default shared preferences, where
		// ESNewsManager reads pref.news.url.
		addPreferencesFromResource(R.xml.preferences);
	}
}
