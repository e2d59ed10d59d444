/*
 * Spinner listener that, on each calendar selection, has the fragment point the attendee validator
 * at that calendar owner's domain by position; clearing the selection changes nothing.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.view.View;
import android.widget.AdapterView;

class EditEventCalendarListener implements AdapterView.OnItemSelectedListener {
    final EditEventFragment fragment;

    EditEventCalendarListener(EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.setAttendeeDomain(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
