/*
 * Confirms the widget settings screen by returning RESULT_OK with the widget id as an intent extra
 * and closing the activity, which is the reply an app widget host expects from a configuration
 * activity.
 */
package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class WidgetSettingsConfirmListener implements View.OnClickListener {
    final WidgetSettingsActivity activity;

    private final int widgetId;

    WidgetSettingsConfirmListener(WidgetSettingsActivity activity, int widgetId) {
        this.activity = activity;
        this.widgetId = widgetId;
    }

    @Override
    public void onClick(View v) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
    }
}
