/*
 * Settings screen for one home-screen widget. Its preferences live in the default
 * SharedPreferences under a base name plus the widget id, for example numweeks plus 7 gives
 * numweeks7. The first time it opens for an id, it writes a default for each key in prefKeys and
 * then a widget_configured flag, so later openings keep the user's choices. The static
 * getPrefString and getPrefBoolean read the same keys for other code, falling back to
 * getPrefDefault. The week-count and first-day defaults there depend on a size index from
 * WidgetProvider. Stopping the screen broadcasts a forced widget update.
 */
package uk.co.rentarel.touchcalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Button;

/** Settings screen for a single widget. Saves the default configuration the first time
 *  it is opened for that widget. */
public class WidgetSettingsActivity extends PreferenceActivity {
    
	/**
	 * Each key added here needs a String or Boolean default in getPrefDefault, because
	 * setDefaultPref throws for any other type. widget_timeformat and widget_colorscheme are not
	 * listed, so setup does not write them and readers get their defaults until the user picks a
	 * value.
	 */
	public static final String[] prefKeys = new String[]{"numweeks", "pastweeks", "firstday_widget",
		"fontsize_widget", "showsettingsicon", "widget_transparency", "widget_tapaction"};
	
	/**
	 * Indexed by widget size index and parallel to pastWeeksValues and firstDayValues. All three
	 * have five entries, so the index must be 0 to 4. Example: index 4 gives 6 weeks with 1 past
	 * week, starting on the same day. The values are strings because ListPreference stores
	 * strings.
	 */
	private static final String[] numWeeksValues = {"5", "1", "2", "4", "6"};
	
	private static final String[] pastWeeksValues = {"0", "0", "0", "0", "1"};
	
	// "same" or "current" depending on whether weeks start on the same day always or the current day
	private static final String[] firstDayValues = {"same", "current", "current", "same", "same"};

	/**
	 * Falls back to INVALID_APPWIDGET_ID when the launching intent has no extras or no widget id
	 * entry.
	 */
	private int getAppWidgetId () {
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) return extras.getInt (AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		else return AppWidgetManager.INVALID_APPWIDGET_ID;
	}

	/**
	 * Built in code because every key carries the runtime widget id suffix. The base names match
	 * getPrefDefault, so a key this screen never wrote still reads as its default.
	 */
	private PreferenceScreen createPreferenceScreen (int appWidgetId) {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		ListPreference numweeksPref = new ListPreference(this);
		numweeksPref.setKey("numweeks" + appWidgetId);
		numweeksPref.setTitle(R.string.numweeks_title);
		numweeksPref.setSummary(R.string.numweeks_summary);
		numweeksPref.setEntries(R.array.numweeks_values);
		numweeksPref.setEntryValues(R.array.numweeks_values);
		numweeksPref.setDialogTitle(R.string.numweeks_dialog_title);

		ListPreference pastweeksPref = new ListPreference(this);
		pastweeksPref.setKey("pastweeks" + appWidgetId);
		pastweeksPref.setTitle(R.string.pastweeks_title);
		pastweeksPref.setSummary(R.string.pastweeks_summary);
		pastweeksPref.setEntries(R.array.pastweeks_values);
		// Labels and stored values come from separate arrays here, whereas numweeks stores its
		// shown text as the value.
		pastweeksPref.setEntryValues(R.array.pastweeks_values_values);
		pastweeksPref.setDialogTitle(R.string.pastweeks_dialog_title);

		ListPreference weekstartPref = new ListPreference(this);
		weekstartPref.setKey("firstday_widget" + appWidgetId);
		weekstartPref.setTitle(R.string.pref_firstday_widget_title);
		weekstartPref.setSummary(R.string.pref_firstday_widget_summary);
		weekstartPref.setEntries(R.array.firstday_widget_values_labels);
		weekstartPref.setEntryValues(R.array.firstday_values_values);
		weekstartPref.setDialogTitle(R.string.pref_firstday_widget_dialog_title);

		ListPreference timePref = new ListPreference(this);
		timePref.setKey("widget_timeformat" + appWidgetId);
		timePref.setTitle(R.string.timeformat_title);
		timePref.setSummary(R.string.timeformat_summary);
		timePref.setEntries(R.array.timeformat_values_labels);
		timePref.setEntryValues(R.array.timeformat_values_values);
		timePref.setDialogTitle(R.string.timeformat_dialog_title);

		CheckBoxPreference showSettingsIconPref = new CheckBoxPreference(this);
		showSettingsIconPref.setKey("showsettingsicon" + appWidgetId);
		showSettingsIconPref.setTitle(R.string.show_settings_icon_title);
		showSettingsIconPref.setSummary(R.string.show_settings_icon_summary);

		// A keyless nested screen: tapping it starts SelectCalendarsPreferenceActivity with this
		// widget's id in the widget_id extra.
		PreferenceScreen selectedCalsPref = getPreferenceManager().createPreferenceScreen(this);
		selectedCalsPref.setTitle(R.string.selected_calendars_title);
		selectedCalsPref.setSummary(R.string.selected_calendars_summary);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, SelectCalendarsPreferenceActivity.class);
		intent.putExtra("widget_id", appWidgetId);
		selectedCalsPref.setIntent(intent);

