/*
 * Drives TwoWayScrollView with synthetic touch events and checks its drags and flings. Each test
 * gets a 300×400 viewport over a 3000×4000 child, with a listener that keeps the arguments of its
 * latest scroll callback. Flings advance only when the test moves the main looper's clock forward
 * and calls computeScroll, so a position set during a fling can be checked at known points.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoWayScrollViewTest {
    private TwoWayScrollView view;
    private View child;
    /**
     * Holds x, y, oldX and oldY from the latest scroll callback; it stays null until the view
     * reports a scroll.
     */
    private int[] heard;

    @Before
    public void setUp() {
        view = new TwoWayScrollView(RuntimeEnvironment.getApplication());
        child = new View(RuntimeEnvironment.getApplication());
        view.addView(child, new FrameLayout.LayoutParams(3000, 4000));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        // Each callback replaces the array, so only the latest scroll is kept.
        view.setOnScrollListener((v, x, y, oldX, oldY) -> heard = new int[] {x, y, oldX, oldY});
    }

    private void touch(int action, long time, float x, float y) {
        // All events share down time 0; only the event time varies, and that is what sets the
        // velocity measured on release.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Flings upwards at 5000 px/s. */
    private void flingUp() {
        touch(MotionEvent.ACTION_DOWN, 0, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 10, 200, 250);
        touch(MotionEvent.ACTION_MOVE, 20, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 30, 200, 150);
        touch(MotionEvent.ACTION_UP, 30, 200, 150);
    }

    private void runScroller(int frames) {
        // Stops early once the scroller has finished. The frame count is only a limit.
        for (int i = 0; i < frames && !view.scroller.isFinished(); i++) {
            // Moving the looper's clock forward by one 16 ms frame is what lets the scroller's
            // computed position advance before computeScroll reads it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    @Test
    public void dragScrollsChildByFingerDistanceBothWaysUnclamped() {
        assertEquals(3000, child.getWidth());
        assertEquals(4000, child.getHeight());

        // Finger moves of (−50, −60) and then (−50, −40) scroll by the opposite amounts, ending at
        // (100, 100). The old values in the callback come from the first move.
        touch(MotionEvent.ACTION_DOWN, 0, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 150, 240);
        touch(MotionEvent.ACTION_MOVE, 200, 100, 200);
        assertEquals(100, view.getScrollX());
        assertEquals(100, view.getScrollY());
        assertArrayEquals(new int[] {100, 100, 50, 60}, heard);

        // back past the top left corner: neither direction stops at 0
        touch(MotionEvent.ACTION_MOVE, 300, 250, 450);
        // The finger rests for 1690 ms at the same point, so the velocity at release is too low to
        // start a fling. The callback's old values show that the last reported change was the move
        // at 300 ms.
        touch(MotionEvent.ACTION_MOVE, 1990, 250, 450); // resting finger: no fling
        touch(MotionEvent.ACTION_UP, 2000, 250, 450);
        assertEquals(-50, view.getScrollX());
        assertEquals(-150, view.getScrollY());
        assertArrayEquals(new int[] {-50, -150, 100, 100}, heard);
        assertTrue(view.scroller.isFinished());
    }

    @Test
    public void flingEndsAtScrollerFinalPositionAndSetScrollerPositionStopsIt() {
        flingUp();
        // The drag alone scrolled 150 px (300 → 150) before the fling starts.
        assertEquals(150, view.getScrollY());
        assertTrue(view.scroller.getFinalY() > 1000);
        runScroller(1000);
        assertTrue(view.scroller.isFinished());
        assertEquals(view.scroller.getFinalY(), view.getScrollY());
        assertEquals(0, view.getScrollX());
        assertEquals(view.getScrollY(), heard[1]);

        // a scroll shifted during a fling (the grid adding rows) is kept
        view.scrollTo(0, 0);
        flingUp();
        runScroller(5);
        // Moving the view 1000 px back during the fling is kept on top of the fling. The view ends
        // 1000 px short of the scroller's final value instead of jumping back to it.
        view.scrollTo(0, view.getScrollY() - 1000);
        runScroller(1000);
        assertEquals(view.scroller.getFinalY() - 1000, view.getScrollY());

        // a new fling, stopped halfway by a scroll elsewhere
        view.scrollTo(0, 0);
        flingUp();
        runScroller(5);
        assertTrue(view.getScrollY() > 150);
        view.scrollTo(40, 60);
        // Moving the view and then calling setScrollerPosition ends the fling, so later frames do
        // not move the view away from (40, 60).
        view.setScrollerPosition(40, 60);
        assertTrue(view.scroller.isFinished());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.computeScroll();
        assertEquals(40, view.getScrollX());
        assertEquals(60, view.getScrollY());
    }
}
