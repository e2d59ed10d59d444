/*
 * Shows one stored event and lets the calendar's owner set their own attendee response.
 * onCreateView wires the three response buttons and calls refresh, which queries the event, its
 * calendar and its attendees, sets accessLevel, repeating, ownerAttendeeId and the loaded
 * response, then fills the views. response is package-visible for the buttons' listeners; onPause
 * writes it to the owner's attendee row when it differs from the loaded one, and revert puts the
 * loaded one back. deleteEvent only asks; EventInfoDeleteClickListener then deletes and calls
 * confirmListener, so setConfirmListener must come first.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import uk.co.rentarel.touchcalendar.AttendeesUris;
import uk.co.rentarel.touchcalendar.CalendarActivity;
import uk.co.rentarel.touchcalendar.CalendarsTable;
import uk.co.rentarel.touchcalendar.R;

/**
 * Shows one event: its details, attendees and the calendar owner's own response.
 */
public class EventInfoFragment extends Fragment {

    /** The response buttons and the attendeeStatus values they stand for. */
    private static final int[] RESPONSE_IDS = { R.id.response_accepted, R.id.response_tentative,
            R.id.response_declined };
    /**
     * Parallel to RESPONSE_IDS by index: accepted 1, tentative 4, declined 2.
     */
    private static final int[] RESPONSE_STATUS = { 1, 4, 2 };

    /**
     * Package-visible for the delete listener, which deletes this row.
     */
    Uri uri;
    private long begin;
    private long end;
    /** The response given by the caller; -1 or 0 (none) means read it from the owner's attendee row. */
    private int attendeeStatus;

    /**
     * Set through setConfirmListener; the delete dialog's OK calls it, so it must be set by then.
     */
    ActionConfirmListener confirmListener;

    private View view;
    private int accessLevel;
    private boolean repeating;
    /**
     * -1 when the owner is not an attendee, which hides the response section; each refresh resets
     * it.
     */
    private long ownerAttendeeId = -1;
    /**
     * The response as last read or saved; canRevert compares response with it.
     */
    private int loadedResponse;
    int response;

    /**
     * The begin and end go under beginTime and endTime, the same extras editEvent passes on.
     */
    public static EventInfoFragment newInstance(Uri uri, long begin, long end, int attendeeStatus) {
        EventInfoFragment fragment = new EventInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putLong("beginTime", begin);
        args.putLong("endTime", end);
        args.putInt("attendeeStatus", attendeeStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        uri = args.getParcelable("uri");
        begin = args.getLong("beginTime");
        end = args.getLong("endTime");
        attendeeStatus = args.getInt("attendeeStatus");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_info_activity, container, false);
        for (int i = 0; i < RESPONSE_IDS.length; i++) {
            view.findViewById(RESPONSE_IDS[i]).setOnClickListener(
                    new EventInfoResponseClickListener(this, RESPONSE_STATUS[i]));
        }
        // Needs view set above, since refresh fills it.
        refresh();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A changed response is saved when the screen is left.
        if (canRevert()) {
            ContentValues values = new ContentValues();
            values.put("attendeeStatus", response);
            getActivity().getContentResolver().update(
                    ContentUris.withAppendedId(AttendeesUris.CONTENT_URI, ownerAttendeeId),
                    values, null, null);
            loadedResponse = response;
            // The row holds the response now, so a refresh reads it from there.
            attendeeStatus = -1;
        }
    }

