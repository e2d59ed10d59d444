/*
 * Turns a date chosen in a date picker dialog into a Time and asks the calendar activity to zoom
 * to that day.
 */
package uk.co.rentarel.touchcalendar;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.widget.DatePicker;

class CalendarDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarActivity activity;

    CalendarDateSetListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Time zoomTime = new Time();
        // Time.set takes day, month and year in that order, and the month stays zero-based as the
        // picker supplies it.
        zoomTime.set(day, month, year);
        activity.zoomToDay(zoomTime);
    }
}