		CheckBoxPreference transparencyPref = new CheckBoxPreference (this);
		transparencyPref.setKey("widget_transparency" + appWidgetId);
		transparencyPref.setTitle(R.string.pref_widget_transparency_title);
		transparencyPref.setSummary(R.string.pref_widget_transparency_summary);	

		ListPreference colorSchemePref = new ListPreference(this);
		colorSchemePref.setKey("widget_colorscheme" + appWidgetId);
		colorSchemePref.setTitle(R.string.pref_widget_colorscheme_title);
		colorSchemePref.setSummary(R.string.pref_widget_colorscheme_summary);

		colorSchemePref.setEntries(R.array.wcolorschemes_values);
		colorSchemePref.setEntryValues(R.array.widget_colorscheme_values);

		colorSchemePref.setDialogTitle(R.string.pref_widget_colorscheme_dialog_title);

		PreferenceCategory generalPrefsCat = new PreferenceCategory(this);
		root.addPreference(generalPrefsCat);
		generalPrefsCat.setTitle(R.string.pref_category_general);
		generalPrefsCat.addPreference(numweeksPref);
		generalPrefsCat.addPreference(pastweeksPref);
        generalPrefsCat.addPreference(weekstartPref);
        generalPrefsCat.addPreference(timePref);
        generalPrefsCat.addPreference(showSettingsIconPref);
        generalPrefsCat.addPreference(selectedCalsPref);
        generalPrefsCat.addPreference(transparencyPref);
        generalPrefsCat.addPreference(colorSchemePref);

		ListPreference fontsizePref = new ListPreference(this);
		fontsizePref.setKey("fontsize_widget" + appWidgetId);
		fontsizePref.setTitle(R.string.pref_fontsize_widget_title);
		fontsizePref.setEntries(R.array.fontsize_widget_labels);
		fontsizePref.setEntryValues(R.array.fontsize_values);
		fontsizePref.setDialogTitle(R.string.pref_fontsize_widget_title);

		PreferenceCategory displayCat = new PreferenceCategory(this);
        root.addPreference(displayCat);
        displayCat.setTitle(R.string.pref_category_display);
        displayCat.addPreference(fontsizePref);

		ListPreference tapActionPref = new ListPreference(this);
		tapActionPref.setKey("widget_tapaction" + appWidgetId);
		tapActionPref.setTitle(R.string.widget_tapaction_title);
		tapActionPref.setSummary(R.string.widget_tapaction_summary);
		tapActionPref.setEntries(R.array.widget_tapaction_entries);
		tapActionPref.setEntryValues(R.array.widget_tapaction_values);
		tapActionPref.setDialogTitle(R.string.widget_tapaction_title);
		
		PreferenceCategory onClickCat = new PreferenceCategory (this);
		root.addPreference(onClickCat);
		onClickCat.setTitle(R.string.widget_category_onclick);
		onClickCat.addPreference(tapActionPref);

