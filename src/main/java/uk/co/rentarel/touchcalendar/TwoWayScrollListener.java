/*
 * Receives the new and previous scroll offsets of a two-way scroll view.
 */
package uk.co.rentarel.touchcalendar;

public interface TwoWayScrollListener {
    void onScrolled(TwoWayScrollView view, int x, int y, int oldX, int oldY);
}
