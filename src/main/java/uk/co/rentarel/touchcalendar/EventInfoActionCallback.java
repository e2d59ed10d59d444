/*
 * Drives the contextual action bar for viewing an event, mapping its four menu items to the
 * activity's EventInfoFragment. Delete takes two steps: an EventInfoConfirmListener is installed
 * on the fragment before deleteEvent. Only when that listener reports a confirmation does the mode
 * finish with confirmed set. onDestroyActionMode then passes the flag to the activity's showPanel
 * and clears the activity's action mode reference.
 */
package uk.co.rentarel.touchcalendar;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.rentarel.touchcalendar.android.calendar.EventInfoActivity;
import uk.co.rentarel.touchcalendar.android.calendar.EventInfoFragment;

public class EventInfoActionCallback implements ActionMode.Callback {

    private CalendarActivity activity;

    /**
     * Written only by EventInfoConfirmListener, which package-private access allows. It stays
     * false when the mode ends through any other item or a dismissal.
     */
    boolean confirmed = false;

    public EventInfoActionCallback(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        EventInfoFragment fragment = activity.getEventInfoFragment();
        boolean consumed = false;
        if (fragment != null) {
            // Item ids 1 to 4 are the ones EventInfoActivity.addMenuItems creates (Menu.FIRST is 1).
            switch (item.getItemId()) {
            case Menu.FIRST: // revert
                fragment.revert();
                consumed = true;
                break;
            case Menu.FIRST + 1: // edit
                fragment.editEvent();
                consumed = true;
                break;
            case Menu.FIRST + 2: // delete
                // The listener is installed before deleteEvent, so any confirmation that call
                // raises finds it in place and can finish this particular mode.
                fragment.setConfirmListener(new EventInfoConfirmListener(this, mode));
                fragment.deleteEvent();
                consumed = true;
                break;
            case Menu.FIRST + 3: // refresh
                fragment.refresh();
                consumed = true;
                break;
            }
        }
        return consumed;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        EventInfoActivity.addMenuItems(menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.showPanel(confirmed);
        activity.clearActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        EventInfoFragment fragment = activity.getEventInfoFragment();
        // No fragment means nothing to update, so false reports the menu as unchanged.
        if (fragment == null) {
            return false;
        }
        EventInfoActivity.updateMenuState(fragment, menu);
        return true;
    }

}
