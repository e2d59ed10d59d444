/*
 * Picks the calendar provider authority by SDK level, "calendar" before API 8, and builds its root
 * URI.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;
import android.os.Build;

public final class CalendarProvider {
	public static final String AUTHORITY = Build.VERSION.SDK_INT < 8 ? "calendar" : "com.android.calendar";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
