/*
 * Shows the app settings from the settings_prefs XML through the deprecated PreferenceActivity
 * API, which saves changes to the default shared preferences.
 */
package uk.co.rentarel.touchcalendar;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_prefs);
	}

}
