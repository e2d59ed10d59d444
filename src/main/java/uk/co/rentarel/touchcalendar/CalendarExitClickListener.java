/*
 * Dialog click handler that ends the calendar activity on any button press, without looking at the
 * dialog or button index.
 */
package uk.co.rentarel.touchcalendar;

import android.content.DialogInterface;

class CalendarExitClickListener implements DialogInterface.OnClickListener {
    final CalendarActivity activity;

    CalendarExitClickListener(CalendarActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
