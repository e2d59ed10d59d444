/*
 * Routes clicks on the editor's buttons, told apart by view id, to the fragment. The date and time
 * buttons open pickers on its shared start or end, the all-day box redraws the times, and the add
 * and remove buttons change the reminder rows.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.view.View;

import uk.co.rentarel.touchcalendar.R;

class EditEventClickListener implements View.OnClickListener {
    final EditEventFragment fragment;

    EditEventClickListener(EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_date) {
            fragment.showDatePicker(fragment.start);
        } else if (id == R.id.start_time) {
            fragment.showTimePicker(fragment.start);
        } else if (id == R.id.end_date) {
            fragment.showDatePicker(fragment.end);
        } else if (id == R.id.end_time) {
            fragment.showTimePicker(fragment.end);
        } else if (id == R.id.all_day) {
            // The all-day box only needs the labels and the time buttons' visibility redone.
            fragment.updateTimes();
        } else if (id == R.id.reminder_add) {
            // A new reminder row starts at 10 minutes.
            fragment.addReminder(10);
        } else if (id == R.id.reminder_remove) {
            // The remove button sits in its reminder row.
            fragment.reminders.removeView((View) v.getParent());
        }
    }
}
