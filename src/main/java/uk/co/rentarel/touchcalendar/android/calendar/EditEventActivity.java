/*
 * Hosts an event-editing fragment on a single-pane screen and links the options menu and the back
 * key to it. onCreate reads the event fields from the launching intent and passes them to a new
 * fragment. When the activity is recreated, it instead takes the fragment already restored under
 * the same tag. The menu offers save, cancel and revert. Save and back finish only when the
 * fragment reports a successful save, while cancel finishes at once. addMenuItems and
 * updateMenuState are static and take the fragment as a parameter, so they hold no activity state.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.rentarel.touchcalendar.CalendarActivity;
import uk.co.rentarel.touchcalendar.IntentExtras;
import uk.co.rentarel.touchcalendar.R;

public class EditEventActivity extends FragmentActivity {
    
    /**
     * Set on both paths of onCreate. The menu and back handlers all dereference it, so they depend
     * on onCreate having run and on the tag lookup finding the fragment.
     */
    private EditEventFragment fragment;
    
    public static void addMenuItems(Menu menu) {
        // Save and cancel go in default group 0 with IDs Menu.FIRST and FIRST + 1, which
        // onOptionsItemSelected switches on, so both places must change together.
        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, 
            R.string.edit_event_save);
        item.setIcon(R.drawable.ic_menu_save);
        CalendarActivity.showAsActionAlways(item);
        item = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, 
            R.string.edit_event_cancel);
        item.setIcon(R.drawable.ic_menu_cancel);
        CalendarActivity.showAsActionAlways(item);
        // Revert sits alone in group 1 so updateMenuState can hide and disable it without touching
        // save or cancel. Unlike those two, it is not forced into the action bar.
        item = menu.add(1, Menu.FIRST + 2, 1, R.string.event_info_revert);
        item.setIcon(R.drawable.ic_menu_revert);
        item.setAlphabeticShortcut('r');
    }

    public static void updateMenuState(EditEventFragment fragment, Menu menu) {
        // Revert is available only while the edit state is below 5: a state of 4 shows and enables
        // it, and 5 or more hides and disables it.
        boolean enabled = fragment.getEditState() < 5;
        menu.setGroupVisible(1, enabled);
        menu.setGroupEnabled(1, enabled);
    }
    
    @Override
    public void onBackPressed() {
        // Leaves without saving only when there is no event and the fragment allows discarding;
        // saveEvent() is then never called. Otherwise the activity stays open unless saveEvent() succeeds.
        if ((fragment.getEditedEvent() == null && fragment.isUnchanged()) || fragment.saveEvent()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_pane_activity);
        Intent i = getIntent();
        Uri data = i.getData();
        // Missing extras default to 0 for both times, false for allDay, -1 for availability and
        // visibility, and null for the strings. They are passed on unchanged.
        long begin = i.getLongExtra("beginTime", 0);
        long end = i.getLongExtra("endTime", 0);
        boolean allDay = i.getBooleanExtra("allDay", false);
        String title = i.getStringExtra("title");
        String location = i.getStringExtra("eventLocation");
        String description = i.getStringExtra("description");
        int availability = i.getIntExtra(IntentExtras.AVAILABILITY_KEY, -1);
        int visibility = i.getIntExtra(IntentExtras.VISIBILITY_KEY, -1);
        String rrule = i.getStringExtra("rrule");
        if (savedInstanceState != null) {
            // Recreated: the restored fragment keeps its edits.
            fragment = (EditEventFragment) getSupportFragmentManager().findFragmentByTag("edit_event_fragment");
            return;
        }
        
        // First launch only: the fragment is added under the same tag the recreation path looks
        // up, so the two strings must stay identical.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = EditEventFragment.newInstance(data, begin, end, allDay, title, location,
                description, availability, visibility, rrule);
        ft.add(R.id.fragment_container, fragment, "edit_event_fragment");
        ft.commit();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItems(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case Menu.FIRST:
                // A failed save keeps the activity open with the edits in place, and the item
                // still counts as handled.
                if (fragment.saveEvent()) {
                    finish();
                }
                break;
            case Menu.FIRST + 1:
                // Finishes without calling saveEvent, so unsaved edits are dropped.
                finish();
                break;
            case Menu.FIRST + 2:
                fragment.revert();
                break;
            default:
                // Unknown IDs return false so the item counts as unhandled here.
                success = false;
                break;
        }
        return success;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so revert follows the fragment's current edit state.
        updateMenuState(fragment, menu);
        return true;
    }
}