		return root;
	}

	/** Get the default value for a preference used by the widgets */
	public static Object getPrefDefault(String key, int widgetSizeIndex, Context context) {
		// Returns a String for list preferences, a Boolean for the two checkboxes, and null for an
		// unknown key. The size index is used only for numweeks, pastweeks and firstday_widget,
		// where a value outside 0 to 4 throws.
		Object ret;
		if (key.equals("numweeks")) {
			ret = WidgetSettingsActivity.numWeeksValues[widgetSizeIndex];
		}
		else if (key.equals("pastweeks")) {
			ret = WidgetSettingsActivity.pastWeeksValues[widgetSizeIndex];
		}
		else if (key.equals("firstday_widget")) {
			ret = WidgetSettingsActivity.firstDayValues[widgetSizeIndex];
		}
		else if (key.equals("fontsize_widget")) {
			// This default and the other resource-backed ones need the context to resolve strings,
			// which is why it is a parameter.
			ret = context.getString(R.string.pref_default_fontsize);
		}
		else if (key.equals("showsettingsicon")) {
			ret = true;
		}
		else if (key.equals("widget_transparency")) {
			ret = false; // transparency is opaque by default
		}
		else if (key.equals("widget_tapaction")) {
			ret = "open";
		}
		else if (key.equals("widget_timeformat")) {
			ret = context.getString(R.string.pref_default_timeformat);
		} else if (key.equals("widget_colorscheme")) {
			ret = context.getString(R.string.pref_default_wcolorscheme);
		}
		else {
			ret = null;
		}
		
		return ret;
	}
		
	/** Get a preference used by the widgets. */
	public static String getPrefString(String prefKey, int widgetId, int widgetSizeIndex, 
			Context context, SharedPreferences prefs) {
		// Example: pastweeks, widget 7, size index 4 reads pastweeks7 and returns 1 if that key is
		// absent.
		return prefs.getString(prefKey + widgetId, 
				(String) WidgetSettingsActivity.getPrefDefault(prefKey, widgetSizeIndex, context));
	}
	
	private void setDefaultPref (String key, SharedPreferences.Editor editor, int appWidgetId, int widgetSizeIndex) {
		// Writes under the same base-plus-id key the screen and the readers use; the default's
		// runtime type chooses putString or putBoolean.
		Object val = WidgetSettingsActivity.getPrefDefault(key, widgetSizeIndex, this);
		if (val instanceof String) {
			editor.putString(key + appWidgetId, (String) val);	
		}
		else if (val instanceof Boolean) {
			editor.putBoolean(key + appWidgetId, (Boolean) val);
		}
		else throw new RuntimeException("Unexpected prefDefault type " + val.getClass() + 
				" for pref " + key);	
	}
	
	/** Get a preference used by the widget which is a boolean. */
	public static boolean getPrefBoolean(String prefKey, int widgetId, int widgetSizeIndex, 
			Context context, SharedPreferences prefs) {
		// The default is unboxed, so only keys with a Boolean default, showsettingsicon and
		// widget_transparency, can be read through this method.
		return prefs.getBoolean(prefKey + widgetId, 
				(Boolean) WidgetSettingsActivity.getPrefDefault(prefKey, widgetSizeIndex, context));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that backing out, or any early exit below, leaves the result cancelled; a
		// widget host then discards a widget whose configuration was cancelled.
		setResult(RESULT_CANCELED);
		int appWidgetId = getAppWidgetId();

		Log.i ("Touch Calendar: WidgetSettingsActivity", "appWidgetId=" + appWidgetId);

		// An intent without a usable widget id finishes at once, leaving the cancelled result.
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
		    AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);		    
		    int widgetSizeIndex = WidgetProvider.getWidgetSizeIndex(widgetManager, appWidgetId, this);
		    // A negative size index skips all setup, since the default tables are indexed by it.
		    if (widgetSizeIndex >= 0) {		        
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		        // The flag is kept per widget id, so each widget gets its first-run defaults once.
		        boolean widgetConfigured = prefs.getBoolean("widget_configured" + appWidgetId, false);
		        if (!widgetConfigured) {

		            // set the initial defaults
		            SharedPreferences.Editor edit = prefs.edit();
		            for (String key : prefKeys) {
		                setDefaultPref(key, edit, appWidgetId, widgetSizeIndex);
		            }		
		            // The flag goes in the same editor as the defaults and is committed with them,
		            // so the widget is never marked configured without its defaults stored.
		            edit.putBoolean("widget_configured" + appWidgetId, true);
		            edit.commit();
		        }

		        setPreferenceScreen(createPreferenceScreen (appWidgetId));

		        // PreferenceActivity fills a ListView with the id android.R.id.list, so this
		        // layout must contain one as well as the widget_confirm button looked up next.
		        setContentView(R.layout.widget_configure);

		        Button doneButton = (Button) findViewById(R.id.widget_confirm);
		        doneButton.setOnClickListener(new WidgetSettingsConfirmListener(this, appWidgetId));		        		        
		    }
		}
		else finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Sent on every stop, not only after confirming, so widgets listening for this action
		// redraw with whatever settings are stored, even after the user backs out.
		sendBroadcast(new Intent("uk.co.rentarel.touchcalendar.FORCE_WIDGET_UPDATE"));
	}
}
