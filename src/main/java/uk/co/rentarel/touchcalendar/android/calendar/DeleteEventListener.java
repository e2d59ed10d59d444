package uk.co.rentarel.touchcalendar.android.calendar;

import android.app.Activity;

class DeleteEventListener implements ActionConfirmListener {
    final EventInfoActivity activity;

    DeleteEventListener(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmed() {
        // RESULT_OK makes the grid that started this activity reload its events.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
