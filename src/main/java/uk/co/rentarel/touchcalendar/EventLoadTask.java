/*
 * Loads calendar event instances for a date range in the background and builds one text view for
 * each week row an event covers. doInBackground publishes progress first so the progress bar
 * appears, then queries the provider and builds the views. onPostExecute attaches them on the UI
 * thread, or shows an error toast if the query threw. Every ending path, cancellation included,
 * removes the task from the activity's loadTasks.
 */
package uk.co.rentarel.touchcalendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask that loads the events between the given times and adds them to
 * the week views of the {@link CalendarActivity}.
 */
class EventLoadTask extends AsyncTask {

	final CalendarActivity activity;

	EventLoadTask(final CalendarActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Called on success, failure and cancel; the progress bar stays visible while any other load
	 * task is still listed.
	 */
	private void finishLoading()
	{
		activity.loadTasks.remove(this);
		if (activity.loadTasks.isEmpty()) activity.progressBar.setVisibility(View.GONE);
	}

	/**
	 * times[0] is the range start and times[1] the last day, which is changed in place. Returns
	 * alternating week row and EventView entries, or null if the query throws.
	 */
	protected ArrayList loadEvents(final Time ... times)
	{
		publishProgress(new Void[0]);

		final ArrayList views = new ArrayList();

		Uri.Builder builder = Uri.parse(CalendarActivity.instancesUri).buildUpon();
		long first = times[0].toMillis(false);
		// Moving one day past times[1] and subtracting a millisecond makes the range inclusive,
		// e.g. times[1] at midnight on 7 Jan gives last = 7 Jan 23:59:59.999.
		times[1].monthDay++;
		long last = times[1].toMillis(false) - 1;
		ContentUris.appendId(builder, first);
		ContentUris.appendId(builder, last);

		ContentResolver cr = activity.getContentResolver();

		final String filter = CalendarActivity.buildCalendarFilter(activity.prefs);

		Cursor cursor;
		try
		{
			// The cursor reads below rely on this projection order: 0 event_id, 1 title, 2 begin,
			// 3 end, 4 location, 5 allDay, 6 color.
			cursor = cr.query(
				builder.build(),
				new String[] { "event_id", "title", "begin", "end", "eventLocation", "allDay", CalendarColumns.COLOR },
				filter, null, "begin asc");
		}
		catch (Exception e)
		{
			return null;
		}

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				final long beginTime = cursor.getLong(2);
				final long eventId = cursor.getLong(0);
				String title = cursor.getString(1);
				final long endTime = cursor.getLong(3);
				final String location = cursor.getString(4);
				final String allDayVal = cursor.getString(5);
				final boolean allDay = !allDayVal.equals("0");
				final int color = activity.colorFromScheme(cursor.getInt(6));

				// Create the display text
				if (title == null) title = activity.getString(R.string.default_title);

				long tempBegin = beginTime;
				long tempEnd = endTime;

				// If it's an all-day event, adjust the displayed times to be in local time
				if (allDay)
				{
					Time time = new Time();
					// Taking the Julian day at offset 0 reads the date in UTC, and setJulianDay
					// then gives local midnight of that same date, so the event lands on the same
					// day in any time zone.
					time.setJulianDay(Time.getJulianDay(beginTime, 0));
					tempBegin = time.toMillis(false);
					time.setJulianDay(Time.getJulianDay(endTime, 0));
					tempEnd = time.toMillis(false);
				}

				List<ViewGroup> weekViews = activity.getWeekViewsInRange(tempBegin, tempEnd, first, last);
				if (weekViews == null) continue;

				// Timed events start with their begin time on the first row; later rows get a ">"
				// marker instead, set at the end of the loop.
				String overflow = allDay ? "" : (activity.formatTimeLabel(tempBegin) + " ");

				if (activity.showLocation() && location != null && !location.equals(""))
					title = title + " @\u00a0" + location;

				int i = 1;
				for (ViewGroup weekView : weekViews)
				{
					// If this is the last row, and we're showing end times, add that to the display text
					if (!allDay && activity.showEndTimes() && i == weekViews.size() && tempBegin != tempEnd)
					{
						// On a single row this gives something like "9:00 - 10:00 "; on later rows
						// the end time follows the ">" marker.
						if (i == 1) overflow = (overflow + "- ");
						if (activity.timeFormat != null) overflow += (activity.formatTimeLabel(tempEnd) + " ");
					}

					// Create the TextView
					EventView newEvent = new EventView(activity);
					newEvent.setText(overflow + title);
					if (!allDay) newEvent.setTextColor(color);
					else
					{
						newEvent.setTextColor(activity.darkTheme ? Color.BLACK : Color.WHITE);
						newEvent.setBackgroundDrawable(activity.createEventBackground(color));
						newEvent.setPadding(2, 2, 2, 2);
					}

					newEvent.setEventId(eventId);
					newEvent.setBeginTime(beginTime);
					newEvent.setEndTime(endTime);

					newEvent.setLines(2);
					newEvent.setTextSize(activity.textSize);
					newEvent.setGravity(Gravity.CENTER_VERTICAL);

					// Add it to the results
					views.add(weekView);
					views.add(newEvent);

					if (!allDay) overflow = ">\u00a0";
					i++;
				}
			}
			cursor.close();
		}

		return views;
	}

	/**
	 * Runs on the UI thread; a null result means the query threw.
	 */
	protected void addEvents(ArrayList result)
	{
		if (result != null)
		{
			int size = result.size();
			for (int i = 0; i < size; i += 2)
			{
				ViewGroup weekView = (ViewGroup) result.get(i);
				weekView.addView((View) result.get(i + 1));
			}
			activity.weekRows.requestLayout();
			finishLoading();
		}
		else
		{
			// loadEvents failed, return nothing
			Toast.makeText(activity, activity.getString(R.string.events_load_error), Toast.LENGTH_LONG).show();
			finishLoading();
		}
	}

	protected void showProgress(Void ... items)
	{
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(Object ... params)
	{
		// params must be a Time array holding at least the start and end.
		return loadEvents((Time[]) params);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		finishLoading();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		addEvents((ArrayList) result);
	}

	@Override
	protected void onProgressUpdate(Object ... items)
	{
		showProgress((Void[]) items);
	}
}
