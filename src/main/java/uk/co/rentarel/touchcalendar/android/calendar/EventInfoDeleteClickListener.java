/*
 * OK-button handler of the delete dialog: deletes the fragment's event row through the content
 * resolver, then calls the fragment's confirm listener, which must already be set.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.content.DialogInterface;

class EventInfoDeleteClickListener implements DialogInterface.OnClickListener {
    final EventInfoFragment fragment;

    EventInfoDeleteClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deleting the event row deletes every occurrence of a repeating event.
        fragment.getActivity().getContentResolver().delete(fragment.uri, null, null);
        fragment.confirmListener.onConfirmed();
    }
}
