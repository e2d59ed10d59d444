/*
 * Keeps the header row as wide as the zoomed week grid after each scale change. When font
 * auto-adjust is on, it also switches the text size as a ratio crosses 4: zooming in across it
 * restores the configured font size, and zooming out across it drops to 70 percent of that size.
 */
package uk.co.rentarel.touchcalendar;

import android.view.ViewGroup;

class CalendarZoomScaleListener implements ZoomScaleChangeListener {
    final CalendarActivity activity;

    CalendarZoomScaleListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoomScaleChanged(ZoomView view, double newScale) {
        //update headerRow zoom scale
        ViewGroup.LayoutParams headerLayoutParams = activity.headerRow.getLayoutParams();
        // Width of the zoom view's first child, the week grid, which the header copies so both
        // columns line up.
        ViewGroup.LayoutParams weekLayoutParams = view.getChildAt(0).getLayoutParams();
        headerLayoutParams.width = weekLayoutParams.width;
        activity.headerRow.setLayoutParams(headerLayoutParams);
        //autoselect font size if switching between modes
        if (activity.fontAutoAdjust) {
            int width = activity.zoomView.getWidth();
            double oldRatio = activity.scaleRatio(weekLayoutParams.width, width);
            // The second ratio uses the grid width divided by newScale, e.g. a grid 2000 wide at
            // newScale 2 compares the ratios for widths 2000 and 1000 against the view width.
            double newRatio = activity.scaleRatio(weekLayoutParams.width / newScale, width);
            if (newScale > 1 && oldRatio < 4 && newRatio > 4) {
                //zoomed into 'regular' mode
                if (activity.textSize != activity.fontSize) {
                    activity.textSize = activity.fontSize;
                    activity.applyTextSize();
                }
            } else if (newScale < 1 && oldRatio > 4 && newRatio < 4) {
                //zoomed out to 'thin' mode
                int targetSize = (int) (activity.fontSize * 0.7);
                if (activity.textSize != targetSize) {
                    activity.textSize = targetSize;
                    activity.applyTextSize();
                }
            }
        }
    }
}
