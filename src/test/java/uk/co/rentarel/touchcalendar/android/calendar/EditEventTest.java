/*
 * Tests the event editor end to end against the calendar provider that CalendarTestData registers.
 * Each test starts the editor with an intent that carries either a new-event MIME type or an event
 * URI, along with begin and end times and an optional rrule. The test then edits fields, picks a
 * menu item or presses back, and reads the provider's events, reminders and attendees tables back
 * in _id order. The controller from the last start is kept so that a test can recreate the
 * activity.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.format.Time;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.co.rentarel.touchcalendar.CalendarTestData;
import uk.co.rentarel.touchcalendar.R;

@RunWith(RobolectricTestRunner.class)
public class EditEventTest {
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
    private long calendarId;
    /**
     * Both times fall on day 1, from 12:00 to 13:00; swapping them gives an end before the start.
     */
    private long begin = CalendarTestData.dayAt(1, 12);
    private long end = CalendarTestData.dayAt(1, 13);
    /**
     * Set by start() so that a test can recreate the same activity later.
     */
    private ActivityController<EditEventActivity> controller;

    @Before
    public void setUp() {
        CalendarTestData.register();
        calendarId = CalendarTestData.addCalendar("Work", 0xff3366cc, 700, "me@example.com");
    }

    /** Starts the editor as the grid and the widget do, or with an event's uri. */
    private EditEventActivity start(Uri event, long begin, long end, String rrule) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // A new event has no URI, so the MIME type tells the intent what it is for. An existing
        // event is identified by its URI alone.
        intent.setDataAndType(event, event == null ? "vnd.android.cursor.item/event" : null);
        intent.setClass(RuntimeEnvironment.getApplication(), EditEventActivity.class);
        intent.putExtra("beginTime", begin);
        intent.putExtra("endTime", end);
        // The rrule extra is put even when null; only a non-null value is expected to reach the
        // saved event.
        intent.putExtra("rrule", rrule);
        controller = Robolectric.buildActivity(EditEventActivity.class, intent).setup();
        return controller.get();
    }

    private static TextView text(EditEventActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The rows of a provider table, in insertion order. */
    private static List<ContentValues> rows(String table, String... columns) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.calendar/" + table), columns, null, null, "_id");
        List<ContentValues> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    @Test
    public void newEventIsSavedWithReminderAndAttendee() {
        EditEventActivity activity = start(null, begin, end, null);
        text(activity, R.id.title).setText("Dentist");
        // Turning the screen keeps the one editor with its typed title.
        controller.recreate();
        // Recreation builds a new activity instance, so the reference has to be taken again from
        // the controller.
        activity = controller.get();
        activity.findViewById(R.id.reminder_add).performClick();
        text(activity, R.id.reminder_minutes).setText("15");
        // A bare name gets the domain of the calendar owner; each address is an attendee.
        text(activity, R.id.attendees).setText("bob, kim@example.net, ");
        // Menu.FIRST is the save item: the editor finishes once the rows are written.
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertTrue(activity.isFinishing());

        List<ContentValues> events = rows("events", "_id", "calendar_id", "title", "dtstart",
                "dtend", "hasAlarm", "rrule");
        assertEquals(1, events.size());
        ContentValues event = events.get(0);
        String id = event.getAsString("_id");
        assertEquals(calendarId, (long) event.getAsLong("calendar_id"));
        assertEquals("Dentist", event.getAsString("title"));
        assertEquals(begin, (long) event.getAsLong("dtstart"));
        assertEquals(end, (long) event.getAsLong("dtend"));
        // hasAlarm is set because one reminder was added.
        assertEquals("1", event.getAsString("hasAlarm"));
        assertNull(event.getAsString("rrule"));
        List<ContentValues> reminders = rows("reminders", "event_id", "minutes");
        assertEquals(1, reminders.size());
        assertEquals(id, reminders.get(0).getAsString("event_id"));
        assertEquals("15", reminders.get(0).getAsString("minutes"));
        List<ContentValues> attendees = rows("attendees", "event_id", "attendeeEmail");
        // Exactly two attendees, in the order typed, both linked to the new event's _id.
        assertEquals(2, attendees.size());
        assertEquals(id, attendees.get(0).getAsString("event_id"));
        assertEquals("bob@example.com", attendees.get(0).getAsString("attendeeEmail"));
        assertEquals(id, attendees.get(1).getAsString("event_id"));
        assertEquals("kim@example.net", attendees.get(1).getAsString("attendeeEmail"));
    }

    @Test
    public void existingEventOpensFilledInRevertsAndSavesChanges() {
        long id = CalendarTestData.addEvent(calendarId, "Lunch", begin, end, "Cafe");
        ContentValues values = new ContentValues();
        values.put("event_id", id);
        values.put("minutes", 30);
        // The reminder and the attendee are inserted straight into the provider, so the editor
        // must load them itself.
        CalendarTestData.insert("reminders", values);
        values = new ContentValues();
        values.put("event_id", id);
        values.put("attendeeEmail", "ann@example.org");
        values.put("attendeeStatus", 1);
        CalendarTestData.insert("attendees", values);

        Uri uri = ContentUris.withAppendedId(EVENTS, id);
        EditEventActivity activity = start(uri, begin, end, null);
        assertEquals("Lunch", text(activity, R.id.title).getText().toString());
        assertEquals("Cafe", text(activity, R.id.location).getText().toString());
        assertEquals("30", text(activity, R.id.reminder_minutes).getText().toString());
        assertEquals("ann@example.org", text(activity, R.id.attendees).getText().toString());

        text(activity, R.id.title).setText("Late lunch");
        activity.findViewById(R.id.reminder_remove).performClick();
        // Menu.FIRST + 2 reverts the form to the stored event: the title comes back and the
        // removed reminder row is shown again.
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        assertEquals("Lunch", text(activity, R.id.title).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.reminder_items)).getChildCount());

        text(activity, R.id.title).setText("Late lunch");
        text(activity, R.id.reminder_minutes).setText("45");
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertTrue(activity.isFinishing());
        List<ContentValues> events = rows("events", "title", "eventLocation", "dtstart", "dtend");
        // Still one event: saving updated the existing row instead of inserting a new one, and
        // kept the unchanged location and times.
        assertEquals(1, events.size());
        assertEquals("Late lunch", events.get(0).getAsString("title"));
        assertEquals("Cafe", events.get(0).getAsString("eventLocation"));
        assertEquals(begin, (long) events.get(0).getAsLong("dtstart"));
        assertEquals(end, (long) events.get(0).getAsLong("dtend"));
        List<ContentValues> reminders = rows("reminders", "event_id", "minutes");
        // The reminder is replaced, not added to: one row, now with 45 minutes.
        assertEquals(1, reminders.size());
        assertEquals("45", reminders.get(0).getAsString("minutes"));
        // The attendee's response stays as it was.
        List<ContentValues> attendees = rows("attendees", "event_id", "attendeeStatus");
        assertEquals(1, attendees.size());
        assertEquals(id, (long) attendees.get(0).getAsLong("event_id"));
        // The attendee row keeps its original event id and status 1, even though the attendees
        // were saved along with the rest of the event.
        assertEquals("1", attendees.get(0).getAsString("attendeeStatus"));
    }

    @Test
    public void invalidEventIsRefusedWithMessage() {
        // Begin and end are passed in swapped order, so the end is an hour before the start.
        EditEventActivity activity = start(null, end, begin, null);
        text(activity, R.id.title).setText("Backwards");
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        // The refusal shows this message as a toast, keeps the editor open and writes no event.
        assertEquals(activity.getString(R.string.edit_event_end_before_start),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, rows("events", "_id").size());

        // Only calendars that may be edited are offered; with none, nothing can be saved.
        ContentValues readOnly = new ContentValues();
        // With the only calendar at access level 200, the editor offers no calendar to save to.
        readOnly.put("calendar_access_level", 200);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/calendars"),
                        calendarId), readOnly, null, null);
        activity = start(null, begin, end, null);
        text(activity, R.id.title).setText("Nowhere");
        // A changed title makes back press try to save. With no calendar it shows the message and
        // stays open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.edit_event_no_calendar),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, rows("events", "_id").size());
    }

    @Test
    public void backPressDiscardsUntouchedNewEventAndSavesChangedOne() {
        EditEventActivity activity = start(null, begin, end, null);
        // Back on an untouched new event closes the editor without writing anything.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, rows("events", "_id").size());

        // Changed to all day: stored at UTC midnight, the given rrule kept with a duration.
        activity = start(null, begin, end, "FREQ=WEEKLY");
        // Clicking the all-day box counts as a change, so back press saves.
        activity.findViewById(R.id.all_day).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        List<ContentValues> events = rows("events", "allDay", "eventTimezone", "dtstart", "dtend",
                "duration", "rrule");
        assertEquals(1, events.size());
        ContentValues event = events.get(0);
        assertEquals("1", event.getAsString("allDay"));
        assertEquals("UTC", event.getAsString("eventTimezone"));
        Time day = new Time();
        day.set(begin);
        Time utc = new Time(Time.TIMEZONE_UTC);
        // The expected start is UTC midnight of the local date on which the begin time falls.
        utc.set(day.monthDay, day.month, day.year);
        assertEquals(utc.toMillis(true), (long) event.getAsLong("dtstart"));
        // A recurring all-day event is stored with a duration of one day (P1D) and no end time,
        // and it keeps the rrule given in the intent.
        assertNull(event.get("dtend"));
        assertEquals("P1D", event.getAsString("duration"));
        assertEquals("FREQ=WEEKLY", event.getAsString("rrule"));
    }
}
