/*
 * Pinch callbacks: begin decides whether a gesture runs, and onScale's result decides whether the
 * detector advances its reference event.
 */
package uk.co.rentarel.touchcalendar;

public interface TwoFingerGestureListener {
    public boolean onScaleBegin(TwoFingerGestureDetector detector);
    public boolean onScale(TwoFingerGestureDetector detector);
    public void onScaleEnd(TwoFingerGestureDetector detector);
}
