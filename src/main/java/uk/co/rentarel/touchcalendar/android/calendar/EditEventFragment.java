/*
 * Edits one calendar event through the Android calendar content provider. onCreate builds initial
 * values from the arguments, overlays the stored event, reminders and attendees when a uri is
 * given, and collects the writable calendars. onCreateView binds the form, fills it from those
 * values and records a snapshot string. The listener classes call back into the picker, time,
 * reminder and domain methods, which change the shared start and end Times and the reminders
 * layout. saveEvent inserts or updates the event row and replaces its reminder and attendee rows.
 */
package uk.co.rentarel.touchcalendar.android.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.rentarel.touchcalendar.AttendeesUris;
import uk.co.rentarel.touchcalendar.CalendarColumns;
import uk.co.rentarel.touchcalendar.CalendarsTable;
import uk.co.rentarel.touchcalendar.CompatColumns;
import uk.co.rentarel.touchcalendar.EventsTable;
import uk.co.rentarel.touchcalendar.R;
import uk.co.rentarel.touchcalendar.Reminders;
import uk.co.rentarel.touchcalendar.android.autocomplete.EmailSeparatorFilter;
import uk.co.rentarel.touchcalendar.android.autocomplete.RecipientValidator;

/**
 * The event editor. Edit state: 0 new event, 1 existing event, 5 saved.
 */
public class EditEventFragment extends Fragment implements CompatColumns {

    /**
     * 3,600,000 ms; also the length given to a new event and to one passed only a begin.
     */
    private static final long HOUR = 3600000L;
    /**
     * 86,400,000 ms; all-day values are UTC midnights, where each day has exactly this length.
     */
    private static final long DAY = 24 * HOUR;

    private static final int DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;

    /**
     * Read into loaded under these column names; the last two come from CompatColumns, and
     * fillForm and intValue look them up by the same constants.
     */
    private static final String[] EVENT_PROJECTION = new String[] { "calendar_id", "title",
            "eventLocation", "description", "dtstart", "dtend", "duration", "allDay", "rrule",
            availabilityColumn, accessColumn };

    /**
     * These five columns of each stored attendee are kept in loadedAttendeeRows, so saving puts an
     * unchanged attendee back with its old name, relationship, type and status.
     */
    private static final String[] ATTENDEE_PROJECTION = new String[] { "attendeeName",
            "attendeeEmail", "attendeeRelationship", "attendeeType", "attendeeStatus" };

    /**
     * Null for a new event; it decides between insert and update in saveEvent and sets editState
     * to 0 or 1.
     */
    private Uri uri;
    /**
     * A given rrule wins over the stored one; when non-null, eventValues writes a duration and a
     * null dtend.
     */
    private String rrule;
    private int editState;

    /** The values the form is filled from: the loaded event, or the initial ones. */
    private ContentValues loaded = new ContentValues();
    private ArrayList<Integer> loadedReminders = new ArrayList<Integer>();
    /**
     * Emails joined with ", ", the form Rfc822Tokenizer splits again in saveEvent; empty for a new
     * event.
     */
    private String loadedAttendees = "";
    /** The loaded attendee rows by email, written back as they were when saving. */
    private HashMap<String, ContentValues> loadedAttendeeRows = new HashMap<String, ContentValues>();
    /** The form as it was filled, for isUnchanged. */
    private String loadedForm;

    /** Writable calendars: ids, names and the domain of their owner account. */
    private ArrayList<Long> calendarIds = new ArrayList<Long>();
    private ArrayList<String> calendarNames = new ArrayList<String>();
    /**
     * Kept in step by index with calendarIds and calendarNames, and that index is the spinner
     * position.
     */
    private ArrayList<String> calendarDomains = new ArrayList<String>();

    /**
     * Shared with the pickers' listeners, which change them in place; for an all-day event they
     * hold local midnight of the first and the last day, not the stored exclusive end.
     */
    final Time start = new Time();
    final Time end = new Time();

    private EditText title;
    private EditText location;
    private EditText description;
    private Button startDate;
    private Button startTime;
    private Button endDate;
    private Button endTime;
    private CheckBox allDay;
    private Spinner calendars;
    private Spinner availability;
    private Spinner visibility;
    /**
     * Package-visible because EditEventClickListener removes rows from it; each child is one
     * reminder row holding a reminder_minutes field.
     */
    LinearLayout reminders;
    private MultiAutoCompleteTextView attendees;
    /**
     * One instance serves the date, time, all-day, add and every remove button; it is created
     * before fillForm runs, since addReminder hands it to each new row.
     */
    private EditEventClickListener clickListener;

