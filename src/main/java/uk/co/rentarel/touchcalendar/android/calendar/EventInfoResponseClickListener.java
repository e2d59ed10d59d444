/*
 * Click handler for one response choice: it stores the status it was built with into the
 * fragment's response field, then calls the fragment's updateMenu.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.view.View;

class EventInfoResponseClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    private final int status;

    EventInfoResponseClickListener(EventInfoFragment fragment, int status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        fragment.response = status;
        fragment.updateMenu();
    }
}
