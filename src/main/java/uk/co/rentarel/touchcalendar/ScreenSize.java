/*
 * Reads the smallest and current screen widths, in dp, from the context's resource configuration.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Context;

class ScreenSize
{

	int getSmallestScreenWidthDp(Context context)
	{
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}

	int getScreenWidthDp(Context context)
	{
		return context.getResources().getConfiguration().screenWidthDp;
	}

}
