/*
 * Toggles a calendar's selection when its row is tapped. It then saves the selection, redraws the
 * list and has the calendar activity reload.
 */
package uk.co.rentarel.touchcalendar;

import android.view.View;
import android.widget.AdapterView;

class SelectCalendarsItemClickListener implements AdapterView.OnItemClickListener {
    final SelectCalendarsFragment fragment;

    SelectCalendarsItemClickListener(SelectCalendarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        CalendarItem ci = (CalendarItem) fragment.calendars.get(position);
        // Flips the shared item in place, so the adapter reads the new state when it redraws.
        ci.selected = !ci.selected;
        fragment.saveSelectedCalendars();
        fragment.adapter.notifyDataSetChanged();
        ((CalendarActivity) fragment.getActivity()).reloadCalendar();
    }
}
