/*
 * Content URI of the attendees table under the calendar provider's version-dependent authority.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;

public final class AttendeesUris implements CompatColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + CalendarProvider.AUTHORITY + "/attendees");

}
