/*
 * Preference screen that lists each device calendar as a ColorCheckBoxPreference, either for the
 * whole app or for one widget named by the widget_id extra. Each checkbox key is
 * calendar_pref_<id>, with ",<widgetId>" added for a widget, and each defaults to checked. On
 * every pause, saveSelectedCalendars joins the checked ids into a comma-separated string under
 * "selectedcalendars", with the widget id appended to the key for a widget.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

public class SelectCalendarsPreferenceActivity extends PreferenceActivity {

	private static final String CALENDARS_URI = "content://"
			+ CalendarActivity.calendarAuthority + "/calendars";

	/**
	 * -1 means no widget. It is read from the intent before the screen is built, because the keys
	 * depend on it.
	 */
	private int widgetId;

	private PreferenceScreen buildPreferenceScreen() {
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(
				this);

		// Read the list of calendars
		Cursor cursor = getContentResolver().query(
				Uri.parse(CALENDARS_URI),
				new String[] { "_id",
						CalendarsTable.DISPLAY_NAME, CalendarColumns.COLOR },
				null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			// Add preference entries for each calendar
			for (int i = 0; i < cursor.getCount(); i++) {
				int calId = cursor.getInt(0);
				String title = cursor.getString(1);
				int color = cursor.getInt(2);
				ColorCheckBoxPreference pref = new ColorCheckBoxPreference(this);
				pref.setKey("calendar_pref_" + calId
						+ (widgetId == -1 ? "" : ("," + widgetId)));
				pref.setTitle(title);
				pref.setColor(color);
				// The default applies only to keys with no stored value, so a calendar seen for
				// the first time shows as checked.
				pref.setDefaultValue(true);
				ps.addPreference(pref);
				cursor.moveToNext();
			}
			cursor.close();

		} else {
			Toast error = Toast.makeText(this,
					getString(R.string.error_reading_calendar),
					Toast.LENGTH_LONG);
			error.show();
		}

		return ps;
	}

	private boolean readWidgetId(Intent intent) {
		boolean idAvailable = false;
		if (intent != null) {
			// A missing extra gives -1; a null intent leaves widgetId at its previous value, which
			// is 0 if it was never set.
			widgetId = intent.getIntExtra("widget_id", -1);
			idAvailable = true;
		}
		return idAvailable;
	}

	@SuppressWarnings("deprecation")
	private void saveSelectedCalendars() {
		StringBuilder sbSelected = new StringBuilder();
		PreferenceScreen ps = getPreferenceScreen();
		CheckBoxPreference cb;
		for (int i = 0; i < ps.getPreferenceCount(); i++) {
			// The cast holds because buildPreferenceScreen adds only ColorCheckBoxPreference
			// entries.
			cb = (CheckBoxPreference) ps.getPreference(i);
			if (cb.isChecked()) {
				// Strips the prefix and the widget suffix, e.g. "calendar_pref_12,17" becomes "12".
				sbSelected.append(cb.getKey().substring(
						("calendar_pref_").length(), widgetId == -1 ? cb.getKey().length() : cb.getKey().indexOf(',')));
				sbSelected.append(",");
			}
		}
		// Delete the last comma if there is one
		if (sbSelected.length() > 0) {
			sbSelected.deleteCharAt(sbSelected.length() - 1);
		}

		String selectedCals = sbSelected.toString();
		Log.i("Touch Calendar: SelectCalendarsPreferenceActivity", "Selected calendars are: [" + selectedCals + "]");
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		// For widget 17 with calendars 12 and 30 checked, this stores "12,30" under
		// "selectedcalendars17".
		editor.putString("selectedcalendars"
				+ (widgetId == -1 ? "" : widgetId), selectedCals);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readWidgetId(getIntent());
		setPreferenceScreen(buildPreferenceScreen());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Updates only widgetId and does not rebuild the screen, so the next save uses the new id.
		readWidgetId(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the stored list current whenever the user leaves this
		// screen.
		saveSelectedCalendars();
	}
}
