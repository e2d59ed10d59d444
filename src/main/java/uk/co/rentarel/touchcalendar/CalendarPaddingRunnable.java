/*
 * Posted task that marks the activity's side panel as hidden and then sets the content layout's
 * left padding to the stored amount, zeroing the other three sides.
 */
package uk.co.rentarel.touchcalendar;

class CalendarPaddingRunnable implements Runnable {
    final CalendarAnimationListener holder;
    private final int paddingLeft;

    CalendarPaddingRunnable(CalendarAnimationListener holder, int paddingLeft) {
        this.holder = holder;
        this.paddingLeft = paddingLeft;
    }

    @Override
    public void run() {
        holder.activity.sidePanelHidden = true;
        holder.activity.contentLayout.setPadding(paddingLeft, 0, 0, 0);
    }
}
