/*
 * Reacts to zoom view layout passes. The first pass sets the zoom limits from the cell size and
 * then positions the view: an intent the activity handles takes priority, then a scale and scroll
 * saved in the grid model, and otherwise today. Later passes act only after the side panel has
 * been hidden; they widen the limit to the week rows' width and post a zoom reset to run
 * afterwards.
 */
package uk.co.rentarel.touchcalendar;

class CalendarZoomLayoutListener implements ZoomLayoutListener {
    private boolean initialized;
    final CalendarActivity activity;

    CalendarZoomLayoutListener(CalendarActivity activity) {
        this.activity = activity;
        initialized = false;
    }

    @Override
    public void onZoomLayout(ZoomView view) {
        if (!initialized) {
            // Dividing by 0.85 makes the smallest visible height a little over one cell, e.g. a
            // cell height of 85 gives 100.
            activity.zoomView.setMinVisibleCurrentHeight((int) (activity.cellHeight() / 0.85)); //initialize min for y dimension
            activity.zoomView.setMaxVisibleCurrentWidth(7 * activity.cellWidth()); //initialize max for x dimension
            if (!activity.handleIntent(activity.getIntent())) {
                //check if previous zoom level available
                if (activity.gridModel.getScale() != 0) {
                    //set zoom level and origin
                    double zoomLevel = activity.gridModel.getScale() / activity.zoomView.getZoomLevel();
                    activity.zoomView.zoomTo(0, 0, zoomLevel); //get to 0,0 first for correct origin
                    // The saved vertical scroll is scaled by the current row height over the saved
                    // one, so a change in row size keeps the same rows in view; the horizontal
                    // scroll is restored unscaled.
                    float weekScale = (float) activity.cellHeight() * (float) activity.zoomView.getZoomLevel() / activity.gridModel.getSavedRowHeight();
                    activity.zoomView.scrollTo(activity.gridModel.getSavedScrollX(), (int) (weekScale * activity.gridModel.getSavedScrollY()));
                } else {
                    activity.zoomToToday();
                }
            }
            // Set only after the first pass, so later layouts never restore the saved position
            // again.
            initialized = true;
        } else if (activity.sidePanelHidden) {
            activity.zoomView.setMaxVisibleCurrentWidth(activity.weekRows.getWidth());
            // Cleared here so that each hide of the side panel triggers a single reset.
            activity.sidePanelHidden = false;
            //must execute later
            activity.zoomView.post(new CalendarZoomResetRunnable(this));
        }
    }
}
