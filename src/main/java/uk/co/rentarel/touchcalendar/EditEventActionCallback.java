/*
 * Drives the contextual action bar shown while an event is edited inside CalendarActivity, sending
 * its done, discard and revert items to the activity's EditEventFragment. The finishedByAction
 * flag links item clicks to onDestroyActionMode. An explicit done or discard sets it before
 * finishing the mode, so the destroy hook skips its implicit save. Any other way of ending the
 * mode saves when the fragment has an event or changes. On every path the editor is then closed
 * and the activity's action mode reference cleared.
 */
package uk.co.rentarel.touchcalendar;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;
import uk.co.rentarel.touchcalendar.android.calendar.EditEventFragment;

public class EditEventActionCallback implements ActionMode.Callback {

    private CalendarActivity activity;

    private boolean finishedByAction;
    
    public EditEventActionCallback(CalendarActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        EditEventFragment fragment = activity.getEditEventFragment();
        boolean consumed = false;
        if (fragment != null){
            switch (item.getItemId()){
            case Menu.FIRST: // done
                // If saving fails, the mode stays open and the flag stays false, so the user can
                // keep editing. The click still counts as consumed.
                boolean saved = fragment.saveEvent();
                if (saved) {
                    finishedByAction = true;
                    mode.finish();   
                }
                consumed = true;
                break;
            case Menu.FIRST + 1: // finish without saving
                finishedByAction = true;
                mode.finish();
                consumed = true;
                break;
            case Menu.FIRST + 2: // revert
                fragment.revert();
                consumed = true;
                break;
            
            }
        }
        return consumed;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        EditEventActivity.addMenuItems(menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (!finishedByAction){
            EditEventFragment fragment = activity.getEditEventFragment();
            if (fragment != null) {                
                // finishing implicitly, save by default
                if (fragment.getEditedEvent() != null || !fragment.isUnchanged()) {                
                    fragment.saveEvent();
                }
            }
        }        
        // Runs on every path, whether or not anything was saved.
        activity.closeEditor();
        activity.clearActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        EditEventFragment fragment = activity.getEditEventFragment();
        if (fragment == null){
            // Returning false tells the framework the menu was not updated; this happens while no
            // editor fragment is present.
            return false;
        }
        EditEventActivity.updateMenuState(fragment, menu);
        return true;
    }

}
