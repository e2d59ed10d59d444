/*
 * Links a delete confirmation back to the action mode that asked for it: it marks the owning
 * callback confirmed, then finishes the mode, which calls that callback's onDestroyActionMode.
 */
package uk.co.rentarel.touchcalendar;

import android.view.ActionMode;

import uk.co.rentarel.touchcalendar.android.calendar.ActionConfirmListener;

class EventInfoConfirmListener implements ActionConfirmListener {
    final EventInfoActionCallback owner;
    private final ActionMode mode;

    EventInfoConfirmListener(EventInfoActionCallback owner, ActionMode mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onConfirmed() {
        owner.confirmed = true;
        mode.finish();
    }
}
