/*
 * Holds the fragment and one of its two shared Time objects, so a dialog writes straight into the
 * start or end that the editor later saves.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.Time;
import android.widget.DatePicker;
import android.widget.TimePicker;

/** Sets the picked date or time into the start or end of the edited event. */
class EditEventTimeSetListener implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    final EditEventFragment fragment;
    final Time time;

    EditEventTimeSetListener(EditEventFragment fragment, Time time) {
        this.fragment = fragment;
        this.time = time;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        time.year = year;
        time.month = month;
        time.monthDay = day;
        // normalize rolls any out-of-range field over and recomputes the derived fields before
        // updateTimes reads the value back.
        time.normalize(true);
        fragment.updateTimes();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        time.hour = hour;
        time.minute = minute;
        time.normalize(true);
        fragment.updateTimes();
    }
}
