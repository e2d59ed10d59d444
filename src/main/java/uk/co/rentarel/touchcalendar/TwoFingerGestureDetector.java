/*
 * Tracks two-finger pinch gestures from touch events and reports begin, scale and end to a
 * listener. onTouchEvent runs a small state machine. While idle, a second finger going down starts
 * a gesture unless either finger lies within the edge slop of the screen. In that case the gesture
 * stays pending, with the focus following the finger away from the edge, until a move puts both
 * fingers clear. Once a gesture is in progress, moves recompute spans and focus from owned copies
 * of a reference event and the latest event, and pointer up or cancel ends it. Spans and the scale
 * factor are computed lazily and cached until the next event.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects zooming between two fingers.
 * Gestures that start with a finger near the screen edge are held back
 * until both fingers have left the edge area.
 */
public class TwoFingerGestureDetector {
    private TwoFingerGestureListener listener;
    /**
     * Width of the border band in pixels, from ViewConfiguration's scaled edge slop.
     */
    private float edgeSlop;
    /**
     * Vector from finger 0 to finger 1 in the reference event; the curr pair holds the same vector
     * for the latest event.
     */
    private float prevFingerDiffX;
    private float prevFingerDiffY;
    private float currFingerDiffX;
    private float currFingerDiffY;
    private Context context;
    /**
     * True from an accepted onScaleBegin until the gesture ends or is cancelled.
     */
    private boolean inProgress;
    private float focusX;
    private float focusY;
    /**
     * Cached current-over-previous span ratio; -1 means it has not yet been computed for the
     * latest event.
     */
    private float scaleFactor;
    /**
     * Right and bottom edge thresholds, the screen size minus the edge slop, refreshed when each
     * gesture starts.
     */
    private float maxX;
    private float maxY;

    /**
     * Set while a two-finger gesture is held back because a finger was near the edge.
     */
    private boolean edgeGesturePending;

    /**
     * Reference event for span and time deltas. It is replaced only when the listener accepts a
     * scale step, so rejected steps keep measuring against the same older event.
     */
    private MotionEvent prevEvent;
    /**
     * Copy of the latest event; both copies are owned here and recycled on replacement or reset.
     */
    private MotionEvent currEvent;
    /**
     * Both spans use -1 to mean not yet computed.
     */
    private float currentSpan;
    private float prevSpan;
    private float currPressure;
    private float prevPressure;
    /**
     * Milliseconds between the reference event and the latest event; it is zero when a gesture
     * starts because both are the same event.
     */
    private long timeDelta;

