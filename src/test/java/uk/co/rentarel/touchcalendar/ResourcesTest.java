/*
 * Checks that the app's resources are wired up as the code expects. It checks each scheme's
 * numbered colour ids against their resource names and colours. It checks that the settings screen
 * offers every key and stores default values whose changes reach the search provider's results. It
 * checks that the help screen loads its page and that the done button closes it. The tests share
 * no state; the second one builds its own calendar data before it starts the settings activity.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Slot names in the order of the first eight ids of each row of CalendarColors.colorResIds.
     * Ids 8 to 12 reuse these names with a "_transparent" suffix.
     */
    private static final String[] SLOTS = {"weekday_odd", "weekend_odd", "weekday_even", "weekend_even",
        "dayheader_background", "dayheader_text", "today", "daytitle_background"};

    @Test
    public void numberedIdsResolveToTheSchemeColours() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // There are 13 schemes, and each has 13 ids: 0–7 are the opaque slots, 8–11 the
        // transparent day backgrounds and 12 the transparent today colour.
        for (int s = 0; s < 13; s++) {
            int[] ids = CalendarColors.colorResIds[s];
            for (int k = 0; k < 13; k++) {
                // Scheme 1 has no prefix; every other scheme is prefixed. For example, s=4 and k=9
                // give "scheme4_weekend_odd_transparent", and s=4 and k=12 map back to slot 6,
                // giving "scheme4_today_transparent".
                String name = (s == 1 ? "" : "scheme" + s + "_") + SLOTS[k < 8 ? k : k == 12 ? 6 : k - 8]
                    + (k < 8 ? "" : "_transparent");
                // The row must hold the ids in exactly this order, because other code picks
                // colours by index, such as 6 for today and 12 for its transparent form.
                assertEquals(name, res.getResourceEntryName(ids[k]));
            }
            // Transparent forms: same colour at half alpha.
            for (int k = 8; k < 13; k++) {
                // Masking with 0xffffff drops the alpha byte, so only the RGB channels of the
                // transparent id and its opaque partner are compared.
                assertEquals(res.getColor(ids[k == 12 ? 6 : k - 8]) & 0xffffff, res.getColor(ids[k]) & 0xffffff);
                // The unsigned shift leaves just the alpha byte, so the comparison does not depend
                // on sign extension.
                assertEquals(0x80, res.getColor(ids[k]) >>> 24);
            }
            // Day backgrounds, header, today and day title all differ.
            int[] told = {0, 1, 2, 3, 4, 6, 7};
            // Slot 5, the header text, is left out of the list because it is allowed to match a
            // background. Taking only a < b tests each pair once and never a slot against itself.
            for (int a : told) {
                for (int b : told) {
                    if (a < b) assertNotEquals(s + "/" + a + "/" + b, res.getColor(ids[a]), res.getColor(ids[b]));
                }
            }
            // Dark schemes have dark days (the text is highlight_text).
            boolean dark = (res.getColor(ids[0]) >> 8 & 0xff) < 0x80;
            // The green channel of weekday_odd stands in for the day's brightness. A scheme is in
            // highlightIndices exactly when that value is below 0x80.
            assertEquals(CalendarColors.highlightIndices.contains(s), dark);
        }
    }

    @Test
    public void settingsListEveryKeyAndAChangeReachesSearch() {
        CalendarTestData.register();
        // The calendar's colour and access level are passed as given; this test needs only that
        // the calendar can hold events.
        long cal = CalendarTestData.addCalendar("Home", 0xff336699, 700, "me@example.com");
        // The provider searches around the real clock (new Date()), not Robolectric's.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            // There is one "Lunch" event per day for eight days, each starting at the current
            // clock time plus whole days.
            CalendarTestData.addEvent(cal, "Lunch " + i, now + i * 86400000L, now + i * 86400000L + 3600000, "");
        }
        // This event matches "lunch" only through its location. That is what makes the location
        // setting change the count.
        CalendarTestData.addEvent(cal, "Meeting", now + 7200000, now + 10800000, "Lunch room");
        // The authority must match the one in the search URI below, or the query would not reach
        // this provider.
        Robolectric.setupContentProvider(CalendarSearchProvider.class, "uk.co.rentarel.touchcalendar.CalendarSearchProvider");

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String[] keys = {"firstday", "fontsize", "colorscheme", "timeformat", "showlocation", "showendtimes",
            "fontautoadjust", "zoombuttons", "use_builtin_editing", "calsearch_pastdays", "calsearch_futuredays",
            "calsearch_maxresults", "calsearch_includelocation", "calsearch_includedescription"};
        for (String key : keys) {
            assertNotNull(key, activity.findPreference(key));
        }
        // Defaults from string resources are stored with the types the readers ask for.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default scheme is "9"; the widget tests expect today's colour from colorResIds[9].
        assertEquals("9", prefs.getString("colorscheme", null));
        assertEquals("1", prefs.getString("firstday", null));
        assertTrue(prefs.getBoolean("showlocation", false));
        assertTrue(prefs.getBoolean("calsearch_includelocation", false));

        Uri uri = Uri.parse("content://uk.co.rentarel.touchcalendar.CalendarSearchProvider/search_suggest_query/lunch");
        // Nine matches: eight from titles and one from the location.
        assertEquals(9, count(activity.getContentResolver().query(uri, null, null, null, null)));
        ((ListPreference) activity.findPreference("calsearch_maxresults")).setValue("5");
        // With the maximum set to 5, the same query is cut down to five rows.
        assertEquals(5, count(activity.getContentResolver().query(uri, null, null, null, null)));
        ((ListPreference) activity.findPreference("calsearch_maxresults")).setValue("20");
        ((CheckBoxPreference) activity.findPreference("calsearch_includelocation")).setChecked(false);
        // The maximum goes back to 20 first so that the cap hides nothing. Turning the location
        // off then drops the meeting, leaving the eight title matches.
        assertEquals(8, count(activity.getContentResolver().query(uri, null, null, null, null)));
    }

    /**
     * Reads the row count, then closes the cursor so that no query leaves it open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void helpShowsHelpPageAndDoneCloses() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.help_webview);
        // The Robolectric shadow records the URL the WebView was told to load.
        assertEquals("file:///android_res/raw/help.html", shadowOf(web).getLastLoadedUrl());
        // The "\A" delimiter matches only at the start of input, so the single token is the whole
        // raw file.
        String page = new Scanner(activity.getResources().openRawResource(R.raw.help)).useDelimiter("\\A").next();
        assertTrue(page.contains("zoom"));
        activity.findViewById(R.id.help_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
