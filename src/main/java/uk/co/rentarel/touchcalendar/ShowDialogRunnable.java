/*
 * Posted through the activity's handler so that showDialog(2) runs on the handler's thread.
 */
package uk.co.rentarel.touchcalendar;

class ShowDialogRunnable implements Runnable
{

	final LicenseCallback callback;

	ShowDialogRunnable(LicenseCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		callback.activity.showDialog(2);
	}

}
