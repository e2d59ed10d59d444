/*
 * Handles single-finger gestures on the zoom view. A double tap goes to the tap listener with
 * scroll-adjusted coordinates, or zooms in when there is none. A long press opens a context menu
 * at the pressed point unless a pinch is running. A confirmed single tap is replayed to the view's
 * own touch handling as a down followed by an up.
 */
package uk.co.rentarel.touchcalendar;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomView zoomView;

    ZoomGestureListener(ZoomView zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean consumed;
        if (zoomView.doubleTapListener != null) {
            // Coordinates are shifted by the scroll offset so the listener receives content
            // positions, while the fallback below uses view coordinates.
            consumed = zoomView.doubleTapListener.onTap(zoomView, zoomView.getScrollX() + (int) event.getX(), zoomView.getScrollY() + (int) event.getY());
        } else {
            zoomView.zoomInAt((int) event.getX(), (int) event.getY());
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        //avoid calling long press if scaling
        if (zoomView.scaleDetector == null || !zoomView.scaleDetector.isInProgress()) {
            // The pressed point is stored in content coordinates before the menu is shown.
            zoomView.contextMenuInfo = new ContextMenuLocationInfo(zoomView.getScrollX() + (int) event.getX(), zoomView.getScrollY() + (int) event.getY());
            zoomView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            zoomView.showContextMenu();
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // passThrough stays raised while the event is dispatched again, first unchanged and then
        // altered in place to ACTION_UP, and is lowered afterwards.
        zoomView.passThrough = true;
        zoomView.dispatchTouchEvent(event);
        event.setAction(MotionEvent.ACTION_UP);
        zoomView.dispatchTouchEvent(event);
        zoomView.passThrough = false;
        return true;
    }
}
