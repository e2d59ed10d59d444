package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

// Scroll view whose single child can be zoomed with zoom buttons and gestures.
public class ZoomView extends TwoWayScrollView {
    private boolean clampScroll = true;

    private boolean zoomEnabled = true;

    private double zoomLevel = 1.0;

    /**
     * Factor for one zoom-in step, e.g. zoomLevel 1.0 becomes 1.4 and then 1.96.
     */
    double zoomIncrement = 1.4;

    /**
     * Limits on the absolute zoom level; clampZoom keeps zoomLevel times the requested factor
     * within them.
     */
    private double maxZoomLevel = Double.MAX_VALUE;

    private double minZoomLevel = 0;

    // when true, touch events are not intercepted from the children
    boolean passThrough = false;

    /**
     * -1 marks "unset" and makes getSolidColor use the default, so a fade colour equal to -1
     * cannot be chosen.
     */
    private int fadeColor = -1;
    
    private GestureDetector gestureDetector;

    // reset whenever ACTION_DOWN occurs; while set, touch events are not passed on
    // to the super class until the next ACTION_DOWN
    boolean touchConsumed;

    private ZoomLayoutListener layoutListener;

    private ZoomScaleChangeListener zoomListener;

    ZoomTapListener doubleTapListener;

    TwoFingerGestureDetector scaleDetector;

    ContextMenuLocationInfo contextMenuInfo;

    ZoomButtonsController zoomButtons;

    private boolean zoomButtonsEnabled;

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ZoomView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Keeps the visible window inside the content. For extent 100 and fullLength 300, offset 250
     * becomes 200 and offset -10 becomes 0. If the content fits in the extent, the result is
     * always 0.
     */
    private int clampOffset(int offset, int extent,
            int fullLength) {
        if (extent >= fullLength || offset < 0) {
            offset = 0;
        } else if (offset + extent > fullLength) {
            offset = fullLength - extent;
        }
        return offset;
    }
    
    /** Clamp the zoom such that the new zoom level does not violate the min/max */
    private double clampZoom (double zoom) {
        // zoom is a relative factor. With zoomLevel 2 and maxZoomLevel 3, a request of 2 becomes
        // 1.5.
        if (zoomLevel * zoom > maxZoomLevel) {
            zoom = maxZoomLevel / zoomLevel;
        } else if (zoomLevel * zoom < minZoomLevel) {
            zoom = minZoomLevel / zoomLevel;
        }
        
        return zoom;
    }

    private void initialize() {
        initZoomButtons();
        initGestureDetectors();
    }

    private void initZoomButtons() {
        zoomButtons = new ZoomButtonsController(this);
        zoomButtons.setAutoDismissed(true);
        zoomButtons.setZoomSpeed(100);
        zoomButtons.setFocusable(false);
        zoomButtons.setOnZoomListener(new ZoomControlsListener(this));
    }

    final void enableZoomButtons() {
        zoomButtons.setZoomInEnabled(true);
        zoomButtons.setZoomOutEnabled(true);
    }

