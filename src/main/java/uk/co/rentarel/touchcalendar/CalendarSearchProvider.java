package uk.co.rentarel.touchcalendar;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Search suggestion provider over calendar instances in a window around now; insert, update and
 * delete always throw.
 */
public class CalendarSearchProvider extends ContentProvider {

	private static final UriMatcher URI_MATCHER = buildUriMatcher();

	/**
	 * EEE gives the short weekday name in the default locale, shown before the date. One per
	 * thread, as queries may arrive on several binder threads at once.
	 */
	private static final ThreadLocal<SimpleDateFormat> DAY_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("EEE");
		}
	};

	/**
	 * Column order must match the array returned by buildRow.
	 */
	private static final String[] PROJECTION = { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_ICON_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			SearchManager.SUGGEST_COLUMN_SHORTCUT_ID };

	/**
	 * The bare suggest path and one with a trailing segment both map to 0; query() only searches
	 * when the segment is there. The authority is the canonical class name, so the declared
	 * authority must equal it.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(CalendarSearchProvider.class.getCanonicalName(),
				SearchManager.SUGGEST_URI_PATH_QUERY, 0);
		matcher.addURI(CalendarSearchProvider.class.getCanonicalName(),
				SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 0);
		return matcher;
	}

	private Cursor queryCalendarEvents(String query) {
		MatrixCursor cursor = new MatrixCursor(PROJECTION);
		Context context = getContext();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// These preferences are stored as strings; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int pastdays = Integer.parseInt(preferences.getString("calsearch_pastdays",
				context.getString(R.string.calsearch_pastdays_default)));
		int futuredays = Integer.parseInt(preferences.getString(
				"calsearch_futuredays",
				context.getString(R.string.calsearch_futuredays_default)));
		int maxresults = Integer.parseInt(preferences.getString(
				"calsearch_maxresults",
				context.getString(R.string.calsearch_maxresults_default)));
		boolean includelocation = preferences.getBoolean(
				"calsearch_includelocation",
				Boolean.parseBoolean(context
						.getString(R.string.calsearch_includelocation_default)));
		boolean includedescription = preferences.getBoolean(
				"calsearch_includedescription",
				Boolean.parseBoolean(context
						.getString(R.string.calsearch_includedescription_default)));

		// Build uri range from current time
		Uri.Builder eventsUriBuilder = Uri.parse(CalendarActivity.instancesUri)
				.buildUpon();
		long nowMillis = new Date().getTime();
		// The instances URI takes begin and end millis as appended ids. The long cast keeps the
		// product from overflowing int: 25 days is 25*86,400,000 = 2,160,000,000, above
		// Integer.MAX_VALUE. For 7 days the offset is 604,800,000 ms.
		ContentUris.appendId(eventsUriBuilder, nowMillis
				- (long) pastdays * 24 * 60 * 60 * 1000);
		ContentUris
				.appendId(eventsUriBuilder, nowMillis + (long) futuredays
						* 24 * 60 * 60 * 1000);

		// Create the query

		String selection = buildSelection(query, includelocation,
				includedescription);

		ContentResolver resolver = getContext().getContentResolver();

		Log.d("Touch Calendar - CalendarSearchProvider",
				"Calendar search selection string is: " + selection);

		long currMillis = new Date().getTime();
		// Columns are read below by index: 0 event_id, 1 title, 2 begin, 3 end, 4 eventLocation, 5
		// allDay. Sorting by distance from now keeps the nearest events when maxresults cuts the
		// list.
		Cursor eventsCursor = resolver.query(eventsUriBuilder.build(),
				new String[] { "event_id", "title", "begin", "end",
						"eventLocation", "allDay" }, selection, null,
				"abs(" + currMillis + " - begin)");// sort:closest to now

		int resultsadded = 0;
		int id = -1;
		String title;
		String location;
		boolean allday;
		long begin_long;
		long eventId;
		Date begin_date;
		Date end_date;

		// Build search results
		while (eventsCursor.moveToNext() && resultsadded++ < maxresults) {
			// id starts at -1 so the first row gets _id 0.
			id++;

			begin_long = eventsCursor.getLong(2);
			eventId = eventsCursor.getLong(0);
			title = eventsCursor.getString(1);
			end_date = new Date(eventsCursor.getLong(3));
			location = eventsCursor.getString(4);
			// Any value other than "0" counts as all-day.
			allday = eventsCursor.getString(5).equals("0") ? false : true;

			begin_date = new Date(begin_long);

			// event_begin arrives in the timezone the event was created in, but
			// since
			// it's an all-day event we only use the date; the time must be set
			// to UTC
			// Otherwise it may change the date we were interested in
			if (allday) {
				Time utc = new Time();
				// Offset 0 picks the day in UTC; toMillis then gives midnight of that day in local
				// time, which the row shows and its intent data carries.
				utc.setJulianDay(Time.getJulianDay(begin_long, 0));
				begin_date = new Date(utc.toMillis(false));
			}
			cursor.addRow(buildRow(context, id, title, begin_long, begin_date,
					end_date, allday, location, eventId));
		}

		eventsCursor.close();
		return cursor;
	}

	/**
	 * Build the 'selection' line for a calendar query
	 */
	private String buildSelection(String query, boolean includelocation,
			boolean includedescription) {
		// Build selection
		String[] words = query.split("\\s");

		// Words are ANDed, each word ORed across columns, e.g. "lunch bob" gives (title like
		// '%lunch%' ...) and (title like '%bob%' ...). Split on single whitespace, so repeated
		// spaces yield empty words that match '%%'.
		StringBuilder selection = new StringBuilder();
		String clause;

		for (int i = 0; i < words.length; i++) {
			// Doubling quotes keeps the word inside the SQL string literal; % and _ still act as
			// wildcards.
			clause = words[i].replace("'", "''");// escape single quotes
			if (i > 0) {
				selection.append(" and ");// they're OR statements individually
			}
			selection.append("(");// start group of OR statements

			appendLikeClause(selection, "title", clause); // first

			if (includelocation) {
				selection.append(" or ");
				appendLikeClause(selection, "eventLocation", clause);
			}

			if (includedescription) {
				selection.append(" or ");
				appendLikeClause(selection, "description", clause);
			}

			selection.append(")"); // end group of OR statements
		}
		return selection.toString();
	}

	/**
	 * Wraps the already escaped word in % so it matches anywhere in the column.
	 */
	private void appendLikeClause(StringBuilder selection, String column,
			String clause) {
		selection.append(column);
		selection.append(" like ");
		selection.append("'%").append(clause).append("%'");
	}

	private Object[] buildRow(Context context, int id, String title,
			long eventStart, Date beginDate, Date endDate, boolean allDay,
			String location, long eventId) {
		// Day of week
		StringBuilder date = new StringBuilder(
				"" + DAY_FORMAT.get().format(beginDate)).append(" ");
		// Date
		date.append(
				DateFormat.getMediumDateFormat(context).format(beginDate))
				.append((allDay) ? "" : " ")
				// Time
				.append((allDay) ? "" : DateFormat.getTimeFormat(context)
						.format(beginDate));

		// add location
		StringBuilder fulltitle = new StringBuilder(String.valueOf(title)).append(
				(location == null || "".equals(location)) ? "" : (" @ "
						+ location));

		Time eventStartTime = new Time();
		// An all-day event's data is the day the row shows, not its UTC-midnight start.
		eventStartTime.set(allDay ? beginDate.getTime() : eventStart);
		// Intent data carries the start as RFC 3339 local time, prefixed "date:".
		String eventStartAsString = "date:" + eventStartTime.format3339(false);

		return new Object[] {
		// id to be included in search results
				id,
				// Date column
				date.toString(),
				// The event
				fulltitle.toString(),
				// No icon
				null,
				// Intent data: the event's start date
				eventStartAsString,
				// Never make a shortcut
				SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT };
	}

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues arg1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Parameters:
	 * 
	 * @param uri
	 *            to query, of the form {@code
	 *      search_suggest_query/<SEARCH STRING>}
	 * @param projection
	 *            is ignored.
	 * @param selection
	 *            is not allowed, use the {@code uri}.
	 * @param selectionArgs
	 *            are not allowed, use the {@code uri}.
	 * @param sortOrder
	 *            is not allowed.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null when the URI has no search segment, so callers get null rather than an empty
		// cursor.
		Cursor ret_cursor = null;

		Log.d("Touch Calendar - CalendarSearchProvider", "Content provider received uri [" + uri
				+ "]");

		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for "
					+ uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException(
					"selectionArgs not allowed for " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "
					+ uri);
		}

		switch (URI_MATCHER.match(uri)) {
		// Used for the Android Search Manager
		case 0:
			// search_suggest_query/lunch has two segments and searches for lunch; the bare path
			// has one.
			String query = (uri.getPathSegments().size() > 1) ? uri
					.getLastPathSegment() : null;
			if (query != null) {
				ret_cursor = queryCalendarEvents(query);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		return ret_cursor;
	}

	@Override
	public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
		throw new UnsupportedOperationException();
	}

}
