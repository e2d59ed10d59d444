/*
 * Tap callback given the zoom view and tap point; it returns whether the tap was handled.
 */
package uk.co.rentarel.touchcalendar;

public interface ZoomTapListener {
    public boolean onTap(ZoomView view, int x, int y);
}
