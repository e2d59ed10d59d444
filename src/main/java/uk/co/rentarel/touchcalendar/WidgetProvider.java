/*
 * Renders a grid of calendar days, one to six weeks deep, into each app widget, filling it from
 * the calendar instances provider. The widget callbacks and the two custom broadcasts all end in
 * updateWidgets, which runs updateWidget for each id. updateWidget reads the per-widget settings
 * and inflates the matching layout as RemoteViews. It then fills weekday headers, cell
 * backgrounds, dates, event labels and tap actions, and pushes the result in one call. The static
 * id tables map a cell, and an event slot within it, to its view id. During one update,
 * setEventLabels, collectViews and takeEventSlot share the slotsUsedByDay counters, which hand out
 * each cell's eight event slots in order of event start.
 */
package uk.co.rentarel.touchcalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Header view ids in display order; setWeekDayHeaders labels entry 0 with the configured first
     * weekday and the rest in sequence after it.
     */
    private static int[] dayHeaderIds = {
        R.id.day_header_0, 
         R.id.day_header_1, R.id.day_header_2, R.id.day_header_3, 
         R.id.day_header_4, R.id.day_header_5, R.id.day_header_6
    };
    /**
     * Date text view ids indexed [col][row] as the fill loops use them: the first index runs up to
     * position.getColumnCount(), at most six, and the second over the seven cells within it.
     */
    private static int[][] dayTextIds = {
        { R.id.day_text_0_0, R.id.day_text_0_1, R.id.day_text_0_2, R.id.day_text_0_3, R.id.day_text_0_4, R.id.day_text_0_5, R.id.day_text_0_6 },
        { R.id.day_text_1_0, R.id.day_text_1_1, R.id.day_text_1_2, R.id.day_text_1_3, R.id.day_text_1_4, R.id.day_text_1_5, R.id.day_text_1_6 },
        { R.id.day_text_2_0, R.id.day_text_2_1, R.id.day_text_2_2, R.id.day_text_2_3, R.id.day_text_2_4, R.id.day_text_2_5, R.id.day_text_2_6 },
        { R.id.day_text_3_0, R.id.day_text_3_1, R.id.day_text_3_2, R.id.day_text_3_3, R.id.day_text_3_4, R.id.day_text_3_5, R.id.day_text_3_6 },
        { R.id.day_text_4_0, R.id.day_text_4_1, R.id.day_text_4_2, R.id.day_text_4_3, R.id.day_text_4_4, R.id.day_text_4_5, R.id.day_text_4_6 },
        { R.id.day_text_5_0, R.id.day_text_5_1, R.id.day_text_5_2, R.id.day_text_5_3, R.id.day_text_5_4, R.id.day_text_5_5, R.id.day_text_5_6 }
    };

    /**
     * Click targets in the same [col][row] shape as dayTextIds; setTapActions attaches one
     * PendingIntent to each.
     */
    private static int[][] dayClickIds = {
        { R.id.clickmask_0_0, R.id.clickmask_0_1, R.id.clickmask_0_2, R.id.clickmask_0_3, R.id.clickmask_0_4, R.id.clickmask_0_5, R.id.clickmask_0_6 },
        { R.id.clickmask_1_0, R.id.clickmask_1_1, R.id.clickmask_1_2, R.id.clickmask_1_3, R.id.clickmask_1_4, R.id.clickmask_1_5, R.id.clickmask_1_6 },
        { R.id.clickmask_2_0, R.id.clickmask_2_1, R.id.clickmask_2_2, R.id.clickmask_2_3, R.id.clickmask_2_4, R.id.clickmask_2_5, R.id.clickmask_2_6 },
        { R.id.clickmask_3_0, R.id.clickmask_3_1, R.id.clickmask_3_2, R.id.clickmask_3_3, R.id.clickmask_3_4, R.id.clickmask_3_5, R.id.clickmask_3_6 },
        { R.id.clickmask_4_0, R.id.clickmask_4_1, R.id.clickmask_4_2, R.id.clickmask_4_3, R.id.clickmask_4_4, R.id.clickmask_4_5, R.id.clickmask_4_6 },
        { R.id.clickmask_5_0, R.id.clickmask_5_1, R.id.clickmask_5_2, R.id.clickmask_5_3, R.id.clickmask_5_4, R.id.clickmask_5_5, R.id.clickmask_5_6 }
    };

    /**
     * Background image ids per cell, in the same shape as dayTextIds, set by setDayBackgrounds.
     */
    private static int[][] dayImageIds = { 
        { R.id.day_bg_0_0, R.id.day_bg_0_1, R.id.day_bg_0_2, R.id.day_bg_0_3, R.id.day_bg_0_4, R.id.day_bg_0_5, R.id.day_bg_0_6 },
        { R.id.day_bg_1_0, R.id.day_bg_1_1, R.id.day_bg_1_2, R.id.day_bg_1_3, R.id.day_bg_1_4, R.id.day_bg_1_5, R.id.day_bg_1_6 },
        { R.id.day_bg_2_0, R.id.day_bg_2_1, R.id.day_bg_2_2, R.id.day_bg_2_3, R.id.day_bg_2_4, R.id.day_bg_2_5, R.id.day_bg_2_6 },
        { R.id.day_bg_3_0, R.id.day_bg_3_1, R.id.day_bg_3_2, R.id.day_bg_3_3, R.id.day_bg_3_4, R.id.day_bg_3_5, R.id.day_bg_3_6 },
        { R.id.day_bg_4_0, R.id.day_bg_4_1, R.id.day_bg_4_2, R.id.day_bg_4_3, R.id.day_bg_4_4, R.id.day_bg_4_5, R.id.day_bg_4_6 },
        { R.id.day_bg_5_0, R.id.day_bg_5_1, R.id.day_bg_5_2, R.id.day_bg_5_3, R.id.day_bg_5_4, R.id.day_bg_5_5, R.id.day_bg_5_6 }
    };

    /**
     * Event label ids indexed [col][row][slot]: six by seven cells, each with eight stacked slots
     * that takeEventSlot hands out in order.
     */
    private static int[][][] eventTextIds = {
        {   { R.id.event_text_0_0_0, R.id.event_text_0_0_1, R.id.event_text_0_0_2, R.id.event_text_0_0_3, R.id.event_text_0_0_4, R.id.event_text_0_0_5, R.id.event_text_0_0_6, R.id.event_text_0_0_7 }, 
            { R.id.event_text_0_1_0, R.id.event_text_0_1_1 , R.id.event_text_0_1_2, R.id.event_text_0_1_3, R.id.event_text_0_1_4, R.id.event_text_0_1_5, R.id.event_text_0_1_6, R.id.event_text_0_1_7 }, 
            { R.id.event_text_0_2_0, R.id.event_text_0_2_1, R.id.event_text_0_2_2, R.id.event_text_0_2_3, R.id.event_text_0_2_4, R.id.event_text_0_2_5, R.id.event_text_0_2_6, R.id.event_text_0_2_7 }, 
            { R.id.event_text_0_3_0, R.id.event_text_0_3_1, R.id.event_text_0_3_2, R.id.event_text_0_3_3, R.id.event_text_0_3_4, R.id.event_text_0_3_5, R.id.event_text_0_3_6, R.id.event_text_0_3_7 }, 
            { R.id.event_text_0_4_0, R.id.event_text_0_4_1, R.id.event_text_0_4_2, R.id.event_text_0_4_3, R.id.event_text_0_4_4, R.id.event_text_0_4_5, R.id.event_text_0_4_6, R.id.event_text_0_4_7 }, 
            { R.id.event_text_0_5_0, R.id.event_text_0_5_1, R.id.event_text_0_5_2, R.id.event_text_0_5_3, R.id.event_text_0_5_4, R.id.event_text_0_5_5, R.id.event_text_0_5_6, R.id.event_text_0_5_7 }, 
            { R.id.event_text_0_6_0, R.id.event_text_0_6_1, R.id.event_text_0_6_2, R.id.event_text_0_6_3, R.id.event_text_0_6_4, R.id.event_text_0_6_5, R.id.event_text_0_6_6, R.id.event_text_0_6_7 } 
        },
        {   { R.id.event_text_1_0_0, R.id.event_text_1_0_1, R.id.event_text_1_0_2, R.id.event_text_1_0_3, R.id.event_text_1_0_4, R.id.event_text_1_0_5, R.id.event_text_1_0_6, R.id.event_text_1_0_7 }, 
            { R.id.event_text_1_1_0, R.id.event_text_1_1_1 , R.id.event_text_1_1_2, R.id.event_text_1_1_3, R.id.event_text_1_1_4, R.id.event_text_1_1_5, R.id.event_text_1_1_6, R.id.event_text_1_1_7 }, 
            { R.id.event_text_1_2_0, R.id.event_text_1_2_1, R.id.event_text_1_2_2, R.id.event_text_1_2_3, R.id.event_text_1_2_4, R.id.event_text_1_2_5, R.id.event_text_1_2_6, R.id.event_text_1_2_7 }, 
            { R.id.event_text_1_3_0, R.id.event_text_1_3_1, R.id.event_text_1_3_2, R.id.event_text_1_3_3, R.id.event_text_1_3_4, R.id.event_text_1_3_5, R.id.event_text_1_3_6, R.id.event_text_1_3_7 }, 
            { R.id.event_text_1_4_0, R.id.event_text_1_4_1, R.id.event_text_1_4_2, R.id.event_text_1_4_3, R.id.event_text_1_4_4, R.id.event_text_1_4_5, R.id.event_text_1_4_6, R.id.event_text_1_4_7 }, 
            { R.id.event_text_1_5_0, R.id.event_text_1_5_1, R.id.event_text_1_5_2, R.id.event_text_1_5_3, R.id.event_text_1_5_4, R.id.event_text_1_5_5, R.id.event_text_1_5_6, R.id.event_text_1_5_7 }, 
            { R.id.event_text_1_6_0, R.id.event_text_1_6_1, R.id.event_text_1_6_2, R.id.event_text_1_6_3, R.id.event_text_1_6_4, R.id.event_text_1_6_5, R.id.event_text_1_6_6, R.id.event_text_1_6_7 } 
        },
        {   { R.id.event_text_2_0_0, R.id.event_text_2_0_1, R.id.event_text_2_0_2, R.id.event_text_2_0_3, R.id.event_text_2_0_4, R.id.event_text_2_0_5, R.id.event_text_2_0_6, R.id.event_text_2_0_7 }, 
            { R.id.event_text_2_1_0, R.id.event_text_2_1_1 , R.id.event_text_2_1_2, R.id.event_text_2_1_3, R.id.event_text_2_1_4, R.id.event_text_2_1_5, R.id.event_text_2_1_6, R.id.event_text_2_1_7 }, 
            { R.id.event_text_2_2_0, R.id.event_text_2_2_1, R.id.event_text_2_2_2, R.id.event_text_2_2_3, R.id.event_text_2_2_4, R.id.event_text_2_2_5, R.id.event_text_2_2_6, R.id.event_text_2_2_7 }, 
            { R.id.event_text_2_3_0, R.id.event_text_2_3_1, R.id.event_text_2_3_2, R.id.event_text_2_3_3, R.id.event_text_2_3_4, R.id.event_text_2_3_5, R.id.event_text_2_3_6, R.id.event_text_2_3_7 }, 
            { R.id.event_text_2_4_0, R.id.event_text_2_4_1, R.id.event_text_2_4_2, R.id.event_text_2_4_3, R.id.event_text_2_4_4, R.id.event_text_2_4_5, R.id.event_text_2_4_6, R.id.event_text_2_4_7 }, 
            { R.id.event_text_2_5_0, R.id.event_text_2_5_1, R.id.event_text_2_5_2, R.id.event_text_2_5_3, R.id.event_text_2_5_4, R.id.event_text_2_5_5, R.id.event_text_2_5_6, R.id.event_text_2_5_7 }, 
            { R.id.event_text_2_6_0, R.id.event_text_2_6_1, R.id.event_text_2_6_2, R.id.event_text_2_6_3, R.id.event_text_2_6_4, R.id.event_text_2_6_5, R.id.event_text_2_6_6, R.id.event_text_2_6_7 } 
        },
        {   { R.id.event_text_3_0_0, R.id.event_text_3_0_1, R.id.event_text_3_0_2, R.id.event_text_3_0_3, R.id.event_text_3_0_4, R.id.event_text_3_0_5, R.id.event_text_3_0_6, R.id.event_text_3_0_7 }, 
            { R.id.event_text_3_1_0, R.id.event_text_3_1_1 , R.id.event_text_3_1_2, R.id.event_text_3_1_3, R.id.event_text_3_1_4, R.id.event_text_3_1_5, R.id.event_text_3_1_6, R.id.event_text_3_1_7 }, 
            { R.id.event_text_3_2_0, R.id.event_text_3_2_1, R.id.event_text_3_2_2, R.id.event_text_3_2_3, R.id.event_text_3_2_4, R.id.event_text_3_2_5, R.id.event_text_3_2_6, R.id.event_text_3_2_7 }, 
            { R.id.event_text_3_3_0, R.id.event_text_3_3_1, R.id.event_text_3_3_2, R.id.event_text_3_3_3, R.id.event_text_3_3_4, R.id.event_text_3_3_5, R.id.event_text_3_3_6, R.id.event_text_3_3_7 }, 
            { R.id.event_text_3_4_0, R.id.event_text_3_4_1, R.id.event_text_3_4_2, R.id.event_text_3_4_3, R.id.event_text_3_4_4, R.id.event_text_3_4_5, R.id.event_text_3_4_6, R.id.event_text_3_4_7 }, 
            { R.id.event_text_3_5_0, R.id.event_text_3_5_1, R.id.event_text_3_5_2, R.id.event_text_3_5_3, R.id.event_text_3_5_4, R.id.event_text_3_5_5, R.id.event_text_3_5_6, R.id.event_text_3_5_7 }, 
            { R.id.event_text_3_6_0, R.id.event_text_3_6_1, R.id.event_text_3_6_2, R.id.event_text_3_6_3, R.id.event_text_3_6_4, R.id.event_text_3_6_5, R.id.event_text_3_6_6, R.id.event_text_3_6_7 } 
        },
        {   { R.id.event_text_4_0_0, R.id.event_text_4_0_1, R.id.event_text_4_0_2, R.id.event_text_4_0_3, R.id.event_text_4_0_4, R.id.event_text_4_0_5, R.id.event_text_4_0_6, R.id.event_text_4_0_7 }, 
            { R.id.event_text_4_1_0, R.id.event_text_4_1_1 , R.id.event_text_4_1_2, R.id.event_text_4_1_3, R.id.event_text_4_1_4, R.id.event_text_4_1_5, R.id.event_text_4_1_6, R.id.event_text_4_1_7 }, 
            { R.id.event_text_4_2_0, R.id.event_text_4_2_1, R.id.event_text_4_2_2, R.id.event_text_4_2_3, R.id.event_text_4_2_4, R.id.event_text_4_2_5, R.id.event_text_4_2_6, R.id.event_text_4_2_7 }, 
            { R.id.event_text_4_3_0, R.id.event_text_4_3_1, R.id.event_text_4_3_2, R.id.event_text_4_3_3, R.id.event_text_4_3_4, R.id.event_text_4_3_5, R.id.event_text_4_3_6, R.id.event_text_4_3_7 }, 
            { R.id.event_text_4_4_0, R.id.event_text_4_4_1, R.id.event_text_4_4_2, R.id.event_text_4_4_3, R.id.event_text_4_4_4, R.id.event_text_4_4_5, R.id.event_text_4_4_6, R.id.event_text_4_4_7 }, 
            { R.id.event_text_4_5_0, R.id.event_text_4_5_1, R.id.event_text_4_5_2, R.id.event_text_4_5_3, R.id.event_text_4_5_4, R.id.event_text_4_5_5, R.id.event_text_4_5_6, R.id.event_text_4_5_7 }, 
            { R.id.event_text_4_6_0, R.id.event_text_4_6_1, R.id.event_text_4_6_2, R.id.event_text_4_6_3, R.id.event_text_4_6_4, R.id.event_text_4_6_5, R.id.event_text_4_6_6, R.id.event_text_4_6_7 } 
        },
        {   { R.id.event_text_5_0_0, R.id.event_text_5_0_1, R.id.event_text_5_0_2, R.id.event_text_5_0_3, R.id.event_text_5_0_4, R.id.event_text_5_0_5, R.id.event_text_5_0_6, R.id.event_text_5_0_7 }, 
            { R.id.event_text_5_1_0, R.id.event_text_5_1_1 , R.id.event_text_5_1_2, R.id.event_text_5_1_3, R.id.event_text_5_1_4, R.id.event_text_5_1_5, R.id.event_text_5_1_6, R.id.event_text_5_1_7 }, 
            { R.id.event_text_5_2_0, R.id.event_text_5_2_1, R.id.event_text_5_2_2, R.id.event_text_5_2_3, R.id.event_text_5_2_4, R.id.event_text_5_2_5, R.id.event_text_5_2_6, R.id.event_text_5_2_7 }, 
            { R.id.event_text_5_3_0, R.id.event_text_5_3_1, R.id.event_text_5_3_2, R.id.event_text_5_3_3, R.id.event_text_5_3_4, R.id.event_text_5_3_5, R.id.event_text_5_3_6, R.id.event_text_5_3_7 }, 
            { R.id.event_text_5_4_0, R.id.event_text_5_4_1, R.id.event_text_5_4_2, R.id.event_text_5_4_3, R.id.event_text_5_4_4, R.id.event_text_5_4_5, R.id.event_text_5_4_6, R.id.event_text_5_4_7 }, 
            { R.id.event_text_5_5_0, R.id.event_text_5_5_1, R.id.event_text_5_5_2, R.id.event_text_5_5_3, R.id.event_text_5_5_4, R.id.event_text_5_5_5, R.id.event_text_5_5_6, R.id.event_text_5_5_7 }, 
            { R.id.event_text_5_6_0, R.id.event_text_5_6_1, R.id.event_text_5_6_2, R.id.event_text_5_6_3, R.id.event_text_5_6_4, R.id.event_text_5_6_5, R.id.event_text_5_6_6, R.id.event_text_5_6_7 } 
        },
    };
    
    /**
     * Read from the first cell, so every cell must offer the same number of slots (eight here). It
     * caps takeEventSlot and bounds the loop that blanks unused slots.
     */
    private static final int eventSlotsPerDay = eventTextIds[0][0].length;
    
    /**
     * Entry numWeeks-1 is the layout with that many week rows, so valid week counts are 1 to 6.
     */
    private static int[] layoutIds = {
        R.layout.widget_buttontiles_weeks1,
        R.layout.widget_buttontiles_weeks2, 
        R.layout.widget_buttontiles_weeks3,
        R.layout.widget_buttontiles_weeks4,
        R.layout.widget_buttontiles_weeks5,
        R.layout.widget_buttontiles_weeks6
    };
    
    /**
     * The position in this array is the size index. getWidgetSizeIndex matches a provider's label
     * against these strings, so reordering them changes the index passed to every settings lookup.
     */
    private static int[] labelIds = {
        R.string.widget_title_compact,
        R.string.widget_title_small, 
        R.string.widget_title_medium,
        R.string.widget_title_large, 
        R.string.widget_title_lockscreen
    };
    
    /**
     * Finds the size index by comparing the widget's provider label with each labelIds string.
     * Returns -1 when the widget has no provider info or no label, or when the label matches none.
     * Callers pass the result on to the WidgetSettingsActivity lookups unchanged.
     */
    public static int getWidgetSizeIndex(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null) return -1;
        
        String label = appWidgetManager.getAppWidgetInfo(appWidgetId).label;
        if (label == null)
            return -1;
        for (int i = 0; i < labelIds.length; i++) {
            if (label.equals(context.getString(labelIds[i])))
                return i;
        }
        
        return -1;
    }
    
    
    /**
     * Builds the SQL selection for the instances query from the stored calendar id list, inserted
     * as is; for example "3,7" gives calendar_id in (3,7). An empty or missing entry returns null,
     * so the query applies no calendar filter.
     */
    private String getSelectedCalendarsFilter(SharedPreferences prefs, int appWidgetId) {
        String selected = prefs.getString("selectedcalendars"+appWidgetId, "");
        if (selected.length() == 0) return null;
        else return "calendar_id in ("+selected+")";
    }
    
    /**
     * Weekday of the current local time, with Sunday as 0 per Time.weekDay; used when the
     * first-day setting is "current".
     */
    int getTodayWeekDay() {
        Time t = new Time();
        t.setToNow();
        return t.weekDay;
    }
    
    /**
     * Maps the week count to its layout. A count above six throws, which updateWidgets catches and
     * logs, leaving that widget without an update.
     */
    public int getLayoutForWeeks(int numWeeks) {
        if (numWeeks > layoutIds.length)
            throw new RuntimeException("No layout for number of weeks " + numWeeks);
        return layoutIds[numWeeks-1];
    }
    
    /**
     * Parses the per-widget font size setting and passes it through
     * CalendarActivity.scaleFontSize. A non-numeric value throws NumberFormatException and aborts
     * that widget's update.
     */
    public int getFontSize(int appWidgetId, int widgetSizeIndex, Context context, SharedPreferences prefs) {
        return CalendarActivity.scaleFontSize(Integer.parseInt(WidgetSettingsActivity.getPrefString("fontsize_widget", 
            appWidgetId, widgetSizeIndex, context, prefs)), context);
    }

    /**
     * The week count comes from the per-widget key numweeks<id>, falling back to the default for
     * the size index. The lockscreen subclass overrides this method, so updateWidget must keep
     * calling it rather than reading the key itself.
     */
    public int getNumWeeks(AppWidgetManager appWidgetManager, int appWidgetId, int widgetSizeIndex, Context context, SharedPreferences prefs) {
        return Integer.parseInt(
            prefs.getString("numweeks"+appWidgetId, 
                (String) WidgetSettingsActivity.getPrefDefault("numweeks", widgetSizeIndex, context)));
    }
    
    /**
     * Today always gets its own slot. Other days alternate by month parity, where Time.month is
     * 0-based so January is even, and then split weekend from weekday. Transparency picks the 8–12
     * slots instead of 0–6. For example, a non-transparent Saturday in February (month 1) gets
     * weekendOddSlot.
     */
    static int getDayImageResource(Time day, Time current, int colorIndex, boolean transparency) {
        int weekday = day.weekDay;
        
        // Today is matched on the day, month and year fields rather than on millis, so the cell's
        // time of day does not matter.
        if (day.monthDay == current.monthDay && day.month == current.month && day.year == current.year) {
            return transparency ? CalendarColors.colorResIds[colorIndex][CalendarColors.todayTransparentSlot] : 
                CalendarColors.colorResIds[colorIndex][CalendarColors.todaySlot];
        } else 
        if ((day.month %2) == 0) {
            // Saturday and Sunday count as weekend whatever first day the widget is configured
            // with.
            if (weekday == Time.SATURDAY || weekday == Time.SUNDAY)
                return transparency ? CalendarColors.colorResIds[colorIndex][CalendarColors.weekendEvenTransparentSlot] : 
                    CalendarColors.colorResIds[colorIndex][CalendarColors.weekendEvenSlot];
            else
                return transparency ? CalendarColors.colorResIds[colorIndex][CalendarColors.weekdayEvenTransparentSlot] : 
                    CalendarColors.colorResIds[colorIndex][CalendarColors.weekdayEvenSlot];
        } else {
            if (weekday == Time.SATURDAY || weekday == Time.SUNDAY)
                return transparency ? CalendarColors.colorResIds[colorIndex][CalendarColors.weekendOddTransparentSlot] : 
                    CalendarColors.colorResIds[colorIndex][CalendarColors.weekendOddSlot]; 
            else
                return transparency ? CalendarColors.colorResIds[colorIndex][CalendarColors.weekdayOddTransparentSlot] : 
                    CalendarColors.colorResIds[colorIndex][CalendarColors.weekdayOddSlot];
        }
    }
    
    /**
     * Hands out the next free label on one grid day and bumps that day's counter in
     * slotsUsedByDay, so the array must be shared across every event of one update. Returns null
     * when dayIndex lies outside the displayed days or the day already holds eventSlotsPerDay
     * events; those events are dropped from that day.
     */
    Integer takeEventSlot(int dayIndex, WeekPosition position, int[][] slotsUsedByDay) {
        Integer slot = null;
        // Valid day indices run from 0 to columns*7-1; with two weeks shown, that is 0 to 13.
        if (dayIndex >=0 && dayIndex <= position.getColumnCount()*7-1) {
            int weekonscreen = position.weekOf(dayIndex);
            int column = position.columnOf(dayIndex);
            // The counter is both the number of slots taken and the index of the next free one:
            // with 3 taken, slot 3 is returned and the counter becomes 4.
            int slotIndex = slotsUsedByDay[weekonscreen][column];
            if (slotIndex < eventSlotsPerDay) {
                slotsUsedByDay[weekonscreen][column]++;
                slot = eventTextIds[weekonscreen][column][slotIndex];
            }
        }
        return slot;
    }
    
    /**
     * Clamps an event's span to the displayed range and collects a free event slot
     * for every day it covers.
     */
    List collectViewsInRange(long start, long end, long rangeBegin, long rangeEnd, WeekPosition position, int[][] slotsUsedByDay) {
        // unless the event has no duration, stop just before its end so it does not reach into the next day
        if (start != end) {
            end -= 1;
        } 

        // Example: an event from Monday 00:00 to Tuesday 00:00 becomes Monday 00:00 to Monday
        // 23:59:59.999 above, so it fills only Monday. Clamping then pulls an event that begins
        // before or ends after the grid to the grid's first or last instant.
        if (start < rangeBegin) start = rangeBegin;
        if (end > rangeEnd) end = rangeEnd;        
        return collectViews(start, end, position, slotsUsedByDay);
    }

    /**
     * Takes an event slot on each displayed day from base to end.
     * Returns null if end lies before base.
     */
    List collectViews(long base, long end, WeekPosition position, int[][] slotsUsedByDay) {
        // Raw list of Integer view ids; setEventLabels casts each element back.
        ArrayList views = new ArrayList();
        int startdayonscreen = position.dayIndexOf(base);
        int enddayonscreen = position.dayIndexOf(end);
        // When base's day index is after end's, null is returned and setEventLabels skips the
        // event. An empty list instead means the days were in range but every slot on them was
        // taken.
        if (startdayonscreen <= enddayonscreen) {
            for (int dayonscreen = startdayonscreen; 
                dayonscreen <= enddayonscreen; dayonscreen++) {
                Integer view = takeEventSlot(dayonscreen, position, slotsUsedByDay);
                if (view != null)
                    views.add(view);
            }
            return views;
        }
        return null;
    }
    
    /**
     * Refreshes every instance of the runtime class, so the lockscreen subclass refreshes only its
     * own widgets and the base class only its own.
     */
    public void updateAllWidgets(Context context) {
        ComponentName widgetProvider = new ComponentName(context, this.getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Builds the whole widget from scratch each time. Settings are read, a layout with numWeeks
     * rows is inflated as RemoteViews, the set helpers fill headers, backgrounds, dates, events
     * and taps, and only then is the result pushed. An exception before the push means no update
     * is sent for this widget.
     */
    void updateWidget(Context context, AppWidgetManager appWidgetManager, SharedPreferences prefs, int appWidgetId) {
        // May be -1 for an unrecognised label; it is passed on as is to every setting lookup.
        int widgetSizeIndex = getWidgetSizeIndex(appWidgetManager, appWidgetId, context);
        
        int firstDay = getFirstDay(appWidgetId, widgetSizeIndex, context, prefs);
        String colorSchemeString = WidgetSettingsActivity.getPrefString("widget_colorscheme", 
            appWidgetId, widgetSizeIndex, context, prefs);
        // A widget scheme of "-1" defers to the app-wide colorscheme preference, which itself
        // defaults to "9".
        if (colorSchemeString.equals("-1"))
            colorSchemeString = prefs.getString("colorscheme", "9");
        int colorScheme = Integer.parseInt(colorSchemeString);
        // Highlight schemes switch to the dark background and the highlight text colour;
        // transparency overrides the background choice below.
        boolean highlightScheme = CalendarColors.highlightIndices.contains(colorScheme);
        boolean transparency = WidgetSettingsActivity.getPrefBoolean("widget_transparency",
            appWidgetId, widgetSizeIndex, context, prefs);
        
        int numWeeks = getNumWeeks(appWidgetManager, appWidgetId, widgetSizeIndex, context, prefs);
        int fontSize = getFontSize(appWidgetId, widgetSizeIndex, context, prefs);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutForWeeks(numWeeks));
        
        // set background and adjust for transparency
        if (transparency)
            views.setImageViewResource(R.id.widget_background, R.drawable.ical_bg_transparent);
        else 
            if (highlightScheme)
                views.setImageViewResource(R.id.widget_background, R.drawable.ical_bg_dark);
            else
                views.setImageViewResource(R.id.widget_background, R.drawable.ical_bg);
            
        Time today = new Time();
        today.setToNow();
        
        // The grid geometry (past weeks before today, week count and first weekday) lives in
        // WeekPosition, and every helper below maps cells and times through this one instance.
        WeekPosition position = new WeekPosition(getPastWeeks(appWidgetId, widgetSizeIndex, context, prefs), today, numWeeks, firstDay);
        setWeekDayHeaders(views, firstDay);
        setDayBackgrounds(views, position, today, context, colorScheme, transparency);
        setDayTexts(views, position, context, highlightScheme, fontSize);
        setEventLabels(views, position, prefs, appWidgetId, widgetSizeIndex, highlightScheme, fontSize, context);
        
        // hide settings button if disabled
        if (!WidgetSettingsActivity.getPrefBoolean("showsettingsicon", 
            appWidgetId, widgetSizeIndex, context, prefs)) {
            // GONE removes the settings view from the layout; setTapActions still attaches its
            // click handler afterwards.
            views.setViewVisibility(R.id.settings, View.GONE);
        }
        setTapActions(views, position, context, appWidgetId, prefs);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    /**
     * Loads the default preferences once and renders each id in turn. A failure in one widget is
     * logged with its id and the loop moves on, so one failing widget cannot stop the others from
     * updating.
     */
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, prefs, appWidgetId);
            } catch (Exception x) {
                Log.w("WidgetProvider", "Error updating widget "+appWidgetId);
            }
        }
    }
 
    /**
     * The header text is the %a format of a Time whose only field set here is weekDay. The index
     * wraps modulo 7: a first day of 5 (Friday, with Sunday as 0) gives Fri, Sat, Sun, Mon, Tue,
     * Wed, Thu.
     */
    void setWeekDayHeaders(RemoteViews views, int firstDay) {
        Time headerDay = new Time();
        headerDay.weekDay = firstDay;
        for (int day = 0; day < 7; day++) {
            views.setTextViewText(dayHeaderIds[day], headerDay.format("%a"));
            headerDay.weekDay = (headerDay.weekDay+1) % 7;
        }
    }
    
    /**
     * Gives each grid cell a tap intent chosen by the per-widget tapaction, whose default is
     * "open". "open", "zoom_tapped" and "zoom_current" view the day in CalendarActivity, the last
     * two with openZoomed set; any other value starts a new event on the tapped day. Also wires
     * the refresh and settings views.
     */
    void setTapActions(RemoteViews views, WeekPosition position, Context context, int appWidgetId, SharedPreferences prefs) {
        String tapaction = prefs.getString(
            "widget_tapaction"+appWidgetId, 
            "open");
        boolean builtinEditing = prefs.getBoolean("use_builtin_editing", false);
        for (int col=0; col < position.getColumnCount(); col++) {
            for (int row=0; row < 7; row++) {
                Intent tapIntent;
                Time time;
                // With zoom_current, every cell opens at the present time instead of at its own
                // day.
                if (tapaction.equals("zoom_current")) {
                    time = new Time();
                    time.setToNow();
                } else {
                    time = position.timeForCell(col, row);
                }
                if (tapaction.equals("open") || tapaction.equals("zoom_tapped") 
                    || tapaction.equals("zoom_current")) {
                    tapIntent = new Intent(Intent.ACTION_VIEW);
                    tapIntent.setClass(context, CalendarActivity.class);
                    tapIntent.putExtra("beginTime", time.toMillis(true));
                    if (tapaction.equals("zoom_tapped") || tapaction.equals("zoom_current")) {
                        Log.i("WidgetProvider", "Setting INTENT_OPEN_ZOOMED");
                        tapIntent.putExtra("openZoomed", true);
                    }
                } else {
                    tapIntent = new Intent(Intent.ACTION_EDIT);
                    tapIntent.setType("vnd.android.cursor.item/event");
                    // Below API 5, or when built-in editing is on, no class is set and the system
                    // resolves the ACTION_EDIT intent for the event item type.
                    if (Build.VERSION.SDK_INT >= 5 && !builtinEditing)
                        tapIntent.setClass(context, EditEventActivity.class);
                    // The proposed event runs from 12:00 to 13:00 on the cell's day.
                    time.allDay = false;
                    time.hour = 12;
                    tapIntent.putExtra("beginTime", time.toMillis(true));
                    time.hour = 13;
                    tapIntent.putExtra("endTime", time.toMillis(true));
                }
                int requestCode = 0;
                if (tapaction.equals("zoom_tapped")) {
                    requestCode = 1000000;
                } else if (tapaction.equals("zoom_current")) {
                    requestCode = 2000000;
                }
                // Request codes keep the cells apart: extras are not part of PendingIntent
                // identity, and flags 0 reuse a matching existing PendingIntent, so cells sharing
                // one code would all open the same beginTime. year*1000+yearDay is distinct per
                // day because yearDay stays below 1000; for example, yearDay 45 of year Y gives
                // Y*1000+45. The 1000000 and 2000000 offsets separate the zoom modes for the same
                // day.
                PendingIntent tapPendingIntent = PendingIntent.getActivity(context, time.year*1000 + time.yearDay + requestCode, tapIntent, 0);
                views.setOnClickPendingIntent(dayClickIds[col][row], tapPendingIntent);
            }
        }
        // tapping this view requests a widget update
        views.setOnClickPendingIntent(R.id.view_flipper, 
            PendingIntent.getBroadcast(context, 0, new Intent("com.example.touchcalendar.USER_WIDGET_UPDATE"), 0));
        
        // launch settings activity
        Intent intent = new Intent(context, WidgetSettingsActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("dummy://" + appWidgetId + "x")); // unique data so each widget gets its own PendingIntent
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.settings, launchPendingIntent);
    }
    
    /**
     * Writes each cell's month and day without zero padding, plus a trailing newline. Applies the
     * shared font size and a text colour: black, or the highlight_text resource for highlight
     * schemes.
     */
    void setDayTexts(RemoteViews views, WeekPosition position, Context context, boolean highlight, int fontSize) {
        for (int col=0; col < position.getColumnCount(); col++) {
            for (int row=0; row < 7; row++) {
                Time time = position.timeForCell(col, row);
                views.setTextViewText(dayTextIds[col][row], time.format("%-m月%-d日") + "\n");
                views.setFloat(dayTextIds[col][row], "setTextSize", fontSize);
                if (highlight)
                    views.setTextColor(dayTextIds[col][row], context.getResources().getColor(R.color.highlight_text));
                else
                    views.setTextColor(dayTextIds[col][row], Color.BLACK);
            }
        }
    }

    /**
     * Fetches every event instance overlapping the grid in one query and places the events through
     * slotsUsedByDay, then blanks whatever slots remain.
     */
    void setEventLabels(RemoteViews views, WeekPosition position, SharedPreferences prefs, int appWidgetId, int widgetSizeIndex, 
        boolean highlightScheme, int fontSize, Context context) {
        // setup for querying calendar
        int[][] slotsUsedByDay = new int[position.getColumnCount()][7];
        for (int col=0; col < position.getColumnCount(); col++) {
            for (int row=0; row < 7; row++) {
                slotsUsedByDay[col][row] = 0;
            }
        }
        
        long begin = position.timeForCell(0, 0).toMillis(false);
                
        // The range ends one millisecond before the day after the last cell. monthDay may run past
        // the month's end, which toMillis normalizes; for example, 31+1 = 32 in a 31-day month
        // becomes the 1st of the next month.
        Time endTime = position.timeForCell(position.getColumnCount()-1, 6);
        endTime.monthDay += 1;
        long end = endTime.toMillis(false) - 1;

        // Begin and end are appended as two numeric path segments, begin first, after the
        // instances URI.
        Uri.Builder builder = Uri.parse(CalendarActivity.instancesUri).buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);    
    
        ContentResolver cr = context.getContentResolver();
        String selection = getSelectedCalendarsFilter(prefs, appWidgetId);
        // Sorted by begin, so earlier events claim the lower slots of each day. The column indices
        // 1, 2, 3, 5 and 6 read below depend on this projection order.
        Cursor cursor = cr.query(builder.build(), 
                  new String[] { "event_id", "title", "begin", "end",
                      "eventLocation", "allDay", CalendarColumns.COLOR }, selection, 
                      null, "begin asc");
        
        DateFormat timeFormat = getTimeFormat(appWidgetId, widgetSizeIndex, context, prefs);
        if (cursor != null) {
            
            while (cursor.moveToNext()) {
                long beginVal = cursor.getLong(2);
                String title = cursor.getString(1);
                long endVal = cursor.getLong(3); 
                // The allDay column is read as text: "0" means a timed event and any other value
                // an all-day one.
                boolean allDay = cursor.getString(5).equals("0") ? false : true;

                int color = CalendarActivity.adjustColorForTheme(cursor.getInt(6), highlightScheme);
                // Events without a title show the no_title_label string.
                if (title == null) title = context.getString(R.string.no_title_label);

                if (allDay) {
                    // adjust all-day times as they are relative to GMT
                    Time temp = new Time();
                    // getJulianDay with offset 0 takes the UTC day, and setJulianDay sets local
                    // midnight of that day. An all-day event stored at 00:00 UTC, which a UTC-5
                    // device sees as 19:00 the day before, moves to 00:00 local on its own day.
                    temp.setJulianDay(Time.getJulianDay(beginVal, 0));
                    beginVal = temp.toMillis(false);
                    temp.setJulianDay(Time.getJulianDay(endVal, 0));
                    endVal = temp.toMillis(false);
                }
                // Shares slotsUsedByDay with every other event, so where an event lands depends on
                // the begin-ascending order.
                List eventSlots = collectViewsInRange(beginVal, endVal, begin, end, position, slotsUsedByDay);

                // display entry if it could be collected
                if (eventSlots != null) {
                    // display start time if timed event
                    String prefix = "";
                    if (!allDay) {
                        prefix += CalendarActivity.formatDate(timeFormat, beginVal) + "\u00A0";
                    }
                    // display event data
                    for (Object view : eventSlots) {
                        views.setTextViewText((Integer) view, prefix + title);
                        views.setTextColor((Integer) view, color);
                        views.setFloat((Integer) view, "setTextSize", fontSize);
                        // After the first day, a timed event shows ">" and a no-break space
                        // instead of its start time, marking the later days it continues into.
                        if (!allDay) {
                            prefix = ">\u00A0";
                        }
                    }
                }
            }
            cursor.close();
        }
        // clear event slots that are left empty
        for (int col=0; col < position.getColumnCount(); col++) {
            for (int row=0; row < 7; row++) {
                // Starts at each cell's used count, so only unfilled slots are blanked. This also
                // runs when the query returned null, leaving every slot empty.
                for (int eventslot=slotsUsedByDay[col][row]; eventslot < eventSlotsPerDay; eventslot++) {
                    views.setTextViewText(eventTextIds[col][row][eventslot], "");
                }
            }
        }        
    }

    
    /**
     * Picks each cell's background from getDayImageResource, using the scheme index and today's
     * date.
     */
    void setDayBackgrounds(RemoteViews views, WeekPosition position, Time current, Context context, int colorIndex, boolean transparency) {
        for (int col=0; col < position.getColumnCount(); col++) {
            for (int row=0; row < 7; row++) {
                Time time = position.timeForCell(col, row);
                views.setImageViewResource(dayImageIds[col][row], getDayImageResource(time, current, colorIndex, transparency));
            }
        }
    }
    /**
     * Returns the number of past weeks on the calendar
     */
    public int getPastWeeks(int widgetId, int widgetSizeIndex, Context ctx, SharedPreferences prefs) {
        // The setting is stored as text and parsed here; a non-numeric value throws and skips the
        // widget's update.
        return Integer.parseInt(WidgetSettingsActivity.getPrefString("pastweeks", widgetId, 
            widgetSizeIndex, ctx, prefs));
    }

    /**
     * Returns the index of the first day of the week
     */
    public int getFirstDay(int widgetId, int widgetSizeIndex, Context ctx, SharedPreferences prefs) {
        String firstDayString = WidgetSettingsActivity.getPrefString("firstday_widget", 
            widgetId, widgetSizeIndex, ctx, prefs);
        // "current" makes today's weekday the first column, and "same" reuses the app-wide
        // firstday preference, defaulting to a string resource. Any other value is parsed as a
        // weekday number.
        if (firstDayString.equals("current"))
            return getTodayWeekDay();
        else if (firstDayString.equals("same"))
            return Integer.parseInt(prefs.getString("firstday", 
                ctx.getString(R.string.default_firstday_label)));
        else
            return Integer.parseInt(firstDayString);
    }
    
    /**
     * Creates a DateFormat object to display the time
     */
    public DateFormat getTimeFormat(int widgetId, int widgetSizeIndex, Context context, SharedPreferences prefs) {
        return CalendarActivity.createTimeFormat(WidgetSettingsActivity.getPrefString(
                "widget_timeformat", widgetId, widgetSizeIndex, context, prefs), context);
    }
    
    // Broadcasted events
    
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions) {
        // Update widget when its options (such as dimensions) change
        updateWidgets(context, appWidgetManager, new int[] { appWidgetId });
    }
    
    /**
     * Only flags each removed id as unconfigured under widget_configured<id>; its other per-widget
     * keys stay in the preferences. commit writes the change synchronously.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int appWidgetId : appWidgetIds) {
            // marked deleted
            editor.putBoolean("widget_configured"+appWidgetId, false);
        }
        editor.commit();
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks; the two custom actions are then handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("uk.co.rentarel.touchcalendar.FORCE_WIDGET_UPDATE".equals(action)) {
            updateAllWidgets(context);
        } else if ("com.example.touchcalendar.USER_WIDGET_UPDATE".equals(action)) {
            Toast.makeText(context, context.getString(R.string.widget_status_updating), Toast.LENGTH_SHORT).show();
            updateAllWidgets(context);
        }
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Passes the ids given by the host straight to updateWidgets.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