    /**
     * Packs the arguments onCreate reads: a null uri means a new event, begin 0 picks the next
     * full hour, and end 0 with a begin gives one hour.
     */
    public static EditEventFragment newInstance(Uri uri, long begin, long end, boolean allDay,
            String title, String location, String description, int availability, int visibility,
            String rrule) {
        EditEventFragment fragment = new EditEventFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putLong("begin", begin);
        args.putLong("end", end);
        args.putBoolean("allDay", allDay);
        args.putString("title", title);
        args.putString("location", location);
        args.putString("description", description);
        args.putInt("availability", availability);
        args.putInt("visibility", visibility);
        args.putString("rrule", rrule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        uri = args.getParcelable("uri");
        rrule = args.getString("rrule");
        editState = uri == null ? 0 : 1;

        long begin = args.getLong("begin");
        long endMillis = args.getLong("end");
        if (begin == 0) {
            // The next full hour, one hour long.
            Time now = new Time();
            now.setToNow();
            // Minute and second go to 0 and the hour one up, so 14:37 becomes 15:00; at 23:xx the
            // hour 24 is rolled into the next day by normalize.
            now.set(0, 0, now.hour + 1, now.monthDay, now.month, now.year);
            begin = now.normalize(true);
            endMillis = begin + HOUR;
        } else if (endMillis == 0) {
            endMillis = begin + HOUR;
        }
        // These initial values stay for a new event; loadEvent overwrites them with the stored
        // columns.
        loaded.put("title", args.getString("title"));
        loaded.put("eventLocation", args.getString("location"));
        loaded.put("description", args.getString("description"));
        loaded.put("dtstart", begin);
        loaded.put("dtend", endMillis);
        loaded.put("allDay", args.getBoolean("allDay") ? 1 : 0);
        // -1 (not given) becomes 0: busy, default visibility.
        loaded.put(availabilityColumn, Math.max(args.getInt("availability"), 0));
        loaded.put(accessColumn, Math.max(args.getInt("visibility"), 0));

        ContentResolver cr = getActivity().getContentResolver();
        if (uri != null) {
            loadEvent(cr);
        }
        // All calendars are read and filtered here; the column order is id, name, owner, access
        // level, matching the indexes below.
        Cursor cursor = cr.query(CalendarsTable.CONTENT_URI, new String[] { "_id",
                CalendarsTable.DISPLAY_NAME, "ownerAccount", CalendarColumns.ACCESS_LEVEL },
                null, null, null);
        while (cursor.moveToNext()) {
            // Access level 500 (contributor) and above may write events.
            if (cursor.getInt(3) >= 500) {
                String owner = cursor.getString(2);
                calendarIds.add(cursor.getLong(0));
                calendarNames.add(cursor.getString(1));
                // The owner's text after the first '@'; with no '@' indexOf gives -1, so the whole
                // owner is kept, and a null owner gives an empty domain.
                calendarDomains.add(owner == null ? "" : owner.substring(owner.indexOf('@') + 1));
            }
        }
        cursor.close();
    }

    /**
     * Needs uri to end in the event id, as parseId reads it for the reminder and attendee queries.
     */
    private void loadEvent(ContentResolver cr) {
        Cursor cursor = cr.query(uri, EVENT_PROJECTION, null, null, null);
        if (cursor.moveToFirst()) {
            // If the row is missing, loaded keeps the initial values. Non-blob columns arrive as
            // strings, which is why fillForm compares allDay with "1" and reads numbers through
            // getAsLong and getAsInteger.
            DatabaseUtils.cursorRowToContentValues(cursor, loaded);
        }
        cursor.close();
        // Example: a dtstart with duration "PT1H30M" gets a dtend 5,400,000 ms later, used only to
        // fill the form.
        if (loaded.get("dtend") == null) {
            // A repeating event has a duration instead of an end.
            loaded.put("dtend", loaded.getAsLong("dtstart")
                    + parseDuration(loaded.getAsString("duration")));
        }
        if (rrule == null) {
            rrule = loaded.getAsString("rrule");
        }

        String[] args = new String[] { Long.toString(ContentUris.parseId(uri)) };
        cursor = cr.query(Reminders.contentUri, new String[] { "minutes" }, "event_id=?", args,
                null);
        while (cursor.moveToNext()) {
            loadedReminders.add(cursor.getInt(0));
        }
        cursor.close();

        cursor = cr.query(AttendeesUris.CONTENT_URI, ATTENDEE_PROJECTION, "event_id=?", args,
                null);
        StringBuilder emails = new StringBuilder();
        while (cursor.moveToNext()) {
            ContentValues attendee = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, attendee);
            loadedAttendeeRows.put(attendee.getAsString("attendeeEmail"), attendee);
            if (emails.length() > 0) {
                emails.append(", ");
            }
            emails.append(attendee.getAsString("attendeeEmail"));
        }
        cursor.close();
        loadedAttendees = emails.toString();
    }

