// Stands in for the system Calendar Provider (authority com.android.calendar) over in-memory SQLite.
package uk.co.rentarel.touchcalendar.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneCalendarProvider extends ContentProvider {

    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String[] SCHEMA = {
        "CREATE TABLE calendars (" + ID + "calendar_displayName TEXT, calendar_color INTEGER, "
            + "calendar_access_level INTEGER, ownerAccount TEXT)",
        "CREATE TABLE events (" + ID + "calendar_id INTEGER, title TEXT, eventLocation TEXT, "
            + "description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, "
            + "allDay INTEGER NOT NULL DEFAULT 0, rrule TEXT, availability INTEGER NOT NULL DEFAULT 0, "
            + "accessLevel INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, "
            + "hasAttendeeData INTEGER NOT NULL DEFAULT 0, organizer TEXT)",
        "CREATE TABLE attendees (" + ID + "event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT, "
            + "attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)",
        "CREATE TABLE reminders (" + ID + "event_id INTEGER, minutes INTEGER, method INTEGER)",
    };
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([WDHMS])");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        SQLiteDatabase db = helper.getWritableDatabase();
        // The second path segment is ignored and segments 2 and 3 are always read as milliseconds,
        // so instances/whenbyday/... is read the same way, unlike the system provider, which takes
        // Julian days there.
        if (path.get(0).equals("instances")) {
            return queryInstances(db, Long.parseLong(path.get(2)), Long.parseLong(path.get(3)),
                    projection, selection, selectionArgs, sortOrder);
        }
        return db.query(path.get(0), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any table named by the first segment takes any values without checks, unlike the system
        // provider, which rejects events missing dtstart or a time zone and lets only sync
        // adapters add calendars.
        long id = helper.getWritableDatabase().insertOrThrow(uri.getPathSegments().get(0), null, values);
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/"
                + uri.getPathSegments().get(0)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
                where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(uri.getPathSegments().get(0),
                where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, unlike the system Calendar Provider, which reports a MIME
        // type for its URIs.
        return null;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        for (int i = 0; i < n; i++) {
            args[i] = selectionArgs[i];
        }
        args[n] = uri.getPathSegments().get(1);
        return args;
    }

    /** Expands every event into a temp table of occurrences, then runs the caller's query on it. */
    private synchronized Cursor queryInstances(SQLiteDatabase db, long begin, long end,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db.execSQL("DROP TABLE IF EXISTS temp.instances");
        db.execSQL("CREATE TEMP TABLE instances (event_id INTEGER, title TEXT, begin INTEGER, "
                + "end INTEGER, eventLocation TEXT, description TEXT, allDay INTEGER, "
                + "calendar_id INTEGER, calendar_color INTEGER)");
        Cursor events = db.rawQuery("SELECT e._id, e.title, e.dtstart, e.dtend, e.duration, "
                + "e.eventLocation, e.description, e.allDay, e.calendar_id, c.calendar_color, "
                + "e.rrule, e.eventTimezone FROM events e LEFT JOIN calendars c ON c._id = e.calendar_id",
                null);
        while (events.moveToNext()) {
            long start = events.getLong(2);
            long length = events.isNull(3) ? duration(events.getString(4)) : events.getLong(3) - start;
            ContentValues row = new ContentValues();
            row.put("event_id", events.getLong(0));
            row.put("title", events.getString(1));
            row.put("eventLocation", events.getString(5));
            row.put("description", events.getString(6));
            row.put("allDay", events.getInt(7));
            row.put("calendar_id", events.getLong(8));
            row.put("calendar_color", events.isNull(9) ? null : events.getInt(9));
            if (events.isNull(10)) {
                addInstance(db, row, start, length, begin, end);
                continue;
            }
            TimeZone zone = events.getInt(7) != 0 ? TimeZone.getTimeZone("UTC")
                    : events.isNull(11) ? TimeZone.getDefault() : TimeZone.getTimeZone(events.getString(11));
            RecurrenceRuleIterator it;
            try {
                it = new RecurrenceRule(events.getString(10)).iterator(start, zone);
            } catch (InvalidRecurrenceRuleException e) {
                throw new IllegalArgumentException(e);
            }
            while (it.hasNext()) {
                long occurrence = it.nextMillis();
                if (occurrence > end) {
                    break;
                }
                addInstance(db, row, occurrence, length, begin, end);
            }
        }
        events.close();
        Cursor cursor = db.query("instances", projection, selection, selectionArgs, null, null, sortOrder);
        // Fills the cursor now, before a later query replaces the temp table.
        cursor.getCount();
        return cursor;
    }

    private static void addInstance(SQLiteDatabase db, ContentValues row, long start, long length,
            long begin, long end) {
        boolean overlaps = length == 0 ? start >= begin && start <= end
                : start < end && start + length > begin;
        if (overlaps) {
            row.put("begin", start);
            row.put("end", start + length);
            db.insert("instances", null, row);
        }
    }

    /** Millis of an RFC 5545 duration such as "P3600S", "PT1H" or "P1D". */
    private static long duration(String value) {
        long seconds = 0;
        Matcher m = DURATION_PART.matcher(value == null ? "" : value);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            switch (m.group(2).charAt(0)) {
                case 'W': seconds += n * 7 * 86400; break;
                case 'D': seconds += n * 86400; break;
                case 'H': seconds += n * 3600; break;
                case 'M': seconds += n * 60; break;
                default: seconds += n;
            }
        }
        return seconds * 1000;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
