/*
 * Robolectric tests of the side panel, the action mode and the options menu of the calendar grid.
 * setUp seeds a Work calendar with a "Meeting" tomorrow and a "Far away" event a year ahead. Under
 * LARGE, the fragment in R.id.side_panel switches between the calendar list, event info, editor
 * and help. Helpers find event views by text and tap them at window-derived coordinates. They also
 * pick action mode items through the activity's private actionMode field, read by reflection. Menu
 * and action items are picked by numeric id.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uk.co.rentarel.touchcalendar.phone.ShadowZoomButtonsController;

@RunWith(RobolectricTestRunner.class)
public class PanelAndMenuTest {
    /**
     * Resource qualifiers for a 1024 x 768 dp landscape screen, which gives the layout with the
     * side panel.
     */
    private static final String LARGE = "w1024dp-h768dp-land";
    /**
     * Id of tomorrow's "Meeting", used to query the provider after it is deleted.
     */
    private long meeting;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CalendarTestData.register();
        long work = CalendarTestData.addCalendar("Work", 0x3366cc, 700, "me@example.com");
        meeting = CalendarTestData.addEvent(work, "Meeting", CalendarTestData.dayAt(1, 9), CalendarTestData.dayAt(1, 10), null);
        CalendarTestData.addEvent(work, "Far away", CalendarTestData.dayAt(365, 9), CalendarTestData.dayAt(365, 10), null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CalendarActivity start() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ActionMode actionMode(CalendarActivity activity) throws Exception {
        Field field = CalendarActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        // Reads the private field; null when no action mode is active.
        return (ActionMode) field.get(activity);
    }

    /** Picks the action mode's item as a tap on it does. */
    private static void clickAction(CalendarActivity activity, int id) throws Exception {
        // Flags 0; idle() then runs whatever the item posted.
        actionMode(activity).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Fragment panel(CalendarActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.side_panel);
    }

    private static EventView find(CalendarActivity activity, String title) {
        ArrayList<View> views = new ArrayList<View>();
        // Matches views whose text contains the title; the first match is taken as the EventView.
        activity.weekRows.findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : (EventView) views.get(0);
    }

    private static void touch(ZoomView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A single tap on the grid where it shows the event. */
    private static void tap(CalendarActivity activity, EventView event) {
        int[] at = new int[2];
        int[] origin = new int[2];
        event.getLocationInWindow(at);
        activity.zoomView.getLocationInWindow(origin);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // The event's window position minus the zoom view's gives coordinates inside the zoom
            // view; +2 px lands just within the event's corner.
            touch(activity.zoomView, action, at[0] - origin[0] + 2, at[1] - origin[1] + 2);
        }
        // Idling a second lets the single tap be confirmed and handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Time centreDay(CalendarActivity activity) {
        ZoomView view = activity.zoomView;
        return activity.timeAtPoint(view.getScrollX() + view.getWidth() / 2, view.getScrollY() + view.getHeight() / 2);
    }

    @Test
    @Config(qualifiers = LARGE)
    public void aTouchedEventShowsInThePanelWhereEditAndDeleteWork() throws Exception {
        CalendarActivity activity = start();
        tap(activity, find(activity, "Meeting"));
        assertNotNull(activity.getEventInfoFragment());
        // 2 = edit: the editor takes the panel; its Revert restores the form, its Discard brings the calendars back
        clickAction(activity, 2);
        assertNotNull(activity.getEditEventFragment().getEditedEvent());
        EditText title = (EditText) activity.getEditEventFragment().getView().findViewById(R.id.title);
        title.setText("Lunch");
        // Id 3 in the editor's action mode undoes the title change.
        clickAction(activity, 3);
        assertEquals("Meeting", title.getText().toString());
        clickAction(activity, 2);
        assertNotNull(find(activity, "Meeting"));
        assertTrue(panel(activity) instanceof SelectCalendarsFragment);

        tap(activity, find(activity, "Meeting"));
        // Id 3 in the event-info action mode asks to delete; the confirmation's positive button
        // removes the event.
        clickAction(activity, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Cursor cursor = activity.getContentResolver().query(
            Uri.parse("content://com.android.calendar/events/" + meeting), null, null, null, null);
        // The event's own URI returns no rows once it is deleted.
        assertEquals(0, cursor.getCount());
        cursor.close();
        // After the delete, the action mode has ended, the calendar list is back and the event's
        // view has left the grid.
        assertNull(actionMode(activity));
        assertTrue(panel(activity) instanceof SelectCalendarsFragment);
        assertNull(find(activity, "Meeting"));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void newEventFromTheMenuIsEditedInThePanelAndSaved() throws Exception {
        CalendarActivity activity = start();
        // The centre day is taken before the menu opens; the new event is expected to land in that
        // day's cell.
        long day = centreDay(activity).toMillis(false);
        // Menu item 3 opens the editor for a new event in the panel, and action 1 saves it.
        shadowOf(activity).clickMenuItem(3);
        ((EditText) activity.getEditEventFragment().getView().findViewById(R.id.title)).setText("Party");
        clickAction(activity, 1);
        assertNull(actionMode(activity));
        assertTrue(panel(activity) instanceof SelectCalendarsFragment);
        int index = activity.gridModel.dayIndexOf(day);
        ViewGroup row = (ViewGroup) activity.weekRows.getChildAt(activity.gridModel.weekOf(index));
        assertEquals(row.getChildAt(activity.gridModel.columnOf(index)), find(activity, "Party").getParent());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void helpShowsInThePanelUntilDoneUncoversTheCalendars() {
        CalendarActivity activity = start();
        // Menu item 6 puts help into the panel; its help_cancel button brings back the calendar
        // list.
        shadowOf(activity).clickMenuItem(6);
        assertTrue(panel(activity) instanceof HelpFragment);
        panel(activity).getView().findViewById(R.id.help_cancel).performClick();
        idle();
        assertTrue(panel(activity) instanceof SelectCalendarsFragment);
    }

    @Test
    public void todayAndGoToDateCentreTheirDay() {
        long far = CalendarTestData.dayAt(365, 0);
        CalendarActivity activity = start();
        ZoomView view = activity.zoomView;
        // Scrolling down one view height moves today away from the centre, so menu item 1 has
        // something to undo.
        view.scrollTo(view.getScrollX(), view.getScrollY() + view.getHeight());
        shadowOf(activity).clickMenuItem(1);
        // The centre day must be today's local midnight.
        assertEquals(CalendarTestData.dayAt(0, 0), centreDay(activity).toMillis(false));

        shadowOf(activity).clickMenuItem(2);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Time day = new Time();
        day.set(far);
        dialog.updateDate(day.year, day.month, day.monthDay);
        // Menu item 2's date picker, confirmed on the year-ahead date, opens that day at maximum
        // zoom, centred and with its event loaded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.isAtMaxZoom());
        assertEquals(far, centreDay(activity).toMillis(false));
        assertNotNull(find(activity, "Far away"));
    }

    @Test
    public void aTouchShowsTheZoomButtonsAndZoomInZoomsAStep() {
        // The "zoombuttons" preference turns the zoom buttons on; a touch then shows them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("zoombuttons", true).commit();
        CalendarActivity activity = start();
        ZoomView view = activity.zoomView;
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(view.zoomButtons.isVisible());
        double zoom = view.getZoomLevel();
        ShadowZoomButtonsController buttons = Shadow.extract(view.zoomButtons);
        buttons.simulateZoomInButtonClick();
        // The zoom-in button multiplies the zoom by 1.4.
        assertEquals(zoom * 1.4, view.getZoomLevel(), 0.001);
    }
}
