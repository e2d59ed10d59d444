/*
 * Robolectric tests of the calendar grid activity, backed by a provider that CalendarTestData
 * fills with calendars and events. Each test seeds rows and starts CalendarActivity, then drains
 * the main looper so posted loads finish. It then checks cell texts, scroll position, zoom level,
 * started intents or dialogs. The helpers find a day's cell through gridModel: millis become a day
 * index, then a week row in weekRows and then a column in that row. assertCentred recomputes the
 * scroll a centred day should give. The tests rely on the grid having 20 rows of 7 days.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    /**
     * Id of the "Work" calendar created before every test (colour 0x3366cc, access level 700);
     * events are added to it.
     */
    private long work;

    @Before
    public void setUp() {
        // Runs AsyncTask background work inline on the calling thread, so only the results posted
        // to the main looper are left for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The provider must be registered before any activity queries the calendar authority; a
        // later test removes it on purpose to get the error dialog.
        CalendarTestData.register();
        work = CalendarTestData.addCalendar("Work", 0x3366cc, 700, "me@example.com");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null intent is how tests start the grid with no day given; idle() afterwards lets the
     * first event load land in the cells.
     */
    private static CalendarActivity start(Intent intent) {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Local midnight of the day the given number of days from today, built from
     * CalendarTestData.dayAt with hour 0.
     */
    private static Time day(int daysFromToday) {
        Time time = new Time();
        time.set(CalendarTestData.dayAt(daysFromToday, 0));
        return time;
    }

    /**
     * The week row comes from weekOf(index) and the cell from columnOf(index), so this finds the
     * same view the activity drew that day into.
     */
    private static ViewGroup cell(CalendarActivity activity, Time day) {
        int index = activity.gridModel.dayIndexOf(day.toMillis(false));
        ViewGroup row = (ViewGroup) activity.weekRows.getChildAt(activity.gridModel.weekOf(index));
        return (ViewGroup) row.getChildAt(activity.gridModel.columnOf(index));
    }

    /** The texts of the events in the day's cell, one a line. */
    private static String events(CalendarActivity activity, Time day) {
        ViewGroup cell = cell(activity, day);
        StringBuilder text = new StringBuilder();
        // Child 0 is the day-number TextView (see the checks on today's cell), so event texts
        // start at child 1.
        for (int i = 1; i < cell.getChildCount(); i++) {
            text.append(((TextView) cell.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    /** The day in the middle of the grid's view. */
    private static Time centreDay(CalendarActivity activity) {
        // The point is in grid coordinates: the scroll offset plus half the view's size.
        ZoomView view = activity.zoomView;
        return activity.timeAtPoint(view.getScrollX() + view.getWidth() / 2, view.getScrollY() + view.getHeight() / 2);
    }

    /**
     * The day's row is in the middle of the view; its column too (its left edge when the cell is
     * wider than the view), as far as the grid's edges allow.
     */
    private static void assertCentred(CalendarActivity activity, Time day) {
        ZoomView view = activity.zoomView;
        ViewGroup.LayoutParams grid = activity.weekRows.getLayoutParams();
        int index = activity.gridModel.dayIndexOf(day.toMillis(false));
        // Example: grid 1400 px wide and view 1000 px gives cellWidth 200, so column 3 expects x =
        // 3.5 * 200 - 500 = 200; column 0 gives -400, which is clamped to 0.
        double cellWidth = grid.width / 7.0;
        int x = (int) (cellWidth > view.getWidth() ? activity.gridModel.columnOf(index) * cellWidth
            : (activity.gridModel.columnOf(index) + 0.5) * cellWidth - view.getWidth() / 2);
        // The row centre assumes 20 equal rows over the grid's height. Unlike x, y is not clamped.
        int y = (int) ((activity.gridModel.weekOf(index) + 0.5) * grid.height / 20) - view.getHeight() / 2;
        // A tolerance of 2 px absorbs integer rounding in the activity's own scroll sums.
        assertEquals(Math.max(0, Math.min(grid.width - view.getWidth(), x)), view.getScrollX(), 2);
        assertEquals(y, view.getScrollY(), 2);
    }

    /**
     * Comparing only year, month and day ignores the time of day and any offset shift.
     */
    private static void assertSameDay(Time expected, Time actual) {
        assertEquals(expected.format("%Y-%m-%d"), actual.format("%Y-%m-%d"));
    }

    private static void touch(ZoomView view, int action, long time) {
        // A one-pointer event at the view's centre whose down time and event time are the same; it
        // is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void doubleTap(ZoomView view) {
        // The second press starts 100 ms after the first release, so the two taps count as one
        // double tap.
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now);
        touch(view, MotionEvent.ACTION_UP, now + 50);
        touch(view, MotionEvent.ACTION_DOWN, now + 150);
        touch(view, MotionEvent.ACTION_UP, now + 200);
    }

    @Test
    public void gridShowsEachEventInItsDayCells() {
        // Forces 24-hour times and end times on, so the expected strings below are fixed whatever
        // the device default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("timeformat", "24").putBoolean("showendtimes", true).commit();
        CalendarTestData.addEvent(work, "Dentist", CalendarTestData.dayAt(1, 9), CalendarTestData.dayAt(1, 10), "Harbour Street");
        CalendarTestData.addEvent(work, "Trip", CalendarTestData.dayAt(3, 18), CalendarTestData.dayAt(4, 8), null);
        // an all-day event is stored from midnight UTC to the next
        Time utc = new Time("UTC");
        Time holiday = day(2);
        // Sets midnight UTC on the same calendar date as local day 2; dtend is 86,400,000 ms
        // later.
        utc.set(holiday.monthDay, holiday.month, holiday.year);
        ContentValues values = new ContentValues();
        values.put("calendar_id", work);
        values.put("title", "Holiday");
        values.put("dtstart", utc.toMillis(false));
        values.put("dtend", utc.toMillis(false) + 24 * 3600 * 1000);
        values.put("allDay", 1);
        values.put("eventTimezone", "UTC");
        CalendarTestData.insert("events", values);

        CalendarActivity activity = start(null);

        // Start and end are shown for a same-day event, and the location follows "@" with a
        // non-breaking space.
        assertEquals("09:00 - 10:00 Dentist @\u00a0Harbour Street\n", events(activity, day(1)));
        // The overnight trip shows only its start on day 3, and day 4 shows its end after ">" and
        // a non-breaking space.
        assertEquals("18:00 Trip\n", events(activity, day(3)));
        assertEquals(">\u00a008:00 Trip\n", events(activity, day(4)));
        assertEquals("Holiday\n", events(activity, day(2)));
        // The calendar colour 0x3366cc comes back with full alpha added, as 0xff3366cc.
        assertEquals(0xff3366cc, ((ColorDrawable) cell(activity, day(2)).getChildAt(1).getBackground()).getColor());
        // Neither today nor day 5 holds an event, so both texts must be empty.
        assertEquals("", events(activity, day(0)) + events(activity, day(5)));
        // day numbers and colours: today, and a weekday of the scheme
        Time today = day(0);
        TextView number = (TextView) cell(activity, today).getChildAt(0);
        assertTrue(number.getText().toString().startsWith(String.valueOf(today.monthDay)));
        int[] scheme = CalendarColors.colorResIds[9];
        // Today's cell background must be the colour of entry 6 of scheme row 9.
        assertEquals(activity.getResources().getColor(scheme[6]),
            ((ColorDrawable) cell(activity, today).getBackground()).getColor());
        // With no intent the grid opens centred on today.
        assertCentred(activity, today);
    }

    @Test
    public void aSingleTapOnAnEmptyDayDoesNothingAndADoubleTapZoomsInAStep() {
        CalendarActivity activity = start(null);
        ZoomView view = activity.zoomView;
        // The day under the view's centre; both the tap and the double taps land at that same
        // point.
        Time tapped = centreDay(activity);

        // no child takes the replayed tap: the grid stays as it was
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now);
        touch(view, MotionEvent.ACTION_UP, now + 50);
        // Idling a second lets any pending single-tap handling run before the zoom is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.0, view.getZoomLevel(), 0.001);
        assertCentred(activity, tapped);

        doubleTap(view);
        // One double tap multiplies the zoom by 1.4 (1.0 to 1.4) and keeps the tapped day centred.
        assertEquals(1.4, view.getZoomLevel(), 0.01);
        assertCentred(activity, tapped);
        // At most ten more steps, so the loop ends even if maximum zoom is never reported.
        for (int i = 0; i < 10 && !view.isAtMaxZoom(); i++) {
            doubleTap(view);
        }
        // One more double tap at maximum zoom must leave it at the maximum and still centred.
        doubleTap(view);
        assertTrue(view.isAtMaxZoom());
        assertCentred(activity, tapped);
    }

    @Test
    public void scrollingPastAnEndAddsTenWeeksAndLoadsTheirEvents() {
        // Events 100 days away on either side, so they are only found after the grid has moved.
        CalendarTestData.addEvent(work, "Later", CalendarTestData.dayAt(100, 9), CalendarTestData.dayAt(100, 10), null);
        CalendarTestData.addEvent(work, "Earlier", CalendarTestData.dayAt(-100, 9), CalendarTestData.dayAt(-100, 10), null);
        CalendarActivity activity = start(null);
        ZoomView view = activity.zoomView;
        int rowHeight = activity.weekRows.getChildAt(0).getHeight();
        Time first = activity.gridModel.timeForCell(0, 0);
        // The largest scroll that still fits the grid, so y + 5 is just past the bottom edge.
        int y = activity.weekRows.getHeight() - view.getHeight();

        view.scrollTo(0, y + 5);
        assertEquals(20, activity.weekRows.getChildCount());
        // The row count stays at 20 and the scroll drops by ten rows. With rowHeight 100 and y
        // 1500, for example, scrollY becomes 505.
        assertEquals(y + 5 - 10 * rowHeight, view.getScrollY());
        // The first cell moves on 70 days (ten weeks); normalize rolls monthDay over into the
        // following months.
        first.monthDay += 70;
        first.normalize(true);
        assertSameDay(first, activity.gridModel.timeForCell(0, 0));
        // Drains the event load posted for the new weeks before the day-100 cell is read.
        idle();
        assertTrue(events(activity, day(100)).contains("Later"));

        // back up twice: 20 weeks earlier than at the start
        view.scrollTo(0, -5);
        idle();
        view.scrollTo(0, -5);
        idle();
        // 140 days back from where the forward move left it.
        first.monthDay -= 140;
        first.normalize(true);
        assertSameDay(first, activity.gridModel.timeForCell(0, 0));
        // Scroll jumps down ten rows after each move, so -5 ends as 10 * rowHeight - 5, the same
        // spot in the content.
        assertEquals(10 * rowHeight - 5, view.getScrollY());
        assertTrue(events(activity, day(-100)).contains("Earlier"));
    }

    @Test
    public void theViewComesBackOnTheNextStart() {
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        idle();
        ZoomView view = controller.get().zoomView;
        view.zoomAtCenter(1.4);
        idle();
        view.scrollTo(50, 400);
        double zoom = view.getZoomLevel();
        Time shown = centreDay(controller.get());
        // Taking the first instance through pause, stop and destroy is what lets it save its view
        // before the next start.
        controller.pause().stop().destroy();

        CalendarActivity activity = start(null);
        assertEquals(zoom, activity.zoomView.getZoomLevel(), 0.001);
        assertEquals(50, activity.zoomView.getScrollX());
        // The vertical position is matched only within 2 px, while X must match exactly.
        assertEquals(400, activity.zoomView.getScrollY(), 2);
        assertSameDay(shown, centreDay(activity));
    }

    @Test
    public void intentsOpenTheGridAtTheirDay() {
        CalendarTestData.addEvent(work, "Far away", CalendarTestData.dayAt(200, 9), CalendarTestData.dayAt(200, 10), null);
        Time far = day(200);
        // beginTime holds local midnight of day 200, in millis.
        Intent intent = new Intent().putExtra("beginTime", far.toMillis(false));
        CalendarActivity activity = start(intent);
        assertCentred(activity, far);
        assertEquals(1.0, activity.zoomView.getZoomLevel(), 0.01);
        assertTrue(events(activity, far).contains("Far away"));

        // The same intent plus openZoomed must open at maximum zoom, still centred.
        activity = start(new Intent(intent).putExtra("openZoomed", true));
        assertCentred(activity, far);
        assertTrue(activity.zoomView.isAtMaxZoom());

        Time near = day(-3);
        // An ACTION_VIEW with a "date:" URI holding an RFC 3339 date-time also opens at maximum
        // zoom.
        activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("date:" + near.format3339(false))));
        assertCentred(activity, near);
        assertTrue(activity.zoomView.isAtMaxZoom());
    }

    @Test
    public void aSearchSuggestionOpensTheGridAtTheEventsDay() {
        // The search provider is registered under its canonical class name, which is also the
        // authority in the query URIs below.
        Robolectric.setupContentProvider(CalendarSearchProvider.class, CalendarSearchProvider.class.getCanonicalName());
        // the search looks around the real time, where the rest of the app has Robolectric's clock
        Time day = new Time();
        day.set(System.currentTimeMillis() + 5 * 24 * 3600 * 1000L);
        CalendarTestData.addEvent(work, "Dentist appointment", day.toMillis(false), day.toMillis(false) + 3600 * 1000, "Harbour Street");
        CalendarTestData.addEvent(work, "Lunch", day.toMillis(false), day.toMillis(false) + 3600 * 1000, null);
        String data = null;
        // One word matches the title and the other the location; each must return only the dentist
        // event and not "Lunch".
        for (String word : new String[] { "dentist", "harbour" }) {
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(
                "content://" + CalendarSearchProvider.class.getCanonicalName() + "/search_suggest_query/" + word),
                null, null, null, null);
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Column 2 joins title and location with " @ " using a plain space, unlike the grid
            // text.
            assertEquals("Dentist appointment @ Harbour Street", cursor.getString(2));
            // Column 4 holds the intent data; the value from the last query is used to open the
            // grid.
            data = cursor.getString(4);
            cursor.close();
        }

        CalendarActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
        assertCentred(activity, day);
        assertTrue(activity.zoomView.isAtMaxZoom());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aCalendarUnselectedInTheSidePanelLeavesTheGrid() {
        long home = CalendarTestData.addCalendar("Home", 0x33cc66, 700, "me@example.com");
        CalendarTestData.addEvent(work, "Meeting", CalendarTestData.dayAt(1, 9), CalendarTestData.dayAt(1, 10), null);
        CalendarTestData.addEvent(home, "Dinner", CalendarTestData.dayAt(1, 19), CalendarTestData.dayAt(1, 20), null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("timeformat", "24").commit();
        CalendarActivity activity = start(null);
        // Events from both calendars on day 1 are listed in order of start time.
        assertEquals("09:00 Meeting\n19:00 Dinner\n", events(activity, day(1)));

        GridView list = (GridView) activity.findViewById(R.id.calendarlist);
        // Item 1 is the second calendar, Home; clicking it unselects it, and after idle only
        // Work's event remains.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("09:00 Meeting\n", events(activity, day(1)));
    }

    @Test
    public void withoutACalendarProviderTheErrorDialogClosesTheApp() {
        // Maps the calendar authority to no provider, so the activity's calendar queries cannot
        // reach a provider.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
        CalendarActivity activity = start(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button must finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weekPositionMapsCellsToDaysAndBack() {
        // Wednesday 15 May 2024 in row 2, weeks from Monday: row 2 starts on the 13th
        Time anchor = new Time();
        // Months in Time are zero-based, so (15, 4, 2024) is 15 May.
        anchor.set(15, 4, 2024);
        WeekPosition position = new WeekPosition(2, anchor, 4, Time.MONDAY);
        assertSameDay(day(2024, 4, 13), position.timeForCell(2, 0));
        // Row 0 starts two weeks before the 13th: 29 April, month 3.
        assertSameDay(day(2024, 3, 29), position.timeForCell(0, 0));
        // The last cell of row 3 is 13 + 7 + 6 = 26 May.
        assertSameDay(day(2024, 4, 26), position.timeForCell(3, 6));
        int index = position.dayIndexOf(anchor.toMillis(false));
        // Wednesday is column 2 in a week from Monday, so the index is 2 * 7 + 2 = 16.
        assertEquals(16, index);
        assertEquals(2, position.weekOf(index));
        assertEquals(2, position.columnOf(index));
        // Every one of the 4 x 7 cells must map to a day and back to the same index.
        for (int cell = 0; cell < 28; cell++) {
            assertEquals(cell, position.dayIndexOf(position.timeForCell(cell / 7, cell % 7).toMillis(false)));
        }
        // weeks from Sunday; moving the anchor on by a week moves every cell
        position = new WeekPosition(2, anchor, 4, Time.SUNDAY);
        // With weeks from Sunday, row 2 starts on Sunday 12 May.
        assertSameDay(day(2024, 4, 12), position.timeForCell(2, 0));
        position.shiftAnchorDays(7);
        assertSameDay(day(2024, 4, 19), position.timeForCell(2, 0));
        // The first cell is now 19 - 14 = 5 May, so 15 May sits at index 10.
        assertEquals(10, position.dayIndexOf(anchor.toMillis(false)));
    }

    /**
     * Midnight local time of a date whose month is zero-based.
     */
    private static Time day(int year, int month, int monthDay) {
        Time time = new Time();
        time.set(monthDay, month, year);
        return time;
    }

    @Test
    public void eventsAreClampedToTheLoadedDays() {
        CalendarActivity activity = start(null);
        // first and last bound the loaded days: the millis of cell (0, 0), and one millisecond
        // before the midnight after cell (19, 6).
        long first = activity.gridModel.timeForCell(0, 0).toMillis(false);
        Time end = activity.gridModel.timeForCell(19, 6);
        end.monthDay++;
        long last = end.toMillis(false) - 1;
        Time today = day(0);
        long midnight = today.toMillis(false);
        long hour = 3600 * 1000;

        // an event up to midnight stays on its day; one without length takes its day
        List<ViewGroup> views = activity.getWeekViewsInRange(midnight + 10 * hour, midnight + 24 * hour, first, last);
        // The end is exclusive: an event ending exactly at midnight does not reach the next day's
        // cell.
        assertEquals(1, views.size());
        assertEquals(cell(activity, today), views.get(0));
        assertEquals(1, activity.getWeekViewsInRange(midnight, midnight, first, last).size());
        // Ending one millisecond after the next midnight spans two cells.
        assertEquals(2, activity.getWeekViewsInRange(midnight, midnight + 24 * hour + 1, first, last).size());
        // longer than the grid: every day cell from the first to the last
        views = activity.getWeekViewsInRange(first - 50 * 24 * hour, last + 50 * 24 * hour, first, last);
        // A range past both ends is clamped to all 20 * 7 = 140 cells, in grid order from row 0 to
        // row 19.
        assertEquals(140, views.size());
        assertEquals(activity.weekRows.getChildAt(0), views.get(0).getParent());
        assertEquals(activity.weekRows.getChildAt(19), views.get(139).getParent());
        // wholly before the grid: nothing
        assertNull(activity.getWeekViewsInRange(first - 48 * hour, first - 24 * hour, first, last));
    }

    @Test
    public void eventTextTurnsThinWhenMoreThanFourDaysShow() {
        CalendarTestData.addEvent(work, "Dentist", CalendarTestData.dayAt(0, 9), CalendarTestData.dayAt(0, 10), null);
        CalendarActivity activity = start(null);
        ZoomView view = activity.zoomView;
        TextView event = (TextView) cell(activity, day(0)).getChildAt(1);
        float full = event.getTextSize();
        // The scale ratio of grid width to view width; it must be below 4 before zooming out.
        float ratio = (float) activity.scaleRatio(activity.weekRows.getLayoutParams().width, view.getWidth());
        assertTrue(ratio < 4);

        // out to just under 4 days: no change; past 4: thin; back in past 4: full again
        view.zoomAtCenter(ratio / 3.9);
        assertEquals(full, event.getTextSize(), 0.01);
        view.zoomAtCenter(3.9 / 4.5);
        // The thin size is fontSize * 0.7, truncated to an int.
        assertEquals((int) (activity.fontSize * 0.7), activity.textSize);
        // The event's text size scales by textSize/fontSize.
        assertEquals(full * activity.textSize / activity.fontSize, event.getTextSize(), 0.01);
        view.zoomAtCenter(1.1);
        // One 1.1 step in from the thin state still leaves the thin size in place.
        assertEquals(full * activity.textSize / activity.fontSize, event.getTextSize(), 0.01);
        view.zoomAtCenter(4.3 / 3.5);
        assertEquals(full, event.getTextSize(), 0.01);
    }

    @Test
    public void aLongPressOnADayOpensTheEditorForANewEventThatDay() {
        CalendarActivity activity = start(null);
        ZoomView view = activity.zoomView;
        Time pressed = centreDay(activity);
        // A press with no release; idling two seconds passes the long-press timeout and brings up
        // the day's menu.
        touch(view, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the menu opens the editor for a new event.
        menu.getListView().performItemClick(null, 0, 0);
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), intent.getComponent().getClassName());
        // The expected start is noon on the pressed day, with an end one hour later; allDay is
        // cleared so that toMillis uses the hour.
        pressed.allDay = false;
        pressed.hour = 12;
        assertEquals(pressed.toMillis(false), intent.getLongExtra("beginTime", 0));
        assertEquals(pressed.toMillis(false) + 3600 * 1000, intent.getLongExtra("endTime", 0));
    }
}
