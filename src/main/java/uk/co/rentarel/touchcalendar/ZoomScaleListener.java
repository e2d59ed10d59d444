/*
 * Previews a pinch zoom with short scale animations on the zoom view, then applies the total scale
 * once the gesture ends. The scale restarts at 1 with each gesture and accumulates around the
 * focus captured at its start. The preview animation is cleared after the real zoom is applied.
 */
package uk.co.rentarel.touchcalendar;

import android.view.animation.ScaleAnimation;

class ZoomScaleListener extends TwoFingerGestureAdapter {
    final ZoomView zoomView;

    private float scale = 1.0f;
    private float focusX;
    private float focusY;

    ZoomScaleListener(ZoomView zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onScale(TwoFingerGestureDetector detector) {
        if (!detector.isInProgress()) {
            return false;
        } else {
            // Scale multiplies step by step, e.g. factors of 1.2 then 1.5 give 1.8.
            float newScale = scale * detector.getScaleFactor();
            ScaleAnimation scaleAnim = new ScaleAnimation(scale, newScale, scale, newScale, focusX, focusY);
            // Fill-after keeps the view drawn at the new scale until the next animation or
            // clearAnimation replaces it.
            scaleAnim.setFillAfter(true);
            scaleAnim.setDuration(50);
            zoomView.startAnimation(scaleAnim);
            scale = newScale;

            return true;
        }
    }

    @Override
    public boolean onScaleBegin(TwoFingerGestureDetector detector) {
        scale = 1.0f;
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        // Flags the view's touch as consumed by the pinch.
        zoomView.touchConsumed = true;
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(TwoFingerGestureDetector detector) {
        super.onScaleEnd(detector);
        // Applies the accumulated scale around the start focus, truncated to whole pixels, before
        // the preview animation is cleared.
        zoomView.zoomAroundScrollPoint((int) focusX, (int) focusY, scale);
        zoomView.clearAnimation();
        zoomView.invalidate();
    }
}
