package uk.co.rentarel.touchcalendar;

import android.net.Uri;
import android.os.Build;

public class CalendarsTable implements CalendarColumns {
	
	public static final Uri CONTENT_URI;
	public static final String DISPLAY_NAME;
	public static final String DISPLAY_NAME_KEY;
	
	// Use old column names before API 14, and new names from API 14+
	static {
		CONTENT_URI = Uri.parse("content://" + CalendarProvider.AUTHORITY + "/calendars");
		DISPLAY_NAME = Build.VERSION.SDK_INT < 14 ? "displayName" : "calendar_displayName";
		// The sort key is the display-name column itself, so sorting by it sorts by calendar name.
		DISPLAY_NAME_KEY = CalendarsTable.DISPLAY_NAME;
	}
	
}
