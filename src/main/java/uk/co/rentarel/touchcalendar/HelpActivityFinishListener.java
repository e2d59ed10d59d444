/*
 * Click handler that closes the help activity, whichever view was clicked.
 */
package uk.co.rentarel.touchcalendar;

import android.view.View;

class HelpActivityFinishListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpActivityFinishListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
