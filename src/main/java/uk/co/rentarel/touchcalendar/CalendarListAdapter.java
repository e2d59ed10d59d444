/*
 * Adapter that exposes the fragment's calendars list to a list view. It reads that list on every
 * call, so changes appear after notifyDataSetChanged. Rows are CalendarItemView instances, reused
 * when the list offers one back.
 */
package uk.co.rentarel.touchcalendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class CalendarListAdapter extends BaseAdapter {
    final SelectCalendarsFragment fragment;

    CalendarListAdapter(SelectCalendarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.calendars.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.calendars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The calendar id doubles as the row id.
        return ((CalendarItem) fragment.calendars.get(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarItemView civ;
        // A recycled view of any other type is ignored and a new row is built, with the fragment's
        // activity as its context.
        if (convertView != null && convertView instanceof CalendarItemView) {
            civ = (CalendarItemView) convertView;
        } else {
            civ = new CalendarItemView(fragment, fragment.getActivity());
        }
        civ.bind((CalendarItem) fragment.calendars.get(position));
        return civ;
    }
}