    public TwoFingerGestureDetector(Context context, TwoFingerGestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        this.edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Converts a pointer's view-relative x to screen x by adding the primary pointer's
     * raw-minus-local offset, e.g. raw 300 and local 100 give an offset of 200, so a pointer at
     * local 150 maps to 350.
     */
    private static float getRawPointerX(MotionEvent ev, int index) {
        float x = ev.getX(index);
        float offset = ev.getRawX() - ev.getX();
        return x + offset;
    }

    private static float getRawPointerY(MotionEvent ev, int index) {
        float y = ev.getY(index);
        float offset = ev.getRawY() - ev.getY();
        return y + offset;
    }

    /**
     * Requires prevEvent to be set and both events to hold at least two pointers. It replaces the
     * current copy, clears the cached spans and scale factor, and recomputes the finger vectors,
     * the midpoint focus, the time delta and the summed pressures.
     */
    private void updateFromEvent(MotionEvent currEvent) {
        final MotionEvent prevEvent = this.prevEvent;

        if (this.currEvent != null) {
            this.currEvent.recycle();
        }
        // A copy is kept because the framework may reuse the passed event after dispatch.
        this.currEvent = MotionEvent.obtain(currEvent);

        currentSpan = -1;
        prevSpan = -1;
        scaleFactor = -1;

        float px0 = prevEvent.getX(0);
        float py0 = prevEvent.getY(0);
        float px1 = prevEvent.getX(1);
        float py1 = prevEvent.getY(1);
        float cx0 = currEvent.getX(0);
        float cy0 = currEvent.getY(0);
        float cx1 = currEvent.getX(1);
        float cy1 = currEvent.getY(1);

        float cfx = cx1 - cx0;
        float cfy = cy1 - cy0;
        prevFingerDiffX = px1 - px0;
        prevFingerDiffY = py1 - py0;
        currFingerDiffX = cfx;
        currFingerDiffY = cfy;

        // Focus is the midpoint between the fingers, e.g. fingers at x 100 and 300 give cfx 200
        // and focusX 200.
        focusX = cx0 + cfx * 0.5f;
        focusY = cy0 + cfy * 0.5f;
        timeDelta = currEvent.getEventTime() - prevEvent.getEventTime();
        currPressure = currEvent.getPressure(0) + currEvent.getPressure(1);
        prevPressure = prevEvent.getPressure(0) + prevEvent.getPressure(1);
    }

    /**
     * Recycles both copies and returns to idle; it runs before a new gesture starts and after each
     * end or cancel.
     */
    private void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        edgeGesturePending = false;
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Always returns true, so every event is reported as taken.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (!inProgress) {
            // Matches pointer down for pointer index 0 or 1 only; the second form is the action
            // with index 1 packed into its high bits.
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == (MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))) && event.getPointerCount() >= 2) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Thresholds measured from the right and bottom screen edges, e.g. a width of 480
                // and a slop of 24 give maxX 456.
                maxX = displayMetrics.widthPixels - edgeSlop;
                maxY = displayMetrics.heightPixels - edgeSlop;
                // Clears any state left from an earlier gesture before this event becomes both the
                // reference and the current copy.
                reset();

                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;
                updateFromEvent(event);

                float edgeSlop = this.edgeSlop;
                float maxX = this.maxX;
                float maxY = this.maxY;
                // getRawX is the raw x of pointer 0, so p1 is finger 0 and p2 is finger 1, both in
                // screen coordinates like the edge bounds.
                float p1x = event.getRawX();
                float p1y = event.getRawY();
                float p2x = getRawPointerX(event, 1);
                float p2y = getRawPointerY(event, 1);
                // A point counts as at an edge if it lies within the slop of any of the four
                // screen sides.
                boolean p1AtEdge = p1x < edgeSlop || p1y < edgeSlop || p1x > maxX || p1y > maxY;
                boolean p2AtEdge = p2x < edgeSlop || p2y < edgeSlop || p2x > maxX || p2y > maxY;
                if (p1AtEdge && p2AtEdge) {
                    //both points lie near the edge, no focus yet
                    focusX = -1;
                    focusY = -1;
                    edgeGesturePending = true;
                } else if (p1AtEdge) {
                    // With only finger 0 at the edge the focus is finger 1's local position, and
                    // the reverse applies in the next branch.
                    focusX = event.getX(1);
                    focusY = event.getY(1);
                    edgeGesturePending = true;
                } else if (p2AtEdge) {
                    focusX = event.getX(0);
                    focusY = event.getY(0);
                    edgeGesturePending = true;
                } else {
                    // The gesture is in progress only if the listener accepts its start.
                    inProgress = listener.onScaleBegin(this);
                }
            }
            else if (action == MotionEvent.ACTION_MOVE && edgeGesturePending) {
                // A move with fewer than two fingers is ignored and the gesture stays pending.
                if (event.getPointerCount() >= 2) {
                    float edgeSlop = this.edgeSlop;
                    float maxX = this.maxX;
                    float maxY = this.maxY;
                    float p1x = event.getRawX();
                    float p1y = event.getRawY();
                    float p2x = getRawPointerX(event, 1);
                    float p2y = getRawPointerY(event, 1);
                    boolean p1AtEdge = p1x < edgeSlop || p1y < edgeSlop || p1x > maxX || p1y > maxY;
                    boolean p2AtEdge = p2x < edgeSlop || p2y < edgeSlop || p2x > maxX || p2y > maxY;
                    if (p1AtEdge && p2AtEdge) {
                        //both points lie near the edge, no focus yet
                        focusX = -1;
                        focusY = -1;
                    } else if (p1AtEdge) {
                        focusX = event.getX(1);
                        focusY = event.getY(1);
                    } else if (p2AtEdge) {
                        focusX = event.getX(0);
                        focusY = event.getY(0);
                    } else {
                        // The focus is not recomputed here, so onScaleBegin sees the focus set by
                        // the last pending event, and the reference event is still the
                        // pointer-down copy.
                        edgeGesturePending = false;
                        inProgress = listener.onScaleBegin(this);
                    }
                }
            }
            else if ((action == MotionEvent.ACTION_POINTER_UP || action == (MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))) && edgeGesturePending) {
                // The index of the leaving pointer comes from the action bits: if it is not 0,
                // finger 0 remains, otherwise finger 1 does.
                int remainingIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT != 0 ? 0 : 1;
                focusX = event.getX(remainingIndex);
                focusY = event.getY(remainingIndex);
            }
        }
        else {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    updateFromEvent(event);
                    // Summed pressure of both fingers compared with the reference event; a step is
                    // skipped when it falls to 67 percent or less, e.g. 1.0 dropping to 0.6 gives
                    // 0.6 and no onScale call.
                    float pressureRatio = currPressure / prevPressure;
                    if (pressureRatio > 0.67f) {
                        boolean scaled = listener.onScale(this);
                        // Only an accepted step becomes the new reference event.
                        if (scaled) {
                            prevEvent.recycle();
                            prevEvent = MotionEvent.obtain(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case (MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)):
                    updateFromEvent(event);
                    // The remaining finger's position becomes the final focus that onScaleEnd can
                    // read.
                    int remainingIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT != 0 ? 0 : 1;
                    focusX = event.getX(remainingIndex);
                    focusY = event.getY(remainingIndex);
                    if (!edgeGesturePending) {
                        listener.onScaleEnd(this);
                    }
                    // Runs after onScaleEnd, so the listener still sees the final focus and
                    // copies.
                    reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!edgeGesturePending) {
                        listener.onScaleEnd(this);
                    }
                    reset();
                    break;
            }
        }
        return true;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Distance between the fingers in the latest event, cached until updateFromEvent clears it,
     * e.g. a vector of 30 by 40 gives 50.
     */
    public float getCurrentSpan() {
        if (currentSpan == -1) {
            final float diffX = currFingerDiffX;
            final float diffY = currFingerDiffY;
            currentSpan = (float) Math.sqrt(diffX * diffX + diffY * diffY);
        }
        return currentSpan;
    }

    public float getPreviousSpan() {
        if (prevSpan == -1) {
            final float diffX = prevFingerDiffX;
            final float diffY = prevFingerDiffY;
            prevSpan = (float) Math.sqrt(diffX * diffX + diffY * diffY);
        }
        return prevSpan;
    }

    /**
     * Current span over previous span, so spreading from 50 to 75 gives 1.5; a previous span of 0
     * gives an infinite result, or NaN if both spans are 0.
     */
    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return scaleFactor;
    }

}
