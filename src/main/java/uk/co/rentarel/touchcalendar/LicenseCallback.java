package uk.co.rentarel.touchcalendar;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Handles responses from the licensing check about this app's license status.
 */
class LicenseCallback implements com.android.vending.licensing.l {

	final CalendarActivity activity;

	LicenseCallback(final CalendarActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Called when a licencing check is allowed.
	 */
	@Override
	public void a()
	{
		// Increment the successful checks count
		int numChecks = activity.prefs.getInt("lv", 0);

		// Reset the failed checks count to 0
		SharedPreferences.Editor editor = activity.prefs.edit();
		// A pass adds one to the count under "lv" and resets the failure count under "lfs" to 0.
		editor.putInt("lv", numChecks + 1);
		editor.putInt("lfs", 0);
		editor.commit();
		if (activity.isFinishing())
		{}

	}

	/**
	 * Called when a licencing check fails with an error.
	 */
	@Override
	public void a(com.android.vending.licensing.m lResponse)
	{
		if (!activity.isFinishing())
		{
			Log.e("Touch Calendar: Calendar Activity", "Licencing error: " + lResponse);
			// An error is handled exactly like a denial.
			b();
		}
	}

	/**
	 * Called when a licensing check denies the app access.
	 */
	@Override
	public void b()
	{
		if (!activity.isFinishing())
		{
			// Failures up to a stored count of five only add one. From the seventh call on, the
			// dialog is posted and the count stays put.
			int failedChecks = activity.prefs.getInt("lfs", 0);

			// After more than five failed checks, show the licence dialog
			if (failedChecks > 5)
			{
				// Posted through activity.handler instead of being opened directly.
				activity.handler.post(new ShowDialogRunnable(this));
			}
			else
			{
				SharedPreferences.Editor editor = activity.prefs.edit();
				failedChecks++;
				editor.putInt("lfs", failedChecks);
				editor.commit();
			}
		}
	}
}