    /** Millis of an RFC 2445 duration such as "P3600S", "PT1H30M" or "P1D". */
    static long parseDuration(String duration) {
        long millis = 0;
        long number = 0;
        // Digits build a number that the next letter scales; e.g. "PT1H30M": P and T add nothing,
        // 1 then H adds 3,600,000, 30 then M adds 1,800,000, giving 5,400,000. An empty string
        // gives 0.
        for (int i = 0; i < duration.length(); i++) {
            char c = duration.charAt(i);
            if (c >= '0' && c <= '9') {
                number = number * 10 + c - '0';
                continue;
            }
            switch (c) {
                case 'W':
                    millis += number * 7 * DAY;
                    break;
                case 'D':
                    millis += number * DAY;
                    break;
                case 'H':
                    millis += number * HOUR;
                    break;
                case 'M':
                    millis += number * 60000L;
                    break;
                case 'S':
                    millis += number * 1000L;
                    break;
            }
            // Every non-digit, in the switch or not, resets the number, so letters such as P and T
            // drop any digits before them.
            number = 0;
        }
        return millis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_event, container, false);
        title = (EditText) view.findViewById(R.id.title);
        location = (EditText) view.findViewById(R.id.location);
        description = (EditText) view.findViewById(R.id.description);
        startDate = (Button) view.findViewById(R.id.start_date);
        startTime = (Button) view.findViewById(R.id.start_time);
        endDate = (Button) view.findViewById(R.id.end_date);
        endTime = (Button) view.findViewById(R.id.end_time);
        allDay = (CheckBox) view.findViewById(R.id.all_day);
        calendars = (Spinner) view.findViewById(R.id.calendars);
        availability = (Spinner) view.findViewById(R.id.availability);
        visibility = (Spinner) view.findViewById(R.id.visibility);
        reminders = (LinearLayout) view.findViewById(R.id.reminder_items);
        attendees = (MultiAutoCompleteTextView) view.findViewById(R.id.attendees);

        clickListener = new EditEventClickListener(this);
        startDate.setOnClickListener(clickListener);
        startTime.setOnClickListener(clickListener);
        endDate.setOnClickListener(clickListener);
        endTime.setOnClickListener(clickListener);
        allDay.setOnClickListener(clickListener);
        view.findViewById(R.id.reminder_add).setOnClickListener(clickListener);

