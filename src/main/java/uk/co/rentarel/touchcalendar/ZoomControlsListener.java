/*
 * Connects the zoom buttons controller to the zoom view: each press zooms about the centre by the
 * view's increment or its reciprocal, and the buttons are kept shown and re-enabled.
 */
package uk.co.rentarel.touchcalendar;

import android.widget.ZoomButtonsController;

class ZoomControlsListener implements ZoomButtonsController.OnZoomListener {
    final ZoomView zoomView;

    ZoomControlsListener(ZoomView zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if(visible) {
            zoomView.enableZoomButtons();
        }
    }

    @Override
    public void onZoom(boolean in) {
        if(in) {
            zoomView.zoomAtCenter(zoomView.zoomIncrement);
        } else {
            // The reciprocal lets an out press undo an in press, e.g. an increment of 1.25 gives
            // 0.8.
            zoomView.zoomAtCenter(1.0 / zoomView.zoomIncrement);
        }
        //keep showing zoom buttons
        zoomView.zoomButtons.setVisible(true);
        zoomView.enableZoomButtons();
    }
}
