/*
 * Ends the calendar activity whenever the dialog it listens to is dismissed, whatever caused the
 * dismissal.
 */
package uk.co.rentarel.touchcalendar;

import android.content.DialogInterface;

class CalendarExitDismissListener implements DialogInterface.OnDismissListener {
    final CalendarActivity activity;

    CalendarExitDismissListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
