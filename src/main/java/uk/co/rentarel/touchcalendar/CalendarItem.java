/*
 * Mutable record of one calendar in the selection list; row clicks flip its selected flag.
 */
package uk.co.rentarel.touchcalendar;

class CalendarItem {
    final SelectCalendarsFragment fragment;
    int id;
    String name;
    int color;
    boolean selected;

    CalendarItem(SelectCalendarsFragment fragment) {
        this.fragment = fragment;
    }
}
