/*
 * Hosts an event-details fragment on a single-pane screen and maps its options menu to the
 * fragment's actions. onCreate builds the fragment from the intent's URI, time range and attendee
 * status, or reuses the restored fragment on recreation. Revert, edit, delete and refresh each sit
 * in their own menu group (1, 2, 3 and 4). This lets updateMenuState show or hide revert, edit and
 * delete according to what the fragment allows, while refresh's group is never changed.
 * handleMenuItem turns item IDs into fragment calls and is public, taking the fragment as a
 * parameter.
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
import uk.co.rentarel.touchcalendar.R;

public class EventInfoActivity extends FragmentActivity {
    
    /**
     * Assigned on both paths of onCreate and dereferenced by every menu handler, so those handlers
     * depend on onCreate having run first.
     */
    private EventInfoFragment fragment;
    
    public static void addMenuItems(Menu menu) {
        // IDs do not follow the order of adding: edit is FIRST + 1, delete FIRST + 2, revert FIRST
        // and refresh FIRST + 3. handleMenuItem depends on this mapping.
        MenuItem item = menu.add(2, Menu.FIRST + 1, Menu.NONE, 
            R.string.event_info_edit);
        item.setIcon(R.drawable.ic_menu_edit);
        item.setAlphabeticShortcut('e');
        CalendarActivity.showAsActionAlways(item);
        item = menu.add(3, Menu.FIRST + 2, Menu.NONE, R.string.event_info_delete);
        item.setIcon(R.drawable.ic_menu_delete);
        CalendarActivity.showAsActionAlways(item);
        item = menu.add(1, Menu.FIRST, Menu.NONE, R.string.event_info_revert);
        item.setIcon(R.drawable.ic_menu_revert);
        item.setAlphabeticShortcut('r');
        CalendarActivity.showAsActionAlways(item);
        item = menu.add(4, Menu.FIRST + 3, Menu.NONE, R.string.menu_refresh);
        item.setIcon(R.drawable.ic_menu_refresh);
        CalendarActivity.showAsActionAlways(item);
    }

    public static void updateMenuState(EventInfoFragment fragment, Menu menu) {
        // Each of groups 1 to 3 is hidden and disabled together when the fragment's check is
        // false, so the item is neither shown nor selectable.
        boolean enabled = fragment.canRevert();
        menu.setGroupVisible(1, enabled);
        menu.setGroupEnabled(1, enabled);
        menu.setGroupVisible(2, fragment.canEdit());
        menu.setGroupEnabled(2, fragment.canEdit());
        menu.setGroupVisible(3, fragment.canDelete());
        menu.setGroupEnabled(3, fragment.canDelete());
    }
    
    /**
     * Returns true for the four known IDs whatever the fragment call does, and false for any other
     * ID.
     */
    public boolean handleMenuItem(EventInfoFragment fragment, MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case Menu.FIRST:
                fragment.revert();
                break;
            case Menu.FIRST + 1:
                fragment.editEvent();
                break;
            case Menu.FIRST + 2:
                // The listener is attached just before deleteEvent() so it refers to this activity.
                fragment.setConfirmListener(new DeleteEventListener(this));
                fragment.deleteEvent();
                break;
            case Menu.FIRST + 3:
                fragment.refresh();
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_pane_activity);
        Intent i = getIntent();
        Uri data = i.getData();
        long begin = i.getLongExtra("beginTime", 0);
        long end = i.getLongExtra("endTime", 0);
        // When the intent lacks these extras, attendeeStatus defaults to -1 and begin and end to
        // 0.
        int attendeeStatus = i.getIntExtra("attendeeStatus", 
                                           -1);
        if (savedInstanceState != null) {
            // Recreated: the restored fragment stays the one shown.
            fragment = (EventInfoFragment) getSupportFragmentManager().findFragmentByTag("event_info");
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = EventInfoFragment.newInstance(data, begin, end, attendeeStatus);
        // The tag must match the one searched on recreation, or the fragment field would be left
        // null after a restore.
        ft.add(R.id.fragment_container, fragment, "event_info");
        ft.commit();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItems(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded; the return value comes only from handleMenuItem.
        super.onOptionsItemSelected(item);
        return handleMenuItem(fragment, item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Evaluated before the menu is shown, so edit, delete and revert follow the fragment's
        // current checks.
        updateMenuState(fragment, menu);
        return true;
    }
}
