/*
 * Lockscreen variant of the calendar widget that reuses all of WidgetProvider's rendering and
 * changes only how many weeks it shows. A widget shorter than 200 shows two weeks; any other shows
 * the configured count.
 */
package uk.co.rentarel.touchcalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class WidgetProviderLockscreen extends WidgetProvider {


    private boolean isWidgetTall(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        context.getResources();
    
        // a widget at least 200 high counts as tall; without options it is assumed tall
        Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minHeight = widgetOptions != null ? widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : Integer.MAX_VALUE;
        return minHeight >= 200;
    }
    
    @Override
    public int getNumWeeks(AppWidgetManager appWidgetManager, int appWidgetId, int widgetSizeIndex, Context context, SharedPreferences prefs) {    
        // Short widgets get a fixed two weeks whatever the numweeks setting says; tall ones read
        // that setting through the base class.
        return isWidgetTall(appWidgetManager, appWidgetId, context) ? 
                super.getNumWeeks(appWidgetManager, appWidgetId, widgetSizeIndex, context, prefs) :
                2;
    }
    
    
}
