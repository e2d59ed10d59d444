/*
 * Exposes the content URI of reminder rows under CalendarProvider's authority.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;

public final class Reminders implements CompatColumns {
    public static final Uri contentUri = Uri.parse("content://" + CalendarProvider.AUTHORITY + "/reminders");
}
