/*
 * Robolectric tests of EventInfoActivity, the screen that shows one calendar event. Each test
 * writes calendars, events and attendees through CalendarTestData, which setUp registers before
 * every test. It then opens the screen by touching an EventView and starting the intent that touch
 * fires. Finally it checks the shown texts, which options menu items are visible, the owner's
 * response buttons and the rows left in the provider. open sets the controller and activity fields
 * that text, checkedResponse, visible and count read, so each test calls open before using those
 * helpers.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.rentarel.touchcalendar.CalendarTestData.dayAt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.rentarel.touchcalendar.CalendarTestData;
import uk.co.rentarel.touchcalendar.EventView;
import uk.co.rentarel.touchcalendar.R;

@RunWith(RobolectricTestRunner.class)
public class EventInfoTest {
    private static final String OWNER = "me@example.com";
    /**
     * Milliseconds in one day, used to move to the next occurrence of a daily series and to build
     * whole UTC days.
     */
    private static final long DAY = 86400000L;
    private final long begin = dayAt(1, 10);
    private final long end = dayAt(1, 11);
    private ActivityController<EventInfoActivity> controller;
    private EventInfoActivity activity;

    @Before
    public void setUp() {
        CalendarTestData.register();
    }

    /**
     * Returns the new row's id, which the response test appends to the attendees URI to read that
     * one row back; in the first test status 1 shows as Accepted and 4 as Tentative.
     */
    private static long addAttendee(long eventId, String name, String email, int status) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("attendeeName", name);
        values.put("attendeeEmail", email);
        values.put("attendeeStatus", status);
        return CalendarTestData.insert("attendees", values);
    }

    /** An event with more columns, given as name, value pairs. */
    private static long addEvent(long calendarId, String title, long from, long to,
            String... columns) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("dtstart", from);
        values.put("dtend", to);
        // Extra columns are read in pairs and stored as strings, so "allDay", "1" stores the text
        // "1"; an odd count throws on columns[i + 1].
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        return CalendarTestData.insert("events", values);
    }

    /** Touches the event as the grid shows it and starts the screen that touch asks for. */
    private void open(long eventId, long from, long to) {
        // A plain host activity receives the startActivity of the touch, so its shadow can hand
        // back the intent that the grid's touch would send.
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        EventView view = new EventView(grid);
        view.setEventId(eventId);
        view.setBeginTime(from);
        view.setEndTime(to);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // setup runs create, start and resume, so the views are filled before any assertion reads
        // them.
        controller = Robolectric.buildActivity(EventInfoActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int checkedResponse() {
        return ((RadioGroup) activity.findViewById(R.id.response_group)).getCheckedRadioButtonId();
    }

    /** The options menu as the window builds it (Robolectric's own menu ignores groups). */
    private boolean visible(int itemId) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId).isVisible();
    }

    /**
     * Gives the first column of the first row as an int, or -1 when there is no row; it serves
     * both count(*) over a table and one attendee's status through its own URI.
     */
    private int count(Uri uri, String column) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[] { column }, null,
                null, null);
        int result = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return result;
    }

    /**
     * which is a DialogInterface.BUTTON_ constant; idling the main looper lets the work posted by
     * the click, such as the delete and finish, run before the asserts.
     */
    private void clickDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDetailsOfTheTouchedEvent() {
        // Access level 700 and 500 both give a writable calendar here, while 200 gives a read-only
        // one, as the menu test shows.
        long cal = CalendarTestData.addCalendar("Work", 0xff3366cc, 700, OWNER);
        long id = addEvent(cal, "Meeting", begin, end, "eventLocation", "Room 5",
                "description", "Quarterly plans");
        addAttendee(id, "Ann", "ann@example.com", 1);
        addAttendee(id, null, OWNER, 4);
        open(id, begin, end);

        assertEquals("Meeting", text(R.id.event_title));
        DateFormat time = android.text.format.DateFormat.getTimeFormat(activity);
        String when = text(R.id.event_time);
        String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(begin));
        // The time line starts with the full date and ends with the start and end times joined by
        // " - ".
        assertTrue(when, when.startsWith(date));
        assertTrue(when, when.endsWith(time.format(new Date(begin)) + " - "
                + time.format(new Date(end))));
        assertEquals("Room 5", text(R.id.event_location));
        assertEquals("Quarterly plans", text(R.id.event_description));
        assertTrue(text(R.id.event_calendar).contains("Work"));
        assertEquals("Ann <ann@example.com> - Accepted\nme@example.com - Tentative",
                text(R.id.event_attendees));
        // No status given by the grid: the response is the owner's attendee row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.response_section).getVisibility());
        assertEquals(R.id.response_tentative, checkedResponse());

        // An all-day event is a whole UTC day: only its date shows, whatever the local zone.
        TimeZone local = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Whole days since the epoch are floored and two are added, so the event starts at a
            // UTC midnight: with now at 2.5 days this gives 4 * DAY. In New York that instant is
            // the evening before, so formatting in the local zone would show the wrong date.
            long day = (System.currentTimeMillis() / DAY + 2) * DAY;
            // The empty title makes the screen show no_title_label, which is checked after the
            // zone is restored.
            open(addEvent(cal, "", day, day + DAY, "allDay", "1"), day, day + DAY);
            DateFormat utc = DateFormat.getDateInstance(DateFormat.FULL);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(utc.format(new Date(day)), text(R.id.event_time));
        } finally {
            // Restored in finally so later tests format times in the usual zone even if an assert
            // fails.
            TimeZone.setDefault(local);
        }
        assertEquals(activity.getString(R.string.no_title_label), text(R.id.event_title));
        // The owner is no attendee here: no own response.
        assertEquals(View.GONE, activity.findViewById(R.id.response_section).getVisibility());
    }

    @Test
    public void deleteAsksThenDeletesTheWholeSeriesAndFinishesWithResult() {
        long cal = CalendarTestData.addCalendar("Work", 0xff3366cc, 700, OWNER);
        // A daily series of five; opening it one DAY later shows its second occurrence, yet the
        // delete removes the single events row.
        long id = addEvent(cal, "Standup", begin, end, "rrule", "FREQ=DAILY;COUNT=5");
        Uri events = Uri.parse("content://com.android.calendar/events");
        open(id, begin + DAY, end + DAY);

        // Item 3 is delete; it asks first, and the cancel leaves the row and the screen as they
        // were.
        shadowOf(activity).clickMenuItem(3);
        assertEquals(activity.getString(R.string.event_info_delete_series),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(events, "count(*)"));
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(events, "count(*)"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void editAndDeleteShowOnlyForWritableCalendars() {
        // With access level 200, items 2 and 3 stay hidden, item 4 still shows, and item 1 is
        // hidden because no response has changed.
        long readOnly = CalendarTestData.addCalendar("Holidays", 0xff3366cc, 200, OWNER);
        open(CalendarTestData.addEvent(readOnly, "Holiday", begin, end, null), begin, end);
        assertFalse(visible(2));
        assertFalse(visible(3));
        assertTrue(visible(4));
        assertFalse(visible(1));

        long writable = CalendarTestData.addCalendar("Work", 0xff3366cc, 500, OWNER);
        open(CalendarTestData.addEvent(writable, "Meeting", begin, end, null), begin, end);
        assertTrue(visible(2));
        assertTrue(visible(3));
    }

    @Test
    public void changedResponseShowsRevertRestoresAndIsSavedOnLeaving() {
        long cal = CalendarTestData.addCalendar("Work", 0xff3366cc, 700, OWNER);
        long id = CalendarTestData.addEvent(cal, "Meeting", begin, end, null);
        // The owner's own attendee row starts as status 1, shown as Accepted.
        Uri me = Uri.parse("content://com.android.calendar/attendees/"
                + addAttendee(id, "Me", OWNER, 1));
        open(id, begin, end);
        assertEquals(R.id.response_accepted, checkedResponse());
        // Turning the screen keeps the one details page that the menu reads.
        controller.recreate();
        activity = controller.get();

        // Picking a response other than the stored one shows item 1; clicking it restores Accepted
        // and hides it again.
        activity.findViewById(R.id.response_tentative).performClick();
        assertTrue(visible(1));
        shadowOf(activity).clickMenuItem(1);
        assertEquals(R.id.response_accepted, checkedResponse());
        assertFalse(visible(1));

        activity.findViewById(R.id.response_declined).performClick();
        // A new choice stays in the screen only; the provider still holds 1 until pause writes 2.
        assertEquals(1, count(me, "attendeeStatus"));
        controller.pause();
        assertEquals(2, count(me, "attendeeStatus"));
    }
}
