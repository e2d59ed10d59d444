/*
 * Handles taps on the zoom view: maps the tapped point to a time, then zooms to that day when the
 * view is already at maximum zoom, and otherwise zooms around that time at the current scale.
 */
package uk.co.rentarel.touchcalendar;

import android.text.format.Time;

class CalendarTapListener implements ZoomTapListener {
    final CalendarActivity activity;

    CalendarTapListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTap(ZoomView view, int x, int y) {
        Time targetTime = activity.timeAtPoint(x, y);

        if (view.isAtMaxZoom()) {
            //zoom to day
            activity.zoomToDay(targetTime);
        } else {
            //zoom level appropriately
            activity.zoomToCurrentScale(targetTime);
        }
        // Always reports the tap as handled.
        return true;
    }
}
