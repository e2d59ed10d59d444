/*
 * TextView that opens a calendar event on touch, once its owner has set the id, begin and end
 * through the setters. On ACTION_DOWN, openEvent appends the id to the events URI and picks one of
 * three routes. With API 11 or later on a large screen, and use_builtin_editing unset, it shows a
 * fragment inside CalendarActivity. Otherwise it starts this app's EventInfoActivity, or a plain
 * ACTION_VIEW for the system, passing begin and end as extras.
 */
package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import uk.co.rentarel.touchcalendar.android.calendar.EventInfoActivity;

/**
 * View for showing calendar entries.
 * 
 */
public class EventView extends TextView {

    /**
     * The calendar provider authority is "calendar" below API 8 and "com.android.calendar" from
     * API 8 on.
     */
    private static final String EVENTS_URI = "content://" + ((Build.VERSION.SDK_INT < 8) ? "calendar" : "com.android.calendar") + "/events";

    private long eventId;
    private long beginTime;
    private long endTime;

    public EventView(Context context) {
        super(context);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void openEvent() {
        Uri uri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), eventId);
        
        boolean defaultCalendarEditing = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("use_builtin_editing", false);

        // On this path the view's context has to be a CalendarActivity, because it is cast to one.
        if ((Build.VERSION.SDK_INT >= 11) && (CalendarActivity.isLargeScreen(getContext())) && (!defaultCalendarEditing)) {
            // On large screens we show it in a fragment of our own
            ((CalendarActivity) getContext()).showEventInfoFragment(uri, beginTime, endTime, 0);
        } else {
            Intent i;
            // Use our own event info activity unless built-in editing is preferred
            if ((Build.VERSION.SDK_INT >= 5) && (!defaultCalendarEditing)) {
                i = new Intent(Intent.ACTION_VIEW, uri, getContext(), EventInfoActivity.class);
            } else {
                i = new Intent(Intent.ACTION_VIEW, uri);
            }
    
            i.putExtra("beginTime", beginTime);
            i.putExtra("endTime", endTime);
    
            // Prefer startActivityForResult; fall back when the context is not an Activity
    
            try {
                Activity activity = (Activity) getContext();
                // Request code 2 identifies this launch when the result returns to the activity's
                // onActivityResult.
                activity.startActivityForResult(i, 2);
            } catch (ClassCastException e) {
                // Reached when the context is not an Activity; the event then opens without a
                // result.
                getContext().startActivity(i);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Opens the event on the first touch down and consumes it, so TextView never sees the down
        // event; every other action goes to the default handling.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            openEvent();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
