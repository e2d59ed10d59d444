/*
 * Content URIs for the provider's events and deleted events tables, plus column name lists for
 * sync fields and attendee fields.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;

public final class EventsTable implements CompatColumns, CalendarColumns {
    
	public static final Uri CONTENT_URI = Uri.parse("content://" + CalendarProvider.AUTHORITY + "/events");
    public static final Uri DELETED_CONTENT_URI = Uri.parse("content://" + CalendarProvider.AUTHORITY
            + "/deleted_events");

    /**
     * Sync account and sync id columns of an event row.
     */
    private static final String[] SYNC_PROJECTION = new String[] { "_sync_account", "_sync_id", };

    private static final String[] ATTENDEE_COLUMNS = 
		new String[] {
			"attendeeName",
			"attendeeEmail",
			"attendeeRelationship",
			"attendeeType",
			"attendeeStatus"
		};
}
