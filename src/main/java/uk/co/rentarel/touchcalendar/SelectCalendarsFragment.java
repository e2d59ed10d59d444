/*
 * Grid of device calendars with checkable items, backed by the "selectedcalendars" preference.
 * onCreateView scales the bar sizes by screen density once and loads the calendars from the
 * provider into the calendars list. It then hands this fragment to CalendarListAdapter and
 * SelectCalendarsItemClickListener, which read these package-visible fields. saveSelectedCalendars
 * writes the selected ids back as a comma-separated list.
 */
package uk.co.rentarel.touchcalendar;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectCalendarsFragment extends Fragment {

	private static final String CALENDARS_URI = "content://"
			+ CalendarActivity.calendarAuthority + "/calendars";

	static int COLOR_BAR_LEFT_MARGIN = 20;
	static int COLOR_BAR_RIGHT_MARGIN = 20;

	GridView calendarGrid;

	/**
	 * Raw list holding only CalendarItem objects, replaced on each loadCalendars call.
	 */
	ArrayList calendars;

	CalendarListAdapter adapter;

	float density = 0;
	int selectedBarSize = 16;
	int unselectedBarSize = 10;

	private void loadCalendars() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String selectedCalendarsProperty = sharedPref.getString(
				"selectedcalendars", "notset");

		Log.i("SelectCalendarsFragment", "selectedCalendars = "
				+ selectedCalendarsProperty);

		List<String> selectedCalendars = null;
		// Compares references, so this is false only when getString hands back the same "notset"
		// default object, which happens when the key has never been stored.
		if (selectedCalendarsProperty != "notset") {
			selectedCalendars = Arrays.asList(selectedCalendarsProperty
					.split(","));
		}

		calendars = new ArrayList();

		Cursor cursor = getActivity().getContentResolver().query(
				Uri.parse(CALENDARS_URI), new String[] { "_id",
						CalendarsTable.DISPLAY_NAME, CalendarColumns.COLOR },
				null, null, null);

		if (cursor != null) {
			// On an empty cursor the getCount bound of 0 keeps the loop from reading rows.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				CalendarItem ci = new CalendarItem(this);
				ci.id = cursor.getInt(0);
				ci.name = cursor.getString(1);
				ci.color = CalendarActivity.adjustColorForTheme(
						cursor.getInt(2), false);

				// With no stored list every calendar starts selected; a stored empty string splits
				// to [""], so no id matches and all start unselected.
				ci.selected = ((selectedCalendars == null) ? true
						: selectedCalendars.contains("" + ci.id));
				calendars.add(ci);

				cursor.moveToNext();
			}
			cursor.close();

		} else {
			Toast error = Toast
					.makeText(getActivity(),
							getString(R.string.error_reading_calendar),
							Toast.LENGTH_LONG);
			error.show();
		}

	}

	final void saveSelectedCalendars() {
		StringBuilder sbSelected = new StringBuilder();

		// The unchecked cast holds because loadCalendars adds only CalendarItem objects.
		for (CalendarItem calendar : (ArrayList<CalendarItem>) calendars) {
			if (calendar.selected) {
				sbSelected.append(calendar.id);
				sbSelected.append(",");
			}
		}

		// Delete the last comma if there is one
		if (sbSelected.length() > 0) {
			sbSelected.deleteCharAt(sbSelected.length() - 1);
		}

		String calendarsToSave = sbSelected.toString();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("selectedcalendars", calendarsToSave);
		editor.commit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// density 0 marks unscaled bar sizes, so recreating the view does not scale it twice. Ints
		// truncate: 16*1.5 = 24, 10*1.33 = 13.
		if (density == 0) {
			this.density = getResources().getDisplayMetrics().density;
			this.selectedBarSize *= density;
			this.unselectedBarSize *= density;
		}

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.select_calendars, container,
				false);

		calendarGrid = (GridView) view.findViewById(R.id.calendarlist);

		// Must run before the adapter is created so the adapter gets the filled list.
		loadCalendars();

		adapter = new CalendarListAdapter(this);
		calendarGrid.setAdapter(adapter);
		calendarGrid
				.setOnItemClickListener(new SelectCalendarsItemClickListener(
						this));

		return view;
	}
}
