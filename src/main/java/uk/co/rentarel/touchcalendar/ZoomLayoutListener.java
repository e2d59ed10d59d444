/*
 * Callback that receives the zoom view for its layout notifications.
 */
package uk.co.rentarel.touchcalendar;

public interface ZoomLayoutListener {
    public void onZoomLayout(ZoomView view);
}
