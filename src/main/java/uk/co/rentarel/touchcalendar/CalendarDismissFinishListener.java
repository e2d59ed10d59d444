/*
 * Finishes the calendar activity as soon as the dialog this listener is attached to is dismissed,
 * for whatever reason.
 */
package uk.co.rentarel.touchcalendar;

import android.content.DialogInterface;

class CalendarDismissFinishListener implements DialogInterface.OnDismissListener {
    final CalendarActivity activity;

    CalendarDismissFinishListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
