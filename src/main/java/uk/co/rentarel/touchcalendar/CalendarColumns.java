package uk.co.rentarel.touchcalendar;

import android.os.Build;

public interface CalendarColumns {
	
	// Use old column names before API 14, and new names from API 14+
	String COLOR = Build.VERSION.SDK_INT < 14 ? "color" : "calendar_color";
	/**
	 * Both names are fixed once, when the interface loads, from the running API level.
	 */
	String ACCESS_LEVEL = Build.VERSION.SDK_INT < 14 ? "access_level" : "calendar_access_level";
	
}