        calendars.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.calendars_dropdown_item, calendarNames));
        calendars.setOnItemSelectedListener(new EditEventCalendarListener(this));
        attendees.setFilters(new InputFilter[] { new EmailSeparatorFilter() });
        // The tokenizer splits the field at commas so suggestions apply to one address at a time.
        attendees.setTokenizer(new Rfc822Tokenizer());

        fillForm();
        // Taken right after filling, so isUnchanged stays true until the user edits something.
        loadedForm = formState();
        return view;
    }

    /** Puts the loaded (or initial) values into the form. */
    private void fillForm() {
        title.setText(loaded.getAsString("title"));
        location.setText(loaded.getAsString("eventLocation"));
        description.setText(loaded.getAsString("description"));
        // The initial int 1 and a stored "1" both read as "1" through getAsString.
        boolean isAllDay = "1".equals(loaded.getAsString("allDay"));
        long begin = loaded.getAsLong("dtstart");
        long endMillis = loaded.getAsLong("dtend");
        // Example: a one-day event stored with dtend = dtstart + 86,400,000 puts endMillis - DAY
        // on the same UTC date, so start and end both show that date at local midnight.
        if (isAllDay) {
            // Stored at UTC midnight, the end being the midnight after the last day.
            Time utc = new Time(Time.TIMEZONE_UTC);
            utc.set(begin);
            start.set(0, 0, 0, utc.monthDay, utc.month, utc.year);
            utc.set(endMillis - DAY);
            end.set(0, 0, 0, utc.monthDay, utc.month, utc.year);
            start.normalize(true);
            end.normalize(true);
        } else {
            start.set(begin);
            end.set(endMillis);
        }
        allDay.setChecked(isAllDay);
        if (!calendarIds.isEmpty()) {
            // A new event has no calendar_id, so indexOf gives -1 and the first writable calendar
            // is chosen; a stored calendar that is not writable falls back the same way.
            calendars.setSelection(Math.max(calendarIds.indexOf(loaded.getAsLong("calendar_id")), 0));
            // Called directly so the validator is set now rather than waiting on the spinner's
            // listener.
            setAttendeeDomain(calendars.getSelectedItemPosition());
        }
        // Spinner positions are the stored values themselves, and eventValues writes positions
        // back, so entry order must follow the value codes from 0.
        availability.setSelection(intValue(availabilityColumn));
        visibility.setSelection(intValue(accessColumn));
        // Cleared first so revert does not add the loaded reminders a second time.
        reminders.removeAllViews();
        for (int minutes : loadedReminders) {
            addReminder(minutes);
        }
        attendees.setText(loadedAttendees);
        updateTimes();
    }

    private int intValue(String key) {
        Integer value = loaded.getAsInteger(key);
        return value == null ? 0 : value;
    }

    /** The validator completes addresses with the domain of the chosen calendar's owner. */
    void setAttendeeDomain(int position) {
        // position must be a valid index in calendarDomains, which holds one entry per writable
        // calendar.
        attendees.setValidator(new RecipientValidator(calendarDomains.get(position)));
    }

    /** Shows start and end on their buttons; the time buttons hide for an all-day event. */
    void updateTimes() {
        // Every change to start, end or the all-day box ends here to redraw the four buttons.
        long startMillis = start.toMillis(true);
        long endMillis = end.toMillis(true);
        startDate.setText(DateUtils.formatDateTime(getActivity(), startMillis, DATE_FLAGS));
        endDate.setText(DateUtils.formatDateTime(getActivity(), endMillis, DATE_FLAGS));
        startTime.setText(DateUtils.formatDateTime(getActivity(), startMillis,
                DateUtils.FORMAT_SHOW_TIME));
        endTime.setText(DateUtils.formatDateTime(getActivity(), endMillis,
                DateUtils.FORMAT_SHOW_TIME));
        int timeVisibility = allDay.isChecked() ? View.GONE : View.VISIBLE;
        startTime.setVisibility(timeVisibility);
        endTime.setVisibility(timeVisibility);
    }

    void showDatePicker(Time time) {
        // The listener writes into the very Time passed, start or end; month is 0-based both in
        // Time and in the dialog.
        new DatePickerDialog(getActivity(), new EditEventTimeSetListener(this, time), time.year,
                time.month, time.monthDay).show();
    }

    void showTimePicker(Time time) {
        new TimePickerDialog(getActivity(), new EditEventTimeSetListener(this, time), time.hour,
                time.minute, DateFormat.is24HourFormat(getActivity())).show();
    }

    /**
     * Inflated against reminders without attaching, so it gets that layout's params; the remove
     * button must be the row's direct child, as its click handler removes its parent.
     */
    void addReminder(int minutes) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.edit_reminder_item,
                reminders, false);
        ((EditText) row.findViewById(R.id.reminder_minutes)).setText(Integer.toString(minutes));
        row.findViewById(R.id.reminder_remove).setOnClickListener(clickListener);
        reminders.addView(row);
    }

    private ArrayList<Integer> readReminders() {
        ArrayList<Integer> minutes = new ArrayList<Integer>();
        for (int i = 0; i < reminders.getChildCount(); i++) {
            String text = ((EditText) reminders.getChildAt(i).findViewById(R.id.reminder_minutes))
                    .getText().toString();
            minutes.add(text.length() == 0 ? 0 : Integer.parseInt(text));
        }
        return minutes;
    }

    /** dtstart as stored: UTC midnight of the first day for an all-day event. */
    private long startMillis() {
        return allDay.isChecked() ? utcMidnight(start, 0) : start.toMillis(true);
    }

    /** dtend as stored: UTC midnight after the last day for an all-day event. */
    private long endMillis() {
        return allDay.isChecked() ? utcMidnight(end, 1) : end.toMillis(true);
    }

    private static long utcMidnight(Time day, int addDays) {
        Time utc = new Time(Time.TIMEZONE_UTC);
        // Only the date of day is used, its time and zone dropped; e.g. the 31st with addDays 1
        // becomes day 32, which normalize turns into the 1st of the next month.
        utc.set(0, 0, 0, day.monthDay + addDays, day.month, day.year);
        return utc.normalize(true);
    }

    private ContentValues eventValues() {
        ContentValues values = new ContentValues();
        if (!calendarIds.isEmpty()) {
            // Left out when no calendar is writable; saveEvent refuses that case before writing.
            values.put("calendar_id", calendarIds.get(calendars.getSelectedItemPosition()));
        }
        values.put("title", title.getText().toString());
        values.put("eventLocation", location.getText().toString());
        values.put("description", description.getText().toString());
        long begin = startMillis();
        values.put("dtstart", begin);
        if (rrule == null) {
            values.put("dtend", endMillis());
        } else {
            // A repeating event is written with its rrule and a duration instead of an end.
            values.put("rrule", rrule);
            values.putNull("dtend");
            // E.g. a three-day all-day event spans 3 × 86,400,000 ms and is written "P3D"; a
            // 90-minute event is written "P5400S". Both forms parse back through parseDuration.
            values.put("duration", allDay.isChecked() ? "P" + (endMillis() - begin) / DAY + "D"
                    : "P" + (endMillis() - begin) / 1000 + "S");
        }
        values.put("allDay", allDay.isChecked() ? 1 : 0);
        // All-day values are UTC midnights, so they are stored in UTC; others keep the zone of
        // start.
        values.put("eventTimezone", allDay.isChecked() ? Time.TIMEZONE_UTC : start.timezone);
        values.put(availabilityColumn, availability.getSelectedItemPosition());
        values.put(accessColumn, visibility.getSelectedItemPosition());
        values.put("hasAlarm", reminders.getChildCount() > 0 ? 1 : 0);
        return values;
    }

    private String formState() {
        // Event values, reminder minutes and attendee text in one string, built the same way for
        // the snapshot and the check, so a change in any of them alters it.
        return eventValues().toString() + readReminders() + attendees.getText();
    }

    private void showMessage(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the event with its reminders and attendees. False, with a message, when there is
     * no writable calendar or the end is before the start.
     */
    public boolean saveEvent() {
        if (editState >= 5) {
            // Already saved.
            return true;
        }
        if (calendarIds.isEmpty()) {
            showMessage(R.string.edit_event_no_calendar);
            return false;
        }
        long begin = startMillis();
        long endMillis = endMillis();
        // For all-day, end is the midnight after the last day, so an end day one before the start
        // day makes both equal and is refused; a timed event may last zero time.
        if (endMillis < begin || (allDay.isChecked() && endMillis == begin)) {
            showMessage(R.string.edit_event_end_before_start);
            return false;
        }
        // Runs the validator over the field before it is split into addresses below.
        attendees.performValidation();

        ContentResolver cr = getActivity().getContentResolver();
        long eventId;
        if (uri == null) {
            eventId = ContentUris.parseId(cr.insert(EventsTable.CONTENT_URI, eventValues()));
        } else {
            cr.update(uri, eventValues(), null, null);
            eventId = ContentUris.parseId(uri);
        }
        String[] args = new String[] { Long.toString(eventId) };
        // Reminders are replaced as a whole: every row for the event goes, then one is inserted
        // per form row.
        cr.delete(Reminders.contentUri, "event_id=?", args);
        for (int minutes : readReminders()) {
            ContentValues reminder = new ContentValues();
            reminder.put("event_id", eventId);
            reminder.put("minutes", minutes);
            reminder.put("method", 1); // alert
            cr.insert(Reminders.contentUri, reminder);
        }
        cr.delete(AttendeesUris.CONTENT_URI, "event_id=?", args);
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(attendees.getText())) {
            // A known address reuses its loaded row, keeping name, type and status; a new one gets
            // default values.
            ContentValues attendee = loadedAttendeeRows.get(token.getAddress());
            if (attendee == null) {
                attendee = new ContentValues();
                attendee.put("attendeeName", token.getName());
                attendee.put("attendeeEmail", token.getAddress());
                attendee.put("attendeeRelationship", 1); // attendee
                attendee.put("attendeeType", 1); // required
                attendee.put("attendeeStatus", 0); // no response yet
            }
            attendee.put("event_id", eventId);
            cr.insert(AttendeesUris.CONTENT_URI, attendee);
        }
        // Marks the fragment saved so a repeated call does not insert the event twice.
        editState = 5;
        return true;
    }

    public void revert() {
        // Refills from loaded, dropping edits; loadedForm is kept, so isUnchanged holds again.
        fillForm();
    }

    public Uri getEditedEvent() {
        // Still null after saving a new event, since saveEvent keeps the inserted id only locally.
        return uri;
    }

    public boolean isUnchanged() {
        return formState().equals(loadedForm);
    }

    public int getEditState() {
        return editState;
    }
}
