/*
 * Starts CalendarActivity repeatedly and drains the main looper so the posted licence check
 * completes. Each test then reads the "lfs" and "lv" counters from default preferences and the
 * latest dialog. Refusals raise "lfs" by one per start up to six, and the seventh start shows a
 * dialog whose positive button finishes the activity. Without an active network no check is made.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The licence check on each start, refused by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * The default preferences, where the licence counters are read and preset.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Without a calendar provider the activity shows its own error dialog, which would break
        // the no-dialog checks here.
        CalendarTestData.register();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and runs the posted licence check. */
    private ActivityController<CalendarActivity> start() {
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void refusalsCountUpThenTheSeventhStartShowsDialogTwoAndExitFinishes() {
        for (int i = 1; i <= 6; i++) {
            ActivityController<CalendarActivity> controller = start();
            // After start i the refusal count equals i, with no dialog yet.
            assertEquals(i, prefs.getInt("lfs", 0));
            assertNull(ShadowDialog.getLatestDialog());
            // Each instance is torn down before the next start, as an app restart would be.
            controller.pause().stop().destroy();
        }
        CalendarActivity activity = start().get();
        // On the seventh start the count stays at 6, "lv" is 0, and a dialog is shown instead.
        assertEquals(6, prefs.getInt("lfs", 0));
        assertEquals(0, prefs.getInt("lv", 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog alone does not finish the activity; only its positive button does.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkNoCheckIsMade() {
        // Presets the count at which the seventh start showed the dialog.
        prefs.edit().putInt("lfs", 6).commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the check should not run at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CalendarActivity activity = start().get();
        assertEquals(6, prefs.getInt("lfs", 0));
        assertNull(ShadowDialog.getLatestDialog());
        // The checker is never created without network.
        assertNull(activity.licenseChecker);
        assertFalse(activity.isFinishing());
    }
}