    /**
     * Reads the event, its calendar and its attendees again and shows them.
     */
    public void refresh() {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(uri, new String[] { "title", "allDay", "eventLocation",
                "description", "calendar_id", "rrule" }, null, null, null);
        // A missing event leaves the views unfilled and the fields from any earlier refresh as
        // they were, after a toast.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            Toast.makeText(getActivity(), R.string.event_info_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        String title = cursor.getString(0);
        boolean allDay = cursor.getInt(1) != 0;
        String location = cursor.getString(2);
        String description = cursor.getString(3);
        long calendarId = cursor.getLong(4);
        repeating = !TextUtils.isEmpty(cursor.getString(5));
        cursor.close();

        String calendarName = null;
        String owner = null;
        // Reset first so a missing calendar row leaves canEdit and canDelete false.
        accessLevel = 0;
        cursor = resolver.query(ContentUris.withAppendedId(CalendarsTable.CONTENT_URI, calendarId),
                new String[] { CalendarsTable.DISPLAY_NAME, CalendarsTable.ACCESS_LEVEL,
                        "ownerAccount" }, null, null, null);
        if (cursor.moveToFirst()) {
            calendarName = cursor.getString(0);
            accessLevel = cursor.getInt(1);
            owner = cursor.getString(2);
        }
        cursor.close();

        String[] statusLabels = getResources().getStringArray(R.array.event_info_attendee_status);
        StringBuilder attendees = new StringBuilder();
        int ownerStatus = 0;
        ownerAttendeeId = -1;
        cursor = resolver.query(AttendeesUris.CONTENT_URI, new String[] { "_id", "attendeeName",
                "attendeeEmail", "attendeeStatus" }, "event_id=?",
                new String[] { Long.toString(ContentUris.parseId(uri)) }, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            String email = cursor.getString(2);
            int status = cursor.getInt(3);
            // The owner is found by exact match of the attendee email with the calendar's
            // ownerAccount.
            if (email != null && email.equals(owner)) {
                ownerAttendeeId = cursor.getLong(0);
                ownerStatus = status;
            }
            if (attendees.length() > 0) {
                attendees.append('\n');
            }
            attendees.append(TextUtils.isEmpty(name) ? email : name + " <" + email + ">");
            // The status value indexes statusLabels directly, so that array needs an entry for
            // every stored status.
            attendees.append(" - ").append(statusLabels[status]);
        }
        cursor.close();

        // E.g. a caller that passed 4 shows tentative whatever the row says; passing 0 or -1 shows
        // the owner's stored status, 0 when the owner has no row.
        loadedResponse = (attendeeStatus > 0) ? attendeeStatus : ownerStatus;
        response = loadedResponse;

        setText(R.id.event_title, TextUtils.isEmpty(title) ? getString(R.string.no_title_label)
                : title);
        setText(R.id.event_time, formatTime(allDay));
        setText(R.id.event_location, location);
        setText(R.id.event_description, description);
        setText(R.id.event_calendar, getString(R.string.event_info_calendar, calendarName));
        setText(R.id.event_attendees, attendees);
        // The own response is shown only when the calendar's owner is an attendee.
        view.findViewById(R.id.response_section).setVisibility(
                (ownerAttendeeId >= 0) ? View.VISIBLE : View.GONE);
        showResponse();
        // Refreshes the options menu after the new access level and response.
        updateMenu();
    }

    private void setText(int id, CharSequence text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * All-day events are whole UTC days and show only the date (end exclusive); others show the
     * date with start and end times.
     */
    private String formatTime(boolean allDay) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        if (allDay) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String first = dateFormat.format(new Date(begin));
            // The end is exclusive, so end - 1 falls on the last day; e.g. a one-day event with
            // end = begin + 86,400,000 shows one date, not a range.
            String last = dateFormat.format(new Date(end - 1));
            return first.equals(last) ? first : first + " - " + last;
        }
        // Timed events use the default time zone; the end date is repeated only when it differs
        // from the begin date.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        String beginDate = dateFormat.format(new Date(begin));
        String endDate = dateFormat.format(new Date(end));
        return beginDate + ", " + timeFormat.format(new Date(begin)) + " - "
                + (beginDate.equals(endDate) ? "" : endDate + ", ")
                + timeFormat.format(new Date(end));
    }

    private void showResponse() {
        int id = -1;
        for (int i = 0; i < RESPONSE_STATUS.length; i++) {
            if (RESPONSE_STATUS[i] == response) {
                id = RESPONSE_IDS[i];
            }
        }
        // -1 clears the buttons (no response, or invited).
        ((RadioGroup) view.findViewById(R.id.response_group)).check(id);
    }

    void updateMenu() {
        // invalidateOptionsMenu exists only from API level 11.
        if (Build.VERSION.SDK_INT >= 11) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public void editEvent() {
        // In CalendarActivity on a large screen the editor opens in place; otherwise
        // EditEventActivity starts with ACTION_EDIT on this uri and the begin and end as extras.
        if ((getActivity() instanceof CalendarActivity)
                && CalendarActivity.isLargeScreen(getActivity())) {
            ((CalendarActivity) getActivity()).showEditEventFragment(uri, begin, end);
        } else {
            Intent i = new Intent(Intent.ACTION_EDIT, uri, getActivity(), EditEventActivity.class);
            i.putExtra("beginTime", begin);
            i.putExtra("endTime", end);
            startActivity(i);
        }
    }

    /**
     * Asks first; on OK deletes the event and tells the confirm listener.
     */
    public void deleteEvent() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.event_info_delete)
                .setMessage(repeating ? R.string.event_info_delete_series
                        : R.string.event_info_delete_question)
                .setPositiveButton(android.R.string.ok, new EventInfoDeleteClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setConfirmListener(ActionConfirmListener listener) {
        confirmListener = listener;
    }

    public void revert() {
        // Drops an unsaved response so onPause writes nothing.
        response = loadedResponse;
        showResponse();
        updateMenu();
    }

    public boolean canRevert() {
        // True while the shown response differs from the loaded one; onPause saves in that case.
        return response != loadedResponse;
    }

    /** Access level 500 and above: the calendar may be edited. */
    public boolean canEdit() {
        // Same 500 threshold the editor uses to list writable calendars; accessLevel comes from
        // refresh.
        return accessLevel >= 500;
    }

    public boolean canDelete() {
        // Uses the same threshold as canEdit.
        return accessLevel >= 500;
    }
}
