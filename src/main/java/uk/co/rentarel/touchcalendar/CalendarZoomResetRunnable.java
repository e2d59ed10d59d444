/*
 * Deferred task that calls zoomAtCenter on the activity's zoom view with a factor of 0.0.
 */
package uk.co.rentarel.touchcalendar;

class CalendarZoomResetRunnable implements Runnable {
    final CalendarZoomLayoutListener listener;

    CalendarZoomResetRunnable(CalendarZoomLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.zoomView.zoomAtCenter(0.0);
    }
}
