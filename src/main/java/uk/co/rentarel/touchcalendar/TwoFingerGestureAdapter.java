/*
 * No-op base for TwoFingerGestureListener: begin and scale return true, so a gesture starts and
 * each step counts as taken, and subclasses override only what they need.
 */
package uk.co.rentarel.touchcalendar;

public class TwoFingerGestureAdapter implements TwoFingerGestureListener {

    @Override
    public boolean onScaleBegin(TwoFingerGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(TwoFingerGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(TwoFingerGestureDetector detector) {

    }
}
