/*
 * Tests the home screen and lock screen widgets. They are bound through the shadow
 * AppWidgetManager and drawn by calling onUpdate on a medium provider. Taps are read back as the
 * next started activity. Each test stores per-widget preferences with the widget id appended to
 * the key, such as "numweeks17" or "widget_tapaction17". The provider reads these when drawing,
 * when handling taps and when choosing event slots. Lower-level tests call the provider's helpers
 * directly to check slot use per day, clamping to the shown weeks, day colour choice and the lock
 * screen's week count.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.rentarel.touchcalendar.CalendarTestData.dayAt;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context ctx;
    private AppWidgetManager manager;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(ctx);
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Runs before each test so that the addCalendar and addEvent calls below have somewhere to
        // store their data.
        CalendarTestData.register();
    }

    /** Binds a widget of the given kind as the home screen does (label from the manifest). */
    private void bind(int id, Class<? extends WidgetProvider> kind, int titleId) {
        // Sets only the provider component and label, taken from a string resource.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(ctx, kind);
        info.label = ctx.getString(titleId);
        shadowOf(manager).addBoundWidget(id, info);
    }

    private View draw(int id) {
        // Always draws through WidgetProviderMedium, whatever kind was bound. The shadow then
        // returns the view built for that id.
        new WidgetProviderMedium().onUpdate(ctx, manager, new int[] {id});
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private Intent tap(int id, int cellId) {
        // Redraws before each tap so that the click uses intents built under the tap action
        // currently stored.
        draw(id).findViewById(cellId).performClick();
        // The clicked cell starts its activity through the application, so the started intent is
        // read from the application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mediumWidgetShowsEventsAndTapsOpenTheirDay() {
        long cal = CalendarTestData.addCalendar("Home", 0xff0000ff, 700, "me@example.com");
        CalendarTestData.addEvent(cal, "Dentist", dayAt(0, 10), dayAt(0, 11), null);
        CalendarTestData.addEvent(cal, "Trip", dayAt(1, 9), dayAt(2, 9), null);
        bind(17, WidgetProviderMedium.class, R.string.widget_title_medium);
        // In view ids, day_text_W_D is week row W, day column D, counted from today.
        // event_text_W_D_S adds the event slot S within that day.
        View widget = draw(17);

        // two weeks starting today
        assertNotNull(widget.findViewById(R.id.day_text_1_6));
        // With the default of two weeks, the grid stops after row 1.
        assertNull(widget.findViewById(R.id.day_text_2_0));
        Time today = new Time();
        today.setToNow();
        assertTrue(text(widget, R.id.day_text_0_0).contains(String.valueOf(today.monthDay)));
        assertTrue(text(widget, R.id.event_text_0_0_0).endsWith("Dentist"));
        assertEquals("", text(widget, R.id.event_text_0_0_1));
        assertTrue(text(widget, R.id.event_text_0_1_0).endsWith("Trip"));
        // The trip runs from 9:00 on day 1 to 9:00 on day 2. It fills slot 0 of both days, and on
        // the second day the text is marked as continued with ">".
        assertTrue(text(widget, R.id.event_text_0_2_0).startsWith(">"));
        assertEquals("", text(widget, R.id.event_text_0_3_0));
        // Index 6 of scheme 9 is today's colour in the default scheme.
        int todayColor = ctx.getResources().getColor(CalendarColors.colorResIds[9][6]);
        assertEquals(todayColor, color(widget, R.id.day_bg_0_0));
        assertNotEquals(todayColor, color(widget, R.id.day_bg_0_1));

        Intent open = tap(17, R.id.clickmask_0_1);
        assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
        // With no tap action stored, tapping a day opens CalendarActivity at the start of that
        // day, without asking for zoom.
        assertEquals(dayAt(1, 0), open.getLongExtra("beginTime", 0));
        assertFalse(open.hasExtra("openZoomed"));

        prefs.edit().putString("widget_tapaction17", "zoom_tapped").commit();
        // Cell 1_0 is day 7, the first day of the second row. With "zoom_tapped" the intent also
        // asks for the zoomed view.
        Intent zoom = tap(17, R.id.clickmask_1_0);
        assertEquals(dayAt(7, 0), zoom.getLongExtra("beginTime", 0));
        assertTrue(zoom.getBooleanExtra("openZoomed", false));

        prefs.edit().putString("widget_tapaction17", "new_event").commit();
        Intent edit = tap(17, R.id.clickmask_0_0);
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        // With "new_event", the tapped day opens the editor for a one-hour slot from 12:00 to
        // 13:00.
        assertEquals(dayAt(0, 12), edit.getLongExtra("beginTime", 0));
        assertEquals(dayAt(0, 13), edit.getLongExtra("endTime", 0));
    }

    private static int color(View widget, int id) {
        // Each day background is an ImageView whose drawable is a plain ColorDrawable, so its
        // colour can be read back.
        return ((ColorDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getColor();
    }

    @Test
    public void leavingSettingsRedrawsWidgetWithNewWeeks() {
        bind(17, WidgetProviderMedium.class, R.string.widget_title_medium);
        Intent intent = new Intent(ctx, WidgetSettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 17);
        ActivityController<WidgetSettingsActivity> controller =
                Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup();
        // The settings screen stores its defaults for this widget as soon as it is set up.
        assertEquals("2", prefs.getString("numweeks17", null));
        assertEquals("current", prefs.getString("firstday_widget17", null));

        prefs.edit().putString("numweeks17", "3").commit();
        // Confirming returns RESULT_OK with the widget id, as a widget configuration result needs.
        // The widget is not drawn yet at that point.
        controller.get().findViewById(R.id.widget_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(17, shadowOf(controller.get()).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertNull(shadowOf(manager).getViewFor(17));

        // The redraw happens only after the activity is paused and stopped, and the main looper
        // has run the posted work.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(manager).getViewFor(17);
        // Three weeks now: row 2 exists and row 3 does not.
        assertNotNull(widget.findViewById(R.id.day_bg_2_6));
        assertNull(widget.findViewById(R.id.day_bg_3_0));
    }

    @Test
    public void widgetShowsOnlyItsSelectedCalendars() {
        long work = CalendarTestData.addCalendar("Work", 0xffff0000, 700, "me@example.com");
        long home = CalendarTestData.addCalendar("Home", 0xff00ff00, 700, "me@example.com");
        CalendarTestData.addEvent(work, "Meeting", dayAt(0, 9), dayAt(0, 10), null);
        CalendarTestData.addEvent(home, "Dinner", dayAt(0, 19), dayAt(0, 20), null);
        bind(17, WidgetProviderMedium.class, R.string.widget_title_medium);

        // The "widget_id" extra makes the calendar list read and write this widget's own
        // selection.
        Intent intent = new Intent(ctx, SelectCalendarsPreferenceActivity.class).putExtra("widget_id", 17);
        ActivityController<SelectCalendarsPreferenceActivity> controller =
                Robolectric.buildActivity(SelectCalendarsPreferenceActivity.class, intent).setup();
        ((CheckBoxPreference) controller.get().findPreference("calendar_pref_" + work + ",17"))
                .setChecked(false);
        // The selection is saved on pause, as a comma-free single id once only one calendar is
        // left checked.
        controller.pause();
        assertEquals(String.valueOf(home), prefs.getString("selectedcalendars17", null));

        View widget = draw(17);
        // Only the Home event is drawn, in slot 0; slot 1 stays empty because the Work meeting is
        // filtered out.
        assertTrue(text(widget, R.id.event_text_0_0_0).endsWith("Dinner"));
        assertEquals("", text(widget, R.id.event_text_0_0_1));
    }

    @Test
    public void eventSlotsAreTakenPerDayWithinTheShownRange() {
        WidgetProvider widget = new WidgetProvider();
        Time today = new Time();
        today.setToNow();
        // The shown range is two weeks starting today, with today's weekday in the first column,
        // giving day offsets 0 to 13.
        WeekPosition position = new WeekPosition(0, today, 2, today.weekDay);
        // Holds one count per shown day, [week][weekday]. Each taken slot raises the count for its
        // day.
        int[][] used = new int[2][7];
        // Offsets before day 0 or past day 13 get no slot.
        assertNull(widget.takeEventSlot(-1, position, used));
        assertNull(widget.takeEventSlot(14, position, used));
        // Day 8 is week 1, column 1, and its first slot is 0.
        assertEquals(Integer.valueOf(R.id.event_text_1_1_0), widget.takeEventSlot(8, position, used));
        for (int i = 1; i < 7; i++) {
            widget.takeEventSlot(8, position, used);
        }
        assertEquals(Integer.valueOf(R.id.event_text_1_1_7), widget.takeEventSlot(8, position, used));
        // Each day has slots 0 to 7. The ninth request for day 8 returns null once all eight are
        // used.
        assertNull(widget.takeEventSlot(8, position, used));

        long begin = dayAt(0, 0);
        // The range ends one millisecond before day 14 starts, so day 14 is outside it.
        long end = dayAt(14, 0) - 1;
        // ends at midnight: stays in its day
        assertEquals(Collections.singletonList(R.id.event_text_0_2_0),
                widget.collectViewsInRange(dayAt(2, 22), dayAt(3, 0), begin, end, position, used));
        // no duration
        assertEquals(Collections.singletonList(R.id.event_text_0_4_0),
                widget.collectViewsInRange(dayAt(4, 0), dayAt(4, 0), begin, end, position, used));
        // clamped to the first and the last shown day
        assertEquals(Arrays.asList(R.id.event_text_0_0_0, R.id.event_text_0_1_0),
                widget.collectViewsInRange(dayAt(-3, 10), dayAt(1, 10), begin, end, position, used));
        // An event running past the range is cut at day 13, which is week 1, column 6.
        assertEquals(Collections.singletonList(R.id.event_text_1_6_0),
                widget.collectViewsInRange(dayAt(13, 10), dayAt(20, 10), begin, end, position, used));
        // An event that ends before it starts gets null, not an empty list.
        assertNull(widget.collectViewsInRange(dayAt(3, 10), dayAt(2, 10), begin, end, position, used));
    }

    private static Time day(int year, int month, int monthDay) {
        Time time = new Time();
        // Time.set takes the day, a zero-based month and the year; normalize(true) fills in the
        // weekday the provider checks.
        time.set(monthDay, month, year);
        time.normalize(true);
        return time;
    }

    @Test
    public void dayImagesAndLockscreenWeeks() {
        WidgetProvider widget = new WidgetProvider();
        int[] scheme = CalendarColors.colorResIds[4];
        Time current = day(2024, 0, 10);
        current.hour = 15;
        // The same date as current gives the today slot: index 6, or 12 when transparent.
        assertEquals(scheme[6], widget.getDayImageResource(day(2024, 0, 10), current, 4, false));
        assertEquals(scheme[12], widget.getDayImageResource(day(2024, 0, 10), current, 4, true));
        // January is even: Saturday 13th, Thursday 11th; a year earlier is not today
        assertEquals(scheme[3], widget.getDayImageResource(day(2024, 0, 13), current, 4, false));
        assertEquals(scheme[11], widget.getDayImageResource(day(2024, 0, 13), current, 4, true));
        // The same day and month a year earlier is not today, so it falls back to the even-month
        // weekday slot.
        assertEquals(scheme[2], widget.getDayImageResource(day(2023, 0, 10), current, 4, false));
        assertEquals(scheme[10], widget.getDayImageResource(day(2024, 0, 11), current, 4, true));
        // February is odd: Saturday 3rd, Thursday 1st
        assertEquals(scheme[1], widget.getDayImageResource(day(2024, 1, 3), current, 4, false));
        assertEquals(scheme[9], widget.getDayImageResource(day(2024, 1, 3), current, 4, true));
        assertEquals(scheme[0], widget.getDayImageResource(day(2024, 1, 1), current, 4, false));
        assertEquals(scheme[8], widget.getDayImageResource(day(2024, 1, 1), current, 4, true));

        bind(23, WidgetProviderLockscreen.class, R.string.widget_title_lockscreen);
        prefs.edit().putString("numweeks23", "3").commit();
        WidgetProviderLockscreen lockscreen = new WidgetProviderLockscreen();
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
        manager.updateAppWidgetOptions(23, options);
        // At a minimum height of 150 the lock screen shows 2 weeks even though the preference asks
        // for 3. At 200 it shows all three.
        assertEquals(2, lockscreen.getNumWeeks(manager, 23, 4, ctx, prefs));
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
        manager.updateAppWidgetOptions(23, options);
        assertEquals(3, lockscreen.getNumWeeks(manager, 23, 4, ctx, prefs));
    }
}
