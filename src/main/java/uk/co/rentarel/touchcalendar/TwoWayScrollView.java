package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

// Frame holding one child larger than itself, scrolled in both directions by drag and fling.
// Neither direction is clamped here; subclasses may clamp in scrollTo.
public class TwoWayScrollView extends FrameLayout {
    Scroller scroller;

    private VelocityTracker velocityTracker;

    private TwoWayScrollListener scrollListener;

    private int touchSlop;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    private boolean dragging;

    private float lastTouchX;

    private float lastTouchY;

    // last scroller position applied, so a fling moves the view by the scroller's steps
    private int lastFlingX;

    private int lastFlingY;

    public TwoWayScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public TwoWayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TwoWayScrollView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // The child keeps its own pixel size, however large, in both directions.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        child.measure(childMeasureSpec(layoutParams.width), childMeasureSpec(layoutParams.height));
    }

    private static int childMeasureSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            dragging = false;
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = (int) (lastTouchX - event.getX());
            int dy = (int) (lastTouchY - event.getY());
            if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                dragging = true;
            }
            if (dragging) {
                // Fractions of a pixel are kept for the next move, so the view follows the finger.
                lastTouchX -= dx;
                lastTouchY -= dy;
                scrollTo(getScrollX() + dx, getScrollY() + dy);
            }
            break;
        case MotionEvent.ACTION_UP:
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int velocityX = (int) velocityTracker.getXVelocity();
            int velocityY = (int) velocityTracker.getYVelocity();
            if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity) {
                fling(-velocityX, -velocityY);
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }

    private void fling(int velocityX, int velocityY) {
        lastFlingX = getScrollX();
        lastFlingY = getScrollY();
        scroller.fling(lastFlingX, lastFlingY, velocityX, velocityY, Integer.MIN_VALUE / 2,
                Integer.MAX_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Moves by the scroller's step rather than to its position, so a listener that shifts
            // the scroll (the grid adding rows) is not undone by the next step.
            scrollTo(getScrollX() + x - lastFlingX, getScrollY() + y - lastFlingY);
            lastFlingX = x;
            lastFlingY = y;
            postInvalidate();
        }
    }

    /** Stops a running fling at the given scroll position. */
    public void setScrollerPosition(int x, int y) {
        scroller.startScroll(x, y, 0, 0, 0);
        scroller.abortAnimation();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(TwoWayScrollListener l) {
        scrollListener = l;
    }
}