    private void initGestureDetectors() {
        gestureDetector = new GestureDetector(getContext(), new ZoomGestureListener(this));
        // The two-finger detector exists only on Eclair and later, so every use of scaleDetector
        // checks for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            scaleDetector = new TwoFingerGestureDetector(getContext(), new ZoomScaleListener(this));
        }
    }

    /** Zoom by the specified scale factor, keeping the center of the view stationary. */
    public void zoomAtCenter (double zoom) {
        // Uses the view's own size, so the point is in view coordinates and not content
        // coordinates.
        zoomAroundScrollPoint(getWidth() / 2, getHeight() / 2, zoom);
    }
    
    /**
     * Zoom by the specified scale factor and scroll to the given point scaled by that factor.
     * 
     * @param x
     *            x coordinate
     * @param y
     *            y coordinate
     * @param zoom
     */
    public void zoomAt(int x, int y, double zoom) {
        zoom = clampZoom(zoom);
        // The point is scaled along with the content and used directly as the new scroll offset.
        zoomTo((int) (x * zoom), (int) (y * zoom), zoom);
    }

    protected void notifyZoomChanged (double scale) {
        if (zoomListener != null) {
            zoomListener.onZoomScaleChanged(this, scale);
        }
    }

    /** Zoom around the specified point determined according to the current scroll state. */
    public void zoomAroundScrollPoint (int x, int y, double zoom) {
        // Example: scrollX 100, x 50 and zoom 2 give scroll 250, so content point 150 moves to 300
        // and stays 50 pixels from the left edge.
        zoom = clampZoom(zoom);
        // view offset moves to (point * scale + scroll * scale - point)
        // to keep the point stationary, subtract the scaled coordinate from the scaled offset
        zoomTo((int) ((getScrollX() + x) * zoom - x), (int) ((getScrollY() + y) * zoom - y), zoom);
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void zoomInAt(int contentX, int contentY) {
        zoomAroundScrollPoint(contentX, contentY, zoomIncrement);
    }

    /**
     * Holds the factor being applied while zoomTo runs, and 1.0 at all other times.
     */
    private double pendingScale = 1.0;

    /**
     * The child's layout width and height must be positive pixel sizes, because they are
     * multiplied by the factor and the width is divided by.
     */
    public void zoomTo(int scrollX, int scrollY, double zoom) {
        int newScrollX = scrollX;

        if (getChildCount() != 0) {
            zoom = clampZoom (zoom);

            pendingScale = zoom;

            View child = getChildAt(0);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Resizes the child itself rather than applying a canvas scale, so the scroll range
            // follows the zoomed size.
            int newWidth = Math.round((float) (layoutParams.width * zoom));
            int newHeight = Math.round((float) (layoutParams.height * zoom));

            int viewportWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            int viewportHeight = getHeight() - getPaddingBottom() - getPaddingTop();

            // The factor is recomputed from the rounded width so zoomLevel matches the real child
            // size. For example, width 101 at 1.4 rounds to 141, giving 1.396.
            zoom = (double) newWidth / layoutParams.width; // may be clipped due to rounding
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            child.setLayoutParams(layoutParams);
            zoomLevel *= zoom;

            // Only the horizontal offset is clamped; the vertical offset is applied as given.
            if (clampScroll) {
                newScrollX = clampOffset(scrollX, viewportWidth, layoutParams.width);
            }
        }

        scrollToInternal(newScrollX, scrollY);
        setScrollerPosition(newScrollX, scrollY);

        notifyZoomChanged(zoom);

        // Reset after listeners have been notified, so getPendingScale is not 1.0 only during this
        // call.
        pendingScale = 1.0;
    }

    public double getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void scrollToInternal(int newX, int newY) {
        super.scrollTo(newX, newY);
    }

    public boolean isAtMaxZoom() {
        // Uses a tolerance because zoomTo derives zoomLevel from rounded pixel widths, so it
        // rarely equals the maximum exactly.
        return Math.abs(zoomLevel - maxZoomLevel) < 0.001;
    }

    public double getPendingScale() {
        return pendingScale;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public int getSolidColor() {
        // Gives the edge fades this colour when one has been set.
        return fadeColor == -1 ? super.getSolidColor() : fadeColor;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the zoom controls before the view leaves its window.
        zoomButtons.setVisible(false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Unless passThrough is set, every touch goes to this view's onTouchEvent and children
        // never see it.
        if (!passThrough) {
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutListener != null) {
            layoutListener.onZoomLayout(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A replayed tap is for the children only; one that none of them takes ends here.
        if (passThrough) {
            return false;
        }
        boolean passedOn = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchConsumed = false;
        }
                
        if (zoomButtonsEnabled){
            zoomButtons.setVisible(true);
        }
        // The gesture detector is asked first. If it consumes the event, the scale detector still
        // gets it so its state stays in step. Scrolling gets the event only while no scale gesture
        // is in progress and the touch has not been consumed.
        if (!gestureDetector.onTouchEvent(event)){
            if (scaleDetector == null || !scaleDetector.onTouchEvent(event) || !scaleDetector.isInProgress()) {
            // do not pass touch events on to the super class while a scale gesture is active
                if (!touchConsumed) passedOn = super.onTouchEvent(event);
            }
        }
        else if (scaleDetector != null) scaleDetector.onTouchEvent(event);
        
        // Defaults to true, so events not handed to the superclass still count as handled.
        return passedOn;
    }

    @Override
    public void scrollTo(int scrollX, int scrollY) {
        int newX = scrollX;
        // Matches zoomTo: only X is clamped, against the child's current layout width.
        if (clampScroll && getChildCount() != 0) {
            View child = getChildAt(0);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            int viewportWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            newX = clampOffset(scrollX, viewportWidth, layoutParams.width);
        }
        scrollToInternal(newX, scrollY);
    }

    public void setChildDipSize (int widthDips, int heightDips) {
        if (getChildCount() != 0) {
            View child = getChildAt(0);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Converts dips to pixels, e.g. 320 dips at density 1.5 gives 480 pixels.
            layoutParams.width = (int) (widthDips * getResources().getDisplayMetrics().density);
            layoutParams.height = (int) (heightDips * getResources().getDisplayMetrics().density);
            child.setLayoutParams(layoutParams);
            // The new size becomes the unzoomed base, so zoom limits computed afterwards are
            // relative to it.
            zoomLevel = 1.0;
            notifyZoomChanged (zoomLevel);
        }
    }

    /**
     * The color to fade to when moving the view.
     * 
     * @param solidColor
     */
    public void setFadeColor(int solidColor) {
        fadeColor = solidColor;
    }

    /** Set the maximum visible height for the current scale relative to the unzoomed size. */
    public void setMaxVisibleCurrentHeight (int scrollHeight) {
        // Example: zoomLevel 1, view height 500 and scrollHeight 1000 give minZoomLevel 0.5.
        minZoomLevel = zoomLevel * ((double) getHeight() / scrollHeight);
    }

    /** Set the maximum visible width for the current scale relative to the unzoomed size. */
    public void setMaxVisibleCurrentWidth (int scrollWidth) {
        minZoomLevel = zoomLevel * ((double) getWidth() / scrollWidth);
    }

    public void setMaxZoomLevel(double maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    /** Set the minimum visible height for the current scale relative to the unzoomed size. */
    public void setMinVisibleCurrentHeight (int scrollHeight) {
        // Example: zoomLevel 2, view height 400 and scrollHeight 200 give maxZoomLevel 4.
        maxZoomLevel = zoomLevel * ((double) getHeight() / scrollHeight);
    }

    /** Set the minimum visible width for the current scale relative to the unzoomed size. */
    public void setMinVisibleCurrentWidth (int scrollWidth) {
        maxZoomLevel = zoomLevel * ((double) getWidth() / scrollWidth);
    }

    public void setOnDoubleTapListener(ZoomTapListener tapListener) {
        this.doubleTapListener = tapListener;
    }

    public void setOnLayoutListener(ZoomLayoutListener l) {
        layoutListener = l;
    }

    public void setOnZoomListener(ZoomScaleChangeListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setZoomButtonsEnabled(boolean enabled){
        zoomButtonsEnabled = enabled;
    }
    
    public void setZoomIncrement(double zoom) {
        zoomIncrement = zoom;
    }

}
