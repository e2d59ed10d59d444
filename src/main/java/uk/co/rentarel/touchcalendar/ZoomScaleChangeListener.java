/*
 * Callback that receives the zoom view and its new scale after a zoom change.
 */
package uk.co.rentarel.touchcalendar;

public interface ZoomScaleChangeListener {
    public void onZoomScaleChanged(ZoomView view, double newScale);
}
