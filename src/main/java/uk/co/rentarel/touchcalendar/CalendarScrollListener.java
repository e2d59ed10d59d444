package uk.co.rentarel.touchcalendar;

import android.text.format.Time;

class CalendarScrollListener implements TwoWayScrollListener {
    final CalendarActivity activity;

    CalendarScrollListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(TwoWayScrollView view, int x, int y, int oldX, int oldY) {
        //move heading row to scroll
        activity.headerRow.scrollTo(x, activity.headerRow.getScrollY());

        // Before the first layout the rows have no height, so shifting by rows would be
        // meaningless.
        if(activity.weekRows.getLayoutParams().height <= 0) {
            //rows have no height yet
            return;
        }

        // Pending scale is used so a zoom still in progress is counted; the first row stands for
        // every row's height.
        int weekRowHeight = (int) (activity.weekRows.getChildAt(0).getHeight() * activity.zoomView.getPendingScale());
        // The grid is a window of 20 week rows that shifts by 10 when scrolled past either end.
        // The scroll is adjusted first so the same rows stay on screen; e.g. row 100, y -30 gives
        // 970.
        if (y < 0) {
            //scrolling up, scrolled past top
            activity.zoomView.scrollTo(x, weekRowHeight * 10 + y); //keep the user at the same relative y position in same rows after shifting rows

            //first shift view up by 10 rows
            //add 10 rows to top
            synchronized (activity.weekRows) {
                // The top 10 rows start 70 days before the current first cell.
                Time startTime = activity.gridModel.timeForCell(0, 0);
                startTime.monthDay -= 10 * 7;
                startTime.normalize(true);
                int i = 0;
                while (i < 10) {
                    activity.weekRows.addView(activity.buildWeekRow(startTime), i++, CalendarActivity.cellLayoutParams);
                }

                //remove final 10 rows
                activity.weekRows.removeViews(20, 10);

                //change origin
                activity.gridModel.shiftAnchorDays(-10 * 7);

                //now load events from top
                Time endTime = startTime;
                // endTime is the same object as startTime, so this decrement changes both.
                endTime.monthDay--;

                //load events asynchronously for the new 10 rows only
                EventLoadTask loadTask = new EventLoadTask(activity);
                // Events load only for the 10 new rows, from the new first cell to endTime.
                loadTask.execute(new Time[] { activity.gridModel.timeForCell(0, 0), endTime });
            }
        } else if (y > activity.weekRows.getLayoutParams().height - activity.zoomView.getHeight()) {
            //scrolling down, scrolled past bottom
            activity.zoomView.scrollTo(x, Math.max(y - weekRowHeight * 10, 0)); //keep the user at the same relative y position in same rows after shifting rows

            //first shift view down by 10 rows
            //add 10 rows to bottom
            synchronized (activity.weekRows) {
                // Row 19 is the last row; 7 days later is the first new week.
                Time startTime = activity.gridModel.timeForCell(19, 0);
                startTime.monthDay += 7;
                startTime.normalize(true);
                int i = 0;
                while (i < 10) {
                    activity.weekRows.addView(activity.buildWeekRow(startTime), CalendarActivity.cellLayoutParams);
                    i++;
                }

                //remove first 10 rows
                activity.weekRows.removeViews(0, 10);

                //change origin
                activity.gridModel.shiftAnchorDays(10 * 7);

                //now load events from bottom
                Time endTime = startTime;
                endTime.monthDay--;

                //load events asynchronously for the new 10 rows only
                EventLoadTask loadTask = new EventLoadTask(activity);
                // After the shift, row 10 is the first of the new rows.
                loadTask.execute(new Time[] { activity.gridModel.timeForCell(10, 0), endTime });
            }
        }
    }
}
