/*
 * Wraps the hosting activity's action bar so callers can set its background drawable, show or hide
 * its title, and enable or disable its home button with one call each. Each method fetches the
 * action bar from the activity afresh.
 */
package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.graphics.drawable.Drawable;

class ActionBarHelper {
    final CalendarActivity calendarActivity;
    private Activity activity;

    public ActionBarHelper(CalendarActivity calendarActivity, Activity activity) {
        this.calendarActivity = calendarActivity;
        this.activity = activity;
    }

    void setBackground(Drawable background) {
        activity.getActionBar().setBackgroundDrawable(background);
    }

    void setTitleVisible(boolean visible) {
        activity.getActionBar().setDisplayShowTitleEnabled(visible);
    }

    void setHomeButtonVisible(boolean visible) {
        activity.getActionBar().setHomeButtonEnabled(visible);
    }
}
