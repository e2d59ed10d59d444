/*
 * Adds rows through the app's content resolver under the "com.android.calendar" authority, which
 * register() backs with PhoneCalendarProvider. insert returns the new row's id, parsed from the
 * returned URI, and addCalendar and addEvent fill the calendar and event columns before calling
 * it. dayAt gives local times relative to today for placing events on chosen days.
 */
package uk.co.rentarel.touchcalendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.text.format.Time;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.rentarel.touchcalendar.phone.PhoneCalendarProvider;

/** Test helper: registers the Calendar Provider stand-in and puts rows into it. */
public class CalendarTestData {

    /**
     * Must be called before insert, because the insert goes through this authority.
     */
    public static PhoneCalendarProvider register() {
        return Robolectric.setupContentProvider(PhoneCalendarProvider.class, "com.android.calendar");
    }

    public static long insert(String table, ContentValues values) {
        // parseId reads the trailing id of the URI that the provider returns for the new row.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.net.Uri.parse("content://com.android.calendar/" + table), values));
    }

    public static long addCalendar(String name, int color, int accessLevel, String owner) {
        ContentValues values = new ContentValues();
        values.put("calendar_displayName", name);
        values.put("calendar_color", color);
        values.put("calendar_access_level", accessLevel);
        values.put("ownerAccount", owner);
        return insert("calendars", values);
    }

    public static long addEvent(long calendarId, String title, long begin, long end, String location) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("dtstart", begin);
        values.put("dtend", end);
        values.put("eventLocation", location);
        // Events added here are never all-day and use the device's zone; an all-day event has to
        // be inserted directly with its own values.
        values.put("allDay", 0);
        values.put("eventTimezone", Time.getCurrentTimezone());
        return insert("events", values);
    }

    /** Millis of the given hour on the day daysFromToday days from today, local time. */
    public static long dayAt(int daysFromToday, int hour) {
        Time time = new Time();
        time.setToNow();
        // monthDay may run past the month or below 1; normalize(true) rolls it over, so 30 January
        // + 5 becomes 4 February, and it returns the millis.
        time.set(0, 0, hour, time.monthDay + daysFromToday, time.month, time.year);
        return time.normalize(true);
    }
}
